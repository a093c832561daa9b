/*
 * Runnable that passes the same a_2 object to the owner hintCallback's onRewardEarned, then to
 * that callback's parent when a parent is set.
 */
package app.accessibility;

import c.b.a.a.a.e0.a_2;

public class StateNotifier implements Runnable {
    public final a_2 state;
    public final AdHintController.RewardEarnedAdapter owner;

    public StateNotifier(AdHintController.RewardEarnedAdapter _owner, a_2 _state) {
        owner = _owner;
        state = _state;
    }

    @Override
    public void run() {
        owner.hintCallback.onRewardEarned(state);
        if (owner.hintCallback.parent != null) {
            owner.hintCallback.parent.onRewardEarned(state);
        }
    }
}
