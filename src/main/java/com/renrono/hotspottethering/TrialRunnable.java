/*
 * Chooses among three outcomes for the trial row. With no product it only shows the trial message.
 * With an expired product it asks the user to confirm buying one to unlock the trial, and
 * TrialResultListener refreshes on success. Otherwise it shows the wait time from showWaitHint.
 */
package com.renrono.hotspottethering;

public class TrialRunnable implements Runnable {
    final TrialClickListener parent;

    public TrialRunnable(TrialClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.product == null) {
            this.parent.activity.showAlert(this.parent.activity.getString(R.string.dlg_msg_trail_hotspot));
        } else if (this.parent.product.isExpired()) {
            String msg = this.parent.activity.getString(R.string.ask_purchaseHotspot_for_unlockTrial_, this.parent.product.getLabel(this.parent.activity.hostActivity));
            this.parent.activity.getPurchaseHelper().showConfirm(this.parent.activity.hostActivity, msg, this.parent.product, new com.renrono.hotspottethering.TrialResultListener(this));
        } else {
            this.parent.activity.showWaitHint(this.parent.product);
        }
    }
}
