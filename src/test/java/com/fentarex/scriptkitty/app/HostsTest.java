/*
 * Exercises the host list screen through its floating button dialogs and context menus, then reads
 * the results back from the Host, HostGroup and Couple tables. The floating button opens a
 * chooser: its positive button leads to a group name input, and its neutral button leads to the
 * host editor. The tests add and delete groups, add and edit a host with a bad port, and delete a
 * host together with its couples.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.entities.Script;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HostsTest extends AppTest {

    /**
     * Looks the list up on every call, so each check reads the view on screen at that moment.
     */
    private ExpandableListView hostList() {
        screen();
        return activity.findViewById(R.id.hostList);
    }

    /**
     * Clicks the floating button and presses a button on the chooser. POSITIVE leads to the
     * new-group input, NEUTRAL to the host editor.
     */
    private void fab(int button) {
        activity.findViewById(R.id.fab).performClick();
        press(dialog(), button);
    }

    private static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }


    @Test
    public void groupsAreAddedAndDeletedMovingTheirHostsToDefault() {
        launch();
        fab(DialogInterface.BUTTON_POSITIVE);
        AlertDialog input = dialog();
        type(input, R.id.input, "Servers");
        press(input, DialogInterface.BUTTON_POSITIVE);
        List<HostGroup> groups = HostGroup.get(HostGroup.class).list();
        assertEquals(1, groups.size());
        assertEquals("Servers", hostList().getExpandableListAdapter().getGroup(0).toString());

        Host web = host("web", groups.get(0));
        // Row 0 is the "Servers" header, and the context menu deletes that group.
        contextMenu(hostList(), 0, "Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After the delete, the only group left is "Default", and the host web now belongs to it.
        groups = HostGroup.get(HostGroup.class).list();
        assertEquals(1, groups.size());
        assertEquals("Default", groups.get(0).name);
        assertEquals(groups.get(0), Host.get(Host.class).list().get(0).hostGroup);
        assertEquals(web.id, groups.get(0).getHosts().list().get(0).id);

        // Row 0 is now "Default". Deleting it is refused with a toast, and the group count stays
        // 1.
        contextMenu(hostList(), 0, "Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Can not remove default group", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HostGroup.get(HostGroup.class).count());
    }

    @Test
    public void hostIsAddedWithDefaultGroupAndEditedInPlace() {
        launch();
        fab(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog edit = dialog();
        type(edit, R.id.name, "web");
        type(edit, R.id.username, "root");
        type(edit, R.id.hostname, "127.0.0.1");
        // "22a" is not a number. The host is still saved, with a toast and a port of 0, as the
        // next checks show.
        type(edit, R.id.port, "22a");
        type(edit, R.id.password, "secret");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong port format", ShadowToast.getTextOfLatestToast());
        Host saved = Host.get(Host.class).list().get(0);
        assertEquals(0, saved.port);
        assertEquals("root", saved.username);
        assertEquals("secret", saved.password);
        assertEquals("Default", saved.hostGroup.name);

        // Row 1 is the host under the "Default" header at row 0.
        contextMenu(hostList(), 1, "Edit");
        edit = dialog();
        assertEquals("web", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((EditText) edit.findViewById(R.id.port)).getText().toString());
        assertEquals("Default", ((android.widget.Spinner) edit.findViewById(R.id.group)).getSelectedItem().toString());
        type(edit, R.id.port, "2222");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        List<Host> hosts = Host.get(Host.class).list();
        assertEquals(1, hosts.size());
        // The same id and a count of 1 show that the edit updated the saved row rather than adding
        // a host.
        assertEquals(saved.id, hosts.get(0).id);
        assertEquals(2222, hosts.get(0).port);
    }

    @Test
    public void deletingHostDeletesItsCouples() {
        HostGroup group = group("Default");
        Host web = host("web", group);
        Host db = host("db", group);
        Script script = script("hello", "true");
        couple(web, script);
        couple(db, script);
        launch();
        // Row 1 is web, the first host added; deleting it leaves db.
        contextMenu(hostList(), 1, "Delete");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("db", Host.get(Host.class).list().get(0).name);
        assertEquals(1, Host.get(Host.class).count());
        // Only web's couple is removed, and db's remains.
        assertEquals(1, Couple.get(Couple.class).count());
        assertTrue(Couple.get(Couple.class).list().get(0).hostID == db.id);
    }
}
