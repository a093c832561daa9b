/*
 * Uses one free use from consumeFreeUse. When one is available, it acts at once by applying the
 * primary toggle or opening the data roaming settings. Otherwise it opens MainActivity with the
 * matching extra. In both cases the activity finishes at the end.
 */
package com.renrono.hotspottethering;

import android.content.Intent;
import android.os.Bundle;

import app.accessibility.AdActivity;
import app.accessibility.AppUtils;
import c.b.a.a.d.n.m;

public class StepToSettingActivity extends AdActivity {

    public final String logTag = StepToSettingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean avaStp = consumeFreeUse();

        m.l(logTag, "onCreate", "hasStepperCount()=" + avaStp);

        final boolean goSetting = getIntent().getBooleanExtra(App.GO_SETTING_KEY, false);
        final boolean dataUsage = getIntent().getBooleanExtra(App.DATA_USAGE_KEY, false);
        // Both a go-setting request and a request with neither extra apply the primary toggle.
        // Only the data-usage extra opens the data roaming settings instead.
        if (avaStp) {
            if (goSetting) {
                App.applyPrimaryToggle(this);
            } else if (dataUsage) {
                AppUtils.openDataRoamingSettings(this);
            } else {
                App.applyPrimaryToggle(this);
            }
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
            // task, so that MainActivity receives the extra. A request with neither key is passed
            // on as go-setting.
            final Intent mainIntent = new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ;
            if (goSetting) {
                mainIntent.putExtra(App.GO_SETTING_KEY, true);
            } else if (dataUsage) {
                mainIntent.putExtra(App.DATA_USAGE_KEY, true);
            } else {
                mainIntent.putExtra(App.GO_SETTING_KEY, true);
            }
            startActivity(mainIntent);
        }
        finish();
    }
}
