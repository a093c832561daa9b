/*
 * Runnable that shows a long toast on the receiver's activity with the
 * hint_sysAP_applied_now_turn_on string.
 */
package app.accessibility;

import com.renrono.hotspottethering.HotspotReceiver;
import com.renrono.hotspottethering.R;

public class HintToastTask implements Runnable {
    public final HotspotReceiver receiver;

    public HintToastTask(HotspotReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        AppUtils.showLongToast(receiver.activity, receiver.activity.getString(R.string.hint_sysAP_applied_now_turn_on));
    }
}
