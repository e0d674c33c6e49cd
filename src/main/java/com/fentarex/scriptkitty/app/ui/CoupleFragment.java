/*
 * Lists saved couples and runs one of them. Tapping a row, or building the fragment through create
 * with a couple, shows the couple's host in the detail pane and opens a service connection. When
 * that connection arrives, the host's script is executed and the connection is dropped. The
 * fragment registers as a database observer in onStart and unregisters in onDestroy, and the list
 * is rebuilt on start and after every reported change. The floating button opens CoupleDialog to
 * add a couple.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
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
import com.fentarex.scriptkitty.app.entities.Script;
import com.fentarex.scriptkitty.app.service.ISKService;
import com.ormy.Application;
import com.ormy.DatabaseObserver;
import com.ormy.Model;

import java.util.ArrayList;
import java.util.List;

public class CoupleFragment extends Fragment implements DatabaseObserver, IServiceClient{
	
	/**
	 * Argument key; when it is true, onCreate starts the selected couple right away and sets it to
	 * false, so that a recreated fragment, whose selected couple is gone, doesn't start it again.
	 */
	private static final String START_COUPLE = "START_COUPLE_ARG";

	/**
	 * Aibolit fills these in onStart, so they are null before then.
	 */
	@InjectView(R.id.coupleList) private ListView list;
	@InjectView(R.id.fab) private FloatingActionButton fab;
	
	private ArrayAdapter<Couple> adapter;
	
	//this will be used when this fragment stats to start selected couple automatically
	private Couple selected;
	
	/**
	 * A new connector is made on every start; onServiceConnected uses it to disconnect.
	 */
	private ServiceConnector conn;
	
	//set once the start argument has been handled
	private boolean argumentsWasProcessed;
	
	/**
	 * The couple is kept only in this instance's field, and just the start flag goes into the
	 * arguments bundle.
	 */
	public static Fragment create(Couple couple) {
		
		CoupleFragment fragment = new CoupleFragment();
		fragment.selected = couple;

		Bundle args = new Bundle();
		args.putBoolean(START_COUPLE, true);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);		
		getActivity().setTitle(getString(R.string.Script_Kombos));

		//of there are arguments that implies execution, do it just once
		if(getArguments() != null && getArguments().getBoolean(START_COUPLE) && !argumentsWasProcessed){

			// This runs in onCreate, before any view exists; startCouple needs only the activity
			// and selected.
			startCouple();
			argumentsWasProcessed = true;
			getArguments().putBoolean(START_COUPLE, false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.couple_list, container, false);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		setHasOptionsMenu(true);		
		// Registering here pairs with unregistering in onDestroy, so a stopped fragment that has
		// not been destroyed still rebuilds its list on changes.
		Application.getDatabase().registerObserver(this);
		
		//we need analytic for each view fragment runned
		Tracker t = Application.getTracker();
		t.setScreenName(getString(R.string.Script_Kombos_Fragment));
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Injection must come before updateList and the listener setup below, because they use
		// list and fab.
		Aibolit.doInjections(this, getView());
		updateList();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// selected is set first because startCouple and, later, onServiceConnected both
				// read it.
				selected = adapter.getItem(position);
				startCouple();
			}			
		});
		
		fab.attachToListView(list);
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startAddNewCoupleDialog();
			}
		});
	}
	
	/**
	 * Looks up the host by the couple's hostID (null if none matches) and hands it to a new
	 * HostFragment shown in the detail pane. It then opens a service connection whose callback
	 * runs the script. The activity must be a MainActivity for the cast to succeed.
	 */
	private void startCouple() {
		
		HostFragment fragment = new HostFragment(); 
		fragment.host = getHost(selected.hostID);
    	
    	((MainActivity)getActivity()).showDetailPane(fragment, true);
    	conn = new ServiceConnector(getActivity(), this);
	}
	
	private void startAddNewCoupleDialog() {
		
		DialogFragment coupleDialog = new CoupleDialog();
  	    // The "COUPLE_DIALOG" tag names the dialog inside the fragment manager.
  	    coupleDialog.show(getFragmentManager(), "COUPLE_DIALOG");
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Application.getDatabase().unregisterObserver(this);
	}
	
	private void updateList() {
		
		// Each rebuild makes a new CoupleArrayAdapter, which loads hosts and scripts again, so
		// renamed entities show their current names.
		List<Couple> couples = Couple.get(Couple.class).list();		
		adapter = new CoupleArrayAdapter(getActivity(), R.layout.couple_list_entry, couples);
		
		list.setAdapter(adapter);
	}

	@Override
	public void databaseObjectUpdated(Model<?> object) {
		
		updateList();
	}

	@Override
	public void onServiceConnected(ISKService service) {
		
		try {
    		// With no selected couple, or when its host or script is gone, nothing runs, but the
    		// connection is still closed below.
    		if(selected != null){
    			Host host = getHost(selected.hostID);
    			Script script = getScript(selected.scriptID);
    			// execute is a call across the service interface and can throw RemoteException,
    			// which is only printed.
    			if (host != null && script != null) service.execute(host, script);
    		    		}
    	} catch (RemoteException e) {
    		
    		e.printStackTrace();
    	}
    	
    	// The connection is dropped after the one execute call, so each connection serves at most
    	// one run.
    	conn.disconnect();
	}
	
	/**
	 * Lists all hosts again on every call and returns null when no id matches; getScript below
	 * does the same for scripts.
	 */
	private Host getHost(long hostID) {
		
		ArrayList<Host> hosts = Host.get(Host.class).list();
		
		 for (Host host : hosts) {
		   if(host.id == hostID) {
		     return host;
		   }
		 }
		
		return null;
	}

	  private Script getScript(long scriptID) {

	    ArrayList<Script> scripts = Script.get(Script.class).list();
	    
	    for (Script script : scripts) {
	      if(script.id == scriptID) {
	        return script;
	      }
	    }
	    
	    return null;
	  }

}
