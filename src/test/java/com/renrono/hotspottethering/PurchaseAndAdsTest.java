/*
 * Checks the About-and-pay screen: the schedule-rule and hotspot allowances it shows, buying,
 * restoring, the pay-history list, the rating dialog, ad loading when nothing fills, and the
 * reward offered from the free-use FAQ. Each test calls open() to build a fresh
 * AboutAndPayActivity and keep its controller, then reads labels through text() and dialogs
 * through latest(). reset() runs before and after every test because it clears static state: the
 * owned and history collections on d, the fill field on b_2, and the DialogBuilder syncing flag.
 * Without it, purchases or fill set by one test would carry into the next.
 */
package com.renrono.hotspottethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.accessibility.AdActivity;
import app.accessibility.AdHintController;
import app.accessibility.DialogHelpers;
import app.accessibility.Prefs;

/** About: allowances, buying, restoring, pay history, rating; ads with no fill; the reward of the free-use FAQ. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {
    /**
     * Kept so a test can drive the lifecycle after open(), such as pause().resume() to reread
     * purchases or pause().stop().destroy() at the end.
     */
    ActivityController<AboutAndPayActivity> ctl;
    AboutAndPayActivity about;

    /**
     * Carries both annotations, so a test that fails halfway still leaves the statics empty for
     * the next one.
     */
    @Before
    @After
    public void reset() {
        // Both collections are reached through the class, so they are static and outlive any
        // single activity.
        c.a.a.a.d.owned.clear();
        c.a.a.a.d.history.clear();
        // Tests that need a fill set a new b_2 here themselves, as the FAQ test does.
        c.b.a.a.a.e0.b_2.fill = null;
        DialogHelpers.DialogBuilder.syncing = false;
    }

    /**
     * setup() takes the activity through create, start and resume, so its labels already reflect
     * the stored state when a test reads them.
     */
    void open() {
        ctl = Robolectric.buildActivity(AboutAndPayActivity.class).setup();
        about = ctl.get();
    }

    /**
     * Fails with a ClassCastException if the id does not belong to a TextView.
     */
    String text(int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest dialog shown anywhere in the process, not only one shown by about, and
     * assumes it is an AlertDialog.
     */
    static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The test's own purchase, put in the billing stand-in's store. */
    static void buyInStore(String sku) {
        // productId is the sku and the token is "t-" plus the sku, so each call records a distinct
        // product.
        c.a.a.a.d.addPurchase("inapp", "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}");
    }

    /**
     * With nothing bought, the allowances are 4 rules and 2 hotspots. Buying the 5-rule SKU raises
     * rules from 4 to 9, while the two hotspot SKUs together move hotspots from 2 to 3.
     */
    @Test
    public void aboutShowsAllowancesFromPurchaseStateAndPayHistoryOpensTheList() {
        open();
        assertEquals(about.getString(R.string.feature_schedule_become_, "4"), text(R.id.txt_enabledScheduleRules));
        assertEquals(about.getString(R.string.feature_hotspot_become_, "2"), text(R.id.txt_enabledHSConfig));
        assertEquals(View.GONE, about.findViewById(R.id.checker_scheduleRulePurchased).getVisibility());

        buyInStore(about.getString(R.string.pId_scheduleRule_, "5"));
        buyInStore(about.getString(R.string.pId_hotspotIdx_, "1"));
        buyInStore(about.getString(R.string.pId_hotspotIdx_, "2"));
        // The screen picks up new purchases only on resume, so the labels stay stale without this
        // pause and resume.
        ctl.pause().resume();
        assertEquals(about.getString(R.string.feature_schedule_become_, "9"), text(R.id.txt_enabledScheduleRules));
        assertEquals(about.getString(R.string.feature_hotspot_become_, "3"), text(R.id.txt_enabledHSConfig));
        assertEquals(View.GONE, about.findViewById(R.id.checker_hsConfigTrial).getVisibility());

        about.findViewById(R.id.checker_scheduleRulePurchased).performClick();
        Intent it = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonListActivity.class.getName(), it.getComponent().getClassName());
        // The list is built from the started intent, the same way the system would launch it.
        ActivityController<CommonListActivity> list = Robolectric.buildActivity(CommonListActivity.class, it).setup();
        ListView lv = list.get().findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // Position 1 shows the label that findBySku gives for the 5-rule SKU.
        assertEquals(DialogHelpers.findBySku(about.getString(R.string.pId_scheduleRule_, "5")).getLabel(about),
                ((TextView) row.findViewById(R.id.listItem_main)).getText().toString());
        // a rotation keeps the list; leaving the screen clears it
        lv = list.recreate().get().findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        list.get().finish();
        list.destroy();
        // After finish and destroy, the stored payHistory entry is the empty JSON array, not a
        // missing key.
        assertEquals("[]", Prefs.getString(CommonListActivity.DataItem.keyFor("payHistory"), null));
    }

    /**
     * With no real billing, the purchase ends with the shared error message. Group 2 stays unpaid,
     * its paid time keeps the -1 default because it is never written, the allowance stays at 4,
     * and pendingGroup is cleared so a later buy can start.
     */
    @Test
    public void buyingEndsUnpaidWithTheAppsMessage() {
        open();
        about.findViewById(R.id.checker_scheduleRuleAdd3).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is posted to the main looper, so nothing changes until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(about.getString(R.string.hint_error_common), shadowOf(latest()).getMessage().toString());
        assertFalse(DialogHelpers.findById(2).isPaid());
        assertEquals(-1L, Prefs.getLong("productGroupPaidTimeMS_2", -1L));
        assertEquals(about.getString(R.string.feature_schedule_become_, "4"), text(R.id.txt_enabledScheduleRules));
        assertNull(about.getPurchaseHelper().pendingGroup);
    }

    @Test
    public void beforeAnyRestoreTheBuyPromptSendsToAbout() {
        open();
        // A restore time of -1 means no restore has run yet. ScheduleTest stores 1 instead, and
        // there the same negative button offers a trial.
        Prefs.putLong2("productRecoverPurchaseTimeMS", -1L);
        about.getPurchaseHelper().new BuyDialog(about, 2, true).show();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutAndPayActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("scrollToBottom", false));
    }

    /**
     * launchPurchase leaves a pending group in place. Here the second call, for group 3, finds
     * group 2 pending and leaves it as the same instance.
     */
    @Test
    public void aPendingPurchaseIsNotOverwrittenByASecond() {
        open();
        DialogHelpers.DialogBuilder helper = about.getPurchaseHelper();
        DialogHelpers first = DialogHelpers.findById(2), second = DialogHelpers.findById(3);
        helper.pendingGroup = first;
        helper.launchPurchase(about, second, null);
        assertSame(first, helper.pendingGroup);
    }

    @Test
    public void restoreRunsAndClosesItsWaitDialog() throws Exception {
        open();
        // A stored time of 1 lets the assertion below show that the restore wrote a newer time.
        Prefs.putLong2("productRecoverPurchaseTimeMS", 1L);
        about.findViewById(R.id.txt_restore).performClick();
        AlertDialog wait = latest();
        assertTrue(wait.isShowing());
        // the result comes half a second later
        MainServiceTest.until(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        assertEquals(about.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getLong("productRecoverPurchaseTimeMS", 0L) > 1L);
    }

    /**
     * Three dialogs are opened in turn from the same box. "Already" sets the rated flag and adds
     * one rule (4 to 5), "go" opens the store page for App.packageName, and the negative button
     * clears the flag and returns the allowance to 4.
     */
    @Test
    public void ratingDialogAlreadyGoAndLater() {
        open();
        View box = about.findViewById(R.id.checker_scheduleRuleRating);
        box.performClick();
        AlertDialog dlg = latest();
        dlg.findViewById(R.id.btn_already).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(Prefs.isAlreadyRated5Star());
        assertEquals(about.getString(R.string.feature_schedule_become_, "5"), text(R.id.txt_enabledScheduleRules));

        box.performClick();
        latest().findViewById(R.id.btn_goRating).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + App.packageName, market.getDataString());

        box.performClick();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect is posted, so the flag is still set until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isAlreadyRated5Star());
        assertEquals(about.getString(R.string.feature_schedule_become_, "4"), text(R.id.txt_enabledScheduleRules));
    }

    @Test
    public void adsWithNoFillLeaveTheScreenUsable() {
        // A counter of 0 makes an ad due, as isAdDue shows below, so loadAdInto actually loads.
        Prefs.setStepperCounter(0);
        open();
        FrameLayout slot = new FrameLayout(about);
        ((ViewGroup) about.findViewById(R.id.layer_content)).addView(slot);
        // The slot is placed inside the screen's content layer first, since loadAdInto fills or
        // hides a view that must already be attached.
        about.loadAdInto(slot);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bannerWrapper = about.findViewById(R.id.about_adLayer2);
        assertEquals(1, bannerWrapper.getChildCount());
        assertSame(about.adManager.getBannerAdView(), bannerWrapper.getChildAt(0));
        // With no native ad, the slot is hidden and the banner ends up as the only child of
        // about_adLayer2.
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(1L, about.lastAdTime);
        assertNull(about.adManager.getNativeAd());
        about.findViewById(R.id.checker_scheduleRuleFree).performClick();
        assertEquals(about.getString(R.string.hint_about_free_desc), shadowOf(latest()).getMessage().toString());
        // The full teardown makes sure destroying the screen with an ad attached does not throw.
        ctl.pause().stop().destroy();
    }

    /**
     * Day numbers are worked in milliseconds: 8 days is 8 × 24 × 3600 × 1000 = 691,200,000 ms. For
     * id 1001, a counter of 3 blocks the ad until first use is more than a week back. For id 1002,
     * toggle_widget_counter plays the same role. Id 7 is due even with the counters at 3.
     */
    @Test
    public void isAdDueFollowsCountersAndFirstUseDate() {
        long now = new Date().getTime();
        Prefs.setFirstUsedDate(now);
        Prefs.setStepperCounter(3);
        assertFalse(AdActivity.isAdDue(1001));
        Prefs.setStepperCounter(0);
        assertTrue(AdActivity.isAdDue(1001));
        Prefs.setStepperCounter(3);
        Prefs.setFirstUsedDate(now - 8L * 24 * 3600 * 1000);
        assertTrue(AdActivity.isAdDue(1001));
        Prefs.setFirstUsedDate(now);
        Prefs.putInt2("toggle_widget_counter", 2);
        assertFalse(AdActivity.isAdDue(1002));
        Prefs.putInt2("toggle_widget_counter", 0);
        assertTrue(AdActivity.isAdDue(1002));
        assertTrue(AdActivity.isAdDue(7));
    }

    /**
     * The first FAQ opens with fill null, so its hint is hidden. The second opens with a fill of 5
     * uses, so the hint shows, and clicking it adds 5 to a counter of 2, giving 7.
     */
    @Test
    public void freeUseFaqOffersAnAdOnlyWhenOneLoadsAndItsRewardAddsUses() {
        open();
        // showFaq only starts an intent, so the FAQ activity is built by hand from the next
        // started intent.
        about.showFaq();
        FAQDetailActivity noAd = Robolectric.buildActivity(FAQDetailActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ((AdHintController.HintLayer) noAd.adEventListener).hintView.getVisibility());

        c.b.a.a.a.e0.b_2.fill = new c.b.a.a.a.e0.b_2(new c.b.a.a.a.e0.a_2(5, "uses"));
        Prefs.setStepperCounter(2);
        about.showFaq();
        FAQDetailActivity faq = Robolectric.buildActivity(FAQDetailActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View offer = ((AdHintController.HintLayer) faq.adEventListener).hintView;
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, Prefs.getStepperCounter());
    }
}
