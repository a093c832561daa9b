/*
 * Schedule settings screen: onCreate reads each trigger's stored preference into its checkbox and
 * builds linked description texts, and onResume reloads the rule list and the file-share boxes.
 * Checkbox handlers pass through confirmTrialCheck, which keeps a box on only within the allowance
 * from isRuleLimitReached and otherwise offers a trial that re-checks the box later through
 * callbacks. Handlers then write the real flag, clear a trial flag that no longer applies and
 * redraw the matching description; several also restart the main service. A WsConnection lives
 * only between resume and pause, and the file-share state methods read it to pick a dialog.
 */
package com.renrono.hotspottethering;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.AdListenerAdapter;
import app.accessibility.AdHintController;
import app.accessibility.ApStatus;
import app.accessibility.AppUtils;
import app.accessibility.AppUtils.LinkSegment;
import app.accessibility.AppUtils.Option;
import app.accessibility.AdActivity;
import app.accessibility.BaseActivity2;
import app.accessibility.BaseActivity2.TextBuilder;
import app.accessibility.LogStore;
import app.accessibility.NetworkHelper;
import app.accessibility.Prefs;
import app.accessibility.DialogHelpers;
import app.accessibility.ScheduleDialogClickListener;
import app.accessibility.ScheduleRule;
import app.accessibility.ScheduleRuleAdapter;
import app.accessibility.ShowFaqRunnable;
import app.util.StringUtils;

import com.renrono.hotspottethering.App.VoidCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends AdActivity {

	/**
	 * Rule id sent to the editor for the row that has no existing rule, and the default of the
	 * history-on-acting preference, which reads as hidden.
	 */
	public static final int NONE = 0;

	/**
	 * Reread from Prefs on every resume and handed to a new adapter, so rules saved in the editor
	 * show when this screen comes back.
	 */
	public List<ScheduleRule> rules;
	public ListView ruleList;
    public ViewGroup ruleFuncLayer;
    public CheckBox fShareApCheck;
    public CheckBox fShareWifiCheck;
	public ScheduleRuleAdapter ruleAdapter;
	/**
	 * Set in onResume to 61 per rule and passed to setHeightByRatio; onPause resets it to 0.
	 */
	public int listHeight;
    /**
     * Opened by ensureConnectionStarted and closed and nulled in onPause, so at most one connection
     * exists while the screen is resumed.
     */
    public NetworkHelper.WsConnection wsConnection;
    /**
     * Replaced by a new empty list on every resume.
     */
    public List<Integer> ruleIds;
	/*@formatter:off*/

    public ScheduleRuleAdapter.ClickListener ruleActionListener = new RuleActionListener(this);
	/**
	 * Both adapter listeners are built once per activity and attached to each new adapter that
	 * onResume creates.
	 */
	public ScheduleRuleAdapter.HeightListener ruleHeightListener = new RuleHeightListener(this);

	/**
	 * Opens the rule editor with the extra sclRId. Every row except the last sends that rule's id;
	 * the last row sends NONE. With three rules, positions 0 and 1 send their ids and position 2
	 * sends 0.
	 */
	public AdapterView.OnItemClickListener ruleClickListener =
            new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ScheduleActivity.this, ScheduleRuleEditorActivity.class);
			long ruleId;
			if (position < rules.size() - 1) {
				ruleId = rules.get(position).id;
			} else {
				ruleId = NONE;
			}
			intent.putExtra("sclRId", ruleId);
			startActivity(intent);
		}
	};

	/*@formatter:on*/
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.schedule);

	    TextView hintPowerSaver;
	    CheckBox bootChecker;
	    CheckBox highBatChecker;
        CheckBox batLowChecker;
	    CheckBox btConnChecker;
        CheckBox btDisconnChecker;
        CheckBox wifiEnChecker;
	    CheckBox wakeUpChecker;
        TextBuilder hintBuilder;

        ScrollView scrollView = (ScrollView) findViewById(R.id.schedule_scrollView1);

        // The banner is loaded only when isAdDue allows it, and it is given both ad layers and the
        // scroll view that holds them.
        if (isAdDue(1001))
            loadBanner(
                    (LinearLayout) findViewById(R.id.schedule_adLayer1),
                    (LinearLayout) findViewById(R.id.schedule_adLayer2),
                    scrollView);

	    setupScroll(scrollView, findViewById(R.id.layer_content));

		hintPowerSaver = (TextView) findViewById(R.id.schedule_hint_powerSaver);
		// The hint is assembled from text and link segments and takes effect only when build() is
		// called, after the optional API 29 link has been added.
		hintBuilder = new TextBuilder(hintPowerSaver);
		hintBuilder.addResource(R.string.txt_schedule_hint_powerSaver);
		// Tapping the power-saver link first tries a vendor power page on API 30+ devices flagged
		// as vivo, and otherwise or on failure runs PowerFallback.
		hintBuilder.addResource(R.string.txt_schedule_open_power, new VoidCallback() {
			@Override
			public void execute() {
				Intent intent = null;
                View layer = AppUtils.cachedView;
                // Local class whose constructor does all the work, so new PowerFallback() runs the
                // chain: the power-manager component, then the power component, then the general
                // settings screen, each tried only if starting the previous one threw.
                class PowerFallback {
                    public PowerFallback() {
                        try {
                            startActivity(AppUtils.componentIntent(ScheduleActivity.this,
                                    AppUtils.compPkgString, AppUtils.compPowMngString));
                        } catch (Exception e) {
                            try {
                                startActivity(AppUtils.componentIntent(ScheduleActivity.this,
                                        AppUtils.compPkgString, AppUtils.compPowString));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                AppUtils.openSettings(ScheduleActivity.this);
                            }
                        }
                    }
                }

                if (App.isApi30Plus && App.isVivoDevice)
                    intent = AppUtils.componentIntent(ScheduleActivity.this,
                            AppUtils.compVvPowPkgString, AppUtils.compVvPowPgeString);

                // With no vendor intent the fallback runs at once; if starting the vendor intent
                // throws, the stack trace is printed and the fallback runs.
                if (intent == null)
                    new PowerFallback();
                else {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new PowerFallback();
                    }
                }
			}
		});

        // On API 29+ a second link, after a slash separator, opens a help article in the browser.
        if (App.isApi29Plus) {
            hintBuilder.addText(" / ");
            hintBuilder.addResource(R.string.txt_schedule_android10_low_end, new VoidCallback() {
                @Override public void execute() {
                    AppUtils.openUrl(ScheduleActivity.this,
                            "https://blog.example/2020/12/how-to-avoid-android-10-on-low-end.html");
                }
            });
        }

		hintBuilder.build();

        // The boot trigger has no trial flag, so its box mirrors only the stored preference and
        // never gets the try drawable.
        bootChecker = (CheckBox) findViewById(R.id.schedule_boot_checker);
        bootChecker.setChecked(Prefs.isScheduleTurnOnWhenBooted());
        TextView bootExtDesc = (TextView) findViewById(R.id.txt_schedule_boot_ext);
        // The description is three segments: a prefix and suffix from string resources around a
        // linked word that opens a setup article.
        AppUtils.setLinkedText(bootExtDesc, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_schedule_turnOnAfterBooted_desc_pre)),
                new LinkSegment("MIUI", new VoidCallback() {
            @Override public void execute() {
                AppUtils.openUrl(ScheduleActivity.this,
                        "https://blog.example/2020/11/hotspot-tethering-app-how-to-setup-for.html");
            }
        }), new LinkSegment(getString(R.string.txt_schedule_turnOnAfterBooted_desc_append))});

        batLowChecker = (CheckBox) findViewById(R.id.schedule_batteryLow_checker);
        // A box shows checked when either the real preference or its trial counterpart is set, and
        // the try drawable marks the trial case; the same pattern repeats for each trigger below.
        batLowChecker.setChecked(Prefs.isScheduleTurnOffWhenLowBattery() ||
                Prefs.isT0Ap4LBat());
        if (Prefs.isT0Ap4LBat())
            batLowChecker.setButtonDrawable(R.drawable.btn_checkbox_try);
        // Redrawn after the box is set, using the same real-or-trial test to decide whether the
        // percentage is a link.
        updateBatteryLowUi();

        highBatChecker = (CheckBox) findViewById(R.id.schedule_batteryHigh2On_checker);
        highBatChecker.setChecked(Prefs.isScheduleTurnOnWhenHighBattery() || Prefs.isT1Ap4HBat());
        if (Prefs.isT1Ap4HBat())
            highBatChecker.setButtonDrawable(R.drawable.btn_checkbox_try);
        updateBatteryHighUi();

        btConnChecker = (CheckBox) findViewById(R.id.schedule_btConnected_checker);
        btConnChecker.setChecked(Prefs.isTurnOnBtConnectActive(this) ||
                Prefs.isT1Ap4BtC(this));
        if (Prefs.isT1Ap4BtC(this))
            btConnChecker.setButtonDrawable(R.drawable.btn_checkbox_try);

        // Shows or hides the Bluetooth device-setup link according to the same real-or-trial test
        // as the box.
        updateBtConnectedUi();

        btDisconnChecker = (CheckBox) findViewById(R.id.schedule_btDisconnected_checker);
        btDisconnChecker.setChecked(Prefs.isScheduleTurnOffBtActive(this) ||
                Prefs.isT0Ap4BtDc(this));
        if (Prefs.isT0Ap4BtDc(this))
            btDisconnChecker.setButtonDrawable(R.drawable.btn_checkbox_try);

        updateBtDisconnectedUi();

        CheckBox cdgToggleCheck = (CheckBox) findViewById(R.id.schedule_checker_countdown_byToggle);
        cdgToggleCheck.setChecked(Prefs.isScuCd0Ap4Tg1() ||
                Prefs.isTCd0Ap4Tg1());

        if (Prefs.isTCd0Ap4Tg1())
            cdgToggleCheck.setButtonDrawable(R.drawable.btn_checkbox_try);

        // Draws the countdown minutes, linked only while this countdown is on or in trial.
        updateCountdownToggleUi();

        CheckBox cdgScheduleCheck = (CheckBox) findViewById(R.id.schedule_checker_countdown_bySchedule);
        cdgScheduleCheck.setChecked(Prefs.isScuCd0Ap4Scu1() ||
                Prefs.isTCd0Ap4Scu1());

        if (Prefs.isTCd0Ap4Scu1())
            cdgScheduleCheck.setButtonDrawable(R.drawable.btn_checkbox_try);

        updateCountdownScheduleUi();

        // Only looked up here; their checked state is set in onResume because it depends on the
        // storage-access check made there.
        fShareApCheck = (CheckBox) findViewById(R.id.schedule_checker_fShareByAp);
        fShareWifiCheck = (CheckBox) findViewById(R.id.schedule_checker_fShareByWifi);

        wifiEnChecker = (CheckBox) findViewById(R.id.schedule_checker_turnOnWifi);
        // On API 29+ the turn-on-WiFi option is dimmed and its real preference is forced off on
        // every create, so the box can only show checked through its trial flag.
        if (App.isApi29Plus) {
            wifiEnChecker.setAlpha(0.35f);
            Prefs.setScheduleTurnOnWifiWhenApOff(false);
        }
        wifiEnChecker.setChecked(Prefs.isScheduleTurnOnWifiWhenApOff() ||
                Prefs.isT1Wf4Ap0());
        if (Prefs.isT1Wf4Ap0())
            wifiEnChecker.setButtonDrawable(R.drawable.btn_checkbox_try);

        ruleList = (ListView) findViewById(R.id.schedule_ruleList);
        ruleFuncLayer = (ViewGroup) findViewById(R.id.schedule_ruleFuncLayer);

        wakeUpChecker = (CheckBox) findViewById(R.id.schedule_checker_wakeupOnRule);
        // Wake-up has no trial flag; the box mirrors the stored preference alone.
        wakeUpChecker.setChecked(Prefs.isWakeupRlEnabld());

        TextView descWakeup = (TextView) findViewById(R.id.txt_schedule_wakeupOnRule);
        AppUtils.setLinkedText(descWakeup, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_desc_schedule_wakeupwhenRunRule_pre)),
                new LinkSegment(getString(R.string.more_append),
                new VoidCallback() { @Override public void execute() { openFaq(99); } })});
        findViewById(R.id.schedule_openHistory)
                .setOnTouchListener(AppUtils.getBlueTouchListener());

        // The history-on-acting box is read from the preference only for paid builds or a positive
        // stepper counter; otherwise it keeps its layout state. A stored value above NONE counts
        // as on, so an unset key reads as hidden.
        if (App.isPaidVersion() || Prefs.getStepperCounter() > 0) {
            CheckBox historyDisplayCheckBox =
                    (CheckBox) findViewById(R.id.schedule_historyDisplay_checker);
            historyDisplayCheckBox.setChecked(
                    Prefs.getInt("showScheduleHistoryOnActing", NONE) > NONE //defaults hidden
                            ? true : false);
        }

        // The trial-reward hint is created once and reused; confirmTrialCheck later looks for
        // exactly this type in adEventListener to grant a trial.
        ViewGroup layerReward = (ViewGroup) findViewById(R.id.layer_reward);
        if (getAdManager() != null) {
            if (adEventListener == null)
                adEventListener = new AdHintController.TrialRewardHint(
                        adManager, new AdListenerAdapter(this));

            adEventListener.attachAdReward(layerReward).loadAd();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Rules are reread on every resume so changes saved elsewhere are picked up before the
		// adapter is rebuilt below.
		ruleIds = new ArrayList<Integer>();
		rules = Prefs.getScheduleRules(this);
        // The history opener is visible when there is at least one rule or at least one log entry
        // matching the history key template, and gone otherwise.
        boolean visible = !(rules.size() > 0 || LogStore.filter(
                ScheduleHistoryActivity.keyTemplate).size() > 0) ? false : true;
        findViewById(R.id.schedule_openHistory).setVisibility(
                visible ? View.VISIBLE : View.GONE);
        // Only on API 29+ MIUI devices is the history hint built and shown, with a link to the
        // app's details page.
        if (App.isApi29Plus && App.isMiuiDevice) {
            TextBuilder opHistoryHintBuilder = new TextBuilder(
                    (TextView) findViewById(R.id.txt_schedule_hintHistory));
            opHistoryHintBuilder.addResource(R.string.txt_schedule_showHistory_pre);
            opHistoryHintBuilder.addResource(R.string.txt_schedule_showHistory_link,
                    new VoidCallback() { @Override public void execute() {
                // If the app-details screen cannot be started, the link falls back to
                // requestWriteSettings.
                try {
                    startActivity(AppUtils.appDetailsIntent());
                } catch (Exception e) {
                    AppUtils.requestWriteSettings(ScheduleActivity.this);
                } } });
            opHistoryHintBuilder.addResource(R.string.txt_schedule_showHistory_append);
            TextView listHint = opHistoryHintBuilder.build();
            listHint.setVisibility(View.VISIBLE);
        }
        // Without storage access both real file-share flags are cleared before the boxes are
        // drawn, so each shows checked only through its trial flag; with access the share
        // connection is started if none is open.
        if (!App.PermissionGroup.hasStorageAccess(this)) {
            Prefs.setWsAp1(false);
            Prefs.setWsWf1(false);
	    } else {
            ensureConnectionStarted();
	    }
        fShareApCheck.setChecked(Prefs.isWsAp1() || Prefs.isTWsAp1());
        if (Prefs.isTWsAp1()) {
            fShareApCheck.setButtonDrawable(R.drawable.btn_checkbox_try);
        }
        updateFShareApDesc();
        fShareWifiCheck.setChecked(Prefs.isWsWf1() || Prefs.isTWsWf1());
        if (Prefs.isTWsWf1()) {
            fShareWifiCheck.setButtonDrawable(R.drawable.btn_checkbox_try);
        }
        updateFShareWifiDesc();

		// A new adapter is built on each resume over the freshly read rules, with one layout for
		// ordinary rows and another for the last row.
		ruleAdapter = new ScheduleRuleAdapter(this, R.layout.schedule_rulelist_item,
		        R.layout.schedule_rulelist_item_last, rules);
		ruleAdapter.clickListener = ruleActionListener;
        // 60 density-independent units converted to pixels and truncated: density 2.0 gives 120,
        // density 2.625 gives 157.
        ruleAdapter.heightThreshold = (int) (60 * App.displayDensity);
        ruleAdapter.heightListener = ruleHeightListener;
		ruleList.setAdapter(ruleAdapter);
		ruleList.setOnItemClickListener(ruleClickListener);

		// Three rules give 183, and an empty list gives 0.
		listHeight = rules.size() * 61;
		AppUtils.setHeightByRatio(ruleList, listHeight);
	}

    /**
     * Rebuilds the high-battery description. The percentage is a link only while the trigger is on
     * or in trial; tapping it offers 60% to 90% in steps of 5 and preselects the stored limit, or
     * the first option if the stored value is not among them. Picking one saves it and redraws
     * this text so the new number shows at once.
     */
    public final void updateBatteryHighUi() {
        TextView desc;
        desc = (TextView) findViewById(R.id.txt_schedule_batteryHigh_desc);
        boolean link = Prefs.isScheduleTurnOnWhenHighBattery() || Prefs.isT1Ap4HBat();
        String aboutPercent = Prefs.getScheduleTurnOnHighBatteryLimit() + "%";
        AppUtils.setLinkedText(desc, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_schedule_highBatteryLimit_desc_pre)),
                link ? new LinkSegment(" " + aboutPercent + " ",
                        new VoidCallback() { @Override public void execute() {
                    final List<Option<Integer>> options = new ArrayList<Option<Integer>>();
                    int selectedIndex = 0;
                    // i runs 12 to 18, giving seven options; a stored limit of 75 comes from i =
                    // 15 and is preselected at index 3.
                    for (int i = 12; i <= 18; i++) {
                        int item = i * 5;
                        if (item == Prefs.getScheduleTurnOnHighBatteryLimit())
                            selectedIndex = i - 12;
                        options.add(new Option(item + "%", item));
                    }
                    // The dialog title is filled with the current battery level.
                    AppUtils.showSingleChoiceDialog(ScheduleActivity.this,
                            getString(R.string.dialog_title_schedule_batteryPercent_,
                                    AppUtils.getBatteryLevel(ScheduleActivity.this) + ""), options,
                            selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Prefs.putInt2("scheduleTurnOnWhenHighBatteryLimit",
                                    (Integer)options.get(which).value);
                            updateBatteryHighUi();
                        }
                    });
                        } }) :
                        new LinkSegment(aboutPercent),
                new LinkSegment(getString(R.string.txt_schedule_highBatteryLimit_desc_append))});
    }

    /**
     * Same as updateBatteryHighUi for the low-battery limit, with its own preference key and nine
     * options from 10% to 50% in steps of 5.
     */
    public final void updateBatteryLowUi() {
        TextView desc;
        desc = (TextView) findViewById(R.id.txt_schedule_batteryLow_desc);
        boolean link = Prefs.isScheduleTurnOffWhenLowBattery() || Prefs.isT0Ap4LBat();
        String aboutPercent = Prefs.getScheduleTurnOffLowBatteryLimit() + "%";
        AppUtils.setLinkedText(desc, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_schedule_lowBatteryLimit_desc_pre)),
                link ? new LinkSegment(" " + aboutPercent + " ",
                        new VoidCallback() { @Override public void execute() {
                    final List<Option<Integer>> options = new ArrayList<Option<Integer>>();
                    int selectedIndex = 0;
                    // i runs 2 to 10; a stored limit of 20 comes from i = 4 and is preselected at
                    // index 2, while an unlisted value such as 55 leaves index 0 selected.
                    for (int i = 2; i <= 10; i++) {
                        int item = i * 5;
                        if (item == Prefs.getScheduleTurnOffLowBatteryLimit())
                            selectedIndex = i - 2;
                        options.add(new Option(item + "%", item));
                    }
                    AppUtils.showSingleChoiceDialog(ScheduleActivity.this,
                            getString(R.string.dialog_title_schedule_batteryPercent_,
                                    AppUtils.getBatteryLevel(ScheduleActivity.this) + ""), options,
                            selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Prefs.putInt2("scheduleTurnOffWhenLowBatteryLimit",
                                    (Integer)options.get(which).value);
                            updateBatteryLowUi();
                        }
                    });
                        } }) :
                new LinkSegment(aboutPercent),
                new LinkSegment(getString(R.string.txt_schedule_lowBatteryLimit_desc_append))});
    }

    /**
     * Rebuilds the schedule-countdown text with the stored minutes, defaulting to 30. While the
     * trigger is on or in trial the time is a link to showCountdownPicker, whose result is saved,
     * cancels any running schedule-started countdown and redraws this text.
     */
    public final void updateCountdownScheduleUi() {
        TextView desc;
        desc = (TextView) findViewById(R.id.txt_schedule_countdown_bySchedule_desc);
        final int minutes = Prefs.getInt(
                "scuCD0ApM4scu1", 30); //minute
        boolean link = Prefs.isScuCd0Ap4Scu1() || Prefs.isTCd0Ap4Scu1();
        String aboutTime = getString(
                R.string.txt_schedule_link_minutes_, minutes + "");
        AppUtils.setLinkedText(desc, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_schedule_cd0Ap4Scu1_desc_pre)),
                link ? new LinkSegment(aboutTime,
                        new VoidCallback() { @Override public void execute() {
                            showCountdownPicker(ScheduleActivity.this,
                                    minutes, new AppUtils.IntCallback() {
                                        @Override
                                        public void onResult(int value) {
                                            // minutes was captured when the text was built, so
                                            // choosing the current value again saves nothing and
                                            // cancels nothing.
                                            if (value == minutes)
                                                return;
                                            Prefs.putInt2("scuCD0ApM4scu1", value);
                                            // false marks the schedule-driven countdown; see
                                            // cancelCountdownFor.
                                            cancelCountdownFor(false);
                                            updateCountdownScheduleUi();
                                        }
                                    });
                        } }) : new LinkSegment(aboutTime),
                new LinkSegment(getString(R.string.txt_schedule_cd0Ap4_desc_append))});
    }

    /**
     * Toggle counterpart of updateCountdownScheduleUi: it uses the scuCD0ApM4Tg1 key with the same
     * default of 30 and cancels only a toggle-started countdown.
     */
    public final void updateCountdownToggleUi() {
        TextView desc;
		desc = (TextView) findViewById(R.id.txt_schedule_countdown_byToggle_desc);
        final int minutes = Prefs.getInt(
                "scuCD0ApM4Tg1", 30);//minute
        boolean link = Prefs.isScuCd0Ap4Tg1() || Prefs.isTCd0Ap4Tg1();
        String aboutTime = getString(
                R.string.txt_schedule_link_minutes_, minutes + "");
        AppUtils.setLinkedText(desc, new LinkSegment[]{
                new LinkSegment(getString(R.string.txt_schedule_cd0Ap4Tg1_desc_pre)),
                link ? new LinkSegment(aboutTime,
                        new VoidCallback() { @Override public void execute() {
                            showCountdownPicker(ScheduleActivity.this,
                                    minutes, new AppUtils.IntCallback() {
                                        @Override
                                        public void onResult(int value) {
                                            if (value == minutes)
                                                return;
                                            Prefs.putInt2("scuCD0ApM4Tg1", value);
                                            cancelCountdownFor(true);
                                            updateCountdownToggleUi();
                                        }
                                    });
                        } }) : new LinkSegment(aboutTime),
                new LinkSegment(getString(R.string.txt_schedule_cd0Ap4_desc_append))});
    }

    /**
     * Builds the AP file-share description from a prefix and, while sharing by AP is on or in
     * trial, a view-detail link that opens FShareActivity.
     */
    public final void updateFShareApDesc() {
        TextView fShareApDesc = (TextView) findViewById(R.id.txt_schedule_fShareByAp_desc);
        List<LinkSegment> segments = new ArrayList<AppUtils.LinkSegment>();
        App.VoidCallback[] nullCallbacks = new App.VoidCallback[0];
        if (nullCallbacks.length == 0)
            segments.add(new LinkSegment(
                    getString(R.string.txt_schedule_fShareByAp_desc_pre)));
        else
            segments.add(new LinkSegment(
                    getString(R.string.txt_schedule_fShareByAp_desc_pre),
                    nullCallbacks[0]));
        if (Prefs.isWsAp1() || Prefs.isTWsAp1()) {
            App.VoidCallback[] fShareSettings = new App.VoidCallback[] {
                    new App.VoidCallback() { @Override public void execute() {
                        startActivityOf(FShareActivity.class);
                    }}
            };
            if (fShareSettings.length == 0)
                segments.add(new LinkSegment(
                        getString(R.string.view_detail_dotdot)));
            else
                segments.add(new LinkSegment(
                        getString(R.string.view_detail_dotdot), fShareSettings[0]));
        }
        // setLinkedText takes an array, so the one or two collected segments are copied into one
        // of matching size.
        LinkSegment[] fShareApDescSegs =
                new LinkSegment[segments.size()];
        for (int i = 0; i < segments.size(); i++)
            fShareApDescSegs[i] = segments.get(i);
        AppUtils.setLinkedText(fShareApDesc, fShareApDescSegs);
    }

    /**
     * WiFi counterpart of updateFShareApDesc, gated on the WiFi share flags instead of the AP
     * ones.
     */
    public final void updateFShareWifiDesc() {
        TextView fShareWiFiDesc = (TextView) findViewById(R.id.txt_schedule_fShareByWifi_desc);
        List<LinkSegment> segments = new ArrayList<AppUtils.LinkSegment>();
        App.VoidCallback[] nullCallbacks = new App.VoidCallback[0];
        if (nullCallbacks.length == 0)
            segments.add(new LinkSegment(
                    getString(R.string.txt_schedule_fShareByWiFi_desc_pre)));
        else segments.add(new LinkSegment(
                    getString(R.string.txt_schedule_fShareByWiFi_desc_pre),
                    nullCallbacks[0]));
            if (Prefs.isWsWf1() || Prefs.isTWsWf1()) {
                App.VoidCallback[] fShareSettings = new App.VoidCallback[] {
                        new App.VoidCallback() { @Override public void execute() {
                            startActivityOf(FShareActivity.class);
                        }}
                };
                if (fShareSettings.length == 0)
                    segments.add(new LinkSegment(
                            getString(R.string.view_detail_dotdot)));
                else
                    segments.add(new LinkSegment(
                            getString(R.string.view_detail_dotdot), fShareSettings[0]));
            }
        LinkSegment[] fShareWifiDescSegs =
                new LinkSegment[segments.size()];
        for (int i = 0; i < segments.size(); i++)
            fShareWifiDescSegs[i] = segments.get(i);
        AppUtils.setLinkedText(fShareWiFiDesc, fShareWifiDescSegs);
    }

    /**
     * Returns true when another active feature is allowed, and the paid flag always gives true. If
     * the hotspot feature flag or the published flag is set, the allowance starts at 5 for a
     * 5-star rating or 4 otherwise and grows by the quantity of each owned schedule group; if not,
     * it is a fixed 4. The result is whether the allowance exceeds countActiveFeatures for rlId.
     */
    public static boolean isRuleLimitReached(final AdActivity activity, final long rlId) {
        if (App.isPaidVersion())
            return true;
        else if (App.isHotspotFeatureOn || App.isPublished) {
            DialogHelpers.DialogBuilder purchaseHelper = activity.getPurchaseHelper();
            // Example: rated 5 stars with one owned group of quantity 2 gives 7, so 6 active
            // features return true and 7 return false.
            int availableRuleLen = Prefs.isAlreadyRated5Star() ? 5 : 4;
            List<DialogHelpers> bought = purchaseHelper.ownedScheduleGroups();
            for (DialogHelpers group : bought)
                availableRuleLen += (Integer) group.quantity;
            return availableRuleLen > App.countActiveFeatures(activity, rlId);
        } else
            return 4 > App.countActiveFeatures(activity, rlId);
    }

    /**
     * Offers 10 to 60 minutes in steps of 10 plus a custom option whose value is originMin. An
     * originMin of 30 preselects index 2; an originMin of 45 matches no preset, so the custom
     * label gets the current minutes appended in parentheses and the custom option, index 6, is
     * preselected. The choice is handled by ScheduleDialogClickListener with the callback and
     * originMin.
     */
    public static void showCountdownPicker(ScheduleActivity activity, int originMin,
            final AppUtils.IntCallback callback) {
        final List<AppUtils.Option<Integer>> options = new ArrayList<AppUtils.Option<Integer>>();
        int selectedIndex = -1;
        for (int i = 1; i <= 6; i++) {
            int valueMin = i * 10/* minute */;
            if (valueMin == originMin)
                selectedIndex = i - 1;
            options.add(new AppUtils.Option(activity.getString(
                            R.string.txt_schedule_link_minutes_, valueMin + ""), valueMin));
        }
        String plusCurMin = "";
        if (selectedIndex < 0)
            plusCurMin = StringUtils.startBuilder(" (").
                    append(activity.getString(R.string.txt_schedule_link_minutes_,
                            originMin + "")).
                    append(")").toString();
        options.add(new AppUtils.Option(activity.getString(
                R.string.txt_schedule_timePicker_option_custom) + plusCurMin, originMin));
        // selectedIndex stays -1 only when originMin is not a preset, and the custom option is
        // then the last of the seven.
        if (selectedIndex < 0)
            selectedIndex = options.size() - 1;

        AppUtils.showSingleChoiceDialog(activity, activity.getString(
                R.string.countdown), options, selectedIndex,
                new ScheduleDialogClickListener(activity, options, callback, originMin));
    }

    /**
     * Decides whether a just-clicked checkbox may stay on. A checked box within the allowance from
     * isRuleLimitReached returns true; an unchecked box returns false with no prompt. A checked
     * box over the allowance is unchecked and, when a purchase helper exists, the try-or-buy
     * prompt is shown.
     */
    public final boolean confirmTrialCheck(final CheckBox checkBox, final Runnable onTry,
            final Runnable onDismiss) {
        // The normal drawable is restored first; only the trial confirmation puts the try drawable
        // back.
        checkBox.setButtonDrawable(R.drawable.btn_checkbox);
        boolean checked = checkBox.isChecked();
        boolean rewardConfirmed = isRuleLimitReached(this, -1);
        if (checked && !rewardConfirmed) {
            checkBox.setChecked(false);
            if (getPurchaseHelper() != null) {
                getPurchaseHelper().showTryOrBuy(ScheduleActivity.this, new Runnable() {
                    @Override
                    public void run() { AdActivity activity = ScheduleActivity.this;

                        Runnable confirmedCallback= new Runnable() { @Override public void run() {
                            checkBox.setButtonDrawable(R.drawable.btn_checkbox_try);
                            checkBox.setChecked(true);
                            if (onTry != null)
                                onTry.run();
                        }};

                        // A trial goes only through the reward hint: its tap is handled and
                        // confirmedCallback is stored in onAdLoaded, which re-checks the box with
                        // the try drawable and runs onTry, while onDismiss is stored in
                        // onAdClosed. With any other listener type the try choice does nothing
                        // more.
                        if (activity.adEventListener
                                instanceof AdHintController.TrialRewardHint) {
                            AdHintController.TrialRewardHint rewardListener =
                                    (AdHintController.TrialRewardHint)activity.adEventListener;
                            rewardListener.handleTap();
                            activity.onAdLoaded = confirmedCallback;
                            activity.onAdClosed = onDismiss;
                        }
                    }
                });
            }
        }
        
        // Callers save this value at once, so a blocked check is stored as off until the trial
        // callback sets the trial flag.
        return checked && rewardConfirmed;
    }

    /**
     * Opens a share connection only when none is held and storage access is granted, so repeated
     * calls from resume and the share handlers reuse one connection until onPause releases it.
     */
    public final void ensureConnectionStarted() {
        if (wsConnection == null &&
                App.PermissionGroup.hasStorageAccess(this)) {
            NetworkHelper conn = new NetworkHelper(this);
            wsConnection = NetworkHelper.WsConnection.start(this, conn,
                    new ShareStateCallback(this, conn, 350, false));
        }
    }

    /**
     * Confirming starts the main service with the conf0ws flag; declining passes a null action and
     * does nothing.
     */
    public final void showFShareOffDialog() {
        showTwoButtonDialog(getString(R.string.fShare_title),
                getString(R.string.fShare_config_dlgMsg_offAsk), getString(R.string.btn_no_thanks),
                null, getString(R.string.btn_sure), new Runnable() { @Override public void run() {
            MainService.startServiceWithFlag(ScheduleActivity.this, "conf0ws");
        }});
    }

    /**
     * Redraws the WiFi share text, then acts on the new state. When sharing is on or in trial and
     * WiFi is connected, a running connection only gets an already-running alert; otherwise the
     * user is asked to start now, declining shows a next-WiFi toast and confirming starts the main
     * service with conf1ws. When sharing is off, the stop dialog is offered only if a connection
     * is running and allowDialog is true.
     */
    public final void updateFShareWifiState(boolean allowDialog) {
        updateFShareWifiDesc();
        /* Auto On/Off */
        if (Prefs.isWsWf1() || Prefs.isTWsWf1()) {
            // With sharing on but WiFi not connected, nothing beyond the redrawn text happens.
            if (AppUtils.isWifiConnected(this)) {
                if (wsConnection != null && wsConnection.isRunning()) {
                    showAlert(getString(R.string.fShare_config_dlgMsg_running));
                } else {
                    showTwoButtonDialog(getString(R.string.fShare_title),
                            getString(R.string.fShare_config_dlgMsg_wifi_onAsk),
                            getString(R.string.btn_no_thanks), new Runnable() {
                        @Override
                        public void run() {
                            String msg = getString(R.string.fShare_config_toast_nextWifi);
                            AppUtils.showShortToast(ScheduleActivity.this, msg);
                        }
                    }, "", new Runnable() {
                        @Override
                        public void run() {
                            MainService.startServiceWithFlag(
                                    ScheduleActivity.this, "conf1ws");
                        }
                    });
                }
            }
        } else if (!(Prefs.isWsWf1() || Prefs.isTWsWf1())) {
            if (wsConnection != null && wsConnection.isRunning() && allowDialog) {
                showFShareOffDialog();
            }
        }
    }

    /**
     * AP counterpart of updateFShareWifiState, using the hotspot manager's AP state in place of
     * the WiFi connection and a next-AP toast when the user declines.
     */
    public final void updateFShareApState(boolean allowDialog) {
        updateFShareApDesc();
        /* Auto On/Off */
        if (Prefs.isWsAp1() || Prefs.isTWsAp1()) {
            if (ApStatus.isApOn(App.hotspotManager.getApState())) {
                if (wsConnection != null && wsConnection.isRunning()) {
                    showAlert(getString(R.string.fShare_config_dlgMsg_running));
                } else {
                    showTwoButtonDialog(getString(R.string.fShare_title),
                            getString(R.string.fShare_config_dlgMsg_ap_onAsk),
                            getString(R.string.btn_no_thanks), new Runnable() {
                        @Override
                        public void run() {
                            String msg = getString(R.string.fShare_config_toast_nextAp);
                            AppUtils.showShortToast(ScheduleActivity.this, msg);
                        }
                    }, "", new Runnable() {
                        @Override
                        public void run() {
                            MainService.startServiceWithFlag(
                                    ScheduleActivity.this, "conf1ws");
                        }
                    });
                }
            }
        } else if (!(Prefs.isWsAp1() || Prefs.isTWsAp1())) {
            if (wsConnection != null && wsConnection.isRunning() && allowDialog) {
                showFShareOffDialog();
            }
        }
    }

    /**
     * A null result from getBluetoothState is treated as no Bluetooth. The method alerts,
     * unchecks the box and returns true so the caller stops.
     */
    public static boolean handleNoBluetooth(AdActivity context, CheckBox checkBox) {
        if (AppUtils.getBluetoothState() == null) {
            context.showAlert(context.getString(R.string.hint_BTDevices_no_bluetooth));
            if (checkBox != null)
                checkBox.setChecked(false);//Reset
            return true;
        }
        
        return false;
    }

    /**
     * Links the disconnect-trigger configuration text. With Bluetooth on, tapping opens
     * BTDeviceActivity with the disco extra set to TRUE; otherwise the user is asked to enable
     * Bluetooth, and if enableBluetooth returns false the Bluetooth settings screen is opened
     * instead of showing the enabling toast.
     */
    public final void updateBtDisconnectedUi() {
        TextView turnOffBtDesc = (TextView) findViewById(R.id.txt_bt_disconn_config);
        AppUtils.setLinkedText(turnOffBtDesc, new LinkSegment[]{new LinkSegment(
                getString(R.string.txt_schedule_triggerByBTDisconn_config), new VoidCallback() {
                    @Override
                    public void execute() {
                        Boolean btEnabled = AppUtils.getBluetoothState();
                        // A null state, meaning no Bluetooth, and a false state both take the
                        // enable-Bluetooth path.
                        if (btEnabled != null && btEnabled) {
                            Intent intent = new Intent(ScheduleActivity.this, BTDeviceActivity.class);
                            intent.putExtra("disco", (Serializable) Boolean.TRUE);
                            startActivity(intent);
                        }
                        else
                            showConfirm(getString(R.string.hint_BTDevices_bluetooth_off),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppUtils.enableBluetooth()) {
                                                String msg = getString(R.string.hint_BTDevices_enabling);
                                                AppUtils.showShortToast(ScheduleActivity.this, msg);
                                            } else {
                                                BTDeviceActivity.openBluetoothSettings(ScheduleActivity.this);
                                            }
                                        }
                                    });
                    }
                })});
        // The link is visible only while the disconnect trigger is on or in trial.
        turnOffBtDesc.setVisibility(Prefs.isScheduleTurnOffBtActive(this) ||
                Prefs.isT0Ap4BtDc(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Connect-trigger counterpart of updateBtDisconnectedUi; it opens BTDeviceActivity with no
     * extra and shows only while the connect trigger is on or in trial.
     */
    public final void updateBtConnectedUi() {
        TextView desc = (TextView) findViewById(R.id.txt_bt_conn_config);
        AppUtils.setLinkedText(desc, new LinkSegment[]{new LinkSegment(
                getString(R.string.txt_schedule_triggerByBTconn_config), new VoidCallback() {
                    @Override
                    public void execute() {
                        Boolean btEnabled = AppUtils.getBluetoothState();
                        if (btEnabled != null && btEnabled)
                            startActivityOf(BTDeviceActivity.class);
                        else
                            showConfirm(getString(R.string.hint_BTDevices_bluetooth_off),
                                    new Runnable() {
                                @Override
                                public void run() {
                                    if (AppUtils.enableBluetooth()) {
                                        String msg = getString(R.string.hint_BTDevices_enabling);
                                        AppUtils.showShortToast(ScheduleActivity.this, msg);
                                    } else {
                                        BTDeviceActivity.openBluetoothSettings(ScheduleActivity.this);
                                    }
                                }
                            });
                    }
                })});
        boolean active = Prefs.isTurnOnBtConnectActive(this)
                || Prefs.isT1Ap4BtC(this);
        desc.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels the running countdown only if it was started by the matching trigger, so changing
     * one countdown setting never stops the other kind.
     */
    public final void cancelCountdownFor(boolean byToggle) {
        LogStore.ScheduleLogEntry entry = Prefs.getScuCd0ApEx();
        // && binds tighter than ||, so this reads (byToggle and kind Tg) or (not byToggle and kind
        // Sc); with kind Sc, cancelCountdownFor(true) does nothing.
        if (byToggle && "Tg".equals(entry.kind) ||
                !byToggle && "Sc".equals(entry.kind)) {
            MainService.cancelCountdown(this, 172);
        }
    }

    public void openHistory(View view) {
        startActivityOf(ScheduleHistoryActivity.class);
    }

    /**
     * For paid builds or a positive stepper counter the box state is saved as 1 or 0. Otherwise
     * only checking is accepted: an uncheck is reverted and a dialog offers an FAQ button.
     */
    public void showHistoryWhenActing(View view) {
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox)view;
            if (App.isPaidVersion() || Prefs.getStepperCounter() > 0)
                Prefs.putInt2("showScheduleHistoryOnActing",
                        checkBox.isChecked() ? 1 : 0);
            else if (!checkBox.isChecked()) {
                checkBox.setChecked(true);
                showTwoButtonDialog(getString(R.string.app_schedule),
                        getString(R.string.dlg_msg_uncheckable_noSoon2SetNum),
                        getString(R.string.txt_what_is_this),
                        new ShowFaqRunnable(ScheduleActivity.this), "", null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // The connection is closed and nulled so ensureConnectionStarted creates a fresh one on resume.
        // The main service is restarted so it sees changed settings.
        listHeight = 0;
        if (wsConnection != null) {
            wsConnection.release();
            wsConnection = null;
        }
        BaseActivity2.startMainService(this);
        super.onPause();
    }

    /**
     * Handles the AP file-share box. Without storage permission both the real and trial flags are
     * cleared and the box is unchecked. Otherwise the result of confirmTrialCheck is saved, a
     * trial flag left on an unchecked box is cancelled through the purchase helper, and the share
     * state is updated.
     */
    public void checkItem_shareFilesByAp(View view) {
        if (!checkPermission(App.PermissionGroup.EXT_STORAGE)) {
            Prefs.setWsAp1(false);
            Prefs.setTWsAp1(false);
            fShareApCheck.setChecked(false);
        } else {
            // Started first because updateFShareApState reads wsConnection.
            ensureConnectionStarted();
            // Read before confirmTrialCheck, which may uncheck the box, so the two values show
            // whether the click was blocked.
            boolean prevChecked = fShareApCheck.isChecked();
            boolean checked = confirmTrialCheck(fShareApCheck, new Runnable() {
                @Override
                public void run() {
                    Prefs.setTWsAp1(true);
                }
            }, new Runnable() {
                // Runs when the reward ad closes: the share state is updated after a 500 ms delay,
                // with the stop dialog allowed.
                @Override public void run() {
                    AppUtils.runDelayed(ScheduleActivity.this, true, 500, new Runnable() { @Override
                    public void run() {
                        updateFShareApState(true);
                    }});
                }
            });
            Prefs.setWsAp1(checked);
            if (!checked && Prefs.isTWsAp1()) {
                Prefs.setTWsAp1(false);
                getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
            }
            // The stop dialog is allowed only when confirmTrialCheck left the box as it was: a
            // user uncheck gives false and false, so it may show, while a blocked check gives true
            // then false, so it stays quiet behind the purchase prompt.
            updateFShareApState(prevChecked == checked);
        }
    }

    /**
     * WiFi counterpart of checkItem_shareFilesByAp, with the same permission, trial and dialog
     * rules on the WiFi flags.
     */
    public void checkItem_shareFilesByWifi(View view) {
        if (!checkPermission(App.PermissionGroup.EXT_STORAGE)) {
            Prefs.setWsWf1(false);
            Prefs.setTWsWf1(false);
            fShareWifiCheck.setChecked(false);
        } else {
            // Started first because updateFShareWifiState reads wsConnection.
            ensureConnectionStarted();
            boolean prevChecked = fShareWifiCheck.isChecked();
            boolean checked = confirmTrialCheck(fShareWifiCheck, new Runnable() {
                @Override
                public void run() {
                    Prefs.setTWsWf1(true);
                }
            }, new Runnable() {
                @Override public void run() {
                    AppUtils.runDelayed(ScheduleActivity.this, true, 500, new Runnable() { @Override
                    public void run() {
                        updateFShareWifiState(true);
                    }});
                }
            });
            Prefs.setWsWf1(checked);
            if (!checked && Prefs.isTWsWf1()) {
                Prefs.setTWsWf1(false);
                getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
            }
            updateFShareWifiState(prevChecked == checked);
        }
    }

	/**
	 * Saves the schedule-countdown flag from confirmTrialCheck, cancels a trial flag left on an
	 * unchecked box, then on every click cancels any schedule-started countdown, redraws the text
	 * and restarts the main service so it sees the change. The trial callback repeats those last
	 * three steps once the trial is granted.
	 */
	public void checkItem_countdownBySchedule(View view) {
        boolean checked = confirmTrialCheck((CheckBox)view, new Runnable() {
            @Override
            public void run() {
                Prefs.setTCd0Ap4Scu1(true);
                cancelCountdownFor(false);
                updateCountdownScheduleUi();
                BaseActivity2.startMainService(ScheduleActivity.this);
            }
        }, null);
        Prefs.putInt2("scuCD0Ap4scu1", checked ? 1 : 0);
        if (!checked && Prefs.isTCd0Ap4Scu1()) {
            Prefs.setTCd0Ap4Scu1(false);
            getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
        }
        cancelCountdownFor(false);
        updateCountdownScheduleUi();
        BaseActivity2.startMainService(this);
	}

    /**
     * Toggle counterpart of checkItem_countdownBySchedule, writing scuCD0Ap4Tg1 and cancelling
     * only a toggle-started countdown.
     */
    public void checkItem_countdownByToggle(View view) {
        boolean checked = confirmTrialCheck((CheckBox)view, new Runnable() {
            @Override
            public void run() {
                Prefs.setTCd0Ap4Tg1(true);
                cancelCountdownFor(true);
                updateCountdownToggleUi();
                BaseActivity2.startMainService(ScheduleActivity.this);
            }
        }, null);
        Prefs.putInt2("scuCD0Ap4Tg1", checked ? 1 : 0);
        if (!checked && Prefs.isTCd0Ap4Tg1()) {
            Prefs.setTCd0Ap4Tg1(false);
            getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
        }
        cancelCountdownFor(true);
        updateCountdownToggleUi();
        BaseActivity2.startMainService(this);
    }

    /**
     * Same pattern for the low-battery trigger: trial holds the confirmTrialCheck result, and the
     * trial callback sets the trial flag, redraws the percentage link and restarts the main
     * service.
     */
    public void checkingBatteryLowItem(View view) {
        boolean trial = confirmTrialCheck((CheckBox)view, new Runnable() {
            @Override
            public void run() {
                Prefs.setT0Ap4LBat(true);
                updateBatteryLowUi();
                BaseActivity2.startMainService(ScheduleActivity.this);
            }
        }, null);
        Prefs.putInt2("scheduleTurnOffWhenLowBattery", trial ? 1 : 0);
        if (!trial && Prefs.isT0Ap4LBat()) {
            Prefs.setT0Ap4LBat(false);
            getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
        }
        updateBatteryLowUi();
        BaseActivity2.startMainService(this);
    }

    /**
     * High-battery counterpart of checkingBatteryLowItem.
     */
    public void checkingBatteryHighItem(View view) {
        boolean checked = confirmTrialCheck((CheckBox)view, new Runnable() {
            @Override
            public void run() {
                Prefs.setT1Ap4HBat(true);
                updateBatteryHighUi();
                BaseActivity2.startMainService(ScheduleActivity.this);
            }
        }, null);
        Prefs.putInt2("scheduleTurnOnWhenHighBattery", checked ? 1 : 0);
        if (!checked && Prefs.isT1Ap4HBat()) {
            Prefs.setT1Ap4HBat(false);
            getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
        }
        updateBatteryHighUi();
        BaseActivity2.startMainService(this);
    }

    /**
     * Checks run in order: missing Bluetooth unchecks the box and stops first; without Bluetooth
     * permission both disconnect flags are cleared; only then does confirmTrialCheck decide the
     * saved value, followed by a redraw of the device link and a main-service restart.
     */
    public void checkingBTDisconnItem(View view) {
        final CheckBox checkBox = (CheckBox)view;
        if (handleNoBluetooth(this, checkBox))
            return;
        if (!checkPermission(App.PermissionGroup.BT_ACCESS)) {
            Prefs.setScheduleTurnOffWhenBtDisconnected(false);
            Prefs.setT0Ap4BtDc(false);
            checkBox.setChecked(false);
        } else {
            boolean trial = confirmTrialCheck(checkBox, new Runnable() {
                @Override
                public void run() {
                    Prefs.setT0Ap4BtDc(true);
                    updateBtDisconnectedUi();
                    BaseActivity2.startMainService(ScheduleActivity.this);
                }
            }, null);
            Prefs.setScheduleTurnOffWhenBtDisconnected(trial);
            if (!trial && Prefs.isT0Ap4BtDc(this)) {
                Prefs.setT0Ap4BtDc(false);
                getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
            }
            updateBtDisconnectedUi();
            BaseActivity2.startMainService(this);
        }
    }

    /**
     * Connect-trigger counterpart of checkingBTDisconnItem, with the same order of Bluetooth,
     * permission and trial checks.
     */
    public void checkingBTConnItem(View view) {
        final CheckBox checkBox = (CheckBox)view;
        if (handleNoBluetooth(this, checkBox))
            return;
        if (!checkPermission(App.PermissionGroup.BT_ACCESS)) {
            Prefs.setScheduleTurnOnWhenBtConnected(false);
            Prefs.setT1Ap4BtC(false);
            checkBox.setChecked(false);
        } else {
            boolean trial = confirmTrialCheck(checkBox, new Runnable() {
                @Override
                public void run() {
                    Prefs.setT1Ap4BtC(true);
                    updateBtConnectedUi();
                    BaseActivity2.startMainService(ScheduleActivity.this);
                }
            }, null);
            Prefs.setScheduleTurnOnWhenBtConnected(trial);
            if (!trial && Prefs.isT1Ap4BtC(this)) {
                Prefs.setT1Ap4BtC(false);
                getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
            }
            updateBtConnectedUi();
            BaseActivity2.startMainService(this);
        }
    }

    /**
     * On API 29+ checking is refused: an alert is shown and the box is unchecked without touching
     * preferences. Unchecking on any level, or checking below API 29, runs the usual trial check
     * and saves its result; this handler does not restart the main service.
     */
    public void checkingTurnOnWifiItem(View view) {
        final CheckBox checkBox = (CheckBox)view;
        Runnable updateTurnOn = new Runnable() {
          @Override public void run() {
              boolean trial = confirmTrialCheck(checkBox, new Runnable() {
                  @Override
                  public void run() { Prefs.setT1Wf4Ap0(true); }
              }, null);
              Prefs.setScheduleTurnOnWifiWhenApOff(trial);
              if (!trial && Prefs.isT1Wf4Ap0()) {
                  Prefs.setT1Wf4Ap0(false);
                  getPurchaseHelper().onTrialCanceled(ScheduleActivity.this);
              }
          }
        };
        /* Check Android10 or above */
        if (App.isApi29Plus && checkBox.isChecked()) {
            showAlert(getString(R.string.dlg_msg_not_supportAndroid10));
            checkBox.setChecked(false);
        } else {
            updateTurnOn.run();
        }
    }

	/**
	 * Writes 1 or 0 straight from the box with no trial or limit check.
	 */
	public void checkingBootItem(View view) {
		Prefs.putInt2("schedlueTurnOnWhenBooted", 
	            ((CheckBox)view).isChecked() ? 1 : 0);
	}

	/**
	 * On API 29+, enabling needs overlay permission; without it the box is unchecked, the saved
	 * value stays as it was, and a confirm dialog offers to request the permission. Otherwise the
	 * choice is saved and a progress message is shown.
	 */
	public void checkWakeOnRule(View view) {
		CheckBox checkBox = (CheckBox)view;
        boolean checked = checkBox.isChecked();
        if (App.isApi29Plus && checked && !App.PermissionGroup.canDrawOverlays(this)) {
            checkBox.setChecked(false);
            showConfirm(getString(R.string.txt_faq_ex_wakeup_a_append_lv29), new Runnable() {
               @Override public void run() {
                   App.PermissionGroup.requestOverlayPermission(ScheduleActivity.this);
               }
            });
            return;
        }
        Prefs.putInt2("wkup@rl", checked ? 1 : 0);
		MessageActivity.showProgress(this, 350);
	}
}
