/*
 * Builds two kinds of modal dialog from static helpers and keeps no state between calls. One shows
 * a message with yes and no buttons whose clicks go straight to the caller's listeners. The other
 * shows a one-field text prompt and reports the edited text through InputCallback.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fentarex.scriptkitty.app.R;

public class AlertHelper {

	public static void yesNo(Context context, String text, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {

		new AlertDialog.Builder(context)
			.setMessage(text)
			.setPositiveButton(R.string.yes, yes)
			.setNegativeButton(R.string.no, no)
			.show();
	}

	public static void input(Context context, String title, String value, final InputCallback ok) {

		// The layout is inflated without a parent because setView below attaches it to the dialog.
		View view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);

		final EditText editField = view.findViewById(R.id.input);
		editField.setText(value);

		new AlertDialog.Builder(context).setTitle(title)
			.setView(view)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is read when OK is clicked, so the callback gets what the user
					// typed rather than the initial value; Cancel has no listener and calls
					// nothing.
					ok.onInput(editField.getText().toString());					
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	public static interface InputCallback{

		public void onInput(String value);
	}


}
