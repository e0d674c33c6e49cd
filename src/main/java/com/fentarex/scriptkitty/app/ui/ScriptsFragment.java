/*
 * Lists every stored script, lets the user add, edit and delete scripts, and runs a tapped script
 * on a host or host group through ISKService. All setup runs in onStart: view injection first,
 * then the list adapter and the listeners that read from it. Any database change rebuilds the
 * adapter. A tap when host or group is set stores the script and opens a ServiceConnector. Its
 * onServiceConnected callback then executes the script, disconnects and pops the back stack.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.fentarex.scriptkitty.app.IServiceClient;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.ServiceConnector;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.fentarex.scriptkitty.app.entities.Script;
import com.fentarex.scriptkitty.app.service.ISKService;
import com.ormy.Application;
import com.ormy.DatabaseObserver;
import com.ormy.Model;

import java.util.List;

public class ScriptsFragment extends Fragment implements DatabaseObserver, IServiceClient {

    /**
     * Replaced on every updateList. The context menu and tap handlers look up items in whichever
     * adapter is current.
     */
    private ArrayAdapter<Script> adapter;

    @InjectView(R.id.list)
    private ListView list;

    @InjectView(R.id.fab)
    private FloatingActionButton fab;

    /**
     * Set by whoever shows this fragment. When both host and group are null, tapping a script does
     * nothing.
     */
    public Host host;

    public HostGroup group;

    /**
     * Carries the tapped script across the asynchronous service connection until
     * onServiceConnected reads it.
     */
    private Script selectedScript;

    private ServiceConnector conn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scripts, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        Application.getDatabase().registerObserver(this);

        Tracker tracker = Application.getTracker();
        tracker.setScreenName("Scripts Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Application.setCurrentActivity(getActivity());

        // Fills the @InjectView fields from the inflated view. list and fab are unset until then,
        // so this must come before updateList.
        Aibolit.doInjections(this, getView());

        updateList();
        list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo ci = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The position indexes the current adapter, which holds the same order as the list
                // shown.
                final Script script = adapter.getItem(ci.position);
                MenuItem mi;
                mi = menu.add(R.string.edit);
                mi.setIcon(R.drawable.edit);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // A non-null script means edit. The add button below passes null to create
                        // a new one.
                        new EditScriptDialog().show(getActivity(), script);

                        return true;
                    }
                });

                mi = menu.add(R.string.delete);
                mi.setIcon(R.drawable.discard);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AlertHelper.yesNo(getActivity(), getString(R.string.delete_script_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Remove couples that reference this script before deleting it
                                List<Couple> coupleList = Couple.get(Couple.class).list();
                                for (Couple couple : coupleList) {
                                    // Compares by long value, so couples pointing at this script's
                                    // id are removed before the script.
                                    if (couple.scriptID == script.id.longValue()) {
                                        couple.delete();
                                    }
                                }
                                script.delete();
                            }
                        }, null);
                        return true;
                    }
                });
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (host != null || group != null) {
                    selectedScript = adapter.getItem(position);
                    // Each tap opens a new connection. The script runs in onServiceConnected, not
                    // here.
                    conn = new ServiceConnector(getActivity(), ScriptsFragment.this);
                }
            }
        });

        fab.attachToListView(list);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditScriptDialog().show(getActivity(), null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.getDatabase().unregisterObserver(this);
    }

    private void updateList() {
        // getActivity() is null while detached. A database update arriving then skips the rebuild
        // instead of building an adapter with no context.
        if (getActivity() != null) {
            List<Script> scripts = Script.get(Script.class).list();
            adapter = new ArrayAdapter<Script>(getActivity(), R.layout.script_list_entry, R.id.text, scripts);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void databaseObjectUpdated(Model<?> object) {
        // Any model change, not only a Script change, reloads the full script list.
        updateList();
    }

    @Override
    public void onServiceConnected(ISKService service) {
        try {
            if (host != null) {
                // If both host and group are set, the script runs on the host once and then on
                // every host in the group.
                service.execute(host, selectedScript);
            }
            if (group != null) {
                // Group members are found through their "hostGroup" reference to this group.
                for (Host h : group.refs(Host.class, "hostGroup").list()) {
                    service.execute(h, selectedScript);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        conn.disconnect();
        // Returns to the screen that opened this fragment for choosing a script.
        getActivity().getFragmentManager().popBackStack();
    }
}
