package c.b.a.a.a.e0;

/**
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback.
 */
public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(b_2 ad) {
    }

    public void onAdFailedToLoad(c.b.a.a.a.m error) {
    }
}
