/*
 * Checks the triggers screen (ScheduleActivity) and the parts it starts: the battery, boot,
 * countdown, Wi-Fi and wake-up boxes, per-rule enable boxes with their allowance and trial, alarms
 * that MainService fires for rules, the day-paged history, and the Bluetooth device picker. setUp
 * resets the shared service state through MainServiceTest, marks a purchase restore as done, and
 * clears the ad fill. The helpers find views by text, click the last link in a label, build list
 * rows from the adapter, and save plain daily rules. Service effects are read from
 * DeviceHotspot.apState, the alarm manager and LogStore, after the main looper is idled with
 * idle() or polled with until().
 */
package com.renrono.hotspottethering;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.accessibility.LogStore;
import app.accessibility.Prefs;
import app.accessibility.ScheduleRule;
import app.accessibility.WifiProfile;

import host.DeviceHotspot;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static com.renrono.hotspottethering.MainServiceTest.idle;
import static com.renrono.hotspottethering.MainServiceTest.runStartedServices;
import static com.renrono.hotspottethering.MainServiceTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Triggers screen, rule enable box, rule alarms, history and Bluetooth devices. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainServiceTest.reset();
        // a purchase restore has run, so the buy dialog offers "try"
        Prefs.putLong2("productRecoverPurchaseTimeMS", 1);
        // Cleared here as well, because the trial test sets a fill and the field is static.
        c.b.a.a.a.e0.b_2.fill = null;
        // Grants the write-settings permission through the MainServiceTest helper before any
        // screen opens.
        MainServiceTest.grantWriteSettings();
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * Idles the main looper after setup so work the screen posted while starting is finished
     * before assertions.
     */
    ScheduleActivity open() {
        ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Only the last link in the label is clicked. This throws if the text is not Spanned, and
     * indexes -1 if the label has no links.
     */
    static void clickLink(TextView t) {
        Spanned s = (Spanned) t.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        links[links.length - 1].onClick(t);
    }

    /**
     * Walks the tree depth-first, checking a view before its children, and compares the whole text
     * exactly. Returns null if no view matches.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Builds a new row from the adapter instead of reading the one on screen. A test re-calls this
     * to see state after a click, as the trial test does.
     */
    static View row(ScheduleActivity a, int pos) {
        ListView list = a.findViewById(R.id.schedule_ruleList);
        return list.getAdapter().getView(pos, null, list);
    }

    /**
     * Stores an enabled DAILY rule named "Cafe", triggering at the given time, with the given
     * action code.
     */
    static void rule(long id, ScheduleRule.RuleAction action, long at) {
        Prefs.saveScheduleRule(new ScheduleRule(RuntimeEnvironment.getApplication(), id, "Cafe", action.actionCode,
                ScheduleRule.RepeatType.DAILY.code, true, at, 0));
    }

    static LogStore.LogRecord lastLog() {
        // Only records matching the history screen's key template are counted. Throws if there are
        // none.
        List<LogStore.LogRecord> log = LogStore.filter(ScheduleHistoryActivity.keyTemplate);
        return log.get(log.size() - 1);
    }

    @Test
    public void lowBatteryBoxStoresItsPercentAndServiceTurnsHotspotOff() {
        // The state is set before the screen opens, so the later change from 13 to 11 comes from
        // the battery rule and not from the test.
        DeviceHotspot.apState = 13;
        ScheduleActivity a = open();
        // Compares English text, so the test relies on the default-locale strings, with 15% as the
        // starting limit.
        assertEquals("When the battery drops below 15% the hotspot is turned off.",
                ((TextView) a.findViewById(R.id.txt_schedule_batteryLow_desc)).getText().toString());
        a.findViewById(R.id.schedule_batteryLow_checker).performClick();
        assertTrue(Prefs.isScheduleTurnOffWhenLowBattery());
        clickLink(a.findViewById(R.id.txt_schedule_batteryLow_desc));
        // Item 2 in the link's list sets the limit to 20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(20, Prefs.getScheduleTurnOffLowBatteryLimit());
        runStartedServices();
        // A reading of 21 and then 20 reaches the new limit of 20. The services started by the
        // broadcast have to run before the state changes.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        idle();
        runStartedServices();
        assertEquals(11, DeviceHotspot.apState);
        // The log tag "_0@BatL" is what ties this entry to the low-battery rule.
        assertEquals("_0@BatL", lastLog().tags);
        assertEquals(LogStore.doneStatus.id, lastLog().hint);
    }

    @Test
    public void otherBoxesStoreTheirSettingsOrExplainWhyNot() {
        ScheduleActivity a = open();
        a.findViewById(R.id.schedule_boot_checker).performClick();
        assertTrue(Prefs.isScheduleTurnOnWhenBooted());
        a.findViewById(R.id.schedule_checker_countdown_byToggle).performClick();
        assertTrue(Prefs.isScuCd0Ap4Tg1());
        clickLink(a.findViewById(R.id.txt_schedule_countdown_byToggle_desc));
        // Item 3 stores 40 under scuCD0ApM4Tg1. The 30 passed here is only the fallback for when
        // nothing is stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(40, Prefs.getInt("scuCD0ApM4Tg1", 30));
        a.findViewById(R.id.schedule_checker_turnOnWifi).performClick();
        // The Wi-Fi box refuses to turn on, shows the not-supported message and leaves its
        // preference false.
        assertFalse(Prefs.isScheduleTurnOnWifiWhenApOff());
        assertEquals(a.getString(R.string.dlg_msg_not_supportAndroid10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Allowing overlays first lets the wake-up box store its setting.
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.schedule_checker_wakeupOnRule).performClick();
        assertTrue(Prefs.isWakeupRlEnabld());
    }

    @Test
    public void powerSaverLinkOpensVivoBatterySettingsOnVivo() {
        App.isVivoDevice = true;
        TextView hint = open().findViewById(R.id.schedule_hint_powerSaver);
        Spanned s = (Spanned) hint.getText();
        // The first link is used here, unlike clickLink. With App.isVivoDevice set, it opens a
        // component in the package named by sys_comp_vv_pow_pkg.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(hint);
        assertEquals(app.getString(R.string.sys_comp_vv_pow_pkg),
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Rule 1 fits the allowance, so it is enabled and its alarm carries sclRId 1. After three
     * features use up the allowance, rule 2's box is refused and the buy dialog appears. Its
     * negative button, with a fill of "try", enables rule 2 as a trial, and the rule clears itself
     * after running once.
     */
    @Test
    public void ruleBoxEnablesWithinAllowanceElseOffersATrialThatRunsOnce() {
        ScheduleActivity a = open();
        assertEquals(html(a.getString(R.string.txt_scheduleRule_action_turn_on)),
                ((TextView) row(a, 0).findViewById(R.id.scheduleRuleItemActionTxt)).getText().toString());
        row(a, 0).findViewById(R.id.scheduleRuleItemChk).performClick();
        assertTrue(Prefs.getScheduleRules(app).get(0).isChecked());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // The alarm's PendingIntent is unwrapped to read the rule id it will send.
        assertEquals(1L, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getLongExtra("sclRId", 0));

        Prefs.setScheduleTurnOnWhenHighBattery(true);
        Prefs.putInt2("scuCD0Ap4Tg1", 1);
        Prefs.putInt2("scuCD0Ap4scu1", 1);
        CheckBox box = row(a, 1).findViewById(R.id.scheduleRuleItemChk);
        box.performClick();
        // The row is rebuilt to confirm the box was unchecked again, not just that the preference
        // stayed false.
        assertFalse(((CheckBox) row(a, 1).findViewById(R.id.scheduleRuleItemChk)).isChecked());
        assertFalse(Prefs.getScheduleRules(app).get(1).isChecked());
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        // The fill is set only after the buy dialog exists, so it is there when the negative
        // button acts.
        c.b.a.a.a.e0.b_2.fill = new c.b.a.a.a.e0.b_2(new c.b.a.a.a.e0.a_2(1, "try"));
        buy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ScheduleRule trial = Prefs.getScheduleRules(app).get(1);
        // isTChecked marks the trial, alongside the normal enabled flag.
        assertTrue(trial.isChecked() && trial.isTChecked());

        DeviceHotspot.apState = 13;
        Robolectric.buildService(MainService.class, new Intent(app, MainService.class).putExtra("sclRId", 2L))
                .create().startCommand(0, 1);
        idle();
        assertEquals(11, DeviceHotspot.apState);
        // After the trial rule runs, it is unchecked, while rule 1 stays enabled.
        assertFalse(Prefs.getScheduleRules(app).get(1).isChecked());
        assertTrue(Prefs.getScheduleRules(app).get(0).isChecked());
    }

    static String html(String html) {
        // Strips markup so the comparison uses the text as displayed.
        return android.text.Html.fromHtml(html).toString();
    }

    /**
     * Three rules are due in 2 seconds, 1 hour and 2 hours. scheduleNextAlarm sets only the
     * earliest one. Each run moves the single alarm on to the next rule, and a restart turns the
     * state from 13 to 11 and later back to 13.
     */
    @Test
    public void ruleAlarmSwitchesTheHotspotSetsTheNextAlarmAndLogs() throws Exception {
        Prefs.setHotspots(Collections.singletonList(new WifiProfile(7, "Cafe", "pass1234")));
        long now = System.currentTimeMillis();
        rule(11, ScheduleRule.RuleAction.TURN_ON_AP, now + 2000);
        rule(12, ScheduleRule.RuleAction.TURN_OFF_AP, now + 3600000);
        rule(13, ScheduleRule.RuleAction.RESTART_AP, now + 7200000);
        MainService.scheduleNextAlarm(app, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(now + 2000, alarms.peekNextScheduledAlarm().triggerAtTime);
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // the rule's time comes
        while (System.currentTimeMillis() <= now + 2000) Thread.sleep(20);
        Robolectric.buildService(MainService.class, fired).create().startCommand(0, 1);
        idle();
        assertEquals(13, DeviceHotspot.apState);
        // Only one alarm is pending at a time. The alarm for rule 11 is replaced by the one for
        // rule 12.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 3600000, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(LogStore.doneStatus.id, lastLog().hint);
        // The log message holds the rule as JSON, which parses back to rule 11.
        assertEquals(11, new ScheduleRule(app, new org.json.JSONObject(lastLog().message)).id);
        // The third rule's target comes out as the "Cafe" hotspot profile, matching the rule's
        // name.
        assertEquals("Cafe", Prefs.getScheduleRules(app).get(2).getTarget().name);

        // The intent is taken from the alarm that is now pending, which belongs to rule 12 (turn
        // off).
        Robolectric.buildService(MainService.class, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent())
                .create().startCommand(0, 1);
        idle();
        assertEquals(11, DeviceHotspot.apState);
        // restart: off, then on again half a second after the AP reports off
        DeviceHotspot.apState = 13;
        Robolectric.buildService(MainService.class, new Intent(app, MainService.class).putExtra("sclRId", 13L))
                .create().startCommand(0, 1);
        idle();
        assertEquals(11, DeviceHotspot.apState);
        // The second half of the restart arrives later, so it is polled rather than idled.
        until(() -> DeviceHotspot.apState == 13);
        assertEquals(13, DeviceHotspot.apState);
        assertEquals(LogStore.doneStatus.id, lastLog().hint);
    }

    /**
     * The history shows one day per page. Today has the two boot entries, since the "_dev" message
     * is not shown. The day two days back has one high-battery entry. A new log entry while an
     * older day is open jumps back to today, where it makes 3 entries.
     */
    @Test
    public void historyShowsOneDayPagesByDayAndReturnsToTodayOnUpdate() {
        LogStore.LogRecord expired = new LogStore.LogRecord(new String[]{"_1@BatH"}, 1, "", LogStore.doneStatus.id);
        // 91 days is 91 × 86,400,000 = 7,862,400,000 ms back.
        expired.timeStamp -= 91 * 86400000L;
        LogStore.LogRecord.persistLogs(expired);
        LogStore.LogRecord old = new LogStore.LogRecord(new String[]{"_1@BatH"}, 1, "", LogStore.doneStatus.id);
        old.timeStamp -= 2 * 86400000L;
        LogStore.LogRecord.persistLogs(old);
        LogStore.logEntry(app, "SCHEDULE_TURNON_ONBOOT", null, LogStore.startedStatus, null);
        LogStore.logEntry(app, "SCHEDULE_TURNON_ONBOOT", null, LogStore.doneStatus, null);
        LogStore.logMessage(app, "_dev", "not shown");
        ScheduleHistoryActivity h = Robolectric.setupActivity(ScheduleHistoryActivity.class);
        ListView list = h.findViewById(R.id.scheduleHistory_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(h.getString(R.string.txt_scheduleActingHint_done, h.getString(R.string.txt_schedule_turnOnAfterBooted)),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.scheduleHistoryItem_descTxt)).getText().toString());
        // There is no later day than today, so the right button is hidden.
        assertEquals(View.GONE, h.findViewById(R.id.scheduleHistory_titleBtn_right).getVisibility());
        h.findViewById(R.id.scheduleHistory_titleBtn_left).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(h.getString(R.string.txt_scheduleActingHint_done, h.getString(R.string.txt_schedule_turnOnWhenHighBattery)),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.scheduleHistoryItem_descTxt)).getText().toString());
        String title = ((TextView) h.findViewById(R.id.scheduleHistory_titleTxt)).getText().toString();
        assertTrue(title, title.startsWith(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new Date(old.timeStamp))));
        // the 91-day-old record was trimmed when the next one was stored
        assertEquals(View.GONE, h.findViewById(R.id.scheduleHistory_titleBtn_left).getVisibility());
        h.findViewById(R.id.scheduleHistory_titleBtn_right).performClick();
        assertEquals(2, list.getAdapter().getCount());
        h.findViewById(R.id.scheduleHistory_titleBtn_left).performClick();
        LogStore.logEntry(app, "_0@BatL", null, LogStore.startedStatus, null);
        idle();
        // The 3 entries are today's 2 plus the new one, which shows the page returned to today.
        assertEquals(3, list.getAdapter().getCount());

        // the day after a 23-hour day (clocks forward) is a new day too
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The zone is switched so that the day-step logic meets a 23-hour day.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            h.showDate(new Date(1710086400000L), false); // 2024-03-10 12:00
            h.showDate(new Date(1710172800000L), false); // 2024-03-11 12:00
            title = ((TextView) h.findViewById(R.id.scheduleHistory_titleTxt)).getText().toString();
            assertTrue(title, title.startsWith("2024/03/11"));
        } finally {
            // Restores the zone because TimeZone.setDefault changes it for the whole JVM,
            // including tests that run later.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * Picks the car from two bonded devices and checks that Apply stores only its address. On
     * reopening, the picker starts on "choose" with only the car checked.
     */
    @Test
    public void bluetoothConnectBoxKeepsTheChosenDevices() {
        // Both Bluetooth permissions are granted before the adapter is used, because the screen
        // reads bonded devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(car).setName("Car");
        // The bonded devices are passed as a HashSet, so their order is not fixed. That is why
        // carAt is looked up below.
        shadowOf(bt).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(car, phone)));
        ScheduleActivity a = open();
        a.findViewById(R.id.schedule_btConnected_checker).performClick();
        assertTrue(Prefs.isTurnOnBtConnectActive(app));
        clickLink(a.findViewById(R.id.txt_bt_conn_config));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BTDeviceActivity.class.getName(), next.getComponent().getClassName());

        BTDeviceActivity d = Robolectric.buildActivity(BTDeviceActivity.class, next).setup().get();
        // With no devices saved yet, the picker starts on "any".
        assertTrue(((android.widget.RadioButton) d.findViewById(R.id.radio_any)).isChecked());
        d.findViewById(R.id.radio_choose).performClick();
        ListView list = d.findViewById(R.id.listView);
        int carAt = d.devices.get(0).address.equals(car.getAddress()) ? 0 : 1;
        list.getAdapter().getView(carAt, null, list).findViewById(R.id.checkbox).performClick();
        // Apply has no id lookup here and is found by its label.
        byText(d.getWindow().getDecorView(), d.getString(R.string.btn_apply)).performClick();
        assertEquals(Collections.singleton(car.getAddress()), Prefs.getScheduleBtTriggerDevices());
        d = Robolectric.buildActivity(BTDeviceActivity.class, next).setup().get();
        assertTrue(((android.widget.RadioButton) d.findViewById(R.id.radio_choose)).isChecked());
        assertTrue(d.devices.get(carAt).checked && !d.devices.get(1 - carAt).checked);
    }
}
