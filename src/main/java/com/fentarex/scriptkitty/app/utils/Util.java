package com.fentarex.scriptkitty.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.ui.AlertHelper;

public class Util {

    /**
     * Asks the user to donate. Yes opens the app's store page, and No only closes the dialog.
     */
    public static void donateAskDialog(final Activity activity) {
        AlertHelper.yesNo(activity, activity.getString(R.string.donate_ask), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        }, null);
    }
}
