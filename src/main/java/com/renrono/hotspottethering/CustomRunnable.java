/*
 * Opens the purchase history list held by its listener, titled with the custom hotspot string.
 */
package com.renrono.hotspottethering;

public class CustomRunnable implements Runnable {
    final CustomClickListener parent;

    public CustomRunnable(CustomClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.list.showPayHistory(this.parent.activity.getString(R.string.app_custom_hotspot));
    }
}
