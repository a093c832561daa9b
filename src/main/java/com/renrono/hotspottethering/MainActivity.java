/*
 * Runs the main hotspot screen. onCreate binds the views and registers an AP state listener and
 * the "oab" receiver, onResume reloads the views from Prefs and App.hotspotManager, and onPause
 * and onDestroy tear down the timer, brightness observer, listener and receiver. AP state reaches
 * the views through updateApState, which is called from the listener on the UI thread, from
 * onResume, handleIntentActions and toggleAP, and which ends by rebuilding the QR code. toggleAP
 * takes one of three paths: the OreoAccessor assign button, a location-gated local hotspot toggle,
 * or a direct App.hotspotManager.toggleAp. The advanced section's expanded state lives in Prefs,
 * while setAdvancedExpanded and AdvancedToggler apply it to views and notifications.
 */
package com.renrono.hotspottethering;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sql.cache.EnumTables;

import app.accessibility.ActivityRefresher;
import app.accessibility.AdActivity;
import app.accessibility.AnimationEndListener;
import app.accessibility.ApStatus;
import app.accessibility.AppUtils;
import app.accessibility.ConfirmClickListener;
import app.accessibility.CountdownTask;
import app.accessibility.HintClickListener;
import app.accessibility.HotspotEditor;
import app.accessibility.Prefs;
import app.accessibility.HotspotToggleRunnable;
import app.accessibility.ImageBitmapUpdater;
import app.accessibility.LocationSettingsRunnable;
import app.accessibility.ReportRunnable;
import app.accessibility.RunOnClickListener;
import app.accessibility.ScheduleRule;
import app.accessibility.WifiProfile;

import app.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Main screen for hotspot toggling, QR sharing and the advanced section. The schedule hint views
 * are bound lazily in updateScheduleHints, so anything that touches them, such as
 * resetNotificationsAndSchedules, must run after the first call of that method.
 */
@SuppressWarnings("unused")
public class MainActivity extends AdActivity
{
	public static final String TAG = MainActivity.class.getSimpleName();

	public ImageView toggleIcon;
	public Button toggleButton;
	public Button goSettingButton;
	public TextView goSettingCaption;
	public LinearLayout hsExtendLayer;
	public CheckBox showToggleNotiBox;
	public TextView localApInfo;
	public APStateReceiver.StateListener apStateListener;
	public TextView toggleHint;
	public TextView toggleStatus;
	/**
	 * Stays false until the first updateScheduleHints call binds the twelve schedule hint views,
	 * so that binding runs once per activity instance.
	 */
	public boolean hintsBound;
	public TextView remainCount;
	public TextView advancedTitle;
	public TextView advancedHint;
	public LinearLayout advancedLayer;
	public LinearLayout toggleLayer;
	public Button forceStopButton;
	public LinearLayout scheduleLayer;
	public LinearLayout fshareLayer;
	public TextView nextActionHint;
	public TextView wifiOnApOffHint;
	public TextView fshareOnWifiHint;
	public TextView fshareOnApHint;
	public TextView countdownLeftHint;
	public TextView countdownScheduleHint;
	public TextView countdownToggleHint;
	public TextView btDisconnHint;
	public TextView btConnHint;
	public TextView highBatteryHint;
	public TextView lowBatteryHint;
	public TextView bootedOnHint;
	public EditText passwordInput;
	public EditText ssidInput;
	public LinearLayout etTitlesLayer;
	public TextView hsNameLabel;
	public TextView charAssignLabel;
	public LinearLayout systemHotspotLayer;
	public ImageView qrCodeImage;
	/**
	 * Reloaded from App.hotspotManager on every onResume; before API 26, showSystemAPEditor
	 * refuses to open the editor while it is null.
	 */
	public WifiProfile savedHotspot;
	public TextView privateNetworkHint;
	public CheckBox privateNetworkBox;
	public TextView editorHint;
	public CheckBox useEditorBox;
	public LinearLayout editorCheckLayer;
	public CheckBox liveIconBox;
	/**
	 * Set in onCreate and on each configuration change; isQuickToggleReady and showSystemAPEditor
	 * both require it to equal Configuration.ORIENTATION_PORTRAIT.
	 */
	public int orientation;
	public BrightnessController brightnessController;
	public HotspotEditor hotspotEditor;

	/**
	 * Created on first use by getRefreshTask and reused afterwards, so each cancelTimer call goes
	 * to the holder the countdown was scheduled on.
	 */
	public AppUtils.TimerHolder refreshTask;

	/**
	 * Registered for the "oab" action in onCreate; onDestroy unregisters it and sets its stopped
	 * flag, which makes HotspotReceiver.onReceive return at once for any broadcast still arriving.
	 */
	public OreoAccessor.OabReceiver oreoReceiver = new HotspotReceiver(this);

	/**
	 * The Oreo hint text is inserted only on API 26 and later, and the message names either the
	 * main page or the hotspot page. Cancel has no action, and OK runs HotspotToggleRunnable with
	 * the same isMainPage flag.
	 */
	public static void showSwitchToSettingDialog(MainActivity activity, boolean isMainPage)
	{
		String oreoHint = App.isApi26Plus ? activity.getString(R.string.dlg_go_setting_switching_oreo_hint) : "";
		String desc = activity.getString(
				isMainPage ? R.string.txt_go_setting_desc_main_page : R.string.txt_go_setting_desc_hs_page
		);
		activity.showTwoButtonDialog(activity.getString(R.string.txt_hs_shortcut),
				activity.getString(R.string.dlg_go_setting_switching_desc__, oreoHint, desc),
				activity.getString(R.string.btn_cancel), null, activity.getString(R.string.btn_ok),
				new HotspotToggleRunnable(activity, isMainPage)
		);
	}

	/**
	 * Before API 26 this is always true. On API 26 and later every condition must hold:
	 * accessibility service enabled, at least one stored Oreo tutorial, a positive active hotspot
	 * id that WifiProfile.findByKey resolves, a password of at least 8 characters, a positive
	 * "APEvrAsned" value, portrait orientation, no pending outside toggle while the AP is off or
	 * disabling, and a stored "lang" equal to the system locale tag. A profile with a 7-character
	 * password makes it false.
	 */
	public boolean isQuickToggleReady()
	{
		WifiProfile config = WifiProfile.findByKey(Prefs.getActHsId());
		boolean apOff = ApStatus.isApOffOrDisabling(App.hotspotManager.getApState());
		return !App.isApi26Plus || (
				App.PermissionGroup.isAccessibilityServiceEnabled(this)
				&& Prefs.getOreoTutorials().size() > 0
				&& Prefs.getActHsId() > 0
				&& null != config
				&& config.password.length() >= 8
				&& Prefs.getInt("APEvrAsned", 0) > 0
				&& orientation == Configuration.ORIENTATION_PORTRAIT
				&& !(App.outsideToggleRequested && apOff)
				&& Prefs.getString("lang", "").equals(App.LocaleSetting.getSystemLocaleTag()));
	}

	/**
	 * Each hint is shown only when App.isPermissionGranted is true and at least one of its flags
	 * from Prefs is set; the countdown-left hint instead compares a stored time with now. The
	 * next-action line is built from the rule that ScheduleRule.findLatest picks.
	 */
	public void updateScheduleHints()
	{
		if (!hintsBound) {
			bootedOnHint = findViewById(R.id.scheduleTxt_hintBootedOn);
			lowBatteryHint = findViewById(R.id.scheduleTxt_hintLowBtyOff);
			highBatteryHint = findViewById(R.id.scheduleTxt_hintHighBtyOn);
			btConnHint = findViewById(R.id.scheduleTxt_hintBTConnOn);
			btDisconnHint = findViewById(R.id.scheduleTxt_hintBTDisconnOff);
			countdownToggleHint = findViewById(R.id.scheduleTxt_hintCountdownByToggle);
			countdownScheduleHint = findViewById(R.id.scheduleTxt_hintCountdownBySchedule);
			countdownLeftHint = findViewById(R.id.scheduleTxt_hintCountdownLeftMin);
			fshareOnApHint = findViewById(R.id.scheduleTxt_hintFShareOnAtAPOn);
			fshareOnWifiHint = findViewById(R.id.scheduleTxt_hintFShareOnAtWifiOn);
			wifiOnApOffHint = findViewById(R.id.scheduleTxt_hintWifiOnAtAPOff);
			nextActionHint = findViewById(R.id.scheduleTxt_hintNextAction);
			hintsBound = true;
		}

		boolean schedPerm = App.isPermissionGranted(this);
		bootedOnHint.setVisibility(!schedPerm || !Prefs.isScheduleTurnOnWhenBooted() ? View.GONE : View.VISIBLE);
		lowBatteryHint.setVisibility(
				!schedPerm || !(
						Prefs.isScheduleTurnOffWhenLowBattery()
						|| Prefs.isT0Ap4LBat()
				) ? View.GONE : View.VISIBLE
		);
		highBatteryHint.setVisibility(
				!schedPerm || !(
						Prefs.isScheduleTurnOnWhenHighBattery()
						|| Prefs.isT1Ap4HBat()
				) ? View.GONE : View.VISIBLE
		);
		btConnHint.setVisibility(!schedPerm || !(
				Prefs.isTurnOnBtConnectActive(this)
				|| Prefs.isT1Ap4BtC(this)
		) ? View.GONE : View.VISIBLE);
		btDisconnHint.setVisibility(!schedPerm || !(
				Prefs.isScheduleTurnOffBtActive(this)
				|| Prefs.isT0Ap4BtDc(this)
		) ? View.GONE : View.VISIBLE);
		countdownToggleHint.setVisibility(!schedPerm || !(
				Prefs.isScuCd0Ap4Tg1()
				|| Prefs.isTCd0Ap4Tg1()
		) ? View.GONE : View.VISIBLE);
		countdownScheduleHint.setVisibility(!schedPerm || !(
				Prefs.isScuCd0Ap4Scu1()
				|| Prefs.isTCd0Ap4Scu1()
		) ? View.GONE : View.VISIBLE);
		// Visible only while the stored amount is later than System.currentTimeMillis(); an amount
		// equal to now already hides it.
		countdownLeftHint.setVisibility(
				!schedPerm || Prefs.getScuCd0ApEx().amount <= System.currentTimeMillis()
				? View.GONE : View.VISIBLE
		);
		fshareOnApHint.setVisibility(!schedPerm || !(
				Prefs.isWsAp1()
				|| Prefs.isTWsAp1()
		) ? View.GONE : View.VISIBLE);
		fshareOnWifiHint.setVisibility(!schedPerm || !(
				Prefs.isWsWf1()
				|| Prefs.isTWsWf1()
		) ? View.GONE : View.VISIBLE);
		wifiOnApOffHint.setVisibility(!schedPerm || !(
				Prefs.isScheduleTurnOnWifiWhenApOff()
				|| Prefs.isT1Wf4Ap0()
		) ? View.GONE : View.VISIBLE);

		// Without the permission, App.resetAllSettings runs again on each call until the
		// permission is granted.
		if (!schedPerm) {
			App.resetAllSettings(this);
			nextActionHint.setVisibility(View.GONE);
		} else {
			ScheduleRule nextRule = ScheduleRule.findLatest(Prefs.getScheduleRules(this));
			// A missing rule, or one whose action is ScheduleRule.RuleAction.NONE, hides the line.
			if (null != nextRule && nextRule.getAction() != ScheduleRule.RuleAction.NONE) {
				nextActionHint.setVisibility(View.VISIBLE);

				// The action is mapped by ordinal: 1 gives the turn-off text, 2 the restart text,
				// and any other ordinal, including 0, the turn-on text, so reordering RuleAction
				// changes the wording shown.
				int ordinal = nextRule.getAction().ordinal();
				int actionRes = ordinal == 1 ? R.string.txt_scheduleHint_turnOffAPAt
						: ordinal == 2 ? R.string.txt_scheduleHint_restartAPAt
						: R.string.txt_scheduleHint_turnOnAPAt;

				// A null trigger leaves only the action text. Otherwise month/day(weekday)
				// hour:minute is appended, with Calendar.MONTH shifted by one because it counts
				// from 0. For 9:05 on 5 March the month field is 2 and is shown as 3, the hour
				// stays 9 with no padding, and the minute 5 goes through StringUtils.padLeft
				// because it is under 10.
				Calendar nextTime = nextRule.getNextTrigger();
				int min = null == nextTime ? 0 : nextTime.get(Calendar.MINUTE);
				String line = getString(actionRes) + (
						null == nextTime ? "" : (
								(nextTime.get(Calendar.MONTH) + 1)
								+ "/"
								+ nextTime.get(Calendar.DAY_OF_MONTH)
								+ "(" + ScheduleRule.Weekday.fromCalendarDay(nextTime.get(Calendar.DAY_OF_WEEK)).getLabel(nextRule.context) + ") "
								+ nextTime.get(Calendar.HOUR_OF_DAY)
								+ ":"
								+ (min < 10 ? StringUtils.padLeft("0", min) : min)
						)
				);
				// Html.fromHtml is applied to the joined string, so markup inside the action
				// resources is rendered rather than shown.
				nextActionHint.setText(Html.fromHtml(line));
			} else {
				nextActionHint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lazily creates a CountdownTracker bound to this activity; updateApState schedules
	 * CountdownTask on it and onPause cancels it.
	 */
	public AppUtils.TimerHolder getRefreshTask()
	{
		if (null == refreshTask) {
			refreshTask = new CountdownTracker(this);
		}
		return refreshTask;
	}

	/**
	 * The timer holder of the countdown label; CountdownTask reads activity.
	 */
	public static class CountdownTracker extends AppUtils.TimerHolder
	{
		public final MainActivity activity;

		public CountdownTracker(MainActivity activity)
		{
			this.activity = activity;
		}
	}

	/**
	 * The callback that generateQrCode hands the code to; ImageBitmapUpdater reads outer.
	 */
	public abstract class QrCodePanel implements App.Callback
	{
		/**
		 * The anonymous subclasses in updateQrCode pass themselves to ImageBitmapUpdater, so the
		 * activity has to be reachable through this field.
		 */
		public final MainActivity outer = MainActivity.this;
	}

	/**
	 * Called directly from onResume when no ad is due. It re-enables the buttons that onPause
	 * disabled, wires the settings button to App.applyPrimaryToggle and redraws the AP state. It
	 * consumes a pending outside toggle, then runs the go-setting and data-usage actions requested
	 * through intent extras 350 ms later.
	 */
	public final void handleIntentActions()
	{
		subTag = "enableBtnsAndCheckOutsideAction";
		goSettingButton.setTextColor(Color.DKGRAY);
		goSettingButton.setText(R.string.btn_go_setting_dotdot);
		goSettingButton.setEnabled(true);
		goSettingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				App.applyPrimaryToggle(MainActivity.this);
			}
		});
		toggleButton.setEnabled(true);
		updateApState(App.hotspotManager.getApState());

		// A toggle requested from outside is consumed only once. The flag is cleared whether or
		// not App.isPermissionGranted allowed it.
		if (App.outsideToggleRequested) {
			// Write-settings permission expands only the views here; setAdvancedExpanded leaves
			// the stored Prefs state unchanged.
			if (App.PermissionGroup.canWriteSettings(this)) {
				if (!Prefs.isAdvancedFeatureExpanded()) {
					setAdvancedExpanded(true);
				}
			}
			if (App.isPermissionGranted(this)) {
				// A throwaway view tagged "outside" lets toggleAP recognise the request and skip
				// the OreoAccessor assign path.
				View v = new View(this);
				v.setTag("outside");
				toggleAP(v);
			}
			App.outsideToggleRequested = false;
		}

		// Extras are read from getIntent(), which onNewIntent replaces, so a newly delivered
		// intent is honoured here.
		final boolean shouldSwitchSetting = getIntent().getBooleanExtra(App.GO_SETTING_KEY, false);
		c.b.a.a.d.n.m.p(TAG, subTag, "goSetting? " + shouldSwitchSetting);
		if (shouldSwitchSetting) {
			AppUtils.runDelayed(this, true, 350, new Runnable()
			{
				@Override
				public void run()
				{
					App.applyPrimaryToggle(MainActivity.this);
					// Clearing the extra once the action has run keeps a later pass over the same
					// intent, such as the next onResume, from repeating it; the data-usage extra
					// below is cleared the same way.
					getIntent().putExtra(App.GO_SETTING_KEY, false);
				}
			});
		}

		final boolean openDataUsage = getIntent().getBooleanExtra(App.DATA_USAGE_KEY, false);
		c.b.a.a.d.n.m.p(TAG, subTag, "goDataUsage? " + openDataUsage);
		if (openDataUsage) {
			AppUtils.runDelayed(this, true, 350, new Runnable()
			{
				@Override
				public void run()
				{
					goDataUsage(null);
					getIntent().putExtra(App.DATA_USAGE_KEY, false);
				}
			});
		}
	}

	/**
	 * The editor checkbox row is visible only on API 26 and later with the local hotspot toggle
	 * off, and toggleHint and systemHotspotLayer always take opposite visibilities. With the local
	 * hotspot off and HsE1 on, the system hotspot layer shows and the hint hides.
	 */
	public void refreshEditorViews()
	{
		boolean isLHS = Prefs.isLocalHotspotToggle();
		boolean hsE1 = Prefs.isHsE1();
		// the system hotspot editor is shown only when the editor is on and the local hotspot is off
		boolean useSysHsEditor = !isLHS && hsE1;
		editorCheckLayer.setVisibility(App.isApi26Plus && !isLHS ? View.VISIBLE : View.GONE);
		useEditorBox.setChecked(hsE1);
		toggleHint.setVisibility(useSysHsEditor ? View.GONE : View.VISIBLE);
		systemHotspotLayer.setVisibility(useSysHsEditor ? View.VISIBLE : View.GONE);
	}

	/**
	 * On API 26 and later, the assigned-character label and clickable title appear only when
	 * isQuickToggleReady holds; otherwise the active profile is dropped. Before API 26 the profile
	 * is kept and only the password hint is cleared. The password is masked unless "APEdtPswd1" is
	 * positive.
	 */
	public void refreshHotspotViews()
	{
		WifiProfile actHS = WifiProfile.findByKey(Prefs.getActHsId());
		c.b.a.a.d.n.m.l(TAG, "refreshHotspotViews",
				StringUtils.startBuilder("sync").append(savedHotspot).append("; act=").append(actHS).toString());
		if (App.isApi26Plus) {
			if (isQuickToggleReady()) {
				try {
					// An exception while setting the emoji is ignored, and the label is still made
					// visible.
					charAssignLabel.setText("👉");
				} catch (Exception e) { /* Ignore */ }
				charAssignLabel.setVisibility(View.VISIBLE);
				hsNameLabel.setText(R.string.txt_anchor_name);
				hsNameLabel.setTextColor(Color.parseColor("#6666aa"));
				etTitlesLayer.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showAlert(getString(R.string.dlg_msg_assign_char_desc_, "👉"));
					}
				});
			} else {
				charAssignLabel.setText("");
				charAssignLabel.setVisibility(View.GONE);
				hsNameLabel.setText(R.string.txt_name);
				hsNameLabel.setTextColor(Color.parseColor("#333333"));
				etTitlesLayer.setOnClickListener(null);
				// Dropping the profile here makes the inputs below fall back to
				// WifiProfile.MINUS_ONE even when an active profile exists.
				actHS = null;
			}
		} else {
			passwordInput.setHint("");
		}

		if (null == actHS) {
			actHS = WifiProfile.MINUS_ONE;
		}
		c.b.a.a.d.n.m.n(TAG, "refreshHSVs", StringUtils.startBuilder("actHS=").append(actHS.toJson()).toString());
		ssidInput.setText(actHS.name);
		passwordInput.setText(actHS.password);
		// A null transformation shows the password as plain text; a new
		// PasswordTransformationMethod masks it.
		passwordInput.setTransformationMethod(
				Prefs.getInt("APEdtPswd1", 0) > 0
				? null : new PasswordTransformationMethod()
		);

		refreshEditorViews();
	}

	/**
	 * Without a profile argument, the stored system AP hotspot is used. The code is shown only
	 * when the profile has a truthy name, the AP is on, and at least one of ApStatus.canShareQr,
	 * isQuickToggleReady or a stored system hotspot allows it; otherwise the QR layer is hidden.
	 */
	public final void updateQrCode(WifiProfile actHS)
	{
		WifiProfile sysHS = Prefs.getSystemApHotspot();
		if (null == actHS) {
			actHS = sysHS;
		}
		boolean canShare = null != actHS
				&& AppUtils.isTruthy(actHS.name)
				&& ApStatus.isApState(App.hotspotManager.getApState())
				&& (ApStatus.canShareQr() || isQuickToggleReady() || null != sysHS);
		if (canShare) {
			Resources res = getResources();
			StringBuilder sb = new StringBuilder();
			// The payload follows the Wi-Fi QR layout: S: with the escaped name and ;, then T:
			// with the security keyword, ;, P and :, and finally the escaped password followed by
			// ;;. A negative type gives nopass with an empty password, type 99 gives WEP, and any
			// other type gives WPA.
			sb.append("WIFI:S:").append(actHS.escape(actHS.name)).append(";");
			sb.append("T").append(":");
			StringUtils.appendParts(
					sb,
					actHS.type < 0 ? "nopass" : actHS.type == 99 ? "WEP" : "WPA", ";",
					"P", ":"
			);

			// The bitmap size is the code2DSize dimension rounded to whole pixels. The callback
			// posts ImageBitmapUpdater through runDelayed with a zero delay rather than setting
			// the image itself.
			AppUtils.generateQrCode(
					this, StringUtils.appendTail(sb, actHS.type < 0 ? "" : actHS.escape(actHS.password), ";;"),
					R.drawable.ic_launcher,
					Math.round(res.getDimension(R.dimen.code2DSize)),
					new QrCodePanel()
					{
						@Override
						public void accept(Object result)
						{
							Bitmap bitmap = (Bitmap)result;
							AppUtils.runDelayed(MainActivity.this, true, 0, new ImageBitmapUpdater(this, bitmap));
						}
					}
			);
			// The layer becomes visible at once, before the generated bitmap is delivered.
			hsExtendLayer.setVisibility(View.VISIBLE);
		} else {
			hsExtendLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a false argument has an effect: when the live icon pref is set, the checkbox is
	 * unchecked and "lvStIco" is written as 0. A true argument changes nothing.
	 */
	public final void updateLiveIconState(boolean chked)
	{
		if (!chked && Prefs.isLvStIco()) {
			liveIconBox.setChecked(false);
			Prefs.putInt2("lvStIco", 0);
		}
	}

	/**
	 * Maps the raw code through EnumTables to pick the icon, status text and colour, and stores
	 * the raw code in toggleStatus's tag for enablePrivateNetwork. The countdown timer is handled
	 * only when one of the four countdown flags is set, and the method ends by refreshing the
	 * local hotspot line and the QR code.
	 */
	public void updateApState(int stateCode)
	{
		int apState = EnumTables.apStateFromCode(stateCode);

		toggleIcon.setImageResource(EnumTables.toggleDrawableRes(apState));
		toggleStatus.setTag(stateCode);
		toggleStatus.setText(EnumTables.toggleStatusTextRes(apState));
		toggleStatus.setTextColor(Color.parseColor(getString(EnumTables.apStateTextRes(apState))));

		if (Prefs.isScuCd0Ap4Tg1()
			|| Prefs.isTCd0Ap4Tg1()
			|| Prefs.isScuCd0Ap4Scu1()
			|| Prefs.isTCd0Ap4Scu1()) {
			// With the AP on, the holder's timer is cancelled before a new Timer runs
			// CountdownTask at once and then every 1000 ms; any other state only cancels.
			if (ApStatus.isApState(stateCode)) {
				AppUtils.TimerHolder holder = getRefreshTask();
				holder.cancelTimer();
				(holder.timer = new Timer()).schedule(new CountdownTask(holder), 0, 1000);
			} else {
				getRefreshTask().cancelTimer();
			}
		}

		ApStatus.HotspotInfo localHS = App.hotspotManager.getLocalHotspotInfo();
		localApInfo.setVisibility(null == localHS ? View.GONE : View.VISIBLE);
		if (null != localHS) {
			// When the local hotspot toggle is on and the current state maps to 12 through
			// EnumTables.apStateFromCode, the terminated text replaces the name and password.
			boolean backgroundEnabling = Prefs.isLocalHotspotToggle()
					&& EnumTables.apStateFromCode(App.hotspotManager.getApState()) == 12;

			// The enabling colour string is passed twice as a format argument, once before the
			// name and once before the password.
			localApInfo.setText(Html.fromHtml(
					backgroundEnabling ? getString(R.string.txt_localAP_terminated) : (
							getString(
									R.string.txt_localAP_info,
									getString(R.string.color_ap_state_enabling),
									localHS.name,
									getString(R.string.color_ap_state_enabling),
									localHS.password
							)
					)
			));
		}

		// With the local hotspot toggle on, the QR code uses the local hotspot, and updateQrCode
		// falls back to the system hotspot when there is none. Otherwise it uses the active
		// profile, with the same fallback when findByKey finds nothing.
		if (Prefs.isLocalHotspotToggle()) {
			updateQrCode(null == localHS ? null : new WifiProfile(localHS.name, localHS.password));
		} else {
			updateQrCode(WifiProfile.findByKey(Prefs.getActHsId()));
		}
	}

	/**
	 * Builds the caption on goSettingCaption from the prefix text, then adds in parentheses the
	 * main-page or hotspot-page description that Prefs.isGoSetHm selects.
	 */
	public final void setupDescHint()
	{
		boolean main = Prefs.isGoSetHm();
		TextBuilder builder = new TextBuilder(goSettingCaption);
		builder.addResource(R.string.txt_go_setting_desc_pre);
		builder.addText("(");
		builder.addResource(main ? R.string.txt_go_setting_desc_main_page : R.string.txt_go_setting_desc_hs_page, null);
		builder.addText(")");
		builder.build();
	}

	/**
	 * Only changes views; callers persist the state through Prefs. The force-stop button
	 * reappears on expand only before Oreo, but collapsing hides it on every version.
	 */
	public final void setAdvancedExpanded(boolean expand)
	{
		if (expand) {
			advancedTitle.setText(Html.fromHtml(getString(R.string.txt_anchor_collapse_advence)));
			advancedHint.setVisibility(View.VISIBLE);
			toggleLayer.setVisibility(View.VISIBLE);
			if (!App.isApi26Plus) {
				forceStopButton.setVisibility(View.VISIBLE);
			}
			scheduleLayer.setVisibility(View.VISIBLE);
			fshareLayer.setVisibility(View.VISIBLE);
			advancedLayer.setBackgroundResource(R.drawable.advenced_features_bg);
		} else {
			advancedTitle.setText(Html.fromHtml(getString(R.string.txt_anchor_expand_advence)));
			advancedHint.setVisibility(View.GONE);
			toggleLayer.setVisibility(View.GONE);
			forceStopButton.setVisibility(View.GONE);
			scheduleLayer.setVisibility(View.GONE);
			fshareLayer.setVisibility(View.GONE);
			advancedLayer.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Unchecks the toggle-notification box and routes it through setNotification. It then turns
	 * off direct toggling on start, resets all settings, zeroes "notiFS" and hides eight of the
	 * schedule hints.
	 */
	public void resetNotificationsAndSchedules()
	{
		showToggleNotiBox.setChecked(false);
		// setNotification parses the checkbox tag as an integer code, writes the matching pref and
		// rebuilds the notification, pushing the unchecked state into Prefs and the notification.
		setNotification(showToggleNotiBox);
		Prefs.setDirect2ToggleOnStart(false);
		App.resetAllSettings(this);
		Prefs.putInt2("notiFS", 0);
		bootedOnHint.setVisibility(View.GONE);
		lowBatteryHint.setVisibility(View.GONE);
		highBatteryHint.setVisibility(View.GONE);
		btConnHint.setVisibility(View.GONE);
		btDisconnHint.setVisibility(View.GONE);
		fshareOnApHint.setVisibility(View.GONE);
		fshareOnWifiHint.setVisibility(View.GONE);
		wifiOnApOffHint.setVisibility(View.GONE);
		nextActionHint.setVisibility(View.GONE);
	}

	/**
	 * Option 0 is the system default, and each language caption follows at index i + 1, paired
	 * with a LocaleSetting for language_vals[i]. The preselected index is that of the last value
	 * equal to the stored app language, or 0 when none matches: a stored value equal to
	 * language_vals[2] preselects option 3. language_vals must be at least as long as
	 * language_captions.
	 */
	public void changeLanguage(View v)
	{
		final App.LocaleSetting appLocale = new App.LocaleSetting(Prefs.getAppLang());

		final List<AppUtils.Option> options = new ArrayList<AppUtils.Option>();
		final int checked;
		options.add(new AppUtils.Option(getString(R.string.system_default), new App.LocaleSetting(App.LocaleSetting.getSystemLocaleTag())));

		{
			int checked0 = 0;
			Resources res = getResources();
			String[] langs = res.getStringArray(R.array.language_captions);
			String[] langVals = res.getStringArray(R.array.language_vals);
			for (int i = 0; i < langs.length; i++) {
				App.LocaleSetting loc1 = new App.LocaleSetting(langVals[i]);
				if (appLocale.rawValue.equals(loc1.rawValue)) {
					checked0 = i + 1;
				}
				options.add(new AppUtils.Option(langs[i], loc1));
			}
			checked = checked0;
		}

		AppUtils.showSingleChoiceDialog(
				this,
				getString(R.string.dlg_title_select_lang),
				options, checked,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Picking the option that is already selected only closes the dialog.
						if (which == checked) {
							return;
						}

						App.LocaleSetting appLang = (App.LocaleSetting)options.get(which).value;

						Locale locale;
						{
							if (appLang.hasNoLocale()) {
								locale = Locale.getDefault();
							} else {
								locale = appLang.locale;
							}
						}

						// Only a truthy result from AppUtils.setLocale stores the new "appLang"
						// and restarts the screen. Finishing and relaunching with CLEAR_TASK and
						// NEW_TASK recreates the screen in a fresh task under the new locale. A
						// falsy result shows a short failure toast and leaves the preference
						// unchanged.
						if (AppUtils.isTruthy(AppUtils.setLocale(MainActivity.this, locale))) {
							Prefs.putString2("appLang", appLang.rawValue);
							finish();
							Intent intent = new Intent(MainActivity.this, MainActivity.class);
							intent.setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TASK |
									Intent.FLAG_ACTIVITY_NEW_TASK
							);
							startActivity(intent);
						} else {
							AppUtils.showShortToast(MainActivity.this, "Failed!");
						}
					}
				}
		);
	}

	public void enableEditor(View v)
	{
		Prefs.setHsE1(((CheckBox)v).isChecked());
		refreshEditorViews();
	}

	/**
	 * A null view is the sync from onResume: the local hotspot toggle survives only if it was
	 * already on and every LOCATION_INFO permission is granted. A non-null view is a click on the
	 * checkbox, handled according to the current AP state.
	 */
	public void enablePrivateNetwork(View v)
	{
		if (null == v) {
			boolean should2Private = Prefs.isLocalHotspotToggle()
					&& App.PermissionGroup.LOCATION_INFO.hasAllPermissions(this);
			Prefs.setLocalHotspotToggle(should2Private);
			privateNetworkBox.setChecked(should2Private);
		} else {
			final boolean toggled = ((CheckBox)v).isChecked();
			final CheckBox toggle = (CheckBox)v;
			final Object statTag = toggleStatus.getTag();
			// Reads the state that updateApState stored in the tag, falling back to the live state
			// when the tag is not an Integer, as before the first updateApState call.
			int stateCode = statTag instanceof Integer ? (Integer)statTag : App.hotspotManager.getApState();

			c.b.a.a.d.n.m.l(TAG, "chk_local", "stateCode=" + stateCode);
			boolean isApOn = ApStatus.isApState(stateCode);
			boolean apOff = ApStatus.isApOffOrDisabling(stateCode);

			// With the AP neither on, off nor switching, the click is undone. The early return also
			// skips the view refresh.
			if (!isApOn && !apOff) {
				toggle.setChecked(!toggled);
				return;
			} else {
				// Checking the box without the location permission unchecks it and turns the local
				// hotspot toggle off.
				if (toggled && !checkPermission(App.PermissionGroup.LOCATION_INFO)) {
					toggle.setChecked(false);
					Prefs.setLocalHotspotToggle(false);
				} else {
					// With the AP on, the box is locked, the AP is toggled, and the final choice
					// is made only in onState on the UI thread. With the AP off or disabling, the
					// choice is simply stored.
					if (isApOn) {
						new ApStatus.StateWaiter(3500, 500)
						{
							{
								// This instance initializer runs during construction, after the
								// StateWaiter constructor, so the box is disabled and the toggle
								// starts as soon as the waiter exists.
								toggle.setEnabled(false);
								toggleAP(null);
							}

							@Override
							public void onState(int elapsed, final boolean outcome)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										toggle.setEnabled(true);
										// The stored choice is outcome XOR toggled: checking the
										// box (toggled true) keeps the toggle on only when outcome
										// is false, and unchecking it turns the toggle on only
										// when outcome is true.
										boolean checked = outcome != toggled;
										Prefs.setLocalHotspotToggle(checked);
										privateNetworkBox.setChecked(checked);
										refreshEditorViews();
									}
								});
							}
						};
					} else {
						Prefs.setLocalHotspotToggle(toggled);
					}
				}
			}
		}

		// Also runs in the AP-on branch right after the waiter is created, before onState
		// refreshes the editor views a second time.
		refreshEditorViews();
	}

	public void goDataUsage(View v)
	{
		AppUtils.openDataRoamingSettings(this);
	}

	/**
	 * Returns silently unless shortcuts are supported and more than 60000 ms have passed since the
	 * stored creation time, so a second tap 30 s after a confirmed creation does nothing. On
	 * confirm, when ShortcutType.supportsPinnedShortcuts allows it, API 26 and later request a
	 * pinned shortcut and older versions broadcast the launcher install intent.
	 */
	public void makeShortcut(View v)
	{
		boolean canCreate = App.shortcutSupported
				&& new Date().getTime() - Prefs.getLong("shortcut_created_time", 0L) > 60000L;
		if (!canCreate) {
			return;
		}

		AppUtils.showConfirmDialog(
				this,
				getString(R.string.dialog_title_create_shortcut),
				Html.fromHtml(getString(R.string.dialog_shortcut_creating)),
				null, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						App.ShortcutType type = App.ShortcutType.GO_SETTING;
						Context ctx = MainActivity.this;
						if (App.ShortcutType.supportsPinnedShortcuts(ctx)) {
							if (App.isApi26Plus) {
								ShortcutInfo shortcut = new ShortcutInfo.Builder(
										ctx,
										ctx.getString(R.string.shortcut_id_go_setting)
								)
										.setIntent(type.createIntent(ctx))
										.setShortLabel(ctx.getString(R.string.shortcut_label_go_setting))
										.setLongLabel(ctx.getString(R.string.shortcut_label_go_setting))
										.setIcon(Icon.createWithResource(ctx, R.drawable.sc))
										.build();
								// getSystemService may return null, in which case no pin request
								// is made.
								ShortcutManager scm = ctx.getSystemService(ShortcutManager.class);
								if (null != scm) {
									scm.requestPinShortcut(shortcut, null);
								}
							} else {
								Context appCtx = ctx.getApplicationContext();

								// Create the shortcut
								Intent shortcutIntent = new Intent();
								shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, type.createIntent(ctx));

								// Name the shortcut
								shortcutIntent.putExtra(
										Intent.EXTRA_SHORTCUT_NAME,
										appCtx.getString(R.string.shortcut_label_go_setting)
								);

								// Assign an icon
								Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
										appCtx,
										R.drawable.sc
								);
								shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

								// Install the shortcut
								shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
								appCtx.sendBroadcast(shortcutIntent);
							}
						}
						// The time is stored and the toast shown even when ShortcutType.supportsPinnedShortcuts
						// refuses, so the one-minute wait still applies.
						Prefs.putLong2("shortcut_created_time", new Date().getTime());
						AppUtils.showLongToast(MainActivity.this, getString(R.string.toast_shortcut_creating));
					}
				}
		);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		c.b.a.a.d.n.m.p(TAG, "configChanged", newConfig.toString());
		super.onConfigurationChanged(newConfig);
		// orientation must be updated before refreshHotspotViews, because isQuickToggleReady reads
		// it to decide which hotspot fields to show.
		orientation = newConfig.orientation;
		refreshHotspotViews();
	}

	/**
	 * Binds the view fields apart from the lazily bound schedule hints, so the methods that read
	 * them must run after this. Prefs seed the checkboxes and the advanced section, the AP state
	 * listener joins APStateReceiver.listeners, and the "oab" receiver is registered last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		{
			View tutorButton = findViewById(R.id.btn_tutor);
			View tutorLayer = findViewById(R.id.layer_tutor);
			// When the tutor is marked never shown, both tutor views are hidden. Otherwise the
			// inherited hint fields point at them and the tutor button gets HintClickListener.
			if (Prefs.isTutorNeverShown()) {
				tutorButton.setVisibility(View.GONE);
				tutorLayer.setVisibility(View.GONE);
			} else {
				dismissHint = tutorLayer;
				tutorHint = tutorLayer.findViewById(R.id.tutor_checkbox);
				tutorHint.setVisibility(Prefs.isAllTutorLinksTapped() ? View.VISIBLE : View.GONE);
				neverShowHint = tutorButton;
				tutorButton.setOnClickListener(new HintClickListener(this));
				findViewById(R.id.tutor_link_blue).setOnTouchListener(AppUtils.getBlueTouchListener());
				findViewById(R.id.tutor_link_red).setOnTouchListener(
						AppUtils.getTouchListener(AppUtils.ThemeColor.RED)
				);
			}
		}
		hotspotEditor = new HotspotEditor(this, null);

		goSettingButton = findViewById(R.id.button1);
		goSettingCaption = findViewById(R.id.txt_goSetting_caption);

		setupDescHint();

		{
			// The hint is assembled from five resources; the hotspot-page and main-page parts
			// carry callbacks that open showSwitchToSettingDialog with isMainPage false and true
			// respectively.
			TextBuilder builder = new TextBuilder((TextView)findViewById(R.id.txt_hint_shortcut));
			builder.addResource(R.string.hint_go_setting_path_switching_pre);
			builder.addResource(R.string.txt_go_setting_desc_hs_page, new App.VoidCallback()
			{
				@Override
				public void execute()
				{
					showSwitchToSettingDialog(MainActivity.this, false);
				}
			});
			builder.addResource(R.string.hint_go_setting_path_switching_center);
			builder.addResource(R.string.txt_go_setting_desc_main_page, new App.VoidCallback()
			{
				@Override
				public void execute()
				{
					showSwitchToSettingDialog(MainActivity.this, true);
				}
			});
			builder.addResource(R.string.hint_go_setting_path_switching_append);
			builder.build();
		}

		toggleIcon = findViewById(R.id.img_main_toggle);
		toggleButton = findViewById(R.id.btn_main_toggle);
		toggleHint = findViewById(R.id.txt_hint_toggle_button);
		toggleStatus = findViewById(R.id.txt_toggle_status);

		systemHotspotLayer = findViewById(R.id.layer_sys_hotspot);
		etTitlesLayer = findViewById(R.id.layer_et_titles);
		hsNameLabel = findViewById(R.id.txt_hs_name);
		charAssignLabel = findViewById(R.id.txt_char_assign);
		// The emoji label is set only when App.supportsEmoji is true, and any exception while
		// setting it is ignored.
		if (App.supportsEmoji) {
			try {
				((TextView)findViewById(R.id.txt_char_config)).setText("📃");
			} catch (Exception e) { /* Ignore */ }
		}

		ssidInput = findViewById(R.id.et_ssid);
		passwordInput = findViewById(R.id.et_password);
		localApInfo = findViewById(R.id.txt_main_localAP);
		remainCount = findViewById(R.id.txt_remainCount);

		advancedTitle = findViewById(R.id.txt_advencedFeatureTitle);
		advancedHint = findViewById(R.id.txt_advencedHint);
		advancedHint.setText(Html.fromHtml(getString(R.string.txt_anchor_advenceHint)));
		advancedLayer = findViewById(R.id.layer_advenced);
		toggleLayer = findViewById(R.id.layer_toggle);
		hsExtendLayer = findViewById(R.id.layer_hsExtend);
		qrCodeImage = hsExtendLayer.findViewById(R.id.img_2dcode);
		brightnessController = new BrightnessController((TextView)findViewById(R.id.txt_brightness));

		scheduleLayer = findViewById(R.id.scheduleLayer);
		fshareLayer = findViewById(R.id.layer_fshare);
		forceStopButton = findViewById(R.id.btn_force_stop);
		// Hidden here on API 26 and later, and setAdvancedExpanded never shows it again on those
		// versions.
		if (App.isApi26Plus) {
			forceStopButton.setVisibility(View.GONE);
		}
		setAdvancedExpanded(Prefs.isAdvancedFeatureExpanded());

		// The banner loads only when AdActivity.isAdDue(1001) is true; onResume uses the same
		// check to choose between the button animation and a direct handleIntentActions call.
		if (AdActivity.isAdDue(1001)) {
			loadBanner(
					(LinearLayout)findViewById(R.id.adLayer1), (LinearLayout)findViewById(R.id.adLayer2),
					findViewById(R.id.scrollView1)
			);
		}

		{
			// The step-2 checkbox is checked from Prefs and then passed to setNotification, which
			// writes its pref back and builds the notification for its tag code.
			CheckBox checkBox = findViewById(R.id.checkBox_step2tethering);
			checkBox.setChecked(Prefs.isStep2TetherOnNotification());
			setNotification(checkBox);
		}

		if (!App.isApi26Plus) {
			findViewById(R.id.layer_checkBox_private_network).setVisibility(View.GONE);
		}
		privateNetworkHint = findViewById(R.id.txt_privateNetworkHint);
		privateNetworkHint.setText(Html.fromHtml(getString(R.string.txt_anchor_ask)));
		privateNetworkBox = findViewById(R.id.checkBox_private_network);

		editorCheckLayer = findViewById(R.id.layer_checkbox_use_editor);
		editorHint = findViewById(R.id.txt_editorHint);
		editorHint.setText(Html.fromHtml(getString(R.string.txt_anchor_ask)));
		useEditorBox = findViewById(R.id.checkBox_use_editor);

		liveIconBox = findViewById(R.id.checkBox_statusBar_liveIcon);
		// Without telephony the live icon box is hidden and gets no listener. Checking it while
		// the toggle notification is off first clicks showToggleNotiBox; that field is bound
		// further down but is set before any click can arrive.
		if (!App.supportsTelephony) {
			liveIconBox.setVisibility(View.GONE);
		} else {
			liveIconBox.setChecked(Prefs.isLvStIco());
			liveIconBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean chked = liveIconBox.isChecked();
					if (chked && !Prefs.isApToggleOnNotification()) {
						showToggleNotiBox.performClick();
					}
					// The step-2 checkbox is passed, so the notification for that checkbox's tag
					// code is rebuilt with the new "lvStIco" value.
					Prefs.putInt2("lvStIco", chked ? 1 : 0);
					setNotification(findViewById(R.id.checkBox_step2tethering));
				}
			});
		}
		TextView liveIconHint = findViewById(R.id.txt_liveStatusIconHint);
		liveIconHint.setText(Html.fromHtml(getString(R.string.txt_anchor_ask)));
		liveIconHint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAlert(getString(R.string.hint_live_status_icon));
			}
		});

		showToggleNotiBox = findViewById(R.id.checkBox_show_toggle2noti);
		showToggleNotiBox.setChecked(Prefs.isApToggleOnNotification());
		setNotification(showToggleNotiBox);

		// Hidden on API 26 and later, but still checked from Prefs and pushed through
		// setNotification above.
		if (App.isApi26Plus) {
			showToggleNotiBox.setVisibility(View.GONE);
		}

		String langDisp = getString(R.string.link_arrow_, getString(R.string.dlg_title_select_lang));
		TextView langLink = findViewById(R.id.langTxt);
		langLink.setText(Html.fromHtml(langDisp));

		String shortcutTitle = getString(
				R.string.title_txt_hs_shortcut_,
				getString(R.string.txt_hs_shortcut)
		);
		((TextView)findViewById(R.id.txt_title_shortcut)).setText(Html.fromHtml(shortcutTitle));

		applyBlueLinks(
				hsExtendLayer.findViewById(R.id.txt_2dcode_scan),
				hsExtendLayer.findViewById(R.id.txt_2dcode_share),
				findViewById(R.id.faqTxt),
				langLink,
				findViewById(R.id.aboutTxt),
				findViewById(R.id.shareTxt),
				findViewById(R.id.txt_advencedHint),
				findViewById(R.id.txt_shareFiles)
		);
		applyRedLinks(
				advancedTitle,
				remainCount,
				findViewById(R.id.scheduleTxt)
		);

		// State changes are posted to the UI thread with a zero delay. The schedule hints are
		// refreshed only for the on state and the off-or-disabling state, not for any other state.
		apStateListener = new APStateReceiver.StateListener()
		{
			@Override
			public void onStateChanged(final int state)
			{
				AppUtils.runDelayed(
						MainActivity.this, true, 0, new Runnable()
				{
					@Override
					public void run()
					{
						updateApState(state);
						if (ApStatus.isApOffOrDisabling(state) || ApStatus.isApState(state)) {
							updateScheduleHints();
						}
					}
				}
				);
			}
		};
		// The listener sits in a static list and holds this activity, so onDestroy must remove it
		// or the list keeps the activity reachable.
		APStateReceiver.listeners.add(apStateListener);

		orientation = getResources().getConfiguration().orientation;

		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("oab");
			registerReceiver(oreoReceiver, filter);
		}
	}

	/**
	 * Removes the state listener and unregisters the receiver, printing any failure instead of
	 * rethrowing it. It then sets stopped so HotspotReceiver ignores broadcasts that are already
	 * on their way.
	 */
	@Override
	public void onDestroy()
	{
		if (null != apStateListener) {
			APStateReceiver.listeners.remove(apStateListener);
		}
		try {
			unregisterReceiver(oreoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		oreoReceiver.stopped = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// For Back, the superclass runs first, and the event counts as handled only when
		// toggleButton exists and is enabled; onPause disables the button and handleIntentActions
		// enables it again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onKeyDown(keyCode, event);
			return null != toggleButton && toggleButton.isEnabled();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A null intent leaves the current one in place, so getIntent() in handleIntentActions
		// keeps the earlier extras.
		if (null != intent) {
			setIntent(intent);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Disables toggleButton, removes the highlight that showSchedule left on AppUtils.cachedView,
	 * cancels the countdown timer, unregisters the brightness observer and resets the brightness
	 * label, then calls release(this).
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		toggleButton.setEnabled(false);
		if (null != AppUtils.cachedView) {
			AppUtils.cachedView.setBackgroundResource(R.color.transparent);
		}
		AppUtils.cachedView = null;
		getRefreshTask().cancelTimer();

		BrightnessController brightness = brightnessController;
		// The observer is unregistered and setBrightness(-1) applied only if onResume registered
		// it; the mode and label are reset either way.
		if (brightness.registered) {
			brightness.activity.getContentResolver().unregisterContentObserver(brightness.brightnessObserver);
			brightness.registered = false;
			brightness.setBrightness(-1);
		}
		brightness.mode = 0;
		brightness.setLabel(R.string.txt_brightness_none);
		c.b.a.a.d.n.m.p(tag, "light.unregister", "");

		release(this);

		c.b.a.a.d.n.m.l(TAG, "onPause", StringUtils.startBuilder("isNotiTgl=")
				.append(Prefs.isApToggleOnNotification())
				.append(", isServiceResident=")
				.append(true).toString());
	}

	/**
	 * For the location group, a toast follows when any permission is still missing. For the
	 * storage group, a grant retries shareFiles and a refusal shows the toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == App.PermissionGroup.LOCATION_INFO.requestCode) {
			c.b.a.a.d.n.m.l(TAG, "onRequestPermissionsResult",
					new StringBuilder().append("isNeedExpandAdvancedAfterRequestPermission=").append(false).toString());
			if (!App.PermissionGroup.LOCATION_INFO.hasAllPermissions(this)) {
				App.PermissionGroup.showPermissionToast(this);
			}
		} else if (requestCode == App.PermissionGroup.EXT_STORAGE.requestCode) {
			if (App.PermissionGroup.hasStorageAccess(this)) {
				shareFiles(null);
			} else {
				App.PermissionGroup.showPermissionToast(this);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Refreshes in a fixed order: service start, saved hotspot, pending error toast, stepper
	 * counter, AP state, toggle notification and schedule hints. Then come the
	 * permission-dependent reset or private network sync, intent actions, mobile data hint,
	 * hotspot fields, Oreo wake-up and the brightness observer.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MainService.startServiceWithFlag(this, "chkEv0ws");

		savedHotspot = App.hotspotManager.getSavedHotspot();

		{
			// A pending "mPdTst" message is shown once and then cleared, so it does not reappear
			// on the next resume.
			String err = Prefs.getString("mPdTst", "");
			if (err.length() > 0) {
				AppUtils.showLongToast(this, err);
				Prefs.putString2("mPdTst", "");
			}
		}

		remainCount.setText(Html.fromHtml(
				getString(R.string.decorate_html_underLine, StringUtils.startBuilder("").append(Prefs.getStepperCounter()).toString())
		));
		updateApState(App.hotspotManager.getApState());
		App.showToggleNotification(this);
		// Must precede resetNotificationsAndSchedules below, which uses the hint views this call binds the
		// first time.
		updateScheduleHints();

		// Without write-settings permission, the section is collapsed both in the views and in
		// Prefs.
		if (!App.PermissionGroup.canWriteSettings(this)) {
			resetNotificationsAndSchedules();
			setAdvancedExpanded(false);
			Prefs.setAdvancedFeatureExpanded(false);
		} else {
			enablePrivateNetwork(null);
		}

		// One Animation instance drives all three views, and its listener is an
		// AnimationEndListener wrapping ActivityRefresher. The animation starts only when an ad is
		// due; otherwise handleIntentActions runs at once.
		ActivityRefresher loadSettings = new ActivityRefresher(this);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_btn);
		anim.setAnimationListener(new AnimationEndListener(loadSettings));
		if (AdActivity.isAdDue(1001)) {
			goSettingButton.startAnimation(anim);
			toggleIcon.startAnimation(anim);
			toggleButton.startAnimation(anim);
		} else {
			handleIntentActions();
		}
		TextView dataUsageHint = findViewById(R.id.txt_hint_dataUsage);
		TextView noMobileNetworkHint = findViewById(R.id.txt_no_mobile_network);
		if (!App.supportsTelephony) {
			dataUsageHint.setVisibility(View.GONE);
			noMobileNetworkHint.setVisibility(View.GONE);
		} else {
			ApStatus status = App.hotspotManager;
			ConnectivityManager cm = (ConnectivityManager)status.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean dataEnabled;
			// the mobile data state is read through a hidden ConnectivityManager method
			try {
				Method method = Class.forName(cm.getClass().getName())
						.getDeclaredMethod(status.context.getString(AppUtils.connMbeString));
				method.setAccessible(true);
				dataEnabled = (Boolean)method.invoke(cm);
			} catch (Exception e) {
				e.printStackTrace();
				dataEnabled = false;
			}
			// Any failure of the reflective call counts as data off, so the no-mobile-network hint
			// is shown.
			noMobileNetworkHint.setVisibility(dataEnabled ? View.GONE : View.VISIBLE);
		}
		refreshHotspotViews();

		// On API 26 and later, the OreoAccessor wake-up button is performed only while the
		// advanced section is expanded and the accessibility service is enabled.
		if (App.isApi26Plus && Prefs.isAdvancedFeatureExpanded()) {
			if (App.PermissionGroup.isAccessibilityServiceEnabled(this)) {
				OreoAccessor.wakeupButton.perform(this);
			}
		}

		BrightnessController brightness = brightnessController;
		// The registered flag keeps the observer from being added twice; onPause clears it when
		// unregistering.
		if (!brightness.registered) {
			brightness.activity.getContentResolver()
					.registerContentObserver(Settings.System.getUriFor("screen_brightness"), false, brightness.brightnessObserver);
			brightness.registered = true;
		}
		c.b.a.a.d.n.m.p(tag, "light.register", "");
	}

	/**
	 * Picks the profile to share in this order: the running local hotspot, then the stored system
	 * AP hotspot, then the active profile. Nothing is shared when all are null, and a negative
	 * type leaves the password part empty.
	 */
	public void send2DCode(View v)
	{
		ApStatus.HotspotInfo localHS = App.hotspotManager.getLocalHotspotInfo();
		WifiProfile actHS = null == localHS ? Prefs.getSystemApHotspot() : new WifiProfile(
				localHS.name,
				localHS.password
		);
		if (null == actHS) {
			actHS = WifiProfile.findByKey(Prefs.getActHsId());
		}
		if (null != actHS) {
			AppUtils.shareText(
					this,
					getString(R.string.txt_share_hotspot_title),
					StringUtils.startBuilder(
							StringUtils.appendTail(new StringBuilder().append(getString(R.string.txt_hs_ssid)).append(" "), actHS.name, "\n"))
							.append(getString(R.string.txt_password)).append(" ")
							.append(actHS.type < 0 ? "" : actHS.password).toString()
			);
		}
	}

	/**
	 * The checkbox tag must parse as an integer, and it selects which pref is written. Tag 101
	 * also starts the service with "chkEv" on API 26 and later, catching any failure, and tag 102
	 * also calls updateLiveIconState. Every code, including other values, reaches
	 * App.buildNotification.
	 */
	public void setNotification(View v)
	{
		CheckBox box = (CheckBox)v;
		int code = Integer.parseInt(box.getTag().toString());

		boolean chked = box.isChecked();

		if (code == 101) {
			Prefs.putInt2("is_step2tething_put_on_notification", chked ? 1 : 0);
			if (App.isApi26Plus) {
				try {
					MainService.startServiceWithFlag(this, "chkEv");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (code == 102) {
			Prefs.putInt2("is_ap_toggle_put_on_notification", chked ? 1 : 0);
			updateLiveIconState(chked);
		}

		App.buildNotification(this, code);
	}

	/**
	 * The shared text is the app name, a store listing address built from App.packageName, and a
	 * closing line from resources.
	 */
	public void shareApp(View v)
	{
		String appName = getString(R.string.app_name);
		String playUrl = "https://play.google.com/store/apps/details?id=" + App.packageName;
		String shareText = appName + ":" +
				"\n" +
				playUrl +
				"\n" + getString(R.string.hope_u_like);

		AppUtils.shareText(this, getString(R.string.suggest_app), shareText);
	}

	/**
	 * Also re-invoked from onRequestPermissionsResult once storage access is granted.
	 */
	public void shareFiles(View v)
	{
		FShareActivity.checkStoragePermission(this, null);
	}

	public void show2DCodeHint(View v)
	{
		openFaq(8);
	}

	public void showAbout(View v)
	{
		startActivity(new Intent(this, AboutAndPayActivity.class));
	}

	public void showAdvanceHint(View v)
	{
		openFaq(81);
	}

	public void showFAQ(View v)
	{
		startActivity(new Intent(this, FAQListActivity.class));
	}

	public void showLocalAPDetail(View v)
	{
		// Acts only when EnumTables.apStateCode maps the manager's state code to 83. Newlines in
		// the details are replaced with <br/><br/>, and a missing local hotspot gives empty
		// details.
		if (EnumTables.apStateCode(App.hotspotManager.apStateCode) == 83) {
			ApStatus.HotspotInfo localHS = App.hotspotManager.getLocalHotspotInfo();
			String detail = (null == localHS ? "" : localHS.details).replace("\n", "<br/><br/>");
			openFaqWithExtras(getString(R.string.app_title_localAP), "", detail, null, null);
		}
	}

	public void showManager(View v)
	{
		String title = getString(R.string.dlg_title_hotspot_config);
		// On API 26 and later, the toast appears only after both checkAccessibility and
		// showAccessibilityTutor return true; before API 26 it appears at once.
		if (App.isApi26Plus) {
			if (checkAccessibility(title)) {
				if (showAccessibilityTutor(title)) {
					AppUtils.showShortToast(this, "showSystemAPConfig");
				}
			}
		} else {
			AppUtils.showShortToast(this, "showSystemAPConfig");
		}
	}

	public void showOreoEditorHint(View v)
	{
		openFaq(88);
	}

	public void showPrivateNetworkHint(View v)
	{
		openFaq(83);
	}

	public void showRemainCounterDetail(View v)
	{
		showFaq();
	}

	public void showSchedule(View v)
	{
		// The highlighted layer is remembered in AppUtils.cachedView so onPause can clear the
		// highlight. Without permission, the toast is delayed by 500 ms.
		AppUtils.cachedView = scheduleLayer;
		scheduleLayer.setBackgroundResource(R.color.hint_blue);
		if (App.isPermissionGranted(this)) {
			startActivity(new Intent(this, ScheduleActivity.class));
		} else {
			AppUtils.runDelayed(this, true, 500, new Runnable()
			{
				@Override
				public void run()
				{
					App.PermissionGroup.showPermissionToast(MainActivity.this);
				}
			});
		}
	}

	/**
	 * Before API 26 the editor needs a saved hotspot. On API 26 and later, a changed system locale
	 * clears the stored Oreo tutorials and records the new tag, which keeps isQuickToggleReady
	 * false until tutorials are stored again. The editor then opens only after the accessibility
	 * checks pass, and only in portrait.
	 */
	public void showSystemAPEditor(View v)
	{
		String title = getString(R.string.dlg_title_hotspot_edit);
		boolean oreo = App.isApi26Plus;
		if (!oreo && savedHotspot == null) {
			showAlert(getString(R.string.txt_not_support_, getString(R.string.txt_system_hotspot_edit)));
			return;
		}
		if (oreo && !Prefs.getString("lang", "").equals(App.LocaleSetting.getSystemLocaleTag())) {
			Prefs.setOreoTutorials(new ArrayList<>());
			String tag = App.LocaleSetting.getSystemLocaleTag();
			Prefs.putString2("lang", tag);
			// The app language follows the new system tag only when no explicit app locale is set.
			if (new App.LocaleSetting(Prefs.getAppLang()).hasNoLocale()) {
				Prefs.putString2("appLang", tag);
			}
		}
		if (!oreo) {
			hotspotEditor.build();
		} else if (checkAccessibility(title)) {
			if (showAccessibilityTutor(title)) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					hotspotEditor.build();
				} else {
					showDialog(
							getString(R.string.dlg_title_hotspot_edit),
							getString(R.string.dlg_msg_hsEditor_only_portrait_4oreo),
							null
					);
				}
			}
		}
	}

	public void stopProcess(View v)
	{
		AppUtils.showConfirmDialog(
				this,
				getString(R.string.dialog_title_force_close),
				getString(R.string.dialog_message_force_close),
				null, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						// Notifications and settings are reset before the process is killed;
						// toggleAdvancedFeature(null) keeps the section expanded only when
						// App.isPermissionGranted is true.
						resetNotificationsAndSchedules();
						if (Prefs.isAdvancedFeatureExpanded()) {
							toggleAdvancedFeature(null);
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
		);
	}

	public void toggleAP(View v)
	{
		// Only a view tagged "outside", as built in handleIntentActions, counts as an outside
		// request; a null view does not.
		boolean outside = null != v && "outside".equals(v.getTag());
		int stateCode = App.hotspotManager.getApState();
		boolean isApOn = ApStatus.isApState(stateCode);
		boolean apOff = ApStatus.isApOffOrDisabling(stateCode);
		// An AP that is on and one that is off start the service in different ways before toggling.
		if (isApOn) {
			MainService.startServiceWithFlag(this, "waitAP021WF");
		} else if (apOff) {
			MainService.startServiceIfNeeded(this, true);
		}

		// The assign path needs API 26 or later, the AP off or disabling, the local hotspot toggle
		// off, a request that is not from outside, isQuickToggleReady and the editor flag.
		// Otherwise the local hotspot path or a direct toggleAp runs.
		if (App.isApi26Plus && apOff && !Prefs.isLocalHotspotToggle()
				&& !outside && isQuickToggleReady() && Prefs.isHsE1()) {
			OreoAccessor.assignButton.perform(this);
		} else if (Prefs.isLocalHotspotToggle()) {
			App.BiCallback onResult = new App.BiCallback()
			{
				@Override
				public void accept(Object accepted, Object msg)
				{
					Boolean ok = (Boolean)accepted;
					String text = (String)msg;
					// Success toggles the AP and redraws from the returned state; a failure with
					// empty text shows nothing.
					if (ok) {
						updateApState(App.hotspotManager.toggleAp());
					} else if (text.length() > 0) {
						AppUtils.showShortToast(MainActivity.this, text);
					}
				}
			};
			// A missing LocationManager fails at once with the not-supported text, and an enabled
			// GPS provider proceeds. Otherwise a dialog offers the location settings through
			// LocationSettingsRunnable, with ReportRunnable on the button with an empty label.
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			if (null == locationManager) {
				onResult.accept(Boolean.FALSE, getString(R.string.txt_not_support));
			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				onResult.accept(Boolean.TRUE, "");
			} else {
				final String needLocationText = getString(R.string.txt_hint_needLocation);
				showTwoButtonDialog(
						getString(R.string.txt_title_local_hotspot),
						needLocationText,
						"",
						new ReportRunnable(onResult, needLocationText),
						getString(R.string.btn_go_setting),
						new LocationSettingsRunnable(this, onResult)
				);
			}
		} else {
			updateApState(App.hotspotManager.toggleAp());
		}
	}

	public void toggleAdvancedFeature(View v)
	{
		// A null view collapses the section unless it is already expanded and App.isPermissionGranted allows
		// it. The local hotspot option is set to the same value.
		if (null == v) {
			boolean toggle = Prefs.isAdvancedFeatureExpanded() && App.isPermissionGranted(this);
			Prefs.setLocalHotspotToggle(toggle);
			setAdvancedExpanded(toggle);
		} else {
			// Collapsing is always allowed; expanding needs write-settings permission.
			final boolean expand = !Prefs.isAdvancedFeatureExpanded();
			if (!expand || App.PermissionGroup.canWriteSettings(this)) {
				if (!App.isApi26Plus) {
					setAdvancedExpanded(expand);
					Prefs.setAdvancedFeatureExpanded(expand);
					updateLiveIconState(expand);
				} else {
					// isHsOn holds isApOffOrDisabling. AdvancedToggler runs at once when
					// expanding, or when collapsing with the accessibility service off and the AP
					// off or disabling. Any other collapse asks first; on confirm it calls
					// toggleAP only if isHsOn is false, then runs AdvancedToggler 500 ms later.
					final boolean isHsOn = ApStatus.isApOffOrDisabling(App.hotspotManager.getApState());
					if (expand || !(App.PermissionGroup.isAccessibilityServiceEnabled(this) || !isHsOn)) {
						new AdvancedToggler(this, expand);
					} else {
						AppUtils.showConfirmDialog(
								this,
								getString(R.string.txt_title_advance),
								getString(R.string.dialog_hint_collapse_advanced_oreo),
								null,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (!isHsOn) {
											toggleAP(null);
										}
										AppUtils.runDelayed(MainActivity.this, true, 500, new Runnable()
										{
											@Override
											public void run()
											{
												new AdvancedToggler(MainActivity.this, expand);
											}
										});
									}
								}
						);
					}
				}
			} else {
				// Without write-settings permission, the section is shown expanded and Prefs is
				// not updated. The permission dialog appears 120 ms later: ConfirmClickListener
				// gets the collapse action, and RunOnClickListener gets a reminder whose dismissal
				// collapses the views after 100 ms.
				setAdvancedExpanded(true);
				AppUtils.runDelayed(this, true, 120, new Runnable()
				{
					@Override
					public void run()
					{
						final MainActivity activity = MainActivity.this;
						final String title = activity.getString(R.string.dialog_title_permissionAsk_, "");
						final Runnable onCollapse = new Runnable()
						{
							@Override
							public void run()
							{
								activity.setAdvancedExpanded(false);
							}
						};
						final String localizedCancel = activity.getString(R.string.btn_cancel);
						final String localizedOk = activity.getString(R.string.btn_ok);
						final Runnable onRemind = new Runnable()
						{
							@Override
							public void run()
							{
								activity.showDialog(
										"",
										activity.getString(R.string.dialog_msg_permission_writeSettings_notSet),
										new Runnable()
										{
											@Override
											public void run()
											{
												AppUtils.runDelayed(activity, true, 100, new Runnable()
												{
													@Override
													public void run()
													{
														activity.setAdvancedExpanded(false);
													}
												});
											}
										}
								);
							}
						};
						AppUtils.showConfirmDialogWithView(
								activity, title,
								activity.getString(R.string.dialog_msg_permission_writeSettings),
								null, localizedCancel, new RunOnClickListener(activity, onRemind),
								localizedOk, new ConfirmClickListener(activity, onCollapse)
						);
					}
				});
			}
		}
	}

	public void toggleBrightness(View v)
	{
		brightnessController.cycleBrightness();
	}
}
