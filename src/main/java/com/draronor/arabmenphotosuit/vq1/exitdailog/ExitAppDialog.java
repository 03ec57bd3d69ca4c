/*
 * Each show() builds a new AlertDialog on the activity given at construction. The Cancel button
 * has a null listener, so it only dismisses the dialog.
 */
package com.draronor.arabmenphotosuit.vq1.exitdailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before leaving the app; "Exit" finishes the activity, "Cancel" stays.
 */
public class ExitAppDialog {
    private final Activity activity;

    public ExitAppDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends only the activity held here, not other activities in the task.
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
