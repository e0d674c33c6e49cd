/*
 * Tests the donate prompt by launching the activity with the shared ApplicationPreferences. A
 * first launch asks nothing, clears the first-run flag and stores a last prompt time three days
 * back. A later launch asks only when more than thirty days have passed, stamps the current time
 * and, on yes, starts a view intent.
 */
package com.fentarex.scriptkitty.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fentarex.scriptkitty.app.utils.ApplicationPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DonateTest extends AppTest {

    /**
     * One day in milliseconds, 86,400,000; it is a long, so `days * DAY` is computed in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ApplicationPreferences preferences = new ApplicationPreferences(RuntimeEnvironment.getApplication());

    private AlertDialog launchDaysAfterLastPrompt(int days) {
        // Clears the last dialog Robolectric recorded, so dialog() can't return one left over from
        // an earlier launch.
        ShadowAlertDialog.reset();
        // With 31 days this subtracts 2,678,400,000 ms, which is more than an int can hold; the
        // long DAY prevents that overflow.
        preferences.setLastDonate(System.currentTimeMillis() - days * DAY);
        launch();
        return dialog();
    }

    @Test
    public void firstRunRecordsPromptThreeDaysBackWithoutAsking() {
        launch();
        assertNull(dialog());
        assertFalse(preferences.isFirstRun());
        // The 60000 ms tolerance allows up to a minute between the launch and this check.
        assertEquals(System.currentTimeMillis() - 3 * DAY, preferences.getLastDonate(), 60000);
    }

    @Test
    public void asksAfterThirtyDaysAndYesOpensTheStorePage() {
        preferences.setIsFirstRun(false);
        // At 29 days no dialog is shown, so the threshold lies between 29 and 31 days.
        assertNull(launchDaysAfterLastPrompt(29));
        closeActivity();

        AlertDialog ask = launchDaysAfterLastPrompt(31);
        assertTrue(ask.isShowing());
        assertEquals(System.currentTimeMillis(), preferences.getLastDonate(), 60000);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
