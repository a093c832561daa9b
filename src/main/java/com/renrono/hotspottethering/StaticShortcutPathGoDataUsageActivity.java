/*
 * shouldFinish starts the DATA_USAGE shortcut intent from App.ShortcutType and returns true on
 * every call.
 */
package com.renrono.hotspottethering;

import app.accessibility.FinishingActivity;

@SuppressWarnings("WeakerAccess")
public class StaticShortcutPathGoDataUsageActivity extends FinishingActivity {

    @Override
    public boolean shouldFinish() {
        startActivity(App.ShortcutType.DATA_USAGE.createIntent(this));
        return true;
    }
}
