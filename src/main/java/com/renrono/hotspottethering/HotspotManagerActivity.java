package com.renrono.hotspottethering;

import android.os.Bundle;

import app.accessibility.BaseActivity;

/**
 * Sets its layout and does no other setup.
 */
public class HotspotManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_manager);
    }
}
