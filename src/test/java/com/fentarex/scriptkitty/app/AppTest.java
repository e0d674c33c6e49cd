/*
 * Base for Robolectric UI tests. Static helpers save groups, hosts, scripts and couples straight
 * through the model layer; launch brings MainActivity up; the other helpers tap the drawer, menus,
 * dialogs and list rows. After each action they idle the main looper, so posted work and fragment
 * transactions finish before the test reads the screen. closeActivity tears down whatever was
 * launched after each test.
 */
package com.fentarex.scriptkitty.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;

import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.entities.Script;
import com.fentarex.scriptkitty.app.ui.MainActivity;
import com.ormy.Application;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its users do: MainActivity launched, screens driven through their views,
 * dialogs and menus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by launch; stays null when a test never launches, so closeActivity skips teardown.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Each helper saves at once, so the returned model has an id that later helpers can use.
     */
    protected static HostGroup group(String name) {
        HostGroup group = new HostGroup(Application.dummyContext);
        group.name = name;
        group.save();
        return group;
    }

    protected static Host host(String name, HostGroup group) {
        Host host = new Host(Application.dummyContext);
        host.name = name;
        host.hostGroup = group;
        host.save();
        return host;
    }

    protected static Script script(String name, String text) {
        Script script = new Script(Application.dummyContext);
        script.name = name;
        script.script = text;
        script.save();
        return script;
    }

    protected static Couple couple(Host host, Script script) {
        Couple couple = new Couple(Application.dummyContext);
        // host.id and script.id are Longs unboxed here, so both must already be saved.
        couple.hostID = host.id;
        couple.scriptID = script.id;
        couple.save();
        return couple;
    }

    protected MainActivity launch() {
        // setup takes the activity through create, start, resume and visible, like a real launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            // Tears down in lifecycle order: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen() {
        idle();
        // Commits queued fragment transactions so findFragmentById sees the screen just shown.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.frag_main);
    }

    /**
     * Taps the drawer entry at that position and returns the screen it shows.
     */
    protected Fragment openScreen(int position) {
        // Fires the drawer list's item click as a tap would.
        shadowOf((android.widget.ListView) activity.findViewById(R.id.left_drawer_view)).performItemClick(position);
        return screen();
    }

    protected static AlertDialog dialog() {
        idle();
        // Idles first so a dialog posted for showing is already shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static View row(AbsListView list, int position) {
        // A list never laid out has no child views; laying it out at 480×1600 creates children for
        // visible rows, indexed from the first visible one, e.g. first visible 2 and position 5
        // give child 3.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Taps the toolbar menu's item of that title.
     */
    protected void menu(String title) {
        // Rebuilds the menu so its items match the current screen.
        activity.invalidateOptionsMenu();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                // Lets the tapped item's work and any screen change finish.
                screen();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Long-presses the row at that position and taps the context menu's item of that title.
     */
    protected static void contextMenu(AbsListView list, int position, String item) {
        // The context menu shows up as the latest alert dialog, whose items are matched by
        // toString against the title.
        list.showContextMenuForChild(row(list, position));
        AlertDialog menu = dialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }
}
