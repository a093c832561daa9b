/*
 * Handles the button for users who say they have already rated. It closes the dialog, stores the
 * rated flag, checks the box and adds one to the schedule rule count.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.view.View;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class RatingAlreadyListener implements View.OnClickListener {
    final RatingClickListener parent;
    final AlertDialog dialog;

    public RatingAlreadyListener(RatingClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the dialog is still showing, so a tap after dismissal does nothing. The
        // text uses count + 4 + 1, so 2 purchased gives 7, the same sum refreshPurchaseState shows
        // when rated.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            AppUtils.showLongToast(this.parent.activity, this.parent.activity.getString(R.string.toast_thanks));
            Prefs.putInt2("alreadyRating5Star", 1);
            this.parent.box.setChecked(true);
            this.parent.view.setText(this.parent.activity.getString(R.string.feature_schedule_become_, new StringBuilder().append(parent.count + 4 + 1).toString()));
        }
    }
}
