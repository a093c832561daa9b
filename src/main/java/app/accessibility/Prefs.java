/*
 * Keeps the app's settings in one private SharedPreferences file behind static getters and
 * setters. Flags are stored as ints (1 or 0) and read back as "> 0", ids and times as longs, and
 * lists of schedule rules, hotspot profiles, tutorial steps and Bluetooth device names as JSON
 * strings. init must run first, because every accessor goes through the static prefs field, which
 * stays null until then. Every write ends in commit, so a setter blocks until the write finishes
 * and returns whether it succeeded; JSON readers log parse errors and return an empty or partial
 * result instead of throwing.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.OreoAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
    static final String AP_TOGGLE_ON_NOTIFICATION = "is_ap_toggle_put_on_notification";
    public static final String PREFS_NAME = "renrono_hotspot_pref";
    public static final String T_WS_AP_1 = "t1ws@ap1";
    public static final String T_WS_WF_1 = "t1ws@wf1";
    public static final String WS_AP_1 = "1ws@ap1";
    public static final String WS_WF_1 = "1ws@wf1";
    /**
     * Shared by every accessor below and assigned only by init; any call made before init fails on
     * this null field.
     */
    public static SharedPreferences prefs;

    public static void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public static int getInt(String name, int def) {
        return prefs.getInt(name, def);
    }

    public static boolean putInt2(String name, int val) {
        // commit writes synchronously and returns false if the write failed, which is why every
        // setter can report success.
        return prefs.edit().putInt(name, val).commit();
    }

    @Deprecated
    public static List<LogStore.LogRecord> getAppLogs() {
        // Each array element must be a JSON object; getJSONObject throws on the first one that is
        // not, which ends the loop and returns the records parsed up to that point.
        List<LogStore.LogRecord> r = new ArrayList<>();
        String j = getString("appLogs", "[]");
        try {
            JSONArray arr = new JSONArray(j);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                LogStore.LogRecord rec = new LogStore.LogRecord(o);
                r.add(rec);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static boolean putString2(String name, String val) {
        return prefs.edit().putString(name, val).commit();
    }

    public static String getString(String name, String def) {
        return prefs.getString(name, def);
    }

    public static boolean isWsWf1() {
        // Any positive stored value counts as set, so a missing key (default 0), 0 or a negative
        // value all read as false.
        return getInt(WS_WF_1, 0) > 0;
    }

    public static boolean setWsWf1(boolean b) {
        return putInt2(WS_WF_1, b ? 1 : 0);
    }

    public static boolean isTWsWf1() {
        return getInt(T_WS_WF_1, 0) > 0;
    }

    public static boolean setTWsWf1(boolean b) {
        return putInt2(T_WS_WF_1, b ? 1 : 0);
    }

    public static boolean isTWsAp1() {
        return getInt(T_WS_AP_1, 0) > 0;
    }

    public static boolean setTWsAp1(boolean b) {
        return putInt2(T_WS_AP_1, b ? 1 : 0);
    }

    public static boolean isWsAp1() {
        return getInt(WS_AP_1, 0) > 0;
    }

    public static boolean setWsAp1(boolean b) {
        return putInt2(WS_AP_1, b ? 1 : 0);
    }

    public static boolean isApToggleOnNotification() {
        return getInt(AP_TOGGLE_ON_NOTIFICATION, 0) > 0;
    }

    public static boolean isStep2TetherOnNotification() {
        return getInt("is_step2tething_put_on_notification", 0) > 0;
    }

    public static boolean isWakeupRlEnabld() {
        return getInt("wkup@rl", 0) > 0;
    }

    public static long getActHsId() {
        // Returns -1 when no hotspot id has been stored.
        return getLong("actHSid", -1);
    }

    public static long getLong(String name, long def) {
        return prefs.getLong(name, def);
    }

    public static boolean setActHsId(long activeHotspotID) {
        return putLong2("actHSid", activeHotspotID);
    }

    public static boolean putLong2(String name, long val) {
        return prefs.edit().putLong(name, val).commit();
    }

    public static String getAppLang() {
        return getString("appLang", "");
    }

    public static boolean isWsPfxdEnabled() {
        // The default is 1, so this reads as enabled until something stores 0 under the key.
        return getInt("wsPFxd", 1) > 0;
    }

    public static ScheduleRule getActiveAlarmRule(Context context) {
        // Only positive ids count as a registered rule; the default -1, or a stored 0, returns
        // null without loading the rule list.
        long r = getLong("alarmRegisteredSchedlueRule", -1L);
        if (r > 0) {
            List<ScheduleRule> rules = getScheduleRules(context);
            return ScheduleRule.findExisting(context, r, rules);
        }
        return null;
    }

    public static boolean saveScheduleRule(ScheduleRule rule) {
        // Loads the whole stored list, updates the entry with the same id in place or appends the
        // rule, then rewrites the whole list.
        List<ScheduleRule> rules = getScheduleRules(rule.context);
        ScheduleRule found = rule.findById(rules);
        if (found != null) {
            WifiProfile target = rule.getTarget();
            found.targetName = target.name;
            found.target = target;
            found.setAction(rule.getAction());
            found.setTiming(rule.getTiming());
            found.setRefDateTime(rule.referenceTime);
            found.setRefWeek(rule.getWeekDays().dayMask);
            // The stored checked flag is kept only for a valid rule, and tChecked also requires
            // it: a rule with checked true that fails isValid is saved with both flags false. This
            // gating runs only when an entry already exists; a new rule is appended as it is.
            boolean checked = rule.isValid() && rule.checked;
            found.setChecked(checked);
            found.tChecked = checked && rule.tChecked;
        } else {
            rules.add(rule);
        }
        return saveScheduleRules(rules);
    }

    public static boolean saveScheduleRules(List<ScheduleRule> rules) {
        JSONArray arr = new JSONArray();
        // Rules whose toJson returns null are dropped, so they are gone the next time the list is
        // read.
        for (ScheduleRule r : rules) {
            JSONObject j = r.toJson();
            if (j != null) {
                arr.put(j);
            }
        }
        return putString2("schedlueRuleList", arr.toString());
    }

    public static List<ScheduleRule> getScheduleRules(Context context) {
        // Each call builds fresh ScheduleRule objects from the stored JSON, so changes to the
        // returned list persist only through saveScheduleRules.
        String j = getString("schedlueRuleList", "[]");
        List<ScheduleRule> rules = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(j);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                ScheduleRule rule = new ScheduleRule(context, o);
                rules.add(rule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rules;
    }

    public static boolean isGoSetHm() {
        return getInt("goSetHm", 0) > 0;
    }

    public static long getFirstUsedDate() {
        return getLong("first_used_date", 0);
    }

    public static boolean setFirstUsedDate(long firstUsedDate) {
        return putLong2("first_used_date", firstUsedDate);
    }

    public static int getScheduleTurnOffLowBatteryLimit() {
        return getInt("scheduleTurnOffWhenLowBatteryLimit", 15);
    }

    public static boolean setScheduleTurnOffWhenLowBattery(boolean scheduleTurnOffWhenLowBattery) {
        return putInt2("scheduleTurnOffWhenLowBattery", scheduleTurnOffWhenLowBattery ? 1 : 0);
    }

    public static boolean isScheduleTurnOffWhenLowBattery() {
        return getInt("scheduleTurnOffWhenLowBattery", 0) > 0;
    }

    public static boolean setScheduleTurnOffWhenBtDisconnected(boolean scheduleTurnOffWhenBtDisconnected) {
        return putInt2("scheduleTurnOffWhenBTDisconnected", scheduleTurnOffWhenBtDisconnected ? 1 : 0);
    }

    // Bluetooth triggers are switched off when Bluetooth access is not granted.
    public static boolean isScheduleTurnOffBtActive(Context context) {
        // Reading has a side effect: without Bluetooth permission the stored flag is reset to 0,
        // so granting the permission later does not bring the setting back.
        if (!App.PermissionGroup.BT_ACCESS.hasAllPermissions(context)) {
            setScheduleTurnOffWhenBtDisconnected(false);
            return false;
        }
        return getInt("scheduleTurnOffWhenBTDisconnected", 0) > 0;
    }

    public static boolean setScheduleTurnOnWhenBtConnected(boolean scheduleTurnOnWhenBtConnected) {
        return putInt2("scheduleTurnOnWhenBTConnected", scheduleTurnOnWhenBtConnected ? 1 : 0);
    }

    public static boolean isTurnOnBtConnectActive(Context context) {
        if (!App.PermissionGroup.BT_ACCESS.hasAllPermissions(context)) {
            setScheduleTurnOnWhenBtConnected(false);
            return false;
        }
        return getInt("scheduleTurnOnWhenBTConnected", 0) > 0;
    }

    public static Set<String> getScheduleBtTriggerDevices() {
        Set<String> s = new HashSet<>();
        try {
            // optString turns each element into a string, and duplicates collapse in the Set; an
            // unparseable value yields an empty set.
            JSONArray devices = new JSONArray(getString("scheduleBTTriggerDevices", "[]"));
            for (int i = 0; i < devices.length(); i++) {
                s.add(devices.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static Set<String> getScheduledBtDisconnectDevices() {
        Set<String> s = new HashSet<>();
        try {
            JSONArray devices = new JSONArray(getString("scdlBTDscTrgDvs", "[]"));
            for (int i = 0; i < devices.length(); i++) {
                s.add(devices.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static boolean setScheduledBtDisconnectDevices(Set<String> set) {
        JSONArray a = new JSONArray();
        if (set != null) {
            for (String s : set) {
                // Empty names are not written, and a null set stores an empty array, which reads
                // back as an empty set.
                if (s.length() > 0) {
                    a.put(s);
                }
            }
        }
        return putString2("scdlBTDscTrgDvs", a.toString());
    }

    public static boolean setScheduleBtTriggerDevices(Set<String> scheduleBtTriggerDevices) {
        JSONArray a = new JSONArray();
        if (scheduleBtTriggerDevices != null) {
            for (String s : scheduleBtTriggerDevices) {
                if (s.length() > 0) {
                    a.put(s);
                }
            }
        }
        return putString2("scheduleBTTriggerDevices", a.toString());
    }

    public static boolean setScheduleTurnOnWhenBooted(boolean scheduleTurnOnWhenBooted) {
        return putInt2("schedlueTurnOnWhenBooted", scheduleTurnOnWhenBooted ? 1 : 0);
    }

    public static boolean isScheduleTurnOnWhenBooted() {
        return getInt("schedlueTurnOnWhenBooted", 0) > 0;
    }

    public static boolean setScheduleTurnOnWhenHighBattery(boolean scheduleTurnOnWhenHighBattery) {
        return putInt2("scheduleTurnOnWhenHighBattery", scheduleTurnOnWhenHighBattery ? 1 : 0);
    }

    public static boolean isScheduleTurnOnWhenHighBattery() {
        return getInt("scheduleTurnOnWhenHighBattery", 0) > 0;
    }

    public static int getScheduleTurnOnHighBatteryLimit() {
        return getInt("scheduleTurnOnWhenHighBatteryLimit", 85);
    }

    public static boolean setTutorNeverShown(boolean value) {
        return putInt2("isTutorNeverShow", value ? 1 : 0);
    }

    public static boolean isTutorNeverShown() {
        return getInt("isTutorNeverShow", 0) > 0;
    }

    public static int getNotiFsCt() {
        return getInt("fSBNCt", 0);
    }

    public static boolean setAdvancedFeatureExpanded(boolean b) {
        return putInt2("isAdvencedFeatureExpanded", b ? 1 : 0);
    }

    public static boolean isAdvancedFeatureExpanded() {
        // The default depends on the API level: the section starts expanded below API 23 and
        // collapsed on 23 and above.
        return getInt("isAdvencedFeatureExpanded", App.isApi23Plus ? 0 : 1) > 0;
    }

    public static boolean isAllTutorLinksTapped() {
        return getInt("isAllTutorLinksTapped", 0) > 0;
    }

    public static boolean setAllTutorLinksTapped(boolean tapped) {
        return putInt2("isAllTutorLinksTapped", tapped ? 1 : 0);
    }

    public static boolean setLocalHotspotToggle(boolean hotspotToggle) {
        // Below API 26 this always stores 0, and the getter also checks the API level, so older
        // devices always read false.
        return putInt2("oreo_toggle_local_hotspot", (App.isApi26Plus && hotspotToggle) ? 1 : 0);
    }

    public static boolean isLocalHotspotToggle() {
        return App.isApi26Plus && getInt("oreo_toggle_local_hotspot", 0) > 0;
    }

    public static boolean isEvrHsEdt() {
        return getInt("evrHsEdt", 0) > 0;
    }

    public static boolean setEvrHsEdt() {
        // Only ever stores 1; no method here resets this flag.
        return putInt2("evrHsEdt", 1);
    }

    public static long getProductRecoverPurchaseTimeMs() {
        return getLong("productRecoverPurchaseTimeMS", -1L);
    }

    public static int getToggleWidgetCounter() {
        return getInt("toggle_widget_counter", 0);
    }

    public static boolean isAlreadyRated5Star() {
        return getInt("alreadyRating5Star", 0) > 0;
    }

    public static boolean setHsE1(boolean enabled) {
        return putInt2("hsE1", enabled ? 1 : 0);
    }

    public static boolean isHsE1() {
        // The default is 1, so this reads as enabled until false is stored.
        return getInt("hsE1", 1) > 0;
    }

    public static boolean setDirect2ToggleOnStart(boolean direct2ToggleOnStart) {
        return putInt2("is_direct2toggle_on_start", direct2ToggleOnStart ? 1 : 0);
    }

    /**
     * A missing or unparseable value leaves an empty JSONObject, so this always returns an entry
     * and never null.
     */
    public static LogStore.ScheduleLogEntry getScuCd0ApEx() {
        JSONObject j = new JSONObject();
        try {
            j = new JSONObject(getString("scuCD0ApEx", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new LogStore.ScheduleLogEntry(j);
    }

    public static boolean setScuCd0ApEx(LogStore.ScheduleLogEntry log) {
        // Passing null stores "{}", which reads back as an entry built from an empty object.
        return putString2("scuCD0ApEx", log == null ? "{}" : log.toJson().toString());
    }

    public static boolean isScuCd0Ap4Scu1() {
        return getInt("scuCD0Ap4scu1", 0) > 0;
    }

    public static boolean setScuCd0Ap4Scu1(boolean i) {
        return putInt2("scuCD0Ap4scu1", i ? 1 : 0);
    }

    public static boolean isTCd0Ap4Scu1() {
        return getInt("tCd0AP4scu1", 0) > 0;
    }

    public static boolean setTCd0Ap4Scu1(boolean i) {
        return putInt2("tCd0AP4scu1", i ? 1 : 0);
    }

    public static boolean isScuCd0Ap4Tg1() {
        return getInt("scuCD0Ap4Tg1", 0) > 0;
    }

    public static boolean setScuCd0Ap4Tg1(boolean i) {
        return putInt2("scuCD0Ap4Tg1", i ? 1 : 0);
    }

    public static boolean isTCd0Ap4Tg1() {
        return getInt("tCd0AP4Tg1", 0) > 0;
    }

    public static boolean setTCd0Ap4Tg1(boolean i) {
        return putInt2("tCd0AP4Tg1", i ? 1 : 0);
    }

    public static boolean isT0Ap4LBat() {
        return getInt("t0AP4LBat", 0) > 0;
    }

    public static boolean setT0Ap4LBat(boolean i) {
        return putInt2("t0AP4LBat", i ? 1 : 0);
    }

    public static boolean isT1Ap4HBat() {
        return getInt("t1AP4HBat", 0) > 0;
    }

    public static boolean setT1Ap4HBat(boolean i) {
        return putInt2("t1AP4HBat", i ? 1 : 0);
    }

    public static boolean isT1Wf4Ap0() {
        return getInt("t1WF4AP0", 0) > 0;
    }

    public static boolean setT1Wf4Ap0(boolean i) {
        return putInt2("t1WF4AP0", i ? 1 : 0);
    }

    public static boolean isScheduleTurnOnWifiWhenApOff() {
        return getInt("scheduleTurnOnWiFifWhenAPOff", 0) > 0;
    }

    public static boolean setScheduleTurnOnWifiWhenApOff(boolean i) {
        return putInt2("scheduleTurnOnWiFifWhenAPOff", i ? 1 : 0);
    }

    public static boolean isT0Ap4BtDc(Context context) {
        // Same rule as the other Bluetooth triggers: without the permission the flag is cleared in
        // storage and false is returned.
        if (!App.PermissionGroup.BT_ACCESS.hasAllPermissions(context)) {
            setT0Ap4BtDc(false);
            return false;
        }
        return getInt("t0AP4BtDc", 0) > 0;
    }

    public static boolean setT0Ap4BtDc(boolean i) {
        return putInt2("t0AP4BtDc", i ? 1 : 0);
    }

    public static boolean isT1Ap4BtC(Context context) {
        if (!App.PermissionGroup.BT_ACCESS.hasAllPermissions(context)) {
            setT1Ap4BtC(false);
            return false;
        }
        return getInt("t1AP4BtC", 0) > 0;
    }

    public static boolean setT1Ap4BtC(boolean i) {
        return putInt2("t1AP4BtC", i ? 1 : 0);
    }

    public static int getWp2Km() {
        // Returns -1 when nothing has been stored.
        return getInt("wp2KM", -1);
    }

    public static boolean setWp2Km(int i) {
        return putInt2("wp2KM", i);
    }

    public static boolean isNotiFs() {
        return getInt("notiFS", 0) > 0;
    }

    public static boolean isSchRuEvr() {
        return getInt("schRuEvr", 0) > 0;
    }

    public static boolean setSchRuEvr() {
        return putInt2("schRuEvr", 1);
    }

    public static boolean setApEvrAssigned(boolean i) {
        return putInt2("APEvrAsned", i ? 1 : 0);
    }

    public static boolean isLvStIco() {
        return getInt("lvStIco", 0) > 0;
    }

    public static int getStepperCounter() {
        // Falls back to App.MAX_SCHEDULES when the counter was never written.
        return getInt("stepper7_counter", App.MAX_SCHEDULES);
    }

    public static boolean setStepperCounter(int i) {
        // Negative values are clamped, so setStepperCounter(-3) stores 0.
        return putInt2("stepper7_counter", i < 0 ? 0 : i);
    }

    public static List<OreoAccessor.StepBase> getOreoTutorials() {
        List<OreoAccessor.StepBase> ret = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(getString("oabTtr", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject yields null for entries that are not objects; any step for which
                // buildStep returns null is skipped.
                OreoAccessor.StepBase step = OreoAccessor.buildStep(arr.optJSONObject(i));
                if (step != null) {
                    ret.add(step);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the list is cleared, so a bad value gives an empty list rather than
            // a partial one, unlike getScheduleRules.
            ret.clear();
        }
        return ret;
    }

    public static boolean setOreoTutorials(List<OreoAccessor.StepBase> steps) {
        JSONArray arr = new JSONArray();
        for (OreoAccessor.StepBase step : steps) {
            arr.put(step.toJson());
        }
        return putString2("oabTtr", arr.toString());
    }

    public static WifiProfile getSystemApHotspot() {
        // Below API 26 returns null without reading storage, matching setSystemApHotspot, which
        // writes nothing there.
        if (!App.isApi26Plus) {
            return null;
        }
        String j = getString("oSysApApled", "");
        JSONObject o = null;
        try {
            // An empty string means no profile is stored (setSystemApHotspot(null) writes ""), so
            // parsing is skipped and null is returned; a parse failure also returns null.
            if (j.length() > 0) {
                o = new JSONObject(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o != null ? new WifiProfile(o) : null;
    }

    public static List<WifiProfile> getHotspots() {
        List<WifiProfile> ret = new ArrayList<>();
        JSONArray j = new JSONArray();
        try {
            // If the stored string cannot be parsed, j stays the empty array and the loop below
            // returns an empty list.
            j = new JSONArray(getString("hotspots", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < j.length(); i++) {
            // Elements that are not JSON objects are skipped rather than ending the read.
            JSONObject o = j.optJSONObject(i);
            if (o != null) {
                ret.add(new WifiProfile(o));
            }
        }
        return ret;
    }

    public static boolean setHotspots(List<WifiProfile> hotspotList) {
        JSONArray j = new JSONArray();
        for (WifiProfile h : hotspotList) {
            // The whole list replaces the stored value, so callers pass the full list and not just
            // changed entries.
            j.put(h.toJson());
        }
        return putString2("hotspots", j.toString());
    }

    public static boolean setSystemApHotspot(WifiProfile hotspot) {
        // Below API 26 the && short-circuits, so nothing is written and false is returned; null is
        // stored as "", which the getter reads back as null.
        return App.isApi26Plus && putString2("oSysApApled", hotspot == null ? "" : hotspot.toJson().toString());
    }
}
