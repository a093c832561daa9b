/*
 * Opened from a shortcut, this activity only gets storage permission in place before closing.
 * shouldFinish and checkShareResult both go through FShareActivity.checkStoragePermission, with
 * finishListener closing the activity when it calls back. Results from the permission dialog and
 * the system screens arrive in onActivityResult and onRequestPermissionsResult. Both pass a
 * granted-or-not flag to checkShareResult, which either checks again or shows a permission toast
 * and finishes.
 */
package com.renrono.hotspottethering;

import android.app.Activity;
import android.content.Intent;

import app.accessibility.FinishingActivity;
import c.b.a.a.d.n.m;

@SuppressWarnings("WeakerAccess")
public class StaticShortcutPathFShareActivity extends FinishingActivity {
    public String logTag = StaticShortcutPathFShareActivity.class.getSimpleName();

    @Override
    public boolean shouldFinish() {
        return FShareActivity.checkStoragePermission(this, finishListener);
    }

    public final void checkShareResult(boolean shareResult) {
        if (shareResult) {
            FShareActivity.checkStoragePermission(StaticShortcutPathFShareActivity.this
                    , finishListener);
        } else {
            App.PermissionGroup.showPermissionToast(StaticShortcutPathFShareActivity.this);
            finish();
        }
    }

    /**
     * Finishes the activity whatever value it receives, and ignores any exception from finish.
     */
    public final App.Callback<Boolean> finishListener = new App.Callback<Boolean>() {
        @Override
        public void accept(Boolean data) {
            try {
                StaticShortcutPathFShareActivity.this.finish();
            } catch (Exception ignore) {
            }
        }
    };

    @SuppressWarnings("MagicConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m.l(logTag, "actR", "req=" + requestCode + "; res=" + resultCode);
        // On API 30 and above, request 102 is judged by checking all-files access directly, not by
        // resultCode. Request 889 uses resultCode.
        if (App.isApi30Plus && requestCode == 102) {
            checkShareResult(App.PermissionGroup.hasAllFilesAccess());
        } else if (requestCode == 889) {
            checkShareResult(resultCode == Activity.RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, String[] permissions, int[] grantResults) {
        m.l(logTag, "reqPmsR", "" + requestCode);
        if (requestCode == App.PermissionGroup.EXT_STORAGE.requestCode) {
            checkShareResult(App.PermissionGroup.EXT_STORAGE.hasAllPermissions(this));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
