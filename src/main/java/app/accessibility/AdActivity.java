/*
 * Base activity that places ads around a screen's content and tracks when ads are due. It creates
 * an AdHintController lazily and uses it to attach a banner and load native ads. Native loads are
 * rate-limited to one per 30 s and retried through a timer chain: scheduleAdRetry starts
 * AdRetryTask, which posts AdRetryRunnable, which calls loadAdInto again. setupScroll sets
 * contentView and adShown, and a later banner failure needs both before it can resize the content.
 * onCreate records the first-use date and may start a purchase sync; the lifecycle hooks forward
 * to the banner view and cancel the retry timer.
 */
package app.accessibility;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.R;

import java.util.Date;
import java.util.Timer;

import c.b.a.a.a.m;
import c.b.a.a.a.c0.c_2;

@SuppressLint("Registered")
public class AdActivity extends BaseActivity2 {
    public final String adTag = AdActivity.class.getSimpleName();
    public AdHintController adManager;
    /**
     * Set only by setupScroll after it stretches the content to the scroll view's height;
     * banner-failure resizing checks it.
     */
    public boolean adShown;
    public View contentView;
    public AdHintController.AdSizeConfig adSize;
    public AdHintController.HintLayer adEventListener;
    public Runnable onAdLoaded;
    public Runnable onAdClosed;
    public DialogHelpers.DialogBuilder purchaseHelper;
    public Timer retryTimer;
    /**
     * 0 means no native result yet, 1 marks a failed load, and any other value is the time in ms
     * of the last successful native load.
     */
    public long lastAdTime;

    // Sets the content height to an absolute value, or grows it by a delta
    public static void adjustHeight(AdActivity activity, Integer abs, Integer delta) {
        View root = activity.contentView;
        if (root != null) {
            final ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (abs != null)
                lp.height = abs;
            else if (delta != null)
                lp.height += delta;
            activity.contentView.setLayoutParams(lp);
        }
    }

    /**
     * For 1001 or 1002, an ad is due once the matching counter reaches 0 or more than 604800000 ms
     * (seven days) have passed since the first-use date. Any other code is always due.
     */
    public static boolean isAdDue(int counter) {
        switch (counter) {
            case 1001:
                return Prefs.getStepperCounter() <= 0 || new Date().getTime() - Prefs.getFirstUsedDate() > 604800000L;
            case 1002:
                return Prefs.getToggleWidgetCounter() <= 0 || new Date().getTime() - Prefs.getFirstUsedDate() > 604800000L;
            default:
                return true;
        }
    }

    public final void scheduleAdRetry(final FrameLayout fl) {
        // Cancelling first keeps at most one pending retry per activity.
        if (retryTimer != null) retryTimer.cancel();
        retryTimer = new Timer();
        retryTimer.schedule(new AdRetryTask(this, fl), 30 * 1000);
    }

    public void loadBanner(ViewGroup horWrapper, final ViewGroup verWrapper, View parent) {
        if (getAdManager() != null)
            adManager.attachBanner(horWrapper, verWrapper, parent, new AdHintController.HintCallback() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(m loadAdError) {
                    // Grows the content by the ad height only when it was already stretched and a
                    // banner view exists.
                    if (adShown && getAdManager() != null && adManager.bannerAdView != null)
                        adjustHeight(AdActivity.this, null, adManager.getAdHeight());
                }
            });
    }

    public void loadAdInto(final FrameLayout fl) {
        // Returns without loading or rescheduling when called within 30 s of a successful load.
        if ((System.currentTimeMillis() - lastAdTime)
                < 30 * 1000) return;
        if (getAdManager() != null)
            adManager.loadNativeAd(fl, getAdSize(), new AdHintController.HintCallback() {
                @Override
                public void onNativeAdLoaded(c_2 unifiedNativeAd) {
                    lastAdTime = System.currentTimeMillis();
                    c.b.a.a.d.n.m.l(adTag, "nAD->Y", "");
                }

                @Override
                public void onAdFailedToLoad(m loadAdError) {
                    // The container is hidden only on a failure before any success or earlier
                    // failure.
                    if (lastAdTime == 0) AppUtils.runDelayed(AdActivity.this, true, 0,
                            new Runnable() {
                                @Override
                                public void run() {
                                    fl.setVisibility(View.GONE);
                                }
                            });
                    // The value 1 stops later failures from hiding the container again. It also
                    // makes the next throttle check pass, because now minus 1 is far over 30 s.
                    lastAdTime = 1;
                    c.b.a.a.d.n.m.l(adTag, "nAD->N", loadAdError + "");
                }
            });
        // Runs on every call that passes the throttle, whatever the load result, so loads repeat
        // every 30 s.
        scheduleAdRetry(fl);
    }


    public void goBack(View view) {
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything reads it, so the seven-day window in isAdDue starts at the first
        // launch.
        if (Prefs.getFirstUsedDate() == 0) Prefs.setFirstUsedDate(new Date().getTime());
        // Syncs paid items only until a successful sync stores its time, so the sync stops
        // repeating once one succeeds.
        if (Prefs.getProductRecoverPurchaseTimeMs() <= 0)
            getPurchaseHelper().syncPaidItems(new App.Callback<Boolean>() {

                @Override
                public void accept(Boolean isSuccess) {
                    if (isSuccess) Prefs.putLong2("productRecoverPurchaseTimeMS", System.currentTimeMillis());
                }
            });
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        if (adManager != null) {
            if (adManager.getBannerAdView() != null) adManager.getBannerAdView().a();
            if (adManager.getNativeAd() != null) adManager.getNativeAd().a();
        }
        // Stops a pending AdRetryTask from calling loadAdInto after destroy.
        if (retryTimer != null) retryTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        if (adManager != null && adManager.getBannerAdView() != null)
            adManager.getBannerAdView().c();
        try {
            // Any exception from the superclass pause is swallowed.
            super.onPause();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        // Resume the AdView.
        if (adManager != null && adManager.getBannerAdView() != null)
            adManager.getBannerAdView().d();
        super.onResume();
    }

    public AdHintController getAdManager() {
        // If construction throws, this returns null and tries again on the next call; every caller
        // checks for null.
        if (adManager == null) try {
            adManager = new AdHintController(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adManager;
    }

    /**
     * Uses one free step if any remain. Example: 3 becomes 2 and returns true; 0 stays 0 and
     * returns false.
     */
    public boolean consumeFreeUse() {
        int counter = Prefs.getStepperCounter();
        boolean res = counter > 0;
        if (res) Prefs.setStepperCounter(counter - 1);
        return res;
    }


    public void setupScroll(final ScrollView scroll, View content) {
        contentView = content;
        new AppUtils.LayoutWaiter(content) {
            @Override
            public void onLayoutReady(View view) {
                // After layout, content shorter than the scroll view (say 800 vs 1200) is set to
                // 1200.
                if (view.getHeight() < scroll.getHeight()) {
                    adjustHeight(AdActivity.this, scroll.getHeight(), null);
                    adShown = true;
                }
            }
        };
    }

    public final AdHintController.AdSizeConfig getAdSize() {
        if (adSize == null) adSize = new AdHintController.LargeAdSize();
        return adSize;
    }

    public DialogHelpers.DialogBuilder getPurchaseHelper() {
        if (purchaseHelper == null)
            purchaseHelper = new DialogHelpers.DialogBuilder(this);
        return purchaseHelper;
    }

    public void showFaq() {

        openFaqWithExtras("", getString(R.string.txt_faq_q_oneClickSet), getString(R.string.txt_faq_a_oneClickSet), "func", "rwSPt");
    }
}
