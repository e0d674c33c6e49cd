/*
 * Runs the app's one content area, the frag_main container, with a left drawer whose entries swap
 * in the host list, scripts, couples and settings screens. The drawer's 0-based position is kept
 * in SlideMenuAdapter, saved as "screen" and restored when the activity is recreated. While it
 * exists the activity observes the database and rebuilds the host list when a stored Host changes.
 * A launch or new intent from the widget carries a Couple that opens straight into CoupleFragment.
 * Users without donate status are asked to donate at most once per 30 days.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.SlideMenuAdapter;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.DrawerItem;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.service.SKService;
import com.fentarex.scriptkitty.app.utils.ApplicationPreferences;
import com.fentarex.scriptkitty.app.utils.Util;
import com.fentarex.scriptkitty.app.widget.ScriptKittyWidgetProvider;
import com.ormy.Application;
import com.ormy.DatabaseObserver;
import com.ormy.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements DatabaseObserver {

    /**
     * Static, so the flag is shared by every instance in the process. The host list is shown from
     * onCreate, when there is no saved state, only while this is true, and onStop sets it back to
     * true.
     */
    private static boolean RUN_ONCE = true;
    private DrawerLayout _drawerLayout;
    private Toolbar _toolBar;
    /**
     * Holds the drawer's selected position, which is both the value saved in onSaveInstanceState
     * and the entry highlighted after a widget launch.
     */
    private SlideMenuAdapter _listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(R.string.script_kitty);
        // Paired with unregisterObserver in onDestroy, so updates reach this activity for its
        // whole lifetime.
        Application.getDatabase().registerObserver(this);

        initTracker();
        initToolbar();
        // Must run before tryStartCouple and onRestoreInstanceState, which both use _listAdapter.
        initLeftSlideMenu();

        if (!Application.isDonate()) {
            ApplicationPreferences appPref = new ApplicationPreferences(this);
            if (appPref.isFirstRun()) {
                appPref.setIsFirstRun(false);
                // Backdating by three days brings the first prompt forward: the check below passes
                // 30 days after this stored time, which is 27 days after the first run.
                appPref.setLastDonate(Calendar.getInstance().getTimeInMillis() - (3L * 24 * 60 * 60 * 1000));
            } else {
                long nowMills = Calendar.getInstance().getTimeInMillis();
                // The L suffix keeps the sum in long: 30 days is 2,592,000,000 ms, which is more
                // than Integer.MAX_VALUE (2,147,483,647).
                if (nowMills - appPref.getLastDonate() > 30L * 24 * 60 * 60 * 1000) {
                    // The time is stored before the dialog opens, so the next prompt waits another
                    // 30 days whatever the user answers.
                    appPref.setLastDonate(nowMills);
                    Util.donateAskDialog(this);
                }
            }
        }

        // The default screen is set before the widget intent is handled, so a couple opened from
        // the widget replaces the host list rather than being replaced by it. A recreated activity
        // gets its screens back from the saved state, and the widget's couple has already run.
        if (savedInstanceState == null) {
            runOnce();
            tryStartCouple(getIntent());
        }
    }

    private void tryStartCouple(Intent intent) {
        // Only the widget's CLICK_ACTION triggers this. Ordinary launches leave the current screen
        // alone.
        if (intent != null && ScriptKittyWidgetProvider.CLICK_ACTION.equals(intent.getAction())) {
            Couple couple = intent.getParcelableExtra("COUPLE_ARG");
            replaceFragment(CoupleFragment.create(couple));
            // Position 2 is the third drawer entry, which displayScreen maps to CoupleFragment, so
            // the highlight matches the screen shown.
            _listAdapter.setSelectedItem(2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Widget clicks delivered to a running instance go through the same check as the launching
        // intent.
        tryStartCouple(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start. Starting a service that is already running delivers another start
        // request and does not create a second instance.
        startService(new Intent(this, SKService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the next onCreate without saved state show the host list again.
        MainActivity.RUN_ONCE = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getDatabase().unregisterObserver(this);
    }

    @Override
    public void databaseObjectUpdated(Model<?> object) {
        // Only Host objects that have an id trigger this, and it replaces whatever screen is
        // showing with a fresh host list.
        if (object.getClass().equals(Host.class) && object.id != null) {
            replaceFragment(new HostListFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The navigation icon set in initToolbar arrives as android.R.id.home. It opens
                // the drawer and then falls through to the default handling.
                _drawerLayout.openDrawer(Gravity.LEFT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Entries come from addFragment or showDetailPane with stack true. Back undoes one of them
        // before it may finish the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the 0-based drawer position, not the 1-based number that displayScreen
        // takes.
        outState.putInt("screen", _listAdapter.getSelectedItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key falls back to 0, the first drawer entry.
        _listAdapter.setSelectedItem(savedInstanceState.getInt("screen", 0));
    }

    /**
     * replaceFragment and addFragment are the fixed forms of this method, with stack false and
     * stack true.
     */
    public void showDetailPane(Fragment newFragment, boolean stack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
// Replace whatever is in the frag_main view with this fragment,
// and with stack add the transaction to the back stack so the user can navigate back
        ft.replace(R.id.frag_main, newFragment);
        if (stack) ft.addToBackStack(null);
        ft.commit();
    }

    private void initToolbar() {
        _toolBar = getViewById(R.id.toolbar_actionbar);
        _toolBar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        int colorId = getResources().getColor(R.color.toolbar_icon_color);
        _toolBar.getNavigationIcon().setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        // The first drawer title matches the host list that runOnce shows by default.
        _toolBar.setTitle(menuItems().get(0).getTitle());
        setSupportActionBar(_toolBar);
    }

    private void initTracker() {
        Tracker tracker = Application.getTracker();
        tracker.setScreenName("Main Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initLeftSlideMenu() {
        _drawerLayout = getViewById(R.id.drawer_layout);
        ListView drawerListView = getViewById(R.id.left_drawer_view);
        final List<DrawerItem> items = menuItems();
        _listAdapter = new SlideMenuAdapter(this, items);
        drawerListView.setAdapter(_listAdapter);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                _listAdapter.setSelectedItem(position);
                // Redraws the rows so the highlight moves to the tapped entry.
                _listAdapter.notifyDataSetChanged();

                // Drawer positions are 0-based and screens are 1-based, so tapping the first entry
                // (0) shows screen 1, the host list.
                displayScreen(position + 1);

                _toolBar.setTitle(items.get(position).getTitle());
                _drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * Null is ignored. Nothing goes on the back stack, so Back does not return to the replaced
     * screen.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag_main, fragment)
                    .commit();
        }
    }

    /**
     * Same as replaceFragment, but the transaction is stacked so onBackPressed can pop it.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.frag_main, fragment)
                    .commit();
        }
    }

    private void displayScreen(int screen) {
        switch (screen) {
            case 1:
                replaceFragment(new HostListFragment());
                break;
            case 2:
                replaceFragment(new ScriptsFragment());
                break;
            case 3:
                replaceFragment(new CoupleFragment());
                break;
            case 4:
                replaceFragment(new SettingsFragment());
                break;
            // Numbers outside 1 to 4 change nothing, so any drawer entry beyond the fourth only
            // changes the title and the highlight.
            default:
        }
    }

    /**
     * The cast is unchecked, so a mismatched type fails with a ClassCastException where the result
     * is assigned.
     */
    private <T> T getViewById(int viewId) {
        return (T) findViewById(viewId);
    }

    private List<DrawerItem> menuItems() {
        List<DrawerItem> items = new ArrayList<>();
        final String[] resTitle = getResources().getStringArray(R.array.drawer_item_name);
        final TypedArray resIcon = getResources().obtainTypedArray(R.array.drawer_item_icon);
        // The item count is the shorter of the two arrays, so a title or icon without a partner is
        // dropped.
        final int minLength = Math.min(resTitle.length, resIcon.length());
        for (int i = 0; i < minLength; i++) {
            // A missing icon gives -1, and getDrawable throws Resources.NotFoundException for that
            // id.
            final int iconResId = resIcon.getResourceId(i, -1);
            final Drawable icon = getResources().getDrawable(iconResId);
            items.add(new DrawerItem(resTitle[i], icon));
        }
        return items;
    }

    private void runOnce() {
        if (MainActivity.RUN_ONCE) {
            MainActivity.RUN_ONCE = false;
            displayScreen(1);
        }

    }
}
