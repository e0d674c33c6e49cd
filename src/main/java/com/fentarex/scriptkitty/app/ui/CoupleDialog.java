/*
 * Lets the user pair one host with one script and store the pair as a new couple. onCreateView
 * inflates the layout, routes both buttons to this fragment's onClick and fills two spinners with
 * every saved host and script. The add button reads the spinners' current selections, saves a
 * Couple when both exist, and then closes the dialog. The title is set in onResume.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import java.util.ArrayList;

public class CoupleDialog extends DialogFragment implements View.OnClickListener {

  private Spinner hostSpinner;
  private Spinner scriptSpinner;

  public Fragment dialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.couple_dialog, container,
        false);

    Button addButton = rootView.findViewById(R.id.btn_add);
    Button cancelButton = rootView.findViewById(R.id.btn_cancel);

    //set click listeners
    addButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    
    setupHostSpinner(rootView);
    setupScriptSpinner(rootView);

    return rootView;
  }

  private void setupHostSpinner(View rootView) {
    
    hostSpinner = rootView.findViewById(R.id.host_spinner);

    ArrayList<Host> hosts = Host.get(Host.class).list();
    // Each spinner row uses host_list_entry and puts the item's text into its R.id.text view;
    // ArrayAdapter gets that text from the item's toString.
    ArrayAdapter<Host> hostArrayAdapter = new ArrayAdapter<Host>(
        getActivity(), R.layout.host_list_entry, R.id.text, hosts);

    hostSpinner.setAdapter(hostArrayAdapter);
    
  }
  
  private void setupScriptSpinner(View rootView) {
    
    scriptSpinner = rootView.findViewById(R.id.scrip_spinner);

    ArrayList<Script> scripts = Script.get(Script.class).list();
    
    ArrayAdapter<Script> scriptArrayAdapter = new ArrayAdapter<Script>(
        getActivity(), R.layout.script_list_entry, R.id.text, scripts);

    scriptSpinner.setAdapter(scriptArrayAdapter);
    
  }

  @Override
  public void onClick(View v) {
    // Both buttons are told apart by view id; any other id is ignored.
    switch (v.getId()) {
    case R.id.btn_add:
      // The couple is saved first, and then the dialog closes whether or not anything was stored.
      addNewCouple();
      dismiss();
      break;
    case R.id.btn_cancel:
      dismiss();
      break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title comes from a string resource and is set again each time the dialog resumes.
    getDialog().setTitle(getString(R.string.Add_Script_Kombo));
  }

  private void addNewCouple() {

    Host host = (Host) hostSpinner.getSelectedItem();
    Script script = (Script) scriptSpinner.getSelectedItem();
    
    // getSelectedItem gives null when a spinner has no items, for example when no host has been
    // saved yet; in that case nothing is stored.
    if(script != null && host != null) {
    	
    	Couple couple = new Couple(getActivity());
    	// Only the ids are stored, so the couple refers to the host and script rather than holding
    	// copies of them.
    	couple.scriptID = script.id;
    	couple.hostID = host.id;
    	couple.save();
    	
    }
  }
}
