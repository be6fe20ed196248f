/*
 * Builds alert dialogs with a title and message, either OK-only or OK with Cancel.
 */
package com.cynelix.customer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertUtils {

    /**
     * Returns the alert with an OK button; the caller shows it.
     */
    public static AlertDialog showSimpleAlert(Context context, String title, String message) {
        // Passing a null listener still lets OK close the dialog, since the builder dismisses on
        // any button press.
        return showSimpleAlert(context, title, message, null);
    }

    public static AlertDialog showSimpleAlert(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener) {
        // setCancelable(false) means back or an outside touch can't close it; only OK does.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }

    /**
     * Shows the alert itself; Cancel only closes it.
     */
    public static void showSimpleAlertOkCancel(Context context, String title, String message,
                                               DialogInterface.OnClickListener okListener) {
        // Unlike the OK-only variant this one stays cancelable, so back or Cancel close it without
        // calling okListener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
