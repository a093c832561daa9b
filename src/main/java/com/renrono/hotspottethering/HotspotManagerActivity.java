/*
 * Shows the hotspot manager layout on top of the AdActivity base, with no further setup.
 */
package com.renrono.hotspottethering;

import android.os.Bundle;

import app.accessibility.AdActivity;

public class HotspotManagerActivity extends AdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_manager);
    }
}
