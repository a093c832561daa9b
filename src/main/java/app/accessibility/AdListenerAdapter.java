/*
 * Passes the reward and close callbacks to the activity's onAdLoaded and onAdClosed Runnables,
 * skipping any that is null. Earning a reward runs onAdLoaded.
 */
package app.accessibility;

import c.b.a.a.a.e0.a_2;

public class AdListenerAdapter extends AdHintController.HintCallback {
    public final AdActivity adActivity;

    public AdListenerAdapter(AdActivity aaAct) {
        super();
        adActivity = aaAct;
    }

    @Override
    public void onRewardEarned(a_2 rewardItem) {
        if (adActivity.onAdLoaded != null)
            adActivity.onAdLoaded.run();
    }

    @Override
    public void onAdClosed() {
        if (adActivity.onAdClosed != null)
            adActivity.onAdClosed.run();
    }
}
