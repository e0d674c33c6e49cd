package com.fentarex.scriptkitty.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its shared preferences.
 */
public class ApplicationPreferences {

    private static final String FIRST_RUN = "first_run";
    private static final String LAST_DONATE = "last_donate";

    private final SharedPreferences preferences;

    public ApplicationPreferences(Context context) {
        preferences = context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
    }

    public boolean isFirstRun() {
        return preferences.getBoolean(FIRST_RUN, true);
    }

    public void setIsFirstRun(boolean firstRun) {
        preferences.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }

    /**
     * When the user was last asked to donate, in milliseconds since the epoch.
     */
    public long getLastDonate() {
        return preferences.getLong(LAST_DONATE, 0);
    }

    public void setLastDonate(long millis) {
        preferences.edit().putLong(LAST_DONATE, millis).apply();
    }
}
