/*
 * Shows a form with a name and the script text for a new or existing script. On save, it writes
 * both values back into the same Script object and saves it. A screen view is logged first, and
 * cancel leaves the object as it was.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Script;
import com.ormy.Application;

public class EditScriptDialog {

	@InjectView(R.id.name) private EditText name;
	@InjectView(R.id.script) private EditText scriptField;
	
	public void show(Context context, Script script) {
		
		Tracker t = Application.getTracker();
		t.setScreenName("Edit Script Dialog");
		t.send(new HitBuilders.ScreenViewBuilder().build());		
		
		// A null script means create: a new Script is built but stored only when save is tapped.
		final Script editingScript = script == null ? new Script(Application.dummyContext) : script;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_script, null);
		builder.setView(view);
				
		builder.setNegativeButton(R.string.cancel, null);
		
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// These values are read at click time, after the user's edits.
						editingScript.name = name.getText().toString();
						editingScript.script = scriptField.getText().toString();
						
						editingScript.save();
					}				
				});
		
		// This binds name and scriptField to the inflated views; it must precede the setText calls
		// below, and the save listener reads the same fields.
		Aibolit.doInjections(this, view);
		
		name.setText(editingScript.name);
		scriptField.setText(editingScript.script);
		
		Dialog dialog = builder.create();
		dialog.show();
	}
}
