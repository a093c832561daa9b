/*
 * Dialog button handler for rating later. It clears the stored flag, unchecks the box and shows
 * count + 4 rules, so 2 purchased gives 6, with no rating bonus.
 */
package com.renrono.hotspottethering;

import android.content.DialogInterface;

import app.accessibility.Prefs;

public class RatingLaterListener implements DialogInterface.OnClickListener {
    final RatingClickListener parent;

    public RatingLaterListener(RatingClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Prefs.putInt2("alreadyRating5Star", 0);
        this.parent.box.setChecked(false);
        this.parent.view.setText(this.parent.activity.getString(R.string.feature_schedule_become_, new StringBuilder().append(parent.count + 4).toString()));
    }
}
