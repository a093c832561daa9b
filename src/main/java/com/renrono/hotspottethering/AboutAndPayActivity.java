/*
 * Builds the about-and-purchase screen. onCreate inflates the layout, wires the help links and a
 * banner ad, and checks once whether subscriptions are supported. onResume connects the purchase
 * helper and, through a chain of query callbacks, ends by calling refreshPurchaseState, which
 * redraws the entitlement checkboxes. refreshPurchaseState has three blocks: schedule rules,
 * hotspot configurations and other purchases. Each block totals the owned quantities and wires
 * click handlers that show purchase history, offer a purchase or show a wait hint. The external
 * listener classes keep a reference back to this activity and call refreshPurchaseState after a
 * confirmed purchase.
 */
package com.renrono.hotspottethering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.AdActivity;
import app.accessibility.AppUtils;
import app.accessibility.ConnectionCallback;
import app.accessibility.DialogHelpers;
import app.accessibility.Prefs;
import app.accessibility.PurchaseQueryCallback;
import app.accessibility.RecoverPurchaseRunnable;
import app.accessibility.SubsQueryCallback;
import app.accessibility.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AboutAndPayActivity extends AdActivity {
    public static final String TAG = AboutAndPayActivity.class.getSimpleName();
    /**
     * Set to this in onCreate. Inner classes and the external listeners use it as the Context for
     * labels, dialogs and intents, so it is null until onCreate has run.
     */
    public AdActivity hostActivity;

    /**
     * Empty common parent of SingleProduct and PayHistoryList; it declares no members.
     */
    public abstract static class ProductBase {
    }

    /**
     * Sets the clicked view to checked if it is a CheckBox, so a tap that toggles an entitlement
     * row still leaves it checked.
     */
    public static void markChecked(AboutAndPayActivity ins, View innerView) {
        if (innerView instanceof CheckBox) {
            ((CheckBox) innerView).setChecked(true);
        }
    }

    /**
     * Wraps one product, which may be null, and loads its stored purchase record by sku when
     * constructed. A null product gives a null record, and isActive is then false.
     */
    public class SingleProduct extends ProductBase {
        public final DialogHelpers product;
        public final DialogHelpers.PurchaseRecord purchaseInfo;
        public SingleProduct(DialogHelpers product) {
            this.product = product;
            this.purchaseInfo = product == null ? null : DialogHelpers.PurchaseRecord.load(product.sku);
        }

        public boolean isActive() {
            return this.product != null && this.product.isPaid();
        }
        /**
         * Does nothing unless the product is paid and has a stored record. An empty or falsy title
         * falls back to the default enabled title, and the message shows the formatted purchase
         * time.
         */
        public void showEnabledTimeDialog(String title) {
            if (!this.isActive() || this.purchaseInfo == null) {
                return;
            }
            showDialog(AppUtils.isTruthy(title) ? title : getString(R.string.title_enabled),
                    getString(R.string.dlg_msg_optEverEnabled_time_, this.purchaseInfo.formatPurchaseTime()), null);
        }
    }

    /**
     * Holds the owned products of one group. items must not be null, because hasItems and the
     * totals in refreshPurchaseState read it directly.
     */
    public class PayHistoryList extends ProductBase {
        public final List<DialogHelpers> items;
        public PayHistoryList(List<DialogHelpers> items) {
            this.items = items;
        }

        public boolean hasItems() {
            return this.items.size() > 0;
        }

        /**
         * Builds a header row plus one row per item that has a stored purchase record, and writes
         * the rows as JSON to preferences under the key derived from payHistory. It then starts
         * CommonListActivity with that key as dataSourcePref, so the list screen reads the rows
         * back. Items without a record are skipped, so the list can hold only the header.
         */
        public void showPayHistory(String productDisplayName) {
            final String key = "payHistory";
            String titleMain = getString(R.string.list_item_title_main_payHistory);
            String titleSub = getString(R.string.list_item_title_sub_payHistory);
            ArrayList<CommonListActivity.DataItem> items = new ArrayList<>();
            items.add(new CommonListActivity.MainSubItem(titleMain, titleSub, true));
            for (DialogHelpers helper : this.items) {
                DialogHelpers.PurchaseRecord r = DialogHelpers.PurchaseRecord.load(helper.sku);
                if (r == null) {
                    continue;
                }
                items.add(new CommonListActivity.MainSubItem(helper.getLabel(hostActivity), r.formatPurchaseTime()));
            }
            JSONArray val = new JSONArray();
            for (CommonListActivity.DataItem item : items) {
                val.put(item.toJson());
            }
            // Each call overwrites the same preference, so only the history opened last is stored.
            Prefs.putString2(CommonListActivity.DataItem.keyFor(key), val.toString());

            Intent it = new Intent(hostActivity, CommonListActivity.class);
            it.putExtra(Intent.EXTRA_TITLE, getString(R.string.title_pay_history));
            it.putExtra("titleDesc", getString(R.string.list_title_desc_payHistory_, productDisplayName));
            it.putExtra("dataType", "commonList_dataType_mainSub");
            it.putExtra("dataSourcePref", key);
            startActivity(it);
        }
    }

    /**
     * Rounds the time left before the product can be bought again up to whole minutes. With 90,000
     * ms left, 90000 / 60000 = 1, plus 1 gives 2, and exactly 60,000 ms also gives 2. No time left
     * gives 0. The minute phrase is filled in only when the count is at most 10; otherwise an
     * empty string takes its place.
     */
    public void showWaitHint(DialogHelpers helper) {
        int minutes;
        long remains = DialogHelpers.EXPIRY_MS - helper.millisSincePaid();
        if (remains <= 0) {
            minutes = 0;
        } else {
            minutes = (int) (remains / 60000L) + 1;
        }
        showAlert(getString(R.string.hint_iab_wait_to_buy_next_, minutes <= 10 ? getString(R.string.minute_later_, "" + minutes) : ""));
    }

    /**
     * view may be null, as when the recommendation link in onCreate calls this method.
     */
    public void goPay(View view) {
        AppUtils.openMarket(this, "com.renrono.hotspottetheringpayver");
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.about);
        // This must be set before any listener built below or in refreshPurchaseState runs, since
        // they read hostActivity.
        this.hostActivity = this;

        TextView txtRestore = (TextView) findViewById(R.id.txt_restore);
        txtRestore.setText(Html.fromHtml(getString(R.string.restore_purchase)));
        txtRestore.setOnTouchListener(AppUtils.getTouchListener(AppUtils.ThemeColor.BLUE2));

        final ScrollView scrollView1 = (ScrollView) findViewById(R.id.about_scrollView1);

        // Scrolls after a 750 ms delay. The offset of 60,000 pixels is larger than the content,
        // and ScrollView clamps it to the bottom.
        if (getIntent().getBooleanExtra("scrollToBottom", false)) {
            AppUtils.runDelayed(this, true, 750, new Runnable() {
            @Override
            public void run() {
                scrollView1.scrollTo(0, 1000 * 60);
            }
            });
        }

        if (AdActivity.isAdDue(1001)) {
            loadBanner((LinearLayout) findViewById(R.id.about_adLayer1),
                    (LinearLayout) findViewById(R.id.about_adLayer2), scrollView1);
        }

        this.setupScroll(scrollView1, this.findViewById(R.id.layer_content));

        this.findViewById(R.id.checker_scheduleRuleFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAndPayActivity.markChecked(AboutAndPayActivity.this, v);
                showAlert(getString(R.string.hint_about_free_desc));
            }
        });

        // Draws the checkboxes at once; onResume redraws them after querying purchases.
        this.refreshPurchaseState();
        // A value below zero means no answer about subscription support has been stored yet. Once
        // 0 or 1 is saved, this connection is skipped on later launches.
        if (Prefs.getInt("needSubscribeProducts", -1) < 0) {
            DialogHelpers.DialogBuilder wrapper = getPurchaseHelper();
            wrapper.connect(new ConnectionCallback(wrapper, new App.Callback() {
            @Override
            public void accept(Object obj) {
                Boolean supported = (Boolean) obj;
                // With no answer, nothing is saved, so the check is tried again on the next
                // onCreate.
                if (supported == null) {
                    ((c.b.a.a.d.n.m) null).l(TAG, "onCreate->checkSupportSubscribe", "check failed");
                    return;
                }
                Prefs.putInt2("needSubscribeProducts", supported ? 1 : 0);
            }
            }));
        }

        // Pieces are added in display order, plain or clickable, and build is called after the
        // last one.
        BaseActivity2.TextBuilder textBuilder = new BaseActivity2.TextBuilder((TextView) findViewById(R.id.txt_about_qrcodeApp));
        textBuilder.addResource(R.string.about_content_desc_qrcodeApp_pre);
        textBuilder.addResource(R.string.about_content_desc_qrcodeApp_link, new App.VoidCallback() {
            @Override
            public void execute() {
                AppUtils.openMarket(AboutAndPayActivity.this.hostActivity, "com.google.zxing.client.android");
            }
        });
        textBuilder.addResource(R.string.about_content_desc_qrcodeApp_append);
        textBuilder.build();

        textBuilder = new BaseActivity2.TextBuilder((TextView) findViewById(R.id.txt_about_translation));
        textBuilder.addResource(R.string.about_desc_translate_pre);
        textBuilder.addResource(R.string.about_desc_translate_link1, new App.VoidCallback() {
            @Override
            public void execute() {
                AppUtils.openUrl(AboutAndPayActivity.this.hostActivity, "https://www.transmyapp.com/p/YOUR_PROJECT_ID");
            }
        });
        textBuilder.addResource(R.string.about_desc_translate_inner);
        textBuilder.addResource(R.string.about_desc_translate_link2, new App.VoidCallback() {
            @Override
            public void execute() {
                Activity activity = AboutAndPayActivity.this.hostActivity;
                String subject = "[HST-Translate]";
                String body = "";
                // The chooser lets the user pick a mail app. If starting it throws, a short toast
                // is shown instead.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "translations@mail.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.isTruthy(subject) ? subject : "");
                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.isTruthy(body) ? body : "");
                try {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_email_app)));
                } catch (Exception e) {
                    AppUtils.showShortToast(activity, "There are no email clients installed.");
                }
            }
        });
        textBuilder.addResource(R.string.about_desc_translate_append);
        textBuilder.build();

        // The recommendation link calls goPay with null. The trailing text gets an extra string
        // only when App.isApi29Plus is set.
        AppUtils.setLinkedText((TextView) findViewById(R.id.txt_about_rel_info), new AppUtils.LinkSegment[] {
            new AppUtils.LinkSegment(getString(R.string.about_desc_recommends_pre)),
            new AppUtils.LinkSegment(getString(R.string.about_desc_recommends_link), new App.VoidCallback() {
                @Override
                public void execute() {
                    AboutAndPayActivity.this.goPay(null);
                }
            }
            ),
            new AppUtils.LinkSegment(getString(R.string.about_desc_recommends_append_,
                    (App.isApi29Plus ? getString(R.string.about_desc_recommends_append_extra) : "")))
        } );
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new query chain starts on every resume, and refreshPurchaseState is called only from
        // the innermost callback.
        DialogHelpers.DialogBuilder wrapper = getPurchaseHelper();
        wrapper.connect(new PurchaseQueryCallback(wrapper, "inapp",
                new SubsQueryCallback(wrapper, new App.VoidCallback() {
            @Override
            public void execute() {
                refreshPurchaseState();
            }
        })));
    }

    @SuppressLint("SetTextI18n")
    public void refreshPurchaseState() {
        {
            // Schedule rules block. The shown count is owned quantity, plus 1 for a five-star
            // rating, plus a base of 4. For example, two purchases of quantity 3 with a rating
            // give 3 + 3 + 1 + 4 = 11.
            PayHistoryList list = new PayHistoryList(this.getPurchaseHelper().ownedScheduleGroups());

            int total = 0;
            for (DialogHelpers p : list.items) {
                // quantity is cast to Integer here. In the password group below it holds a
                // CharRange instead, so this cast fits only the schedule and hotspot groups.
                total += (Integer)p.quantity;
            }

            TextView txtEnabledRules = (TextView) findViewById(R.id.txt_enabledScheduleRules);
            txtEnabledRules.setText(getString(R.string.feature_schedule_become_, "" + (total + (Prefs.isAlreadyRated5Star() ? 1 : 0) + 4)));
            CheckBox checker_scheduleRuleRating = (CheckBox) findViewById(R.id.checker_scheduleRuleRating);
            checker_scheduleRuleRating.setChecked(Prefs.isAlreadyRated5Star());
            // The listener gets the total without the rating bonus, so it can rebuild the text
            // when the rating state changes.
            checker_scheduleRuleRating.setOnClickListener(new RatingClickListener(this, checker_scheduleRuleRating, txtEnabledRules, total));

            CheckBox checker_scheduleRulePurchased = (CheckBox) findViewById(R.id.checker_scheduleRulePurchased);
            // The purchased row is hidden when nothing is owned.
            checker_scheduleRulePurchased.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
            checker_scheduleRulePurchased.setText(getString(R.string.action_schedule_purchased_, "" + total));
            checker_scheduleRulePurchased.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markChecked(AboutAndPayActivity.this, v);
                    list.showPayHistory(getString(R.string.app_schedule));
                }
            });

            CheckBox checker_scheduleRuleAdd = (CheckBox) findViewById(R.id.checker_scheduleRuleAdd3);
            // findById may return null, and then the add-rules row is hidden.
            DialogHelpers p2 = DialogHelpers.findById(2);
            if (p2 == null) {
                checker_scheduleRuleAdd.setVisibility(View.GONE);
            } else {
                checker_scheduleRuleAdd.setVisibility(View.VISIBLE);
                checker_scheduleRuleAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecked at once because this row starts a purchase rather than showing
                        // one. It stays unchecked whatever the dialog result.
                        checker_scheduleRuleAdd.setChecked(false);
                        // A purchase is offered only when the product is expired; otherwise
                        // showWaitHint reports the wait. A true result from the confirm dialog
                        // redraws the screen.
                        if (p2.isExpired()) {
                            String msg = getString(R.string.ask_purchaseScheduleRules_for_buy_, p2.getLabel(hostActivity));
                            getPurchaseHelper().showConfirm(hostActivity, msg, p2, new App.BiCallback() {
                            @Override
                            public void accept(Object obj, Object obj2) {
                                Boolean result = (Boolean) obj;
                                DialogHelpers.PurchaseRecord order = (DialogHelpers.PurchaseRecord) obj2;
                                if (result) {
                                    refreshPurchaseState();
                                }
                            }
                            });
                            return;
                        }
                        showWaitHint(p2);
                    }
                });
            }

            this.findViewById(R.id.checker_hsConfigFree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutAndPayActivity.markChecked(AboutAndPayActivity.this, v);
                    // HotspotEditorGate runs the Runnable at once if the hotspot editor is already
                    // enabled. Otherwise it asks first, and the Runnable does not run for this
                    // tap.
                    new HotspotEditorGate(AboutAndPayActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.hint_about_free_desc));
                        }
                    });
                }
            });
        }

        {
            // Hotspot configuration block. With nothing owned, the trial row replaces the
            // purchased and add rows and the count is 1 + 1 = 2. A total quantity of 3 gives 3 + 1
            // = 4.
            PayHistoryList list = new PayHistoryList(this.getPurchaseHelper().ownedHotspotGroups());
            int total = 0;
            for (DialogHelpers p : list.items) {
                total += (Integer)p.quantity;
            }

            boolean showTrial = total == 0;

            CheckBox checker_hsConfigTrial = (CheckBox) findViewById(R.id.checker_hsConfigTrial);
            CheckBox checker_hsConfigPurchased = (CheckBox) findViewById(R.id.checker_hsConfigPurchased);
            CheckBox checker_hsConfigAdd = (CheckBox) findViewById(R.id.checker_hsConfigAdd);
            checker_hsConfigTrial.setVisibility(showTrial ? View.VISIBLE : View.GONE);
            checker_hsConfigPurchased.setVisibility(showTrial ? View.GONE : View.VISIBLE);
            checker_hsConfigAdd.setVisibility(showTrial ? View.GONE : View.VISIBLE);

            TextView txtEnabledHSConfig = (TextView) findViewById(R.id.txt_enabledHSConfig);
            txtEnabledHSConfig.setText(getString(R.string.feature_hotspot_become_, "" + ((showTrial ? 1 : total) + 1)));

            DialogHelpers p2 = DialogHelpers.findById(3);
            // This product may be null; TrialRunnable then shows a plain message instead of a
            // purchase offer.
            checker_hsConfigTrial.setOnClickListener(new TrialClickListener(this, p2));
            checker_hsConfigPurchased.setText(getString(R.string.action_hotspot_purchased_, "" + total));
            checker_hsConfigPurchased.setOnClickListener(new CustomClickListener(this, list));
            // When showTrial is true and a product exists, the add row stays gone from the
            // visibility set above and gets no listener.
            if (p2 == null) {
                checker_hsConfigAdd.setVisibility(View.GONE);
            } else if (!showTrial) {
                checker_hsConfigAdd.setVisibility(View.VISIBLE);
                checker_hsConfigAdd.setOnClickListener(new BuyClickListener(this, checker_hsConfigAdd, p2));
            }
        }

        {
            // Other purchases block. The others heading is visible exactly when at least one of
            // the three rows below is visible.
            SingleProduct cd2OffAp = new SingleProduct(DialogHelpers.findBySku(getPurchaseHelper().appContext.getString(R.string.pId_scheduleCD2OffAp)));
            {
                PayHistoryList list = new PayHistoryList(this.getPurchaseHelper().ownedPswGroups());
                SingleProduct fshareTimeProduct = new SingleProduct(DialogHelpers.findBySku(getPurchaseHelper().appContext.getString(R.string.pId_fshareAdminTime)));
                boolean showAll = false;
                if (cd2OffAp.isActive() || list.hasItems() || fshareTimeProduct.isActive()) {
                    showAll = true;
                }

                findViewById(R.id.txt_about_others).setVisibility(showAll ? View.VISIBLE : View.GONE);

                CheckBox checker_scheduleEvCD2OffAp = (CheckBox) findViewById(R.id.checker_scheduleEvCD2OffAp);
                checker_scheduleEvCD2OffAp.setVisibility(cd2OffAp.isActive() ? View.VISIBLE : View.GONE);
                checker_scheduleEvCD2OffAp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markChecked(AboutAndPayActivity.this, v);
                        cd2OffAp.showEnabledTimeDialog("");
                    }
                });

                CheckBox passwordMakerChecker = (CheckBox) findViewById(R.id.checker_passwordMaker);
                passwordMakerChecker.setVisibility(list.hasItems() ? View.VISIBLE : View.GONE);
                if (list.hasItems()) {
                    int count = list.items.size();
                    // The password group stores a CharRange in quantity. The text shows the number
                    // of purchases and the max of the last item's range.
                    DialogHelpers.CharRange range = (DialogHelpers.CharRange) list.items.get(count - 1).quantity;
                    passwordMakerChecker.setText(getString(R.string.action_pswMaker_purchased__, "" + count, "" + range.max));
                    passwordMakerChecker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markChecked(AboutAndPayActivity.this, v);
                            list.showPayHistory(getString(R.string.feature_pswMaker_list_title));
                        }
                    });
                }

                CheckBox fshareAdminTimeChecker = (CheckBox) findViewById(R.id.checker_fshareAdminCustomTime);
                fshareAdminTimeChecker.setVisibility(!fshareTimeProduct.isActive() ? View.GONE : View.VISIBLE);
                fshareAdminTimeChecker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markChecked(AboutAndPayActivity.this, v);
                        fshareTimeProduct.showEnabledTimeDialog("");
                    }
                });
            }
        }
    }

    /**
     * The restore callback; it carries the wait dialog, which RecoverPurchaseRunnable closes.
     */
    public abstract class RecoverTask implements App.Callback {
        public final AlertDialog dialog;
        /**
         * Gives code that receives only the task, such as the RecoverPurchaseRunnable created
         * below, a path to the enclosing activity.
         */
        public final AboutAndPayActivity outer = AboutAndPayActivity.this;

        public RecoverTask(AlertDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Returns at once while the helper reports a sync in progress, so repeated taps don't stack
     * wait dialogs. The wait dialog travels in the RecoverTask. The sync result is passed after
     * 500 ms to a RecoverPurchaseRunnable together with that task.
     */
    public void restorePurchases(View view) {
        if (this.getPurchaseHelper().syncing) {
            return;
        }
        final AlertDialog dlg = AppUtils.showOkDialogWithView(this, getString(R.string.dlg_title_restore_purchase),
                "\n" + getString(R.string.hint_processing), inflateLayout(R.layout.layer_dialog_wait), "", null);
        DialogHelpers.DialogBuilder wrapper = getPurchaseHelper();
        wrapper.syncPaidItems(new RecoverTask(dlg) {
            @Override
            public void accept(Object obj) {
                Boolean result = (Boolean) obj;
                AppUtils.runDelayed(AboutAndPayActivity.this, true, 500, new RecoverPurchaseRunnable(this, result));
            }
        });
    }
}
