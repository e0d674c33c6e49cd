/*
 * Tests script kombos, the host and script pairs stored as Couple, from three entry points: the
 * kombo list screen, the home-screen widget and a widget intent whose host is gone. A tap should
 * open the host screen of the kombo's host and run its script once on the SshTest server.
 * assertRanOn checks the shown host and the single task in the service pool. The widget test also
 * checks that recreating the activity doesn't rerun the kombo and that Back leads to the kombo
 * list.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.service.Task;
import com.fentarex.scriptkitty.app.ui.CoupleFragment;
import com.fentarex.scriptkitty.app.ui.HostFragment;
import com.fentarex.scriptkitty.app.ui.MainActivity;
import com.fentarex.scriptkitty.app.widget.ScriptKittyWidgetProvider;
import com.fentarex.scriptkitty.app.widget.ScriptKittyWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

public class KombosTest extends SshTest {

    /**
     * Set by couples() so the assertions can compare against the saved hosts.
     */
    private Host web;
    private Host db;

    /**
     * Makes two kombos in "Default": web + hello and db + date. Row 1 of the lists is "db + date".
     */
    private void couples() {
        HostGroup group = group("Default");
        web = host("web", group, "secret");
        db = host("db", group, "secret");
        couple(web, script("hello", "echo hello"));
        couple(db, script("date", "echo db"));
    }

    /**
     * The pool size of 1 proves the script ran exactly once.
     */
    private void assertRanOn(Host host, String output) throws Exception {
        assertEquals(host, ((HostFragment) screen()).host);
        List<Task> pool = finished();
        assertEquals(1, pool.size());
        assertEquals(host, pool.get(0).host);
        assertEquals(output, pool.get(0).output);
    }

    @Test
    public void tappedKomboOpensItsHostScreenAndRunsItsScript() throws Exception {
        couples();
        launch();
        // Drawer position 2 is the kombo screen, and each row reads "host + script".
        openScreen(2);
        ListView list = activity.findViewById(R.id.coupleList);
        assertEquals("db + date", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 1, 0);
        assertRanOn(db, "db\n");
    }

    @Test
    public void widgetListsKombosAndTapRunsOne() throws Exception {
        couples();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Creates a widget of the provider so the service has a widget to build rows for.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ScriptKittyWidgetProvider.class, R.layout.widget);
        // Gets the factory that the service hands a widget list; onDataSetChanged then loads its
        // rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(ScriptKittyWidgetService.class)
                .onGetViewFactory(new Intent(app, ScriptKittyWidgetService.class));
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        RemoteViews row = rows.getViewAt(1);
        // As the launcher applies a row of a list.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(row, 2);
        TextView view = (TextView) row.apply(app, null);
        assertEquals("db + date", view.getText().toString());

        // The row keeps its fill-in intent as a tag under the framework id "fillInIntent", holding
        // a RemoteResponse. Its private mFillIntent is read by reflection.
        Object response = view.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        Field intent = RemoteViews.RemoteResponse.class.getDeclaredField("mFillIntent");
        intent.setAccessible(true);
        Intent fillIn = (Intent) intent.get(response);
        // Sends the provider's click template merged with the row's fill-in intent, as a launcher
        // tap does. With FLAG_NO_CREATE, getActivity returns null when no such template exists,
        // and send then throws. FLAG_MUTABLE lets the fill-in extras merge.
        PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class).setAction(ScriptKittyWidgetProvider.CLICK_ACTION),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app, 0, fillIn);
        // Builds the activity from the intent that the send started.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        // The drawer marks entry 2, the kombo screen, as selected.
        assertEquals(2, ((SlideMenuAdapter) ((ListView) activity.findViewById(R.id.left_drawer_view)).getAdapter()).getSelectedItem());
        assertRanOn(db, "db\n");

        // Turning the device neither runs the kombo again nor breaks Back to the kombo list.
        controller.recreate();
        activity = controller.get();
        activity.onBackPressed();
        assertTrue(screen() instanceof CoupleFragment);
        // Still one task after recreate and Back.
        assertEquals(1, service.getPool().size());
    }

    @Test
    public void widgetKomboWhoseHostWasDeletedShowsNoHostAndRunsNothing() throws Exception {
        // A host with no group; it and its couple are deleted below, so the intent carries a kombo
        // whose host no longer exists.
        Host gone = host("web", null, "secret");
        Couple stale = couple(gone, script("hello", "echo hello"));
        stale.delete();
        gone.delete();
        android.app.Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .setAction(ScriptKittyWidgetProvider.CLICK_ACTION).putExtra("COUPLE_ARG", stale)).setup();
        activity = controller.get();
        // Nothing runs, and the host screen shows "No host selected".
        assertEquals(0, finished().size());
        assertEquals("No host selected", ((TextView) screen().getView().findViewById(R.id.name)).getText().toString());
    }
}
