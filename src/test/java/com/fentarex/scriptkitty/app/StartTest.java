/*
 * Checks start-up: the host list appears titled "Hosts", the drawer has four entries, the screen
 * view is reported to the tracker, and SKService is started. Each other drawer entry then must
 * show its fragment, title and screen view name. Recreating the activity must keep the last
 * screen.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.fentarex.scriptkitty.app.service.SKService;
import com.fentarex.scriptkitty.app.ui.CoupleFragment;
import com.fentarex.scriptkitty.app.ui.HostListFragment;
import com.fentarex.scriptkitty.app.ui.ScriptsFragment;
import com.fentarex.scriptkitty.app.ui.SettingsFragment;
import com.ormy.Application;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startsOnHostListAndDrawerSwitchesScreensSendingScreenViews() {
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        ListView drawer = activity.findViewById(R.id.left_drawer_view);
        assertEquals("Hosts", toolbar.getTitle());
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(screen() instanceof HostListFragment);
        // The tracker's "&cd" field holds the name of the last screen view.
        assertEquals("Host List Fragment", Application.getTracker().get("&cd"));
        assertEquals(SKService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        Class<?>[] screens = {ScriptsFragment.class, CoupleFragment.class, SettingsFragment.class};
        String[] titles = {"Scripts", "Script kombos", "Settings"};
        String[] screenViews = {"Scripts Fragment", "Script Kombos Fragment", "Settings Fragment"};
        // Drawer positions 1 to 3 map to array index 0 to 2.
        for (int i = 0; i < 3; i++) {
            assertTrue(screens[i].isInstance(openScreen(i + 1)));
            assertEquals(titles[i], toolbar.getTitle());
            assertEquals(screenViews[i], Application.getTracker().get("&cd"));
        }
        // Turning the device keeps the screen the drawer shows.
        controller.recreate();
        activity = controller.get();
        assertTrue(screen() instanceof SettingsFragment);
    }
}
