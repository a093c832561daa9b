/*
 * Owns the banner view and the current native ad of one activity, and loads the rewarded ads its
 * hint layers offer. Each load wraps the caller's HintCallback as the parent of an internal
 * callback. The controller's own step (storing the native ad, or storing the rewarded ad and
 * showing the button) therefore runs before the caller hears the event. Events travel from an
 * adapter through runSafely to the internal callback, then to the parent. HintLayer keeps
 * rewardedAd, hintView and showWhenLoaded between calls, and its button appears only after
 * attachAdReward has created it.
 */
package app.accessibility;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.R;

import c.b.a.a.a.AdLoader;
import c.b.a.a.a.AdView;
import c.b.a.a.a.FullScreenContentCallback;
import c.b.a.a.a.OnUserEarnedRewardListener;
import c.b.a.a.a.e0.RewardedAdLoadCallback;

/**
 * The app's ad wrapper: the banner, the native ad slot and the rewarded-ad hints of one activity.
 * Every ad event goes to a HintCallback first and then to its parent, when one is set.
 */
public class AdHintController {
    /**
     * Shared with AdEventAdapter and HintCallbackAdapter, which pass it with their error reports.
     */
    public static final String TAG = "adH";

    public final AdActivity activity;
    /**
     * Created on the first attachBanner and reused by every later call; null until then.
     */
    public AdView bannerAdView;
    /**
     * Null until the first native ad arrives through loadNativeAd.
     */
    public c.b.a.a.a.c0.c_2 nativeAd;

    public AdHintController(AdActivity activity) {
        this.activity = activity;
    }

    public AdView getBannerAdView() {
        return bannerAdView;
    }

    public c.b.a.a.a.c0.c_2 getNativeAd() {
        return nativeAd;
    }

    /**
     * @return the height a banner takes, in pixels
     */
    public int getAdHeight() {
        // Fixed at 50dp whatever the banner loads, converted by App.dpToPx.
        return App.dpToPx(50.0F);
    }

    /**
     * Puts the banner in the horizontal wrapper in landscape, in the vertical one otherwise, and
     * loads it.
     */
    public void attachBanner(ViewGroup horWrapper, ViewGroup verWrapper, View parent, HintCallback callback) {
        // The orientation is read at each call, so calling again after a rotation moves the same
        // AdView into the other wrapper.
        ViewGroup wrapper = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? horWrapper : verWrapper;
        // The AdView is detached first because a view that still has a parent cannot be added to
        // another ViewGroup; addView would throw IllegalStateException.
        if (bannerAdView == null)
            bannerAdView = new AdView(activity);
        else if (bannerAdView.getParent() != null)
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        wrapper.addView(bannerAdView);
        // A new adapter replaces the listener on each call, so only the latest callback hears this
        // banner's events.
        bannerAdView.setAdListener(new AdEventAdapter(callback));
        bannerAdView.loadAd();
    }

    /**
     * Loads a native ad and, once it comes, shows it in the frame the way size draws it.
     */
    public void loadNativeAd(final FrameLayout frame, final AdSizeConfig size, HintCallback callback) {
        // The caller's callback becomes the parent, so AdEventAdapter passes it load, failure and
        // open events after own has handled them.
        HintCallback own = new HintCallback() {
            @Override
            public void onNativeAdLoaded(c.b.a.a.a.c0.c_2 ad) {
                // Only one native ad is kept: the previous one gets a() before the field moves to
                // the new one.
                if (nativeAd != null) nativeAd.a();
                nativeAd = ad;
                // size decides how the ad is drawn; LargeAdSize, for example, replaces every view
                // in frame.
                size.render(AdHintController.this, frame, ad);
            }
        };
        own.parent = callback;
        new AdLoader(activity, new NativeAdLoadedAdapter(own), new AdEventAdapter(own)).loadAd();
    }

    /**
     * Loads the layer's rewarded ad and offers it in parent with a button, shown once an ad is there.
     */
    public void showRewardHint(ViewGroup parent, final HintLayer layer) {
        // attachAdReward returns the layer itself, so the chained loadAd starts a fresh rewarded
        // load even when an ad is already held.
        layer.attachAdReward(parent).loadAd();
    }

    /**
     * Every event method is an empty default, so subclasses override only the events they need;
     * parent is a second callback that the adapters call after this one.
     */
    public abstract static class HintCallback {
        public HintCallback parent;

        /**
         * Runs an ad event for callback; what the event throws is logged, so the ad can't stop the
         * screen.
         */
        public static void runSafely(HintCallback callback, Runnable task) {
            // A null callback drops the event without running the task, so the adapters need no
            // null check of their own.
            if (callback == null) return;
            // Only Exception is caught; an Error thrown by the task still propagates to the
            // caller.
            try {
                task.run();
            } catch (Exception e) {
                c.b.a.a.d.n.m.p(TAG, "runSafely", String.valueOf(e));
            }
        }

        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(c.b.a.a.a.m loadAdError) {
        }

        public void onNativeAdLoaded(c.b.a.a.a.c0.c_2 unifiedNativeAd) {
        }

        public void onRewardedAdLoaded(c.b.a.a.a.e0.b_2 rewardedAd) {
        }

        public void onRewardEarned(c.b.a.a.a.e0.a_2 rewardItem) {
        }

        public void onAdClosed() {
        }

        public void onAdOpened() {
        }
    }

    /**
     * Hands a rewarded ad load to its hint callback.
     */
    public static class HintCallbackAdapter extends RewardedAdLoadCallback {
        public final HintCallback hintCallback;

        public HintCallbackAdapter(HintCallback hintCallback) {
            this.hintCallback = hintCallback;
        }

        @Override
        public void onAdLoaded(c.b.a.a.a.e0.b_2 ad) {
            // The work of this event is done in ChangeNotifier's run, which is inside runSafely so
            // anything it throws is caught here.
            HintCallback.runSafely(hintCallback, new ChangeNotifier(this, ad));
        }

        @Override
        public void onAdFailedToLoad(final c.b.a.a.a.m error) {
            HintCallback.runSafely(hintCallback, new Runnable() {
                @Override
                public void run() {
                    // Same order as AdEventAdapter.c: the report first, then the callback, then
                    // its parent.
                    c.b.a.a.d.n.m.p(TAG, "rAD->N", "err=" + error);
                    hintCallback.onAdFailedToLoad(error);
                    if (hintCallback.parent != null) hintCallback.parent.onAdFailedToLoad(error);
                }
            });
        }
    }

    /**
     * Hands an earned reward to its hint callback.
     */
    public static class RewardEarnedAdapter implements OnUserEarnedRewardListener {
        public final HintCallback hintCallback;

        public RewardEarnedAdapter(HintCallback hintCallback) {
            this.hintCallback = hintCallback;
        }

        @Override
        public void onUserEarnedReward(c.b.a.a.a.e0.a_2 reward) {
            HintCallback.runSafely(hintCallback, new StateNotifier(this, reward));
        }
    }

    /**
     * How a loaded native ad is drawn into its frame.
     */
    public abstract static class AdSizeConfig {
        /**
         * Called from loadNativeAd each time a native ad arrives, after the controller has stored
         * it.
         */
        public abstract void render(AdHintController controller, FrameLayout frame, c.b.a.a.a.c0.c_2 ad);
    }

    /**
     * The large native ad: its headline, at most 175dp high.
     */
    public static class LargeAdSize extends AdSizeConfig {
        @Override
        public void render(AdHintController controller, FrameLayout frame, c.b.a.a.a.c0.c_2 ad) {
            // A fresh TextView is made on each render; removeAllViews before adding it keeps only
            // the newest headline in the frame.
            TextView headline = new TextView(frame.getContext());
            headline.setText(ad.b());
            frame.removeAllViews();
            frame.addView(headline);
            // A frame that starts out GONE becomes visible only once an ad has rendered into it.
            frame.setVisibility(View.VISIBLE);
            ad.c(new VideoEndListener(this));
            new HeightLimitHolder(this, frame);
        }
    }

    /**
     * A rewarded ad offered on a screen: loadAd gets one ready, handleTap shows it (or asks for one
     * when none is ready), and the reward goes to onReward and the callback.
     */
    public abstract static class HintLayer {
        public final AdHintController controller;
        public final HintCallback callback;
        public Button hintView;
        /**
         * Cleared by show, so the same ad is never shown twice from this layer.
         */
        public c.b.a.a.a.e0.b_2 rewardedAd;
        /**
         * Set by a tap when no ad is ready. The next successful load then shows the ad at once,
         * while a failed load shows a toast and clears the flag.
         */
        public boolean showWhenLoaded;

        public HintLayer(AdHintController controller, HintCallback callback) {
            this.controller = controller;
            this.callback = callback;
        }

        /** Puts the reward hint, a button shown once an ad is there, into layer (once). */
        public HintLayer attachAdReward(ViewGroup layer) {
            // The button is made only once; later calls only update its visibility, and the layer
            // argument is then ignored.
            if (hintView == null) {
                hintView = new Button(controller.activity);
                hintView.setText(R.string.btn_show_me);
                hintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTap();
                    }
                });
                layer.addView(hintView);
            }
            // Visible only while an ad is held: right after show the button is GONE, and it stays
            // hidden until the reload that follows dismissal succeeds.
            hintView.setVisibility(rewardedAd != null ? View.VISIBLE : View.GONE);
            return this;
        }

        public void loadAd() {
            // Each load makes its own callback, so a late result still writes to this layer's
            // fields; callback is set as its parent.
            HintCallback own = new HintCallback() {
                @Override
                public void onRewardedAdLoaded(c.b.a.a.a.e0.b_2 ad) {
                    rewardedAd = ad;
                    if (hintView != null) hintView.setVisibility(View.VISIBLE);
                    if (showWhenLoaded) show();
                }

                @Override
                public void onAdFailedToLoad(c.b.a.a.a.m loadAdError) {
                    // The toast appears only for a load the user asked for by tapping; background
                    // loads fail without a message.
                    if (showWhenLoaded)
                        AppUtils.showShortToast(controller.activity,
                                controller.activity.getString(R.string.hint_error_common));
                    showWhenLoaded = false;
                }
            };
            own.parent = callback;
            c.b.a.a.a.e0.b_2.load(controller.activity, new HintCallbackAdapter(own));
        }

        public void handleTap() {
            // With no ad held, the tap is remembered and a load starts; onRewardedAdLoaded then
            // calls show.
            if (rewardedAd != null) {
                show();
            } else {
                showWhenLoaded = true;
                loadAd();
            }
        }

        /**
         * Needs rewardedAd to be non-null. It is reached only from handleTap when an ad is held,
         * or from a load that has just stored one.
         */
        public void show() {
            final c.b.a.a.a.e0.b_2 ad = rewardedAd;
            // Cleared before the ad is shown, so a second tap while it is showing starts a new
            // load instead of showing this ad again.
            rewardedAd = null;
            showWhenLoaded = false;
            if (hintView != null) hintView.setVisibility(View.GONE);
            final HintCallback own = new HintCallback() {
                @Override
                public void onRewardEarned(c.b.a.a.a.e0.a_2 rewardItem) {
                    onReward(rewardItem);
                }
            };
            own.parent = callback;
            // After dismissal, own and then its parent hear onAdClosed, and a new ad is loaded so
            // the button can come back.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    HintCallback.runSafely(own, new Runnable() {
                        @Override
                        public void run() {
                            own.onAdClosed();
                            if (own.parent != null) own.parent.onAdClosed();
                            loadAd();
                        }
                    });
                }
            });
            // The reward reaches own through RewardEarnedAdapter, and own passes it on to
            // onReward.
            ad.show(controller.activity, new RewardEarnedAdapter(own));
        }

        /**
         * Empty by default: TrialRewardHint leaves it so, while PointsRewardHint adds to the
         * counter.
         */
        public void onReward(c.b.a.a.a.e0.a_2 rewardItem) {
        }
    }

    /**
     * The rewarded ad that lets a locked feature be tried once; the callback turns the trial on.
     */
    public static class TrialRewardHint extends HintLayer {
        public TrialRewardHint(AdHintController controller, HintCallback callback) {
            super(controller, callback);
        }
    }

    /**
     * The rewarded ad that adds its reward to the free-use count.
     */
    public static class PointsRewardHint extends HintLayer {
        public PointsRewardHint(AdHintController controller, HintCallback callback) {
            super(controller, callback);
        }

        @Override
        public void onReward(c.b.a.a.a.e0.a_2 rewardItem) {
            // Adds the reward's field a to the stored counter; for example, a counter of 3 and a
            // reward of 5 store 8.
            Prefs.setStepperCounter(Prefs.getStepperCounter() + rewardItem.a);
        }
    }
}
