package c.b.a.a.a.e0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.b.a.a.a.FullScreenContentCallback;
import c.b.a.a.a.OnUserEarnedRewardListener;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (R8 name c.b.a.a.a.e0.b_2). There is no ad server:
 * a load ends in no fill, unless a test's own call has put an ad in {@link #fill}. Showing that
 * ad grants its reward and then dismisses it. Callbacks come on the main thread.
 */
public class b_2 {
    /** The ad the next load gets; null (no fill) unless a test sets it. */
    public static b_2 fill;

    public final a_2 reward;
    public FullScreenContentCallback fullScreenCallback;

    public b_2(a_2 reward) {
        this.reward = reward;
    }

    /**
     * Serves fill once and clears it; the SDK fetches by ad unit and request.
     */
    public static void load(Context context, final RewardedAdLoadCallback callback) {
        final b_2 ad = fill;
        fill = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) callback.onAdLoaded(ad);
                else callback.onAdFailedToLoad(new c.b.a.a.a.m());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenCallback = callback;
    }

    /**
     * Nothing is shown and the reward comes at once; the SDK rewards only after the user watches.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(reward);
                if (fullScreenCallback != null) fullScreenCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
