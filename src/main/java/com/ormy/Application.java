package com.ormy;

import android.app.Activity;
import android.content.Context;

import com.fentarex.scriptkitty.app.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: it opens the database and the analytics tracker once for the process.
 */
public class Application extends android.app.Application {

    public static Context dummyContext;

    private static Database database;
    private static Tracker tracker;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        dummyContext = getApplicationContext();
        database = new Database(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }

    public static Database getDatabase() {
        return database;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Stand-in for the store's check that the donate edition was bought: no store is here, so it
     * answers unpaid.
     */
    public static boolean isDonate() {
        return false;
    }
}
