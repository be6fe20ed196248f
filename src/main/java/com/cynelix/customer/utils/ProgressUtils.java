/*
 * Shows and dismisses a non-cancelable progress dialog; each show creates a fresh dialog and keeps
 * only the latest.
 */
package com.cynelix.customer.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {
    private final Context context;
    private ProgressDialog progressDialog;

    public ProgressUtils(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check lets dismiss run before any show; a dialog replaced by a later show is no
        // longer dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
