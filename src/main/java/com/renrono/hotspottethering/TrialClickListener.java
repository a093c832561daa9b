/*
 * Keeps the trial row checked on tap and runs TrialRunnable through HotspotEditorGate once the
 * hotspot editor is enabled. The product may be null.
 */
package com.renrono.hotspottethering;

import android.view.View;

import app.accessibility.DialogHelpers;

public class TrialClickListener implements View.OnClickListener {
    final AboutAndPayActivity activity;
    final DialogHelpers product;

    public TrialClickListener(AboutAndPayActivity activity, DialogHelpers product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        AboutAndPayActivity.markChecked(this.activity, v);
        new HotspotEditorGate(this.activity, new TrialRunnable(this));
    }
}
