/*
 * Dismisses the rating dialog and opens the app's store page. It leaves the rated flag and the
 * checkbox unchanged.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.view.View;

import app.accessibility.AppUtils;

public class RatingGoListener implements View.OnClickListener {
    final RatingClickListener parent;
    final AlertDialog dialog;

    public RatingGoListener(RatingClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Does nothing once the dialog is no longer showing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            AppUtils.openMarket(this.parent.activity.hostActivity, App.packageName);
        }
    }
}
