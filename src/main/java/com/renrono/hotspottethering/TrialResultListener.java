/*
 * Redraws the activity's purchase state when the confirmation reports true as its first argument;
 * other results change nothing.
 */
package com.renrono.hotspottethering;

public class TrialResultListener implements App.BiCallback {
    final TrialRunnable parent;

    public TrialResultListener(TrialRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void accept(Object obj, Object obj2) {
        if (((Boolean) obj)) {
            this.parent.parent.activity.refreshPurchaseState();
        }
    }
}
