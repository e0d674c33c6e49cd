/*
 * Checks the com.ormy model layer through Host and HostGroup. It covers list order, per-group host
 * queries, save as insert or update, delete, observer notices, a Parcel round trip of a host with
 * its group, and hosts still shown after an activity relaunch.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.widget.ExpandableListView;

import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.ormy.Application;
import com.ormy.DatabaseObserver;
import com.ormy.Model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ModelTest extends AppTest {


    @Test
    public void groupsSortByNameAndRefsGiveOnlyTheirHosts() {
        HostGroup web = group("web");
        HostGroup db = group("db");
        host("a", web);
        host("b", db);
        host("c", web);
        // Groups come back sorted by name, so db precedes web even though web was saved first.
        assertEquals("[db, web]", HostGroup.get(HostGroup.class).list().toString());
        // getHosts gives only the hosts of that group, in the order a then c.
        assertEquals("[a, c]", web.getHosts().list().toString());
        assertEquals(1, db.getHosts().count());
        assertEquals("[a, b, c]", Host.get(Host.class).list().toString());
    }

    @Test
    public void saveUpdatesASavedModelAndTellsObserversOfSaveAndDelete() {
        // Each notice records the model's text and its id at that moment.
        final List<String> told = new ArrayList<String>();
        DatabaseObserver observer = new DatabaseObserver() {
            @Override
            public void databaseObjectUpdated(Model<?> object) {
                told.add(object + " " + object.id);
            }
        };
        Application.getDatabase().registerObserver(observer);
        Host host = host("a", null);
        host.name = "b";
        host.save();
        assertEquals(1, Host.get(Host.class).count());
        assertEquals("b", Host.get(Host.class).list().get(0).name);
        host.delete();
        assertNull(host.id);
        assertEquals(0, Host.get(Host.class).count());
        Application.getDatabase().unregisterObserver(observer);
        host("c", null);
        // Three notices arrive while the observer is registered. The first save gives "a 1", the
        // update gives "b 1", and the delete gives "b null" because the id is already cleared.
        // Host c comes after unregistering, so it is missing.
        assertEquals("[a 1, b 1, b null]", told.toString());
    }

    @Test
    public void hostParcelsWithItsGroup() {
        Host host = host("a", group("web"));
        host.port = 2222;
        // An empty password and a null username must each come back unchanged, so the two aren't
        // merged by the parcel.
        host.password = "";
        Parcel parcel = Parcel.obtain();
        host.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Host read = Host.CREATOR.createFromParcel(parcel);
        assertEquals(host, read);
        assertEquals(2222, read.port);
        assertEquals("", read.password);
        assertNull(read.username);
        assertEquals("web", read.hostGroup.name);
    }

    @Test
    public void savedHostsAreShownAgainAfterRelaunch() {
        launch();
        host("a", group("web"));
        // Full teardown before relaunch; the new activity must read the host saved while the old
        // one was running.
        controller.pause().stop().destroy();
        launch();
        ExpandableListView list = activity.findViewById(R.id.hostList);
        assertEquals("web", list.getExpandableListAdapter().getGroup(0).toString());
        assertEquals("a", list.getExpandableListAdapter().getChild(0, 0).toString());
    }
}
