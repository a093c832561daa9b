/*
 * Keeps the purchased-hotspot row checked on tap. Once the hotspot editor is enabled, it opens the
 * hotspot group's purchase history through HotspotEditorGate and CustomRunnable.
 */
package com.renrono.hotspottethering;

import android.view.View;

public class CustomClickListener implements View.OnClickListener {
    final AboutAndPayActivity activity;
    final AboutAndPayActivity.PayHistoryList list;

    public CustomClickListener(AboutAndPayActivity activity, AboutAndPayActivity.PayHistoryList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        AboutAndPayActivity.markChecked(this.activity, v);
        new HotspotEditorGate(this.activity, new com.renrono.hotspottethering.CustomRunnable(this));
    }
}
