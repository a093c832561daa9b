/*
 * Receives the purchase confirmation and, when the first argument is true, redraws the activity's
 * purchase state through the BuyRunnable and BuyClickListener chain.
 */
package com.renrono.hotspottethering;

public class BuyResultListener implements App.BiCallback {
    final BuyRunnable parent;

    public BuyResultListener(BuyRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void accept(Object obj, Object obj2) {
        if (((Boolean) obj)) {
            this.parent.parent.activity.refreshPurchaseState();
        }
    }
}
