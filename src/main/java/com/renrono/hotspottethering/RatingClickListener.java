/*
 * Opens the rating dialog from the rating row. It wires the dialog's three buttons to
 * RatingGoListener, RatingAlreadyListener and RatingLaterListener, which read this listener's box,
 * text view and count.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class RatingClickListener implements View.OnClickListener {
    final AboutAndPayActivity activity;
    final CheckBox box;
    final TextView view;
    /**
     * The purchased schedule rule total without the rating bonus; the button listeners add the
     * base of 4 and, when rated, 1.
     */
    final int count;

    public RatingClickListener(AboutAndPayActivity activity, CheckBox box, TextView view, int count) {
        this.activity = activity;
        this.box = box;
        this.view = view;
        this.count = count;
    }

    @Override
    public void onClick(View v) {
        // Undoes the tap's toggle by restoring the stored rating state, so only the dialog buttons
        // change it.
        this.box.setChecked(Prefs.isAlreadyRated5Star());
        View ratingLayer = this.activity.inflateLayout(R.layout.dialog_ask_rating);
        AlertDialog dlg = AppUtils.showOkDialogWithView(this.activity.hostActivity,
                "",
                null, 
                ratingLayer,
                this.activity.getString(R.string.btn_later_do), new RatingLaterListener(this));
        ratingLayer.findViewById(R.id.btn_goRating).setOnClickListener(new RatingGoListener(this, dlg));
        ratingLayer.findViewById(R.id.btn_already).setOnClickListener(new RatingAlreadyListener(this, dlg));
    }
}
