/*
 * Holds process-wide state and helpers for a hotspot and tethering tool. API-level flags, device
 * traits, display density and the hotspot status object are filled once in onCreate and then read
 * by the rest of the app through static fields. Settings live behind Prefs, which onCreate
 * initialises before anything else uses it; the counting and reset helpers read and clear those
 * feature flags and the stored schedule rules. PermissionGroup wraps runtime, overlay,
 * settings-write, storage and battery checks. buildNotification turns the three notification
 * preferences plus an optional file-share argument into a RemoteViews notification, and
 * ShortcutType describes launcher shortcuts and builds their intents.
 */
package com.renrono.hotspottethering;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.accessibility.AppBase;
import app.accessibility.AppUtils;
import app.accessibility.ApStatus;
import app.accessibility.BaseActivity2;
import app.accessibility.DialogHelpers;
import app.accessibility.NetworkHelper;
import app.accessibility.NoOpRunnable;
import app.accessibility.Prefs;
import app.accessibility.ScheduleRule;
import app.sql.cache.EnumTables;

import c.b.a.a.d.n.m;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class App extends AppBase {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the default channel spec after every configuration change, with the same call
        // onCreate makes; the file-share channel is not re-ensured here.
        AppUtils.ensureChannel(getApplicationContext(), defaultChannel, TAG);
    }

    public static final String TAG = App.class.getSimpleName();
    public static final boolean isPublished = true;

    static {
        Log.w(TAG, "IS_PUBLISHED=true");
    }

    public static boolean outsideToggleRequested;

    public static final int MAX_SCHEDULES = 20;
    public static final int MAX_PERMISSION_CHECKS = 8;
    public static boolean isHotspotFeatureOn = true;
    public static final int MAX_CLIENTS = 50;

    /**
     * Both keys equal the enum constant names, which ShortcutType also uses as the extra keys of
     * its intents.
     */
    public static final String GO_SETTING_KEY = ShortcutType.GO_SETTING.name();
    public static final String DATA_USAGE_KEY = ShortcutType.DATA_USAGE.name();

    // replaced by the real package name in onCreate
    public static String packageName = "com.renrono.hotspottethering";

    public static float displayDensity = 1;
    /**
     * Read once when the class loads, so every isApiNNPlus flag below is fixed from this value for
     * the life of the process.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final boolean isStableBuild = true;
    public static final boolean isSupportedBuild = isStableBuild;


    public static final boolean isApi17Plus = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isApi21Plus = sdkVersion >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isApi22Plus = sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isApi23Plus = sdkVersion >= Build.VERSION_CODES.M;
    public static final boolean isApi24Plus = sdkVersion >= Build.VERSION_CODES.N;
    public static final boolean isApi26Plus = sdkVersion >= Build.VERSION_CODES.O;
    public static final boolean isApi29Plus = sdkVersion >= Build.VERSION_CODES.Q;
    public static final boolean isApi30Plus = sdkVersion >= Build.VERSION_CODES.R;
    public static final boolean isApi31Plus = sdkVersion >= Build.VERSION_CODES.S;

    /**
     * These vendor and capability flags stay false until onCreate fills them.
     */
    public static boolean isOppoDevice;
    public static boolean isVivoDevice;
    public static boolean isMiuiDevice;
    public static boolean shortcutSupported;
    public static boolean supportsTelephony;
    /**
     * Unlike the flags above, this one is known at class load because it depends only on the API
     * level.
     */
    public static final boolean supportsEmoji = isApi21Plus;

    /**
     * Created and started in onCreate and null before that; buildNotification reads its AP state,
     * so it must not run earlier.
     */
    public static ApStatus hotspotManager;

    public static Timer timer;

    // called with the outcome of a finished purchase; nothing sets it by default
    public static Callback<Boolean> purchaseFinishCallback;

    /**
     * A raw-typed callback that accepts any value and does nothing, for callers that need a
     * non-null Callback.
     */
    public static final Callback NO_OP_CALLBACK = new Callback() {
        @Override
        public void accept(Object value) {
        }
    };

    /**
     * Turns off every automation. Each trigger preference and its T-prefixed companion are set
     * false, the countdown and schedule alarm are cancelled, and all stored schedule rules are
     * unchecked but kept.
     */
    public static void resetAllSettings(@NonNull Context context) {
        Prefs.setScheduleTurnOnWhenBooted(false);

        Prefs.setScheduleTurnOffWhenLowBattery(false);
        Prefs.setT0Ap4LBat(false);
        Prefs.setScheduleTurnOnWhenHighBattery(false);
        Prefs.setT1Ap4HBat(false);

        Prefs.setScheduleTurnOnWhenBtConnected(false);
        Prefs.setT1Ap4BtC(false);
        Prefs.setScheduleTurnOffWhenBtDisconnected(false);
        Prefs.setT0Ap4BtDc(false);

        Prefs.setScuCd0Ap4Tg1(false);
        Prefs.setTCd0Ap4Tg1(false);
        Prefs.setScuCd0Ap4Scu1(false);
        Prefs.setTCd0Ap4Scu1(false);

        MainService.cancelCountdown(context, 172);

        MainService.startServiceWithFlag(context, "conf0ws");

        Prefs.setWsAp1(false);
        Prefs.setTWsAp1(false);

        Prefs.setWsWf1(false);
        Prefs.setTWsWf1(false);

        Prefs.setScheduleTurnOnWifiWhenApOff(false);
        Prefs.setT1Wf4Ap0(false);

        // The rules stay stored: each one is only unchecked in place, and the whole list is then
        // written back.
        final List<ScheduleRule> rules = Prefs.getScheduleRules(context);

        for (ScheduleRule rule : rules) {
            rule.setChecked(false);
        }

        Prefs.saveScheduleRules(rules);

        MainService.cancelScheduleAlarm(context);


    }

    /**
     * True when any schedule rule is checked, boot start is on, or any flag in isAnyFeatureActive
     * is set. Evaluation stops at the first true term, so the rule list is read first.
     */
    public static boolean hasAnyActiveFeature(@NonNull Context context) {
        return countEnabledRules(context) > 0 || Prefs.isScheduleTurnOnWhenBooted() || isAnyFeatureActive(context);
    }

    /**
     * Counts the main flag of nine triggers, ignoring the T-prefixed companions that
     * isAnyFeatureActive also checks. Schedule rules count when they are checked, not T-checked,
     * and not excludeRuleId. Example: BT-connect and low-battery are on; rule 1 is checked; rule 2
     * is checked and T-checked; rule 3 is checked; excludeRuleId is 3. That gives 2 + 1 = 3.
     */
    public static int countActiveFeatures(@NonNull Context context, long excludeRuleId) {
        int count = 0;

        if (Prefs.isTurnOnBtConnectActive(context)) {
            count++;
        }

        if (Prefs.isScheduleTurnOffBtActive(context)) {
            count++;
        }

        if (Prefs.isScheduleTurnOffWhenLowBattery()) {
            count++;
        }

        if (Prefs.isScheduleTurnOnWhenHighBattery()) {
            count++;
        }

        if (Prefs.isScuCd0Ap4Tg1()) {
            count++;
        }

        if (Prefs.isScuCd0Ap4Scu1()) {
            count++;
        }

        if (Prefs.isWsAp1()) {
            count++;
        }

        if (Prefs.isWsWf1()) {
            count++;
        }

        if (Prefs.isScheduleTurnOnWifiWhenApOff()) {
            count++;
        }

        // enabled schedule rules, except the excluded one
        final List<ScheduleRule> rules = Prefs.getScheduleRules(context);

        // An excludeRuleId that matches no rule makes every qualifying rule count; ids are
        // compared as long values.
        for (ScheduleRule rule : rules) {
            if (rule.isChecked() && !rule.isTChecked() && rule.getId() != excludeRuleId) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts every checked rule, including T-checked ones that countActiveFeatures skips; an empty
     * rule list gives 0.
     */
    public static int countEnabledRules(@NonNull Context context) {
        final List<ScheduleRule> rules = Prefs.getScheduleRules(context);
        int count = 0;

        for (ScheduleRule rule : rules) {
            if (rule.isChecked()) {
                count++;
            }
        }

        return count;
    }

    public static boolean isPermissionGranted(Context context) {
        // local hotspot mode needs location permission, tethering needs write-settings permission
        final boolean isLocalHotspot = Prefs.isLocalHotspotToggle();
        return isPermissionGrantedFor(context, isLocalHotspot);
    }

    /**
     * When isLocalHotspot is false only the write-settings check runs, and below API 23 that check
     * passes without asking the system.
     */
    public static boolean isPermissionGrantedFor(Context context, boolean isLocalHotspot) {
        if (isLocalHotspot) {
            return PermissionGroup.LOCATION_INFO.hasAllPermissions(context);
        }

        return PermissionGroup.canWriteSettings(context);
    }

    /**
     * True only when the package id read in onCreate equals a fixed paid-edition id. Before
     * onCreate, packageName still holds the default id, so this returns false.
     */
    public static boolean isPaidVersion() {
        boolean res = packageName.equals("com.renrono.hotspottetheringpayver");
        return res;
    }

    /**
     * Checks eighteen flags, the main flag and the T-prefixed companion of nine triggers, and
     * returns at the first one set. The Bluetooth getters take a context; the rest read plain
     * preferences.
     */
    public static boolean isAnyFeatureActive(Context context) {
        return Prefs.isScheduleTurnOffWhenLowBattery()
                || Prefs.isT0Ap4LBat()
                || Prefs.isScheduleTurnOnWhenHighBattery()
                || Prefs.isT1Ap4HBat()
                || Prefs.isTurnOnBtConnectActive(context)
                || Prefs.isT1Ap4BtC(context)
                || Prefs.isScheduleTurnOffBtActive(context)
                || Prefs.isT0Ap4BtDc(context)
                || Prefs.isScuCd0Ap4Tg1()
                || Prefs.isTCd0Ap4Tg1()
                || Prefs.isScuCd0Ap4Scu1()
                || Prefs.isTCd0Ap4Scu1()
                || Prefs.isWsAp1()
                || Prefs.isTWsAp1()
                || Prefs.isWsWf1()
                || Prefs.isTWsWf1()
                || Prefs.isScheduleTurnOnWifiWhenApOff()
                || Prefs.isT1Wf4Ap0();
    }

    public static void applyPrimaryToggle(BaseActivity2 context) {
        // The GoSetHm preference chooses between the main settings page and the hotspot
        // settings page.
        if (Prefs.isGoSetHm()) {
            AppUtils.openSettings(context);
        } else {
            AppUtils.openWirelessSettings(context);
        }
    }

    /**
     * Nothing happens while the AP toggle preference is off, and the returned NotificationData is
     * discarded. On Honeycomb and later, code 102 ends in the combined notification with id 888.
     */
    public static void showToggleNotification(Context context) {
        if (Prefs.isApToggleOnNotification()) {
            m.l(TAG, "notifyToggle", "do show notify..");
            buildNotification(context, 102);
        }
    }

    /**
     * The cast truncates toward zero: with density 2.75, dpToPx(16) gives 44 and dpToPx(10) gives
     * 27 (27.5 cut). Before onCreate the density is 1, so dp comes back with only its fraction
     * dropped.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * displayDensity);
    }

    /**
     * Builds a package: URI from packageName for the overlay and battery-optimization requests; it
     * names the installed package only after onCreate has run.
     */
    public static Uri getAppSettingsUri() {
        return Uri.parse("package:" + packageName);
    }

    @Override
    public void onCreate() {
        // Prefs.init must come before every other Prefs call below, and both channels are ensured
        // before any notification can be built.
        super.onCreate();
        final Context context = getApplicationContext();
        Prefs.init(context);
        DialogHelpers.buildGroups(context);

        AppUtils.ensureChannel(getApplicationContext(), defaultChannel, TAG);
        AppUtils.ensureChannel(getApplicationContext(), fileShareChannel, TAG);

        // SchRuEvr is set right after this block whatever the outcome, so defaults are seeded at
        // most on the first launch, and only when no rules are stored yet.
        if (!Prefs.isSchRuEvr()) {
            final List<ScheduleRule> rules = Prefs.getScheduleRules(context);

            if (rules.size() == 0) {
                // set the default schedule rules
                final ArrayList<ScheduleRule> list = new ArrayList<>();
                JSONArray jsonArray;

                try {
                    jsonArray = new JSONArray(context.getString(R.string.schedlueRules_default));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new ScheduleRule(context, jsonArray.optJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If parsing throws, the list keeps the rules added before the exception, and
                // those are still saved; an empty list saves nothing.
                if (list.size() > 0) {
                    Prefs.saveScheduleRules(list);
                }
            }
        }

        Prefs.setSchRuEvr();

        // On API 26+, HsE1 is forced false once, on the first run that reaches here, unless the
        // advanced section is already expanded. EvrHsEdt then blocks any later reset.
        if (isApi26Plus) {
            if (!Prefs.isAdvancedFeatureExpanded() && !Prefs.isEvrHsEdt()) {
                Prefs.setHsE1(false);
            }

            Prefs.setEvrHsEdt();
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appCode = pInfo.versionCode;
        } catch (Exception e) {
        }

        // From here on, packageName and everything built from it (the settings URI, the
        // notification views, the battery check) use the installed id.
        packageName = getPackageName();

        // Stored for dpToPx.
        displayDensity = context.getResources().getDisplayMetrics().density;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // Shortcut and telephony support are probed once per process and then read from static
        // fields.
        shortcutSupported = ShortcutType.supportsPinnedShortcuts(context);
        supportsTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        // The status object is started here and shared through the static field; buildNotification
        // reads its AP state and hotspot info.
        hotspotManager = new ApStatus(context);
        hotspotManager.start();

        if(isApi29Plus && isApi24Plus) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            }
        }

        // Lower-cased prefix match on the device name; a name that starts with neither prefix
        // leaves both flags false.
        isVivoDevice = AppUtils.getDeviceName().toLowerCase().startsWith("vivo");
        isOppoDevice = AppUtils.getDeviceName().toLowerCase().startsWith("oppo");

        BufferedReader input = null;
        Process p = null;
        String name = null;

        try {
            // Runs a shell getprop and reads the first line of its output; a property that is not
            // set gives an empty or null line.
            p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            name = line;
        } catch (IOException ex) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only the first line is needed, so the child and its streams end here.
            if (p != null) p.destroy();
        }

        // True only when that first line has text; an IOException or empty output leaves it false.
        isMiuiDevice = !TextUtils.isEmpty(name);
    }

    /**
     * Main channel at high importance; the combined and per-feature notifications are built with
     * it.
     */
    public static final AppUtils.ChannelSpec defaultChannel = new AppUtils.ChannelSpec("channelID_default", "main", R.string.notification_channel_name_default, R.drawable.toggle_on, R.drawable.ic_launcher, NotificationManager.IMPORTANCE_HIGH, 1) {
    };

    /**
     * File-share channel, at low importance on API 26+ and default importance below. Only the
     * file-share branch of buildNotification selects it.
     */
    public static final AppUtils.ChannelSpec fileShareChannel = new AppUtils.ChannelSpec("channelID_ws", "fshare_prcs", R.string.notification_channel_name_fshare, R.drawable.ic_folder_v9s, R.drawable.ic_folder, isApi26Plus ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT, 0);

    /**
     * Each group pairs a distinct request code (101, 102, 103) with permissions that apply only
     * from their minSdk. A group counts as granted when none of its applicable permissions is
     * denied.
     */
    public enum PermissionGroup {
        LOCATION_INFO(101, new PermissionEntry[]{new PermissionEntry(Manifest.permission.ACCESS_COARSE_LOCATION, 26, null), new PermissionEntry(Manifest.permission.ACCESS_FINE_LOCATION, 26, null),})
        , EXT_STORAGE(102, new PermissionEntry[]{
                new PermissionEntry(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4, null),
                new PermissionEntry(Manifest.permission.READ_EXTERNAL_STORAGE, 16, null)
        })
        , BT_ACCESS(103, new PermissionEntry[]{new PermissionEntry(Manifest.permission.BLUETOOTH_CONNECT, 31, null),});

        public final int requestCode;
        public final PermissionEntry[] permissions;

        PermissionGroup(int requestCode, PermissionEntry[] permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Example: BT_ACCESS on an API 30 device skips its only entry (minSdk 31), finds nothing
         * missing and returns true.
         */
        public boolean hasAllPermissions(Context context) {
            boolean isFailed = getMissingPermissions(context).size() > 0;
            return !isFailed;
        }

        /**
         * Returns an empty list below API 23 or with a null context, so such calls report full
         * access. Entries whose minSdk is above the device level are skipped; on API 25, for
         * example, LOCATION_INFO checks nothing. Grants are checked for this process's pid and
         * uid.
         */
        public List<String> getMissingPermissions(Context context) {
            List<String> failedPermissions = new ArrayList<>();
            if (isApi23Plus && context != null) {
                for (PermissionEntry permissionEntry : permissions) {
                    if (permissionEntry.minSdk > sdkVersion) {
                        continue;
                    }

                    final String permissionName = permissionEntry.permissionName;
                    if (permissionName == null) {
                        // A null permission name throws here rather than being passed to
                        // checkPermission.
                        throw new IllegalArgumentException("permission is null");
                    }

                    if (context.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        failedPermissions.add(permissionEntry.permissionName);
                    }
                }
            }

            return failedPermissions;
        }

        public static boolean hasStorageAccess(Context context) {
            if (isApi30Plus) {
                // on Android 11+ the all-files special access is required
                return hasAllFilesAccess();
            }

            // Below API 30, both storage entries must be granted.
            return PermissionGroup.EXT_STORAGE.hasAllPermissions(context);
        }

        @TargetApi(Build.VERSION_CODES.M)
        public static boolean canDrawOverlays(Context context) {
            // Below API 23 overlays need no grant, so this stays true.
            boolean allowed = true;
            if (isApi23Plus) {
                allowed = Settings.canDrawOverlays(context);
            }
            return allowed;
        }

        @TargetApi(Build.VERSION_CODES.R)
        public static boolean hasAllFilesAccess() {
            // Below API 30 this stays true without asking the system.
            boolean allowed = true;
            if (isApi30Plus) {
                allowed = Environment.isExternalStorageManager();
            }
            return allowed;
        }

        public static boolean canWriteSettings(Context context) {
            // Below API 23 settings writes need no grant, so this stays true.
            boolean allowed = true;
            if (App.isApi23Plus) {
                allowed = Settings.System.canWrite(context);
            }
            return allowed;
        }

        /**
         * Returns the exemption state found before any request, so false means a request was
         * started or the fallback dialog was shown. The request's result comes back to the
         * activity with request code 889.
         */
        @TargetApi(Build.VERSION_CODES.M)
        public static boolean requestBatteryExemption(Context context) {
            boolean exempt = isIgnoringBatteryOptimizations(context);

            if (!exempt) {
                try {
                    {
                        // The cast needs an Activity; any other context throws here and takes the
                        // same fallback as any other failure to start the request.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(getAppSettingsUri());
                        ((Activity) context).startActivityForResult(intent, 889);

                    }
                } catch (Exception e) {
                    m.p(TAG, "checkBatteryOptimization", "ignore err:" + e.getMessage());

                    // Fallback: an OK dialog whose button opens the general battery-optimization
                    // list; if that screen fails to open, the error is only logged.
                    AppUtils.showOkDialog(context, context.getString(R.string.app_name), context.getString(R.string.toast_hint_batOptm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        m.p(TAG, "checkBatteryOptimization", "go setting err:" + e.getMessage());
                                    }
                                }
                            });
                }
            }

            return exempt;
        }

        /**
         * True below API 23. Otherwise asks PowerManager about packageName, treating a missing
         * service or any exception as not exempt.
         */
        public static boolean isIgnoringBatteryOptimizations(Context context) {
            boolean exempt = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            } else {
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    exempt = pm != null && pm.isIgnoringBatteryOptimizations(App.packageName);
                } catch (Exception e) {
                    m.p(TAG, "isIgnoreBatteryOptimization", e.getMessage());
                    exempt = false;
                }
            }

            return exempt;
        }

        /**
         * Does nothing for an empty list. Any null or empty name throws before a request is made.
         * On API 23+ the request code is first offered to an activity that validates codes, then
         * the platform request is made.
         */
        public static void requestPermissionsCompat(@NonNull Activity activity, @NonNull List<String> permissions,
                                                    int requestCode) {
            if (permissions.size() > 0) {
                final String[] perms = permissions.toArray(new String[0]);

                for (String permission : perms) {
                    if (TextUtils.isEmpty(permission)) {
                        throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(perms)
                                + " must not contain null or empty values");
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                        ((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode(requestCode);
                    }

                    activity.requestPermissions(perms, requestCode);
                } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new b.f.b.a_2(perms, activity, requestCode));

                }
            }

        }

        /**
         * No-op below API 23; the overlay settings screen reports back with request code 168.
         */
        public static void requestOverlayPermission(Activity activity) {
            if (!isApi23Plus) {
                return;
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(App.getAppSettingsUri());
            activity.startActivityForResult(intent, 168);
        }

        /**
         * Builds "package/class path" from packageName and the accessor class's simple name. It
         * compares that string, ignoring case, with each colon-separated entry of the
         * enabled-services setting. Example: a setting of "p/p.A:q/q.B" yields "p/p.A" and then
         * "q/q.B". A null setting gives false.
         */
        public static boolean isAccessibilityServiceEnabled(Context context) {
            final String serviceName = OreoAccessor.class.getSimpleName();
            final String service = packageName + "/com.renrono.hotspottethering." + serviceName;
            final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
            final String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (enabledServicesSetting != null) {
                colonSplitter.setString(enabledServicesSetting);

                while (colonSplitter.hasNext()) {
                    final String componentName = colonSplitter.next();

                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }

            return false;
        }

        public static void showPermissionToast(Context context) {
            Toast.makeText(context, R.string.toast_hint_permission, Toast.LENGTH_SHORT).show();
        }

    }

    public static class PermissionEntry {
        public String permissionName;
        /**
         * The lowest API level at which getMissingPermissions checks this entry.
         */
        public int minSdk;

        public PermissionEntry(String permissionName, int minSdk, NoOpRunnable callback) {
            this.permissionName = permissionName;
            this.minSdk = minSdk;
        }
    }

    public static class LocaleSetting {
        public String rawValue = "";
        public Locale locale;

        /**
         * rawValue must be non-null. Only values starting with "HST:" give a locale: "HST:en:US"
         * splits into language en and country US, and "HST:fr" into fr with an empty country. Any
         * other value leaves locale null.
         */
        public LocaleSetting(String rawValue) {
            this.rawValue = rawValue;

            if (rawValue.startsWith("HST:")) {
                final String[] arr = rawValue.split(":");
                locale = new Locale(arr[1], arr.length > 2 ? arr[2] : "");
            }
        }

        public boolean hasNoLocale() {
            return locale == null;
        }

        /**
         * Leaves the activity untouched when the value names no locale.
         */
        public static void applyLocale(Activity activity, String rawValue) {
            final LocaleSetting localeSetting = new LocaleSetting(rawValue);

            if (!localeSetting.hasNoLocale()) {
                AppUtils.setLocale(activity, localeSetting.locale);
            }

        }

        /**
         * Reads the system-wide configuration, not this app's, and returns the Locale's toString
         * form, such as en_US.
         */
        public static String getSystemLocaleTag() {
            return "" + Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * Pairs the built notification with the id actually chosen, which can differ from the
     * requested code (888 or 1089).
     */
    public static class NotificationData {
        public Notification notification;
        public int notificationId;
    }

    /**
     * Returns null after cancelling when nothing should show; otherwise returns a NotificationData
     * from AppUtils. Only code 1088 with at least one argument supplies arg. A NetworkHelper
     * counts as live when active and a WsConnection when running; any other type is kept as arg
     * but is never live.
     */
    public static NotificationData buildNotification(Context context, int code, Object... args) {
        final boolean isStep2Tethering = Prefs.isStep2TetherOnNotification();
        final boolean isApToggleOn = Prefs.isApToggleOnNotification();
        final Object arg = code != 1088 || args.length == 0 ? null : args[0];
        final NetworkHelper network = arg instanceof NetworkHelper ? (NetworkHelper) arg : null;
        final NetworkHelper.WsConnection wsConnection = arg instanceof NetworkHelper.WsConnection ? (NetworkHelper.WsConnection) arg : null;
        final boolean isFileShareHeadless = (network != null && network.isActive()) || (wsConnection != null && wsConnection.isRunning());
        final boolean isFileShareOn = Prefs.isNotiFs();
        final boolean isStepClean = !isStep2Tethering && !isApToggleOn && !isFileShareOn;

        m.l(TAG, "rNoti", "hasStepper?" + isStep2Tethering + "; hasApTgl?" + isApToggleOn + "; hasFShare?" + isFileShareOn);

        // With all three preferences off and no live share, every notification of this app is
        // cancelled, not just the one for code.
        if (isStepClean && !isFileShareHeadless) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            return null;
        }

        final RemoteViews rv = new RemoteViews(App.packageName, R.layout.notification);
        Intent intent;
        // Hotspot info is fetched only while the hotspot is active; the title then shows its SSID,
        // otherwise the app name.
        final ApStatus.HotspotInfo info = ApStatus.isHotspotActive() ? hotspotManager.getHotspotInfo() : null;

        rv.setTextViewText(R.id.txt_noti_title, info == null ? context.getString(R.string.app_name) : Html.fromHtml(context.getString(R.string.notification_title_ssid, info.name)));
        AppUtils.ChannelSpec channelSpec = defaultChannel;
        int state = EnumTables.apStateFromCode(hotspotManager.getApState());
        int notiId = code;
        int smallIconId;
        Class activity;
        Class stackActivity;

        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            // one notification per feature, without action buttons
            int txtDescId = 0;
            Class targetActivity = null;
            int imgNotificationIcon = 0;
            int iconId = 0;

            switch (code) {
                case 101:
                    // Each case cancels only its own id when its preference is off.
                    if (!isStep2Tethering) {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(101);
                        }
                        return null;
                    }

                    targetActivity = StepToSettingActivity.class;
                    txtDescId = R.string.notification_click_step2tethering;
                    iconId = imgNotificationIcon = R.drawable.sc;
                    break;
                case 102:
                    if (!isApToggleOn) {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(102);
                        }
                        return null;
                    }

                    targetActivity = APToggleActivity.class;
                    iconId = EnumTables.toggleDrawableRes(state);
                    txtDescId = EnumTables.toggleStatusTextRes(state);
                    imgNotificationIcon = EnumTables.apIconRes(state);
                    break;
                case 1088:
                    // The file-share notification stays while either the preference is on or a
                    // live share was passed.
                    if (!isFileShareOn && !isFileShareHeadless) {
                        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(1088);
                        }
                        return null;
                    }

                    targetActivity = FShareActivity.class;
                    // Here the text follows whether an argument was passed, not whether it is
                    // live.
                    txtDescId = arg == null ? R.string.fShare_noti_off : R.string.fShare_noti_on;
                    iconId = R.drawable.ic_folder_v9s;
                    imgNotificationIcon = R.drawable.ic_folder_v9s;
                    break;
            }

            rv.setImageViewResource(R.id.notiIcon, iconId);
            rv.setTextViewText(R.id.txt_noti_desc, context.getString(txtDescId));
            rv.setViewVisibility(R.id.layer_noti_fShare, View.GONE);
            rv.setViewVisibility(R.id.layer_noti_step2tethering, View.GONE);
            rv.setViewVisibility(R.id.layer_noti_toggle, View.GONE);

            activity = targetActivity;
            stackActivity = null;
            smallIconId = imgNotificationIcon;
        } else if (arg != null) {
            rv.setImageViewResource(R.id.notiIcon, R.drawable.ic_folder_v9s);
            rv.setViewVisibility(R.id.v_height_helper, View.INVISIBLE);
            rv.setTextViewText(R.id.txt_noti_desc, context.getString(!isFileShareHeadless ? R.string.fShare_noti_off : R.string.fShare_noti_on));
            rv.setViewVisibility(R.id.layer_noti_fShare, View.GONE);
            rv.setViewVisibility(R.id.layer_noti_step2tethering, View.GONE);
            rv.setViewVisibility(R.id.layer_noti_toggle, View.GONE);
            channelSpec = fileShareChannel;
            smallIconId = R.drawable.ic_folder_v9s;
            // A separate id, 1089, on the file-share channel, so this notification is distinct
            // from the combined one with id 888.
            notiId = 1089;
            activity = FShareActivity.class;
            stackActivity = FShareActivity.class;
        } else {
            int apIconId = EnumTables.apIconRes(state);

            rv.setViewVisibility(R.id.v_height_helper, View.GONE);

            // The transparent 1dp icon replaces the launcher icon only when all three sections are
            // enabled.
            rv.setImageViewResource(R.id.notiIcon, isStep2Tethering && isApToggleOn && isFileShareOn ? R.drawable.ic_trasparent_1dp : R.drawable.ic_launcher);

            // Shows the hotspot password while the hotspot is active, otherwise the tap-a-button
            // prompt.
            rv.setTextViewText(R.id.txt_noti_desc, isStepClean ? context.getString(R.string.notification_desc_advancedDisabled_oreo) : (info == null ? context.getString(R.string.notification_click_btn) : context.getString(R.string.notification_desc_password, info.password)));

            rv.setViewVisibility(R.id.layer_noti_step2tethering, isStep2Tethering ? View.VISIBLE : View.GONE);
            if (isStep2Tethering) {
                intent = new Intent(context, StepToSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each button uses request code 0; the PendingIntents stay distinct because their
                // intents target different activities.
                rv.setOnClickPendingIntent(R.id.btn_noti_step2tethering, PendingIntent.getActivity(context, 0, intent, AppUtils.buildFlags()));
            }

            rv.setViewVisibility(R.id.layer_noti_toggle, isApToggleOn ? View.VISIBLE : View.GONE);
            if (isApToggleOn) {
                intent = new Intent(context, APToggleActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rv.setImageViewResource(R.id.img_noti_toggle, EnumTables.toggleDrawableRes(state));
                rv.setOnClickPendingIntent(R.id.btn_noti_toggle, PendingIntent.getActivity(context, 0, intent, AppUtils.buildFlags()));
            }

            rv.setViewVisibility(R.id.layer_noti_fShare, isFileShareOn ? View.VISIBLE : View.GONE);
            if (isFileShareOn) {
                intent = new Intent(context, FShareActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rv.setOnClickPendingIntent(R.id.btn_noti_fShare, PendingIntent.getActivity(context, 0, intent, AppUtils.buildFlags()));
            }

            // Without the toggle section, the small icon falls back to the default channel spec's
            // smallIcon instead of the AP state icon.
            if (!isApToggleOn) {
                apIconId = channelSpec.smallIcon;
            }

            smallIconId = apIconId;
            // Every call that reaches this branch uses id 888, whatever code was. Codes
            // 101, 102 and an argument-less 1088 all rebuild the same combined notification
            // instead of adding new ones.
            notiId = 888;
            activity = MainActivity.class;
            stackActivity = MainActivity.class;
        }

        final NotificationData notificationData = new NotificationData();

        // The icon, views, channel and id chosen above go to AppUtils together with the activity
        // to open and the back-stack activity, which is null in the pre-Honeycomb branch.
        notificationData.notification = AppUtils.buildNotification(context, activity, stackActivity, channelSpec, smallIconId, rv, notiId);
        notificationData.notificationId = notiId;

        return notificationData;
    }

    /**
     * Each constant opens StepToSettingActivity with ACTION_VIEW and a Boolean true extra keyed by
     * the constant's own name. idRes and labelRes are string resources, and iconRes is a drawable.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public enum ShortcutType {
        GO_SETTING(R.string.shortcut_id_go_setting
                , StepToSettingActivity.class, Intent.ACTION_VIEW
                , "GO_SETTING", Boolean.TRUE
                , R.string.shortcut_label_go_setting
                , R.drawable.sc)
        , DATA_USAGE(R.string.shortcut_id_data_usage
                , StepToSettingActivity.class, Intent.ACTION_VIEW
                , "DATA_USAGE", Boolean.TRUE
                , R.string.shortcut_label_data_usage
                , R.drawable.ic_launcher)
        , FILE_SHARING(R.string.shortcut_id_fShare
                , StepToSettingActivity.class, Intent.ACTION_VIEW
                , "FILE_SHARING", Boolean.TRUE
                , R.string.shortcut_id_fShare
                , R.drawable.ic_folder)
        ;

        public final int idRes;
        public final Class<? extends Context> activityClass;
        public final String action;
        public final String extraKey;
        public final Object extraValue;
        public final int labelRes;
        public final int iconRes;

        ShortcutType(int idRes, Class<? extends Context> activityClass, String action, String extraKey, Object extraValue, int labelRes, int iconRes) {
            this.idRes = idRes;
            this.activityClass = activityClass;
            this.action = action;
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }

        /**
         * API 26+ asks ShortcutManager and returns false when it is absent. Older levels report
         * support when at least one receiver handles the legacy install-shortcut broadcast.
         */
        public static boolean supportsPinnedShortcuts(Context context) {
            if ((isApi26Plus)) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    return shortcutManager.isRequestPinShortcutSupported();
                }
            } else {
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                return context.getPackageManager().queryBroadcastReceivers(intent, 0).size() > 0;
            }

            return false;
        }

        /**
         * The intent targets the application context. An extra is added only for a non-empty key
         * with a Boolean, String or Integer value; other value types add nothing. Example:
         * DATA_USAGE gives ACTION_VIEW with the extra DATA_USAGE=true.
         */
        public Intent createIntent(Context context) {
            final Intent res = new Intent(context.getApplicationContext(), activityClass).setAction(action);

            if (extraKey != null && extraKey.length() > 0) {
                if (extraValue != null) {
                    if (extraValue instanceof Boolean) {
                        res.putExtra(extraKey, (boolean) extraValue);
                    } else if (extraValue instanceof String) {
                        res.putExtra(extraKey, (String) extraValue);
                    } else if (extraValue instanceof Integer) {
                        res.putExtra(extraKey, (int) extraValue);
                    }
                }
            }

            return res;
        }
    }

    public interface Callback<T> {
        void accept(T value);
    }

    public interface BiCallback<X, Y> {
        void accept(X first, Y second);
    }

    public interface VoidCallback {
        void execute();
    }
}
