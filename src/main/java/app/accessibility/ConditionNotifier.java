/*
 * Runnable that, when run, logs allowed, source and the condition's description, then hands source
 * to the condition's onStartRequested if allowed is true or to onShutdownRequested otherwise.
 */
package app.accessibility;

import c.b.a.a.d.n.m;

public class ConditionNotifier implements Runnable {

    public final NetworkHelper.NetworkCondition condition;
    public final boolean allowed;
    public final int source;

    public ConditionNotifier(NetworkHelper.NetworkCondition cond, boolean allowed, int source) {

        this.condition = cond;
        this.allowed = allowed;
        this.source = source;
    }

    @Override
    public void run() {

        m.n(NetworkHelper.TAG, "netcb->cond.shou1/0", "?" + allowed + "; by:" + source + "@" + condition.outer.describe());
        // source reaches either handler unchanged.
        if (allowed) {
            condition.onStartRequested(this.source);
        } else {

            condition.onShutdownRequested(this.source);
        }
    }
}
