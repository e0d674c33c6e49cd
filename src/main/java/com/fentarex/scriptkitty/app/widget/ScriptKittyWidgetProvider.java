package com.fentarex.scriptkitty.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.ui.MainActivity;

/**
 * Home-screen widget listing the saved couples. A tap on one starts MainActivity with CLICK_ACTION
 * and the couple under "COUPLE_ARG".
 */
public class ScriptKittyWidgetProvider extends AppWidgetProvider {

    public static final String CLICK_ACTION = "com.fentarex.scriptkitty.app.widget.CLICK_ACTION";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setRemoteAdapter(R.id.widget_list, new Intent(context, ScriptKittyWidgetService.class));
            // Mutable, so that each row's fill-in intent can add its couple.
            Intent click = new Intent(context, MainActivity.class).setAction(CLICK_ACTION);
            views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getActivity(context, 0, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
