/*
 * Alert that the user can't cancel, offering either to close the owning activity or to open the
 * system settings screen. Settings opens with startActivityForResult under request code 99, so the
 * result goes back to that activity.
 */
package com.garlatec.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class ConnectionErrorDialog extends AlertDialog {

    public static final int REQUEST_SETTINGS = 99;
    private Activity mActivity;

    public ConnectionErrorDialog(Activity context) {
        super(context);
        mActivity = context;
        // With cancel off, back or outside taps can't dismiss it, so the user must pick one of the
        // two buttons.
        setCancelable(false);
        setTitle("Connection Error");
        setMessage("Opps, Error in connection");

        setButton(BUTTON_NEGATIVE, "Close", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });

        setButton(BUTTON_POSITIVE, "Settings", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startActivityForResult(
                        new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTINGS);
            }
        });
    }

}
