/*
 * Keeps a static catalogue of purchasable products, each tagged with a group id, billing type,
 * sku, label and granted quantity, and drives Play billing for them through the nested
 * DialogBuilder. Purchase state lives in Prefs. PurchaseRecord saves each purchase's JSON per sku,
 * and a per-group paid time controls how soon the buy path may run again. A purchase goes from
 * BuyDialog.show or showAlert to launchPurchase, which connects, fetches details and starts the
 * Play flow, and then to the update callback m, which saves, consumes or acknowledges and reports
 * back. syncPaidItems and reconcilePurchases bring the saved records in line with what Play
 * reports.
 */
package app.accessibility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product groups sold in the app and the helpers that buy and restore them through Google Play billing.
 */

public class DialogHelpers {

    /**
     * Tag passed as the first argument of every c.b.a.a.d.n.m call in this class.
     */
    public static final String TAG = "p1";

    /**
     * Several products share one groupId. findById picks the first unpaid product of a group, and
     * the paid-time key productGroupPaidTimeMS_ is kept per group, not per product.
     */
    public int groupId;
    /**
     * billingType is either "inapp" or "subs" as set in buildGroups. After a purchase, m consumes
     * "inapp" products, acknowledges "subs" ones and reports failure for any other value. sku is
     * matched against purchases and is the Prefs key prefix that load reads.
     */
    public String billingType, sku;

    /**
     * string resource of the label
     */
    public int labelResId;
    /**
     * format argument of the label
     */
    public Object formatArg;
    /**
     * value granted by the product, e.g. an item count or a password length range
     */
    public Object quantity;

    /**
     * Static catalogue filled by buildGroups and scanned in insertion order by findById and
     * findBySku, so the earlier entry wins when two entries share a sku or a group.
     */
    public static List<DialogHelpers> groups = new ArrayList<>();
    /**
     * Minimum time after a group's last purchase before BuyDialog.show takes the buy path again:
     * 15 × 60 000 = 900 000 ms.
     */
    public static final int EXPIRY_MS = 15 /* 15min */ * 60_000;

    /**
     * Appends every product to groups, reading each sku string from appContext resources. Nothing
     * is cleared first, so a second call adds a full second copy of the catalogue, and findBySku
     * still returns the first copy.
     */
    public static void buildGroups(final Context appContext) {
        // Group 1 has six products for indexes 5 to 10. Each uses the string built for its index
        // as both sku part and label argument, and its index as quantity: for i = 7 the quantity
        // is 7.
        for (int i = 5; i <= 10; i++) {
            groups.add(new DialogHelpers(
                    1,
                    "inapp",
                    appContext.getString(R.string.pId_scheduleRule_, c.a.d.a.a_2.v("", i)),
                    R.string.action_schedule_more_,
                    c.a.d.a.a_2.v("", i),
                    i,
                    true));
        }
        // Final group 1 product, with no label argument and a quantity of 99999. Because findById
        // returns the first unpaid product in list order, it is offered only after all six indexed
        // products are paid.
        groups.add(new DialogHelpers(
                1,
                "inapp",
                appContext.getString(R.string.pId_scheduleRuleOver),
                R.string.action_schedule_more_over,
                null,
                99999,
                false));
        // Group 2 has ten products with distinct skus, but all share the label argument "3" and a
        // quantity of 3.
        for (int i = 1; i <= 10; i++) {
            groups.add(new DialogHelpers(
                    2,
                    "inapp",
                    appContext.getString(R.string.pId_scheduleRule3_, c.a.d.a.a_2.v("", i)),
                    R.string.action_schedule_more_,
                    "3",
                    3,
                    true));
        }
        // Group 3 has fourteen products worth 1 each. totalQuantity adds these to a base of 1, and
        // ownedHotspotGroups rebuilds the same fourteen skus to find them.
        for (int i = 1; i <= 14; i++) {
            groups.add(new DialogHelpers(3,
                    "inapp",
                    appContext.getString(R.string.pId_hotspotIdx_, c.a.d.a.a_2.v("", i)),
                    R.string.action_hotspot_more_,
                    "1",
                    1,
                    true));
        }
        //psw one per mask
        for (int i = 1; i <= 3; i++) {
            // Group 4 quantity is a CharRange rather than an Integer, so code that casts quantity
            // to Integer, as totalQuantity does, must not be given these products.
            groups.add(new DialogHelpers(
                    4,
                    "inapp",
                    appContext.getString(R.string.pId_pswChar8x_, c.a.d.a.a_2.v("", i)),
                    R.string.action_pswMaker_more_,
                    c.a.d.a.a_2.v("", i),
                    new CharRange(i),
                    true));
        }
        {
            // Group 888 gathers several unrelated single products. findById(888) returns whichever
            // of them is first unpaid in list order, beginning with this one.
            groups.add(new DialogHelpers(
                    888,
                    "inapp",
                    appContext.getString(R.string.pId_scheduleCD2OffAp),
                    R.string.action_scheduleCD2OffAp_customTime,
                    null,
                    1,
                    true));
            groups.add(new DialogHelpers(
                    888,
                    "inapp",
                    appContext.getString(R.string.pId_fshareAdminTime),
                    R.string.action_fshareAdmin_customTime,
                    null,
                    1,
                    true));
        }
        {
            // The only subscription product. Its "subs" type makes m acknowledge rather than
            // consume it, and launchPurchase checks that the client supports subscriptions before
            // buying it.
            groups.add(new DialogHelpers(
                    99,
                    "subs",
                    appContext.getString(R.string.pId_adFree3M),
                    R.string.action_remove_ad_3m,
                    null,
                    3,
                    false));
        }
        {
            // Last group 888 product. findById(888) reaches it only after the two earlier group
            // 888 products are paid, while findBySku reaches it directly.
            groups.add(new DialogHelpers(888,
                    "inapp",
                    appContext.getString(R.string.pId_stepCount99),
                    R.string.action_step_setting_99,
                    null,
                    99,
                    false));
        }
    }

    /**
     * @return the first group with this id whose product is not paid yet
     */
    public static DialogHelpers findById(int itemId) {
        // Linear scan in list order. A product counts as unpaid when no record is saved under its
        // sku or the saved record fails isPurchased. Example: if the first two group 3 skus are
        // paid, findById(3) returns the third. The result is null once every product of the group
        // is paid, or when the id is unknown.
        for (DialogHelpers it : groups)
            if (it.groupId == itemId) {
                // Reads Prefs on every candidate, so the answer follows the latest saveRecord or
                // removal by reconcilePurchases.
                PurchaseRecord purchase = PurchaseRecord.load(it.sku);
                if (purchase == null || !purchase.isPurchased())
                    return it;
            }
        return null;
    }

    /**
     * Exact sku match over the whole catalogue, whatever the group. An unknown sku gives null.
     */
    public static DialogHelpers findBySku(String sku) {
        for (DialogHelpers it : groups)
            if (it.sku.equals(sku))
                return it;
        return null;
    }

    /**
     * @return the milliseconds since time last purchased item in this group
     */
    public final long millisSincePaid() {
        // Reads the group's paid time, which m writes from the purchase's purchaseTime. When
        // nothing was stored, the default -1 makes the result the current time plus one, so
        // isExpired reports true for a group never bought.
        return System.currentTimeMillis() - Prefs.getLong(
                "productGroupPaidTimeMS_" + groupId,
                -1L);
    }

    public boolean isExpired() {
        // Example: paid 10 minutes ago gives 600 000 ms, which is not above 900 000, so false.
        // Paid 16 minutes ago gives 960 000, so true.
        return millisSincePaid() > EXPIRY_MS;
    }

    public boolean isPaid() {
        // True only when a record is saved under this sku and isPurchased accepts it. A record
        // removed by reconcilePurchases makes this false again.
        PurchaseRecord record = PurchaseRecord.load(sku);
        return record != null && record.isPurchased();
    }

    /**
     * Stores the values as given. itemNameRes becomes labelResId, the string that getLabel formats
     * with formatArg.
     */
    public DialogHelpers(
            int groupId,
            String billingType,
            String sku,
            int itemNameRes,
            Object formatArg,
            Object quantity,
            boolean registered) {
        this.groupId = groupId;
        this.billingType = billingType;
        this.sku = sku;
        this.labelResId = itemNameRes;
        this.formatArg = formatArg;
        this.quantity = quantity;
    }

    /**
     * A Purchase whose JSON is also kept in payload so it can be written to Prefs and rebuilt
     * later. payInfo travels inside that JSON under the key payInfo, and b() returns it.
     */
    public static class PurchaseRecord extends Purchase {
        public final JSONObject payload;
        public String payInfo;

        public PurchaseRecord(String purchaseData) throws JSONException {
            // The superclass parses purchaseData as well and may throw JSONException, which the
            // constructor passes on to load and fromPurchase.
            super(purchaseData, "");
            JSONObject payload;
            try {
                payload = new JSONObject(purchaseData);
            } catch (JSONException e) {
                e.printStackTrace();
                payload = null;
            }
            // If the second parse fails, payload falls back to an empty object, so payload is
            // never null and payInfo then defaults to an empty string.
            this.payload = payload != null ? payload : new JSONObject();
            this.payInfo = this.payload.optString("payInfo", "");
        }

        public static boolean saveRecord(PurchaseRecord purchaseRecord) {
            // Nothing is stored when c() is empty, because storageKey reads its first element.
            if (purchaseRecord.c().isEmpty()) {
                return false;
            }
            // The stored value is the payload JSON, which includes payInfo when the record came
            // through fromPurchase. The method returns whatever Prefs.putString2 reports.
            return Prefs.putString2(purchaseRecord.storageKey(), purchaseRecord.payload.toString());
        }

        public static PurchaseRecord load(String sku) {
            PurchaseRecord purchaseRecord = null;
            // Records are read from the key sku + ".pay". A missing key returns null, and JSON
            // that cannot be parsed is logged and also yields null.
            String saved = Prefs.getString(sku + ".pay", null);
            if (saved != null) {
                try {
                    purchaseRecord = new PurchaseRecord(saved);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return purchaseRecord;
        }

        public static PurchaseRecord fromPurchase(Purchase purchase) {
            PurchaseRecord purchaseRecord = null;
            try {
                // Builds the record from the purchase's field a, then copies b() into both payInfo
                // and payload, so the value survives saveRecord and a later load. A null b()
                // becomes an empty string.
                purchaseRecord = new PurchaseRecord(
                        purchase.a);
                purchaseRecord.payInfo = purchase.b() == null ? "" : purchase.b();
                purchaseRecord.payload.put("payInfo", purchaseRecord.payInfo);
            } catch (Exception e) {
                // Any failure is logged and null is returned, which m treats as no matching
                // purchase.
                e.printStackTrace();
            }
            return purchaseRecord;
        }

        @Override
        public String b() {
            return payInfo;
        }

        public final String storageKey() {
            // Key built by a_2.c from the first element of c() and ".pay". saveRecord writes under
            // it and reconcilePurchases removes it. c() must not be empty here.
            return c.a.d.a.a_2.c(new StringBuilder(), (String) c().get(0), ".pay");
        }

        public String formatPurchaseTime() {
            // A missing purchaseTime reads as 0. The pattern is formatted with the default locale
            // and time zone.
            Date date = new Date(c_4.optLong("purchaseTime"));
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        }

        public boolean isPurchased() {
            // A record counts as purchased when payload sets payHistoryRecord, or when
            // purchaseState read from c_4 is anything but 4. A missing state reads as 1 and so
            // counts as purchased.
            boolean purchased =
                    payload.optBoolean("payHistoryRecord")
                            || c_4.optInt("purchaseState", 1) != 4;
            return purchased;
        }
    }

    /**
     * Inclusive minimum and maximum length for a group 4 product, chosen by the selector given to
     * the constructor.
     */
    public static class CharRange {
        public final int max;
        public final int min;

        /**
         * The argument only selects a range: 1 gives 9 to 24, 2 gives 25 to 42, 3 gives 43 to 63,
         * and any other value gives 8 to 8. buildGroups passes the product index 1 to 3.
         */
        public CharRange(int max) {
            switch (max) {
                case 3:
                    min = 43;
                    this.max = 63;
                    break;
                case 1:
                    min = 9;
                    this.max = 24;
                    break;
                case 2:
                    min = 25;
                    this.max = 42;
                    break;
                default:
                    this.max = 8;
                    min = 8;
                    break;
            }
        }
    }


    /**
     * A null context gives an empty string. Otherwise the result is the label resource, formatted
     * with formatArg when one is set. Example: the group 1 product for index 7 formats its label
     * with the string built for 7.
     */
    public String getLabel(Context c) {
        return c == null ?
                "" :
                formatArg == null ?
                        c.getString(labelResId) :
                        c.getString(labelResId, formatArg);
    }

    /**
     * Owns one billing client and at most one purchase in flight. connect passes this builder into
     * the client, and m, implemented from c.a.a.a.l, receives purchase updates. pendingGroup and
     * pendingCallback tie each update back to the launchPurchase call that started it.
     */
    public static class DialogBuilder implements c.a.a.a.l {
        /**
         * Created lazily by connect and kept once set, so later connect calls skip setup.
         */
        public c.a.a.a.c_2 client;
        /**
         * Held weakly so the builder does not keep the activity alive. getActivity returns null
         * once the activity is collected.
         */
        public WeakReference<AdActivity> activityRef;
        public Context appContext;
        /**
         * Set only when the Play flow is about to launch. m reads it and clears it.
         */
        public App.BiCallback<Boolean, PurchaseRecord>
                pendingCallback;
        /**
         * Set at the start of launchPurchase. m clears it, and so does the failure to obtain
         * product details. While it is set, launchPurchase and showAlert refuse to start another
         * purchase.
         */
        public DialogHelpers pendingGroup;
        /**
         * Last dialog returned by showAlert. Only one such dialog may be showing at a time.
         */
        public AlertDialog dialog;

        public DialogBuilder(AdActivity showByActivity) {
            activityRef = new WeakReference<>(showByActivity);
            appContext = showByActivity.getApplicationContext();
        }

        public AdActivity getActivity() {
            return activityRef.get();
        }

        /**
         * Inner class, so every BuyDialog shares the enclosing builder's connection and pending
         * state. Callers set title, detail, tryLabel, onTry and buyLabel before calling show.
         */
        public class BuyDialog {
            public final AdActivity activity;
            public final DialogHelpers group;
            public final boolean askBeforeBuy;
            /**
             * title and detail start empty, so show builds its own message unless a caller fills
             * title.
             */
            public String title = "", detail = "";
            public String tryLabel, buyLabel;
            public Runnable onTry;

            /**
             * Resolves the group id through findById, so the target is the first unpaid product of
             * that group, or null when all of them are paid.
             */
            public BuyDialog(AdActivity source, int groupIdToBuy, boolean askBeforeBuy) {
                this(source, findById(groupIdToBuy), askBeforeBuy);
            }

            public BuyDialog(
                    AdActivity source,
                    DialogHelpers target,
                    boolean askBeforeBuy) {
                activity = source;
                group = target;
                this.askBeforeBuy = askBeforeBuy;
            }

            /**
             * Chooses between buying and pointing to the about page. Buying happens only when
             * productRecoverPurchaseTimeMS is positive, the target exists and its group was last
             * paid more than EXPIRY_MS ago. Every other case, including a null target, shows the
             * about prompt.
             */
            public AlertDialog show() {
                // An already paid target is only logged, and the method carries on regardless.
                if (group != null && group.isPaid())
                    c.b.a.a.d.n.m.p(TAG,
                            "showBuy",
                            c.a.d.a.a_2.k("Already paid: ")
                                    .append(group)
                                    .toString());
                // Receives the purchase outcome. Success offers the about page, naming the bought
                // product's label. Failure shows an error alert when the activity is present.
                final App.BiCallback<Boolean, PurchaseRecord>
                        afterbuy =
                        new App.BiCallback<Boolean, PurchaseRecord>() {
                            @Override
                            public void accept(Boolean ok, PurchaseRecord record) {
                                if (ok) {
                                    AskDialog askForJumpAboutPage =
                                            new AskDialog(BuyDialog.this);
                                    // The prompt text is formatted with the group label, and the
                                    // about button opens the about page through OpenAboutAction.
                                    askForJumpAboutPage
                                            .showAboutPrompt(
                                                    activity.getString(
                                                            R.string.ask_to_go_about_after_buy_,
                                                            group.getLabel(
                                                                    activity
                                                            )));
                                } else if (activity != null)
                                    activity.showAlert(activity.getString(
                                            R.string.hint_error_purchase));
                            }
                        };
                // A missing productRecoverPurchaseTimeMS reads as -1, which sends the call to the
                // about prompt even for an expired group. Example: with the value set and the last
                // payment 20 minutes ago, 1 200 000 ms exceeds 900 000, so the purchase path runs.
                if (group != null && Prefs.getLong(
                        "productRecoverPurchaseTimeMS",
                        -1L) > 0L && group.isExpired()) {
                    // Without asking, the purchase starts at once and null is returned, because no
                    // dialog is created.
                    if (!askBeforeBuy) {
                        launchPurchase(activity,
                                group,
                                afterbuy);
                    } else {
                        // When isTruthy accepts the caller's title, that title is the whole
                        // message. Otherwise the message is formatted from the group label and
                        // detail, with detail replaced by an empty string when not set.
                        if (AppUtils.isTruthy(title))
                            return showAlert(activity,
                                    title,
                                    group,
                                    afterbuy,
                                    tryLabel,
                                    onTry,
                                    buyLabel);
                        else {
                            String groupLabel =
                                    group.getLabel(activity);
                            // showAlert may still return null if a purchase is pending or another
                            // dialog is showing.
                            return showAlert(activity,
                                    activity.getString(
                                            R.string.ask_purchase_for_using__,
                                            groupLabel,
                                            AppUtils.isTruthy(detail) ?
                                                    detail :
                                                    ""
                                    ),
                                    group,
                                    afterbuy,
                                    tryLabel,
                                    onTry,
                                    buyLabel);
                        }
                    }
                    // Reached only after a direct purchase, since each showAlert result was
                    // returned above.
                    return null;
                } else {
                    AskDialog askForJumpAboutPage =
                            new AskDialog(this);
                    return askForJumpAboutPage
                            .showAboutPrompt(
                                    activity.getString(R.string.ask_to_go_about_for_buy));
                }
            }
        }

        /**
         * Checks the in-app purchases, then the subscriptions; tells callback the outcome.
         */
        public abstract class SubsCheckCallback implements App.BiCallback<Boolean, List<PurchaseRecord>> {
            public final DialogBuilder billing = DialogBuilder.this;
            /**
             * Stored for use when the check finishes. The anonymous subclass in syncPaidItems
             * passes the whole object to PurchaseCheckCallback.
             */
            public final App.Callback<Boolean> callback;

            public SubsCheckCallback(App.Callback<Boolean> callback) {
                this.callback = callback;
            }
        }

        /**
         * Set while a sync of paid items is running.
         */
        public static boolean syncing = false;

        /**
         * Runs in order: connect, query the "inapp" history through QueryCallback, reconcile
         * groups 1 and 2 if that query succeeded, then query "subs" whatever the first outcome
         * was. While syncing is true, a second call returns at once without calling
         * inAppQueryCallback.
         */
        public void syncPaidItems(App.Callback<Boolean> inAppQueryCallback) {
            if (syncing) {
                return;
            }
            // Set before connecting, so calls that overlap this one are dropped.
            syncing = true;
            App.BiCallback<Boolean, List<PurchaseRecord>> syncPaysByType =
                    new SubsCheckCallback(inAppQueryCallback) {
                        @Override
                        public void accept(Boolean ok, List<PurchaseRecord> purchaseRecords) {
                            c.b.a.a.d.n.m.l(TAG, "syncPaysByType", "OK?" + ok);
                            if (ok) {
                                // Only groups 1 and 2 are pruned of records that Play no longer
                                // reports. Saved records of other groups stay as they are.
                                reconcilePurchases(DialogBuilder.this, purchaseRecords, new int[]{1, 2});
                            }
                            // Runs even when the in-app query failed. ok is handed to
                            // PurchaseCheckCallback together with this object.
                            queryPurchases("subs", new PurchaseCheckCallback(this, ok));
                        }
                    };
            // The chain starts here, and nothing is queried until connect reports.
            connect(new QueryCallback(this, "inapp", syncPaysByType));
        }

        /**
         * Saves the queried purchases and removes saved records of the given groups that Play no longer reports.
         * see {@linkplain #queryPurchases(String, App.BiCallback)}
         */
        public static void
        reconcilePurchases(DialogBuilder builder, List<PurchaseRecord> purchaseRecords, int[] group) {
            // A null list, as QueryCallback passes on failure, leaves all saved records alone. An
            // empty list instead removes every saved record of the given groups.
            if (purchaseRecords == null) {
                return;
            }
            // update records
            for (PurchaseRecord purchase : purchaseRecords) {
                PurchaseRecord.load((String) purchase.c().get(0));
                // Each queried purchase overwrites its saved record, whatever group it belongs to.
                PurchaseRecord.saveRecord(purchase);
            }

            // remove debris
            for (DialogHelpers g : DialogHelpers.groups) {
                // psw marks whether this product's group id appears in group.
                boolean psw = false;
                for (int gid : group) {
                    if (gid == g.groupId) {
                        psw = true;
                        break;
                    }
                }
                if (psw) {
                    PurchaseRecord purchaseRecord =
                            PurchaseRecord.load(g.sku);
                    // A product with no saved record has nothing to remove.
                    if (purchaseRecord != null) {
                        PurchaseRecord actualPurchase = null;
                        // Matches on the first element of c() between the saved and the queried
                        // records. Example: a saved record for a group 2 sku missing from the list
                        // is removed, while one that appears in the list is kept.
                        for (PurchaseRecord purchase : purchaseRecords) {
                            if (((String) purchase.c().get(0)).equals(purchaseRecord.c().get(0))) {
                                actualPurchase = purchase;
                                break;
                            }
                        }
                        if (actualPurchase == null) {
                            String prefKey = purchaseRecord.storageKey();
                            // commit writes synchronously, so a later PurchaseRecord.load of this
                            // sku in the same flow sees null.
                            Prefs.prefs.edit().remove(prefKey).commit();
                        }
                    }
                }
            }
        }

        /**
         * Creates the billing client and connects it, or reports right away when a client exists.
         */
        public final void connect(final App.Callback<Boolean> callback) {
            // Setup runs only when no client exists and an activity is alive. Otherwise the
            // callback gets true at once, without the connection being checked.
            if (client == null && getActivity() != null) {
                AdActivity activity = getActivity();
                if (activity == null) {
                    // Reachable only if the weak reference clears between the two getActivity
                    // calls.
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                c.a.a.a.d billingImpl = new c.a.a.a.d(true, activity, this);
                // Assigned before setup finishes, so a connect call made in the meantime takes the
                // early branch and reports true.
                client = billingImpl;
                // Setup outcome: ok only when the result code is 0 and the client is still set.
                // The callback may be null here.
                c.a.a.a.e setupListener = new c.a.a.a.e() {
                    public void a(c.a.a.a.h result) {
                        c.b.a.a.d.n.m.l(TAG,
                                "CB>onBillingSetupFinished",
                                result.b);
                        if (callback != null)
                            callback.accept(isOkResult(DialogBuilder.this, result) && client != null);
                    }
                };
                // An existing valid connection, a connection already in progress (state 1) or a
                // closed client (state 3) each report a fixed result through the listener, with no
                // new bind.
                if (billingImpl.a()) {
                    c.b.a.a.g.g.i.e("BillingClient", "Service connection is valid. No need to re-initialize.");
                    setupListener.a(c.a.a.a.u.j);
                } else if (billingImpl.a == 1) {
                    c.b.a.a.g.g.i.f("BillingClient",
                            "Client is already in the process of connecting to billing service.");
                    setupListener.a(c.a.a.a.u.d);
                } else if (billingImpl.a == 3) {
                    c.b.a.a.g.g.i.f("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    setupListener.a(c.a.a.a.u.k);
                } else {
                    // Marks the client as connecting before binding. Every failure path below sets
                    // it back to 0, so a later attempt can start over.
                    billingImpl.a = 1;
                    c.a.a.a.x broadcastManager = billingImpl.d;
                    c.a.a.a.w receiverHolder = broadcastManager.b;
                    Context receiverContext = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // The receiver for the PURCHASES_UPDATED broadcast is registered once per
                    // client, and the flag prevents a second registration.
                    if (!receiverHolder.b) {
                        receiverContext.registerReceiver(receiverHolder.c_4.b, filter);
                        receiverHolder.b = true;
                    }
                    c.b.a.a.g.g.i.e("BillingClient", "Starting in-app billing setup.");
                    // The setup listener is handed to this service connection object, so a
                    // successful bind does not call it here.
                    billingImpl.g = new c.a.a.a.s(billingImpl, setupListener);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // Only the first resolved service is tried, and only when its package is
                    // com.android.vending and it has a class name.
                    List<ResolveInfo> services = billingImpl.e.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = serviceInfo.name;
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName component = new ComponentName(packageName, name);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                // The bind intent carries the library version string held by the
                                // client.
                                bindIntent.putExtra("playBillingLibraryVersion", billingImpl.b);
                                // On success the method returns and leaves the rest to the service
                                // connection. A refused bind falls through to the unavailable
                                // result below.
                                if (billingImpl.e.bindService(bindIntent, billingImpl.g, 1)) {
                                    c.b.a.a.g.g.i.e("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                c.b.a.a.g.g.i.f("BillingClient", "Connection to Billing service is blocked.");
                            } else {
                                c.b.a.a.g.g.i.f("BillingClient", "The device doesn't have valid Play Store.");
                            }
                        }
                    }
                    // Common end of every failed bind: the state goes back to 0 and the
                    // unavailable result is reported.
                    billingImpl.a = 0;
                    c.b.a.a.g.g.i.e("BillingClient", "Billing service unavailable on device.");
                    setupListener.a(c.a.a.a.u.c);
                }
            } else {
                // Also taken when no activity is alive and no client exists, in which case the
                // callback still gets true.
                callback.accept(true);
            }
        }

        /**
         * Connects first, then QueryCallback requests the purchase history of skuType with
         * callback attached.
         */
        public final void queryPurchases(String skuType, App.BiCallback<Boolean, List<PurchaseRecord>> callback) {
            connect(new QueryCallback(this, skuType, callback));
        }

        public void onTrialCanceled(AdActivity source) {
            // Shows a short toast on the given activity.
            AppUtils.showShortToast(source,
                    source.getString(R.string.hint_trailCanceled));
        }

        public static boolean isOkResult(
                DialogBuilder builder, c.a.a.a.h result) {
            // Only code 0 counts as success, and a null result counts as failure.
            return result != null && result.a == 0;
        }

        /**
         * @return 1 plus the quantities of all paid hotspot groups
         */
        public int totalQuantity() {
            // Starts at 1 and adds each paid hotspot product's Integer quantity. With three of the
            // fourteen products paid, each worth 1, the result is 4.
            int result = 1;
            for (DialogHelpers material : ownedHotspotGroups()) {
                result += ((Integer) material.quantity).intValue();
            }
            return result;
        }

        public List<DialogHelpers> ownedHotspotGroups() {
            List<DialogHelpers> groupPids = new ArrayList<>();
            // Rebuilds the fourteen group 3 skus exactly as buildGroups does, and keeps those that
            // findBySku finds and isPaid accepts, in index order.
            for (int i = 1; i <= 14; i++) {
                DialogHelpers group = DialogHelpers.findBySku(
                        appContext.getString(R.string.pId_hotspotIdx_,
                                c.a.d.a.a_2.v(
                                        "",
                                        i)));
                if (group != null && group.isPaid()) {
                    groupPids.add(group);
                }
            }
            return groupPids;
        }

        public List<DialogHelpers> ownedPswGroups() {
            List<DialogHelpers> groupPids = new ArrayList<>();
            // Same lookup for the three group 4 skus, whose quantity is a CharRange.
            for (int i = 1; i <= 3; i++) {
                DialogHelpers group = DialogHelpers.findBySku(
                        appContext.getString(R.string.pId_pswChar8x_,
                                c.a.d.a.a_2.v(
                                        "",
                                        i)));
                if (group != null && group.isPaid()) {
                    groupPids.add(group);
                }
            }
            return groupPids;
        }

        public List<DialogHelpers> ownedScheduleGroups() {
            List<DialogHelpers> groupPids = new ArrayList<>();
            // Collects paid group 1 products for indexes 5 to 10, then paid group 2 products for
            // indexes 1 to 10. The unindexed group 1 product is never included.
            for (int i = 5; i <= 10; i++) {
                DialogHelpers group = DialogHelpers.findBySku(
                        appContext.getString(R.string.pId_scheduleRule_,
                                c.a.d.a.a_2.v(
                                        "",
                                        i)));
                if (group != null && group.isPaid()) {
                    groupPids.add(group);
                }
            }
            for (int i = 1; i <= 10; i++) {
                DialogHelpers group = DialogHelpers.findBySku(
                        appContext.getString(R.string.pId_scheduleRule3_,
                                c.a.d.a.a_2.v(
                                        "",
                                        i)));
                if (group != null && group.isPaid()) {
                    groupPids.add(group);
                }
            }
            return groupPids;
        }

        /**
         * Purchases updated: saves the pending product's record, consumes or acknowledges it and reports the result.
         */
        @Override
        public void m(
                final c.a.a.a.h resultData, List<Purchase> result) {
            c.b.a.a.d.n.m.l(TAG,
                    "onPurchasesUpdated",
                    c.a.d.a.a_2.k("r=")
                            .append(resultData.b)
                            .append("\nlist=")
                            .append(result)
                            .toString());
            // Without a pending purchase, the update is only logged. In every case the pending
            // fields are cleared at the end, so a later update finds nothing pending.
            if (pendingGroup != null && pendingCallback != null) {
                int responseCode = resultData.a;
                boolean saved = true;
                // A non-zero code, or a null or empty list, reports failure with no record.
                if (responseCode == 0 && result != null &&
                        result.size() > 0) {
                    PurchaseRecord purchase = null;
                    // There is no break, so if several purchases carry the pending sku, the last
                    // one wins. Purchases for other skus are ignored here.
                    for (Purchase it : result) {
                        if (((String) it.c().get(0))
                                .equals(pendingGroup.sku)) {
                            purchase =
                                    PurchaseRecord.fromPurchase(
                                            it);
                        }
                    }
                    // Here saved means usable: a record must exist and pass isPurchased.
                    if (purchase == null || !purchase.isPurchased()) {
                        saved = false;
                    }
                    if (purchase != null) {
                        // The matching record is stored even when not purchased, so isPaid reads
                        // its actual state later.
                        PurchaseRecord.saveRecord(purchase);
                    }
                    if (saved) {
                        // Looks the product up again by the purchase's first c() element, which
                        // equals pendingGroup.sku here.
                        DialogHelpers paid =
                                findBySku((String) purchase.c().get(0));
                        if (paid != null) {
                            int paidGroupId =
                                    paid.groupId;
                            // Example: a purchaseTime equal to now makes millisSincePaid close to
                            // 0, so BuyDialog.show shows the about prompt instead of another buy
                            // for the next 900 000 ms.
                            long purchaseTime = purchase.c_4.optLong("purchaseTime");

                            // mark group purchased
                            Prefs.putLong2(
                                    "productGroupPaidTimeMS_" + paidGroupId,
                                    purchaseTime);
                        }
                        // finishCallback gets the consume or acknowledge outcome through the
                        // handlers, or false when the client is not ready or the product type is
                        // unknown.
                        App.Callback<Boolean> finishCallback = App.purchaseFinishCallback;
                        c.a.a.a.c_2 billingClient = client;
                        if (billingClient != null && billingClient.a()) {
                            DialogHelpers group =
                                    DialogHelpers.findBySku((String) purchase.c().get(0));
                            String productType =
                                    group == null ? "" : group.billingType;
                            // In-app products are consumed through the client. The request is
                            // submitted through bnb.f, and a null return reports bnb.d() to the
                            // handler straight away.
                            if (productType.equals("inapp")) {
                                String purchaseToken = purchase.a();
                                c.a.a.a.c_2 consumeClient = client;
                                // A null token stops the whole update with an exception before
                                // pendingCallback runs.
                                if (purchaseToken == null) {
                                    throw new IllegalArgumentException(
                                            "Purchase token must be set");
                                }
                                c.a.a.a.i consumeParams = new c.a.a.a.i();
                                consumeParams.a = purchaseToken;
                                ConsumeResponseHandler consumeResponseHandler =
                                        new ConsumeResponseHandler(this, finishCallback, purchase);
                                c.a.a.a.d bnb = (c.a.a.a.d) consumeClient;
                                // A client that is no longer ready makes the handler receive a
                                // fixed failure result instead.
                                if (!bnb.a())
                                    consumeResponseHandler.a(c.a.a.a.u.k, consumeParams.a);
                                else if (bnb.f(new c.a.a.a.b0(bnb, consumeParams, consumeResponseHandler),
                                        30000L, new c.a.a.a.f0(consumeResponseHandler, consumeParams), bnb.b()) == null)
                                    consumeResponseHandler.a(bnb.d(), consumeParams.a);
                            } else if (productType.equals("subs")) {
                                // Subscriptions are acknowledged. A client that is not ready, an
                                // empty token or a client without the m capability each report a
                                // failure to the listener before any request is sent.
                                String purchaseToken =
                                        purchase.a();
                                c.a.a.a.c_2 acknowledgeClient = client;
                                if (purchaseToken == null) {
                                    throw new IllegalArgumentException(
                                            "Purchase token must be set");
                                }
                                c.a.a.a.a_2 acknowledgeParams = new c.a.a.a.a_2();
                                acknowledgeParams.a = purchaseToken;
                                AcknowledgeResponseHandler onAcknowledgePurchaseResponseListener =
                                        new AcknowledgeResponseHandler(this, finishCallback, purchase);
                                c.a.a.a.d bnb = (c.a.a.a.d) acknowledgeClient;
                                if (!bnb.a())
                                    onAcknowledgePurchaseResponseListener.a(c.a.a.a.u.k);
                                else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                                    c.b.a.a.g.g.i.f("BillingClient", "Please provide a valid purchase token.");
                                    onAcknowledgePurchaseResponseListener.a(c.a.a.a.u.h);
                                } else if (!bnb.m)
                                    onAcknowledgePurchaseResponseListener.a(c.a.a.a.u.b);
                                else if (bnb.f(new c.a.a.a.a0(bnb,
                                        acknowledgeParams,
                                        onAcknowledgePurchaseResponseListener),
                                        30000L,
                                        new c.a.a.a.y(onAcknowledgePurchaseResponseListener),
                                        bnb.b()) == null)
                                    onAcknowledgePurchaseResponseListener.a(bnb.d());
                            } else if (finishCallback != null) {
                                // A product type that is neither "inapp" nor "subs", including the
                                // empty string for an unknown sku, reports false.
                                finishCallback.accept(false);
                            }
                        } else if (finishCallback != null) {
                            finishCallback.accept(false);
                        }
                    }
                    // Reports to the launchPurchase caller. When saved is false, purchase may be
                    // null or a record that is not purchased.
                    pendingCallback.accept(saved, purchase);
                } else {
                    // A failed or empty update gives the caller false and no record.
                    pendingCallback.accept(
                            false,
                            null);
                }
            } else {
                c.b.a.a.d.n.m.l(TAG, "onPurchasesUpdated", "missing target!");
            }
            // Cleared in every branch, so the next launchPurchase and showAlert calls are allowed.
            pendingGroup = null;
            pendingCallback = null;
        }

        /**
         * Shows the buy dialog unless another purchase or dialog is active.
         */
        public AlertDialog showAlert(
                final Context context,
                String text,
                final DialogHelpers group,
                final App.BiCallback<Boolean, PurchaseRecord> callback,
                String tryLabel, Runnable tryAction, String buyLabel) {
            // Returns null when the activity is gone, a purchase is pending, or the previous
            // dialog is still showing, so repeated taps cannot stack purchases.
            if (getActivity() == null
                    || pendingGroup != null ||
                    // only one at a time
                    (dialog != null
                            && dialog.isShowing())) {
                return null;
            }
            // Keeps the dialog so the next call can see that it is showing. The try button runs
            // tryAction as given, and the buy button starts launchPurchase and forwards the
            // outcome to callback when one is set.
            return dialog =
                    getActivity().showTwoButtonDialog(
                            "",
                            text,
                            tryLabel,
                            tryAction,
                            buyLabel,
                            new Runnable() {
                                @Override
                                public void run() {
                                    launchPurchase(
                                            context,
                                            group,
                                            new App.BiCallback<Boolean, PurchaseRecord>() {
                                                @Override
                                                public void accept(Boolean ok, PurchaseRecord purchaseRecord) {
                                                    if (callback != null)
                                                        callback.accept(ok, purchaseRecord);
                                                }
                                            });
                                }
                            });
        }

        /**
         * Plain buy dialog with no try button and a null buy label.
         */
        public AlertDialog showConfirm(
                Context context,
                final String reason,
                final DialogHelpers group,
                final App.BiCallback<Boolean, PurchaseRecord> callback) {
            return showAlert(context,
                    reason,
                    group,
                    callback,
                    null,
                    null,
                    null);
        }

        /**
         * Looks up the product of the group and launches the Play billing flow for it.
         *
         * @param context    necessary for callbacks
         * @param outerGroup target
         * @param accept     optional callback for completed event
         */
        public void launchPurchase(final Context context, final DialogHelpers outerGroup,
                                   final App.BiCallback<Boolean, PurchaseRecord> accept) {
            // One purchase at a time: a pending group or a missing activity makes the call do
            // nothing, and accept is not called.
            if (pendingGroup != null || getActivity() == null) {
                return;
            }
            // Set before connecting, so a second call made during the product lookup is rejected.
            pendingGroup = outerGroup;
            final App.Callback<SkuDetails> onReady =
                    new App.Callback<SkuDetails>() {
                        @Override
                        public void accept(SkuDetails details) {
                            // Needs both product details and a client. Otherwise the else branch
                            // clears pendingGroup, shows an alert and reports false.
                            if (details != null && client != null) {
                                // Stored only at this point, so m reports through accept only for
                                // flows that reach the launch.
                                pendingCallback = accept;
                                AdActivity activity = getActivity();
                                AppUtils.showShortToast(activity, context.getString(R.string.hint_preparing));
                                c.a.a.a.c_2 billingClient = client;
                                Activity launchingActivity = getActivity();
                                // The list always holds exactly one non-null item, so the
                                // emptiness, null and same-type checks below never fail.
                                ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                                skuDetailsList.add(details);
                                if (skuDetailsList.isEmpty()) {
                                    throw new IllegalArgumentException("Details of the products must be provided.");
                                }
                                if (skuDetailsList.contains(null)) {
                                    throw new IllegalArgumentException("SKU cannot be null.");
                                }
                                if (skuDetailsList.size() > 1) {
                                    SkuDetails firstDetails = skuDetailsList.get(0);
                                    String firstType = firstDetails.b();
                                    int size = skuDetailsList.size();
                                    for (int i = 0; i < size; i++) {
                                        SkuDetails other = skuDetailsList.get(i);
                                        if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                                && !firstType.equals(other.b())) {
                                            throw new IllegalArgumentException("SKUs should have the same type.");
                                        }
                                    }
                                    String firstPackage = firstDetails.c();
                                    int packageCheckSize = skuDetailsList.size();
                                    for (int i = 0; i < packageCheckSize; i++) {
                                        SkuDetails other = skuDetailsList.get(i);
                                        if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                                && !firstPackage.equals(other.c())) {
                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                        }
                                    }
                                }
                                // Of the flow parameters, only the detail list and a carry values;
                                // a is true when the first item's c() is non-empty, and the other
                                // options are cleared.
                                c.a.a.a.g flowParams = new c.a.a.a.g();
                                flowParams.a = !skuDetailsList.get(0).c().isEmpty();
                                flowParams.b = null;
                                flowParams.d = null;
                                flowParams.c = null;
                                flowParams.e = 0;
                                flowParams.g = new ArrayList<>(skuDetailsList);
                                flowParams.h = false;
                                flowParams.f = c.b.a.a.g.g.b_2.e;
                                c.a.a.a.d bnb = (c.a.a.a.d) billingClient;
                                c.a.a.a.h reponse;
                                // Each failure below sets reponse, passes it to bnb.c and leaves
                                // the block. Only a started billing activity ends with the success
                                // result.
                                launch:
                                {
                                    if (!bnb.a()) {
                                        reponse = c.a.a.a.u.k;
                                        bnb.c(reponse);
                                    } else {
                                        ArrayList skus = new ArrayList<>();
                                        skus.addAll(flowParams.g);
                                        c.b.a.a.g.g.s productParams = flowParams.f;
                                        Iterator iterator = skus.iterator();
                                        SkuDetails firstSku = (SkuDetails) (iterator.hasNext() ? iterator.next() : null);
                                        c.b.a.a.g.g.q productIterator = (c.b.a.a.g.g.q) productParams.iterator();
                                        c.a.a.a.f firstProduct =
                                                (c.a.a.a.f) (productIterator.hasNext() ? productIterator.next() : null);
                                        String skuId = firstSku.a();
                                        String skuType = firstSku.b();
                                        // Capability checks run in order and stop at the first one
                                        // the client lacks: subscriptions, extra parameters,
                                        // several items, product details, then alternative
                                        // billing.
                                        if (skuType.equals("subs") && !bnb.h) {
                                            c.b.a.a.g.g.i.f("BillingClient",
                                                    "Current client doesn't support subscriptions.");
                                            reponse = c.a.a.a.u.m;
                                            bnb.c(reponse);
                                        } else if ((flowParams.h || flowParams.b != null || flowParams.d != null
                                                || flowParams.e != 0 || flowParams.a) && !bnb.k) {
                                            c.b.a.a.g.g.i.f("BillingClient",
                                                    "Current client doesn't support extra params for buy intent.");
                                            reponse = c.a.a.a.u.g;
                                            bnb.c(reponse);
                                        } else if (skus.size() > 1 && !bnb.r) {
                                            c.b.a.a.g.g.i.f("BillingClient",
                                                    "Current client doesn't support multi-item purchases.");
                                            reponse = c.a.a.a.u.s;
                                            bnb.c(reponse);
                                        } else if (!productParams.isEmpty() && !bnb.s) {
                                            c.b.a.a.g.g.i.f("BillingClient",
                                                    "Current client doesn't support purchases with ProductDetails.");
                                            reponse = c.a.a.a.u.u;
                                            bnb.c(reponse);
                                        } else {
                                            // A client with the u_2 flag set also needs the k
                                            // capability. When both hold, the bundle requests
                                            // alternative billing.
                                            boolean alternativeBilling = bnb.u_2;
                                            if (alternativeBilling && !bnb.k) {
                                                c.b.a.a.g.g.i.f("BillingClient",
                                                        "Current client doesn't support alternative billing.");
                                                reponse = c.a.a.a.u.w;
                                                bnb.c(reponse);
                                            } else {
                                                Future future;
                                                // Clients with the k capability get a full extras
                                                // bundle. Others use the c.a.a.a.c0 request, given
                                                // only skuId and skuType.
                                                if (bnb.k) {
                                                    boolean pendingSupported = bnb.m;
                                                    boolean pendingEnabled = bnb.t;
                                                    String libraryVersion = bnb.b;
                                                    // Each key is added only when its value is set, so
                                                    // unset options are absent rather than empty.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("playBillingLibraryVersion", libraryVersion);
                                                    int prorationMode = flowParams.e;
                                                    if (prorationMode != 0) {
                                                        bundle.putInt("prorationMode", prorationMode);
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                                        bundle.putString("accountId", flowParams.b);
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.d)) {
                                                        bundle.putString("obfuscatedProfileId", flowParams.d);
                                                    }
                                                    if (flowParams.h) {
                                                        bundle.putBoolean("vr", true);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        bundle.putStringArrayList("skusToReplace",
                                                                new ArrayList<>(Arrays.asList(new String[]{null})));
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                                        bundle.putString("oldSkuPurchaseToken", flowParams.c);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        bundle.putString("oldSkuPurchaseId", null);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        bundle.putString("paymentsPurchaseParams", null);
                                                    }
                                                    // Pending purchases are enabled only when the client
                                                    // supports them (m) and has them turned on (t).
                                                    if (pendingSupported && pendingEnabled) {
                                                        bundle.putBoolean("enablePendingPurchases", true);
                                                    }
                                                    if (alternativeBilling) {
                                                        bundle.putBoolean("enableAlternativeBilling", true);
                                                    }
                                                    List productList;
                                                    if (!skus.isEmpty()) {
                                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                                        ArrayList<String> offerIds = new ArrayList<>();
                                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                                        ArrayList<String> serializedDocids = new ArrayList<>();
                                                        boolean hasOfferIdToken = false;
                                                        boolean hasOfferId = false;
                                                        boolean hasOfferType = false;
                                                        boolean hasSerializedDocid = false;
                                                        // The per-item lists stay index-aligned with skus,
                                                        // because every item adds one entry, empty or zero
                                                        // when its value is absent. offerIdToken falls back
                                                        // to offer_id_token.
                                                        for (Object item : skus) {
                                                            SkuDetails skuDetails = (SkuDetails) item;
                                                            if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                                                                detailsTokens.add(skuDetails.b.optString("skuDetailsToken"));
                                                            }
                                                            String offerIdToken = skuDetails.b.optString("offerIdToken");
                                                            if (offerIdToken.isEmpty()) {
                                                                offerIdToken = skuDetails.b.optString("offer_id_token");
                                                            }
                                                            String offerId = skuDetails.b.optString("offer_id");
                                                            int offerType = skuDetails.b.optInt("offer_type");
                                                            String serializedDocid = skuDetails.b.optString("serializedDocid");
                                                            offerIdTokens.add(offerIdToken);
                                                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                                            offerIds.add(offerId);
                                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                                            offerTypes.add(offerType);
                                                            hasOfferType |= offerType != 0;
                                                            hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                                            serializedDocids.add(serializedDocid);
                                                        }
                                                        productList = productParams;
                                                        // Each list is sent only if at least one item had a
                                                        // value for it, as the has flags record.
                                                        if (!detailsTokens.isEmpty()) {
                                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                                        }
                                                        if (hasOfferIdToken) {
                                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                        }
                                                        if (hasOfferId) {
                                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                        }
                                                        if (hasOfferType) {
                                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                        }
                                                        if (hasSerializedDocid) {
                                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                                        }
                                                        // Items after the first go into additionalSkus and
                                                        // additionalSkuTypes, while the first item is passed
                                                        // as skuId to the request.
                                                        if (skus.size() > 1) {
                                                            ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
                                                            for (int i = 1; i < skus.size(); i++) {
                                                                additionalSkus.add(((SkuDetails) skus.get(i)).a());
                                                                additionalSkuTypes.add(((SkuDetails) skus.get(i)).b());
                                                            }
                                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                        }
                                                    } else {
                                                        // Taken only when there are no sku details.
                                                        // launchPurchase always passes one, so this branch
                                                        // is not reached from here.
                                                        productList = productParams;
                                                        ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
                                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                                        if (productList.size() > 0) {
                                                            c.a.a.a.f firstProductParams = (c.a.a.a.f) productList.get(0);
                                                            throw null;
                                                        }
                                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                        if (!detailsTokens.isEmpty()) {
                                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                                        }
                                                        if (!additionalSkus.isEmpty()) {
                                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                        }
                                                    }
                                                    // Offer id tokens need the p capability, and without
                                                    // it the launch stops with its own result.
                                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !bnb.p) {
                                                        reponse = c.a.a.a.u.t;
                                                        bnb.c(reponse);
                                                        break launch;
                                                    }
                                                    boolean hasPackageName;
                                                    // hasPackageName records whether the first item's
                                                    // c() is non-empty, and it feeds the request type
                                                    // choice below.
                                                    if (!TextUtils.isEmpty(firstSku.c())) {
                                                        bundle.putString("skuPackageName", firstSku.c());
                                                        hasPackageName = true;
                                                    } else {
                                                        if (firstProduct != null) {
                                                            throw null;
                                                        }
                                                        hasPackageName = false;
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        bundle.putString("accountName", null);
                                                    }
                                                    // When the launching activity's intent carries
                                                    // PROXY_PACKAGE, that package and its versionName go
                                                    // into the bundle, or "package not found" when the
                                                    // package manager cannot resolve it.
                                                    Intent callerIntent = launchingActivity.getIntent();
                                                    if (callerIntent == null) {
                                                        c.b.a.a.g.g.i.f("BillingClient", "Activity's intent is null.");
                                                    } else if (!TextUtils.isEmpty(callerIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                        String proxyPackage = callerIntent.getStringExtra("PROXY_PACKAGE");
                                                        bundle.putString("proxyPackage", proxyPackage);
                                                        try {
                                                            bundle.putString("proxyPackageVersion",
                                                                    bnb.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                        } catch (PackageManager.NameNotFoundException e) {
                                                            bundle.putString("proxyPackageVersion", "package not found");
                                                        }
                                                    }
                                                    int requestType;
                                                    // The first match wins: s with product params, then
                                                    // q with a package name, then m, otherwise a value
                                                    // chosen by flowParams.h, which is false here.
                                                    if (bnb.s && !productList.isEmpty()) {
                                                        requestType = 17;
                                                    } else if (bnb.q && hasPackageName) {
                                                        requestType = 15;
                                                    } else if (bnb.m) {
                                                        requestType = 9;
                                                    } else {
                                                        requestType = flowParams.h ? 7 : 6;
                                                    }
                                                    future = bnb.f(new c.a.a.a.z(bnb, requestType, skuId, skuType, flowParams, bundle),
                                                            5000L, null, bnb.c_4);
                                                } else {
                                                    future = bnb.f(new c.a.a.a.c0(bnb, skuId, skuType), 5000L, null, bnb.c_4);
                                                }
                                                try {
                                                    // Waits up to 5000 ms for the buy response. A
                                                    // timeout or cancellation maps to one failure
                                                    // result, and any other exception to another.
                                                    Bundle buyResponse = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                    int code = c.b.a.a.g.g.i.a(buyResponse, "BillingClient");
                                                    String debugMessage = c.b.a.a.g.g.i.d(buyResponse, "BillingClient");
                                                    // A non-zero response code is copied, together with
                                                    // its debug message, into a new result and reported.
                                                    if (code != 0) {
                                                        c.b.a.a.g.g.i.f("BillingClient",
                                                                "Unable to buy item, Error response code: " + code);
                                                        reponse = new c.a.a.a.h();
                                                        reponse.a = code;
                                                        reponse.b = debugMessage;
                                                        bnb.c(reponse);
                                                        break launch;
                                                    }
                                                    // Success starts ProxyBillingActivity with the
                                                    // BUY_INTENT PendingIntent from the response. The
                                                    // purchase outcome is not yet known when this
                                                    // returns.
                                                    Intent proxyIntent = new Intent(launchingActivity,
                                                            ProxyBillingActivity.class);
                                                    proxyIntent.putExtra("BUY_INTENT",
                                                            (PendingIntent) buyResponse.getParcelable("BUY_INTENT"));
                                                    launchingActivity.startActivity(proxyIntent);
                                                } catch (TimeoutException | CancellationException e) {
                                                    c.b.a.a.g.g.i.g("BillingClient",
                                                            "Time out while launching billing flow. Try to reconnect", e);
                                                    reponse = c.a.a.a.u.l;
                                                    bnb.c(reponse);
                                                    break launch;
                                                } catch (Exception e) {
                                                    c.b.a.a.g.g.i.g("BillingClient",
                                                            "Exception while launching billing flow. Try to reconnect", e);
                                                    reponse = c.a.a.a.u.k;
                                                    bnb.c(reponse);
                                                    break launch;
                                                }
                                                reponse = c.a.a.a.u.j;
                                            }
                                        }
                                    }
                                }
                                // Only failures are handled here, with an alert and accept(false,
                                // null). On success, accept is left to the purchase update.
                                boolean ok = isOkResult(DialogBuilder.this, reponse);
                                if (!ok) {
                                    AdActivity current = getActivity();
                                    current.showAlert(current.getString(R.string.hint_error_common));
                                    if (accept != null) {
                                        accept.accept(false, null);
                                    }
                                }
                            } else {
                                // Cleared here because no flow was launched, so the next purchase
                                // is not blocked.
                                pendingGroup = null;
                                AdActivity current = getActivity();
                                current.showAlert(current.getString(R.string.hint_error_common));
                                if (accept != null) {
                                    accept.accept(false, null);
                                }
                            }
                        }
                    };
            // Product details are looked up through SkuQueryCallback after connecting, and onReady
            // runs with the result.
            connect(new SkuQueryCallback(this, outerGroup, onReady));
        }

        /**
         * @param partial action of the try button
         */
        public void showTryOrBuy(final AdActivity activity, Runnable partial) {
            // Targets the first unpaid product of group 2 and always asks first. A try button that
            // runs partial sits next to the buy button.
            BuyDialog buyDialog = new BuyDialog(activity, 2, true);
            buyDialog.detail = activity.getString(R.string.txt_try_by_ad);
            String label = activity.getString(R.string.btn_try), buy = activity.getString(R.string.purchase);
            buyDialog.tryLabel = label;
            buyDialog.onTry = partial;
            buyDialog.buyLabel = buy;
            AlertDialog dialog = buyDialog.show();
            // Null when showAlert refused or there was no activity. Otherwise the dialog, of
            // whichever kind, can be dismissed with back or a tap outside.
            if (dialog != null) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            }
        }
    }
}
