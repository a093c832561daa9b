/*
 * Runs after the hotspot editor gate. If the product is expired, it asks the user to confirm a
 * purchase, and BuyResultListener refreshes the screen on success. Otherwise it shows the
 * remaining wait through showWaitHint.
 */
package com.renrono.hotspottethering;

public class BuyRunnable implements Runnable {
    final BuyClickListener parent;

    public BuyRunnable(BuyClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.product.isExpired()) {
            String msg = this.parent.activity.getString(R.string.ask_purchaseHotspot_for_buy_, this.parent.product.getLabel(this.parent.activity.hostActivity));
            this.parent.activity.getPurchaseHelper().showConfirm(this.parent.activity.hostActivity, msg, this.parent.product, new com.renrono.hotspottethering.BuyResultListener(this));
        } else {
            this.parent.activity.showWaitHint(this.parent.product);
        }
    }
}
