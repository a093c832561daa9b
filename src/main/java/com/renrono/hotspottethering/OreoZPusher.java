/*
 * An activity that finishes right after AdActivity's onCreate has run, without showing anything of
 * its own.
 */
package com.renrono.hotspottethering;

import android.annotation.TargetApi;
import android.os.Bundle;

import app.accessibility.AdActivity;

@SuppressWarnings("WeakerAccess")
public class OreoZPusher extends AdActivity {

    @Override
    @TargetApi(26)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
