/*
 * Runs one accessibility click on a stored node. It first asks the optional callback whether a
 * click of kind 1 may go ahead and logs that decision. It then reports the click result back to
 * the same callback. With no callback, the click always happens and nothing is reported.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityClickRunnable implements Runnable {
    public final AccessibilityNodeInfo node;
    public final OreoAccessor.ActionCallback callback;

    public AccessibilityClickRunnable(final OreoAccessor service, final OreoAccessor.ActionCallback actionCallback, final AccessibilityNodeInfo nodeInfo) {
        this.callback = actionCallback;
        this.node = nodeInfo;
    }

    @Override
    public void run() {
        final OreoAccessor.ActionCallback actionCallback = this.callback;
        boolean allowed = true;
        // A null callback counts as permission, so only a non-null callback answering false blocks
        // the click.
        if (!(actionCallback == null || actionCallback.canClick(1))) {
            allowed = false;
        }
        c.b.a.a.d.n.m.p(OreoAccessor.TAG, "clkN", "should?" + allowed + "\n\tto: " + this.node + "\n\tfor: " + this.callback);
        if (allowed) {
            boolean clicked = this.node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            // The result goes to the callback only on the allowed path, so a vetoed click gets no
            // onClicked call.
            if (this.callback != null) {
                this.callback.onClicked(1, clicked);
            }
        }
    }
}
