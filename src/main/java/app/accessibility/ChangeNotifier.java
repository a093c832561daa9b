/*
 * Runnable that passes the same b_2 object to the owner hintCallback's onRewardedAdLoaded, then to
 * that callback's parent when a parent is set.
 */
package app.accessibility;

import c.b.a.a.a.e0.b_2;

public class ChangeNotifier implements Runnable {
    public final b_2 change;
    public final AdHintController.HintCallbackAdapter owner;

    public ChangeNotifier(AdHintController.HintCallbackAdapter _owner, b_2 _change) {
        owner = _owner;
        change = _change;
    }

    @Override
    public void run() {
        owner.hintCallback.onRewardedAdLoaded(change);
        if (owner.hintCallback.parent != null) {
            owner.hintCallback.parent.onRewardedAdLoaded(change);
        }
    }
}
