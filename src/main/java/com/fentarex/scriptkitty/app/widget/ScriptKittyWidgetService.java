/*
 * Feeds the home-screen widget's list: the factory reloads every saved couple on each data-set
 * change and builds one row per couple, labelled with its host and script names and carrying the
 * couple for the click intent that the provider's template completes.
 */
package com.fentarex.scriptkitty.app.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;
import com.ormy.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the widget's list: one a couple, named "host + script".
 */
public class ScriptKittyWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RemoteViewsFactory() {

            // Starts empty, so getCount is 0 until the first onDataSetChanged replaces the list.
            private List<Couple> couples = new ArrayList<Couple>();

            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {
                // The one place that reads the database; the widget host calls it before asking
                // for rows and again whenever the data is marked changed.
                couples = Couple.get(Couple.class).list();
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public int getCount() {
                return couples.size();
            }

            @Override
            public RemoteViews getViewAt(int position) {
                Couple couple = couples.get(position);
                RemoteViews row = new RemoteViews(getPackageName(), R.layout.couple_list_entry);
                // A couple holds only ids, so each row looks up its host and script by id.
                row.setTextViewText(R.id.hostName, Model.find(Host.class, couple.hostID).name + " + "
                        + Model.find(Script.class, couple.scriptID).name);
                // This fill-in intent is merged with the provider's CLICK_ACTION template, so a
                // tap starts MainActivity with the couple parcelled through Model.writeToParcel.
                row.setOnClickFillInIntent(R.id.hostName, new Intent().putExtra("COUPLE_ARG", couple));
                return row;
            }

            @Override
            public RemoteViews getLoadingView() {
                // Null lets the widget host show its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                // Rows come from the database, so each couple has an id; hasStableIds true tells
                // the host the same id means the same couple across reloads.
                return couples.get(position).id;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
    }
}
