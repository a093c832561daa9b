/*
 * shouldFinish starts the GO_SETTING shortcut intent from App.ShortcutType and returns true on
 * every call.
 */
package com.renrono.hotspottethering;

import app.accessibility.FinishingActivity;

@SuppressWarnings("WeakerAccess")
public class StaticShortcutPathGoSettingActivity extends FinishingActivity {

    @Override
    public boolean shouldFinish() {
        startActivity(App.ShortcutType.GO_SETTING.createIntent(this));
        return true;
    }
}
