/*
 * Shows a form to create or edit a host and saves it when save is tapped. show logs a screen view
 * and takes the given host or a new one. It makes sure a default group exists when there are none,
 * injects the form fields and fills the group spinner with every group, preselecting the host's.
 * It then copies the host's values into the form. The save listener copies the values back into
 * the same Host object and calls save, and it relies on the injected fields that show set up.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.ormy.Application;

import java.util.List;

public class EditHostDialog {

	@InjectView(R.id.name) private EditText name;
	@InjectView(R.id.username) private EditText username;
	@InjectView(R.id.hostname) private EditText hostname;
	@InjectView(R.id.port) private EditText port;
	@InjectView(R.id.password) private EditText password;
	@InjectView(R.id.group) private Spinner groups;
	
	private ArrayAdapter<HostGroup> groupsAdapter;
	
	public void show(final Context context, Host host) {
		
		Tracker t = Application.getTracker();
		t.setScreenName("Edit Host Dialog");
		t.send(new HitBuilders.ScreenViewBuilder().build());		
		
		// A null host means create: a new Host is built but stored only when save is tapped, and
		// cancelling discards it.
		final Host editingHost = host == null ? new Host(Application.dummyContext) : host;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		

		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_host, null);
		builder.setView(view);
				
		builder.setNegativeButton(R.string.cancel, null);
		
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						editingHost.name = name.getText().toString();
						editingHost.hostName = hostname.getText().toString();
						editingHost.username = username.getText().toString();
						editingHost.password = password.getText().toString();
						
						try {
							
							// parseInt fails on empty text, on letters or on a value outside int
							// range such as "99999999999". In that case a toast appears, port
							// becomes 0, and the host is still saved.
							editingHost.port = Integer.parseInt(port.getText().toString());
							
						} catch (Exception e) {
							
							Toast.makeText(context, context.getString(R.string.WRONG_PORT_FORMAT), Toast.LENGTH_LONG).show();
							editingHost.port = 0;
						}
						
						// This is null when the spinner holds no groups.
						editingHost.hostGroup = (HostGroup) groups.getSelectedItem();
						
						editingHost.save();
					}				
				});
		
		//default group will be added if does not exist
		if(HostGroup.get(HostGroup.class).count() == 0){
			
			editingHost.setDefaultGroup();
		}
		
		// This binds the annotated fields to views in this inflated layout; it must precede the
		// setText calls, and the save listener reads the same fields.
		Aibolit.doInjections(this, view);
		
		List<HostGroup> allGroups = HostGroup.get(HostGroup.class).list();
		
		groups = view.findViewById(R.id.group);
		groupsAdapter = new ArrayAdapter<HostGroup>(context,
	            android.R.layout.simple_spinner_item, allGroups);
		groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groups.setAdapter(groupsAdapter);
		
		// indexOf relies on HostGroup's equals and gives -1 when the host's group is not among
		// those listed.
		groups.setSelection(allGroups.indexOf(editingHost.hostGroup));
		
		name.setText(editingHost.name);
		username.setText(editingHost.username);
		hostname.setText(editingHost.hostName);
		// The concatenation turns the int port into text, so a port reset to 0 after bad input
		// shows as 0.
		port.setText("" + editingHost.port);		
		password.setText(editingHost.password);
		
		Dialog dialog = builder.create();
		dialog.show();
	}
}
