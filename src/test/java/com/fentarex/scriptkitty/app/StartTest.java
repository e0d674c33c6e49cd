package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.fentarex.scriptkitty.app.service.SKService;
import com.fentarex.scriptkitty.app.ui.CoupleFragment;
import com.fentarex.scriptkitty.app.ui.HostListFragment;
import com.fentarex.scriptkitty.app.ui.MainActivity;
import com.fentarex.scriptkitty.app.ui.ScriptsFragment;
import com.fentarex.scriptkitty.app.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnHostListAndDrawerSwitchesScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        ListView drawer = activity.findViewById(R.id.left_drawer_view);
        assertEquals("Hosts", toolbar.getTitle());
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frag_main) instanceof HostListFragment);
        assertEquals(SKService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        Class<?>[] screens = {ScriptsFragment.class, CoupleFragment.class, SettingsFragment.class};
        String[] titles = {"Scripts", "Script kombos", "Settings"};
        for (int i = 0; i < 3; i++) {
            shadowOf(drawer).performItemClick(i + 1);
            activity.getFragmentManager().executePendingTransactions();
            assertTrue(screens[i].isInstance(activity.getFragmentManager().findFragmentById(R.id.frag_main)));
            assertEquals(titles[i], toolbar.getTitle());
        }
        controller.pause().stop().destroy();
    }
}
