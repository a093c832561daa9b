package c.b.a.a.a;

/**
 * Stand-in for Google Mobile Ads' OnUserEarnedRewardListener.
 */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(c.b.a.a.a.e0.a_2 reward);
}
