/*
 * Dialog click handler that runs the stored action on any button press, doing nothing when the
 * action is null.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.MainActivity;

public class RunOnClickListener implements DialogInterface.OnClickListener {

    public final Runnable action;

    public RunOnClickListener(MainActivity activity, Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null != action) {
            action.run();
        }
    }
}
