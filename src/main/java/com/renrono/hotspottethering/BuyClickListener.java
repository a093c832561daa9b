/*
 * Click handler for the add-hotspot-configuration row. It unchecks the box, then passes a
 * BuyRunnable through HotspotEditorGate, so the purchase offer appears only once the hotspot
 * editor is enabled.
 */
package com.renrono.hotspottethering;

import android.view.View;
import android.widget.CheckBox;

import app.accessibility.DialogHelpers;

public class BuyClickListener implements View.OnClickListener {
    final AboutAndPayActivity activity;
    final CheckBox box;
    final DialogHelpers product;

    public BuyClickListener(AboutAndPayActivity activity, CheckBox box, DialogHelpers product) {
        this.activity = activity;
        this.box = box;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        this.box.setChecked(false);
        new HotspotEditorGate(this.activity, new BuyRunnable(this));
    }
}
