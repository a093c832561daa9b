/*
 * Dialog click handler that first calls AppUtils.requestWriteSettings for the activity and then
 * runs the optional confirm action.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.MainActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Runnable onConfirm;

    public ConfirmClickListener(MainActivity activity, Runnable onConfirm) {
        this.activity = activity;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.requestWriteSettings(activity);
        // A null onConfirm is allowed; only the settings request happens then.
        if (null != onConfirm) {
            onConfirm.run();
        }
    }
}
