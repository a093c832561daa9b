/*
 * Drives MainActivity and the small screens around it under Robolectric, with DeviceHotspot and
 * Tethering from the host package standing in for the device's hotspot calls.
 * DeviceHotspot.apState is the hotspot state the shadows report: 13 is shown as enabled and 11 as
 * disabled, matching WifiManager's access-point states. setUp clears the static state that
 * MainServiceTest.reset lists, then each test writes its own Prefs, permissions and system
 * settings before launching the screen. It then taps views, drains the main looper, and checks the
 * text, intents, notifications and settings that result. Tests that wait on the app's own timers
 * or threads use MainServiceTest.until, which also runs the looper.
 */
package com.renrono.hotspottethering;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.accessibility.Prefs;
import app.accessibility.WifiProfile;

import host.DeviceHotspot;
import host.Tethering;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static com.renrono.hotspottethering.MainServiceTest.grantWriteSettings;
import static com.renrono.hotspottethering.MainServiceTest.idle;
import static com.renrono.hotspottethering.MainServiceTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host shadows replace the real hotspot and tethering classes for every test here, so toggling
 * changes DeviceHotspot.apState and never a real device state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHotspot.class, Tethering.class})
public class MainScreenTest {
    Application app;
    ShadowApplication host;

    @Before
    public void setUp() {
        // The shadow of the application records started activities and services and granted
        // permissions, and most assertions read from it.
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        MainServiceTest.reset();
        // Static flag set by the notification toggle path; cleared so a value left over from
        // another test cannot send MainActivity into a toggle at launch.
        App.outsideToggleRequested = false;
    }

    MainActivity launch() {
        // Work posted during onCreate and onResume runs only when the looper drains, so idle runs
        // right after setup.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /** The state a user leaves after saving a profile in the editor and recording the Oreo steps. */
    void quickToggleReady() {
        // The profile's id 7 is the same id passed to setActHsId, so this profile becomes the
        // active one whose SSID and password the screen shows.
        WifiProfile p = new WifiProfile(7, "Cafe", "pass1234");
        Prefs.setHotspots(Collections.singletonList(p));
        Prefs.setActHsId(7);
        Prefs.setHsE1(true);
        // Stores one recorded accessibility step that targets the system switch view, standing for
        // the recorded Oreo steps.
        Prefs.setOreoTutorials(Collections.singletonList(new OreoAccessor.StepBase(1, "android:id/switch", "", 0, 0)));
        Prefs.putInt2("APEvrAsned", 1);
        // Stores the system's own locale tag as the app language, so the chosen language matches
        // the device locale.
        Prefs.putString2("lang", App.LocaleSetting.getSystemLocaleTag());
        // Lists OreoAccessor in package/class form as an enabled accessibility service, the form
        // Android uses for that secure setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + OreoAccessor.class.getName());
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the QR image and reads it as a camera app would. */
    static String readQr(MainActivity a) throws Exception {
        // The QR image is set some time after launch, so this waits for a drawable before reading
        // it.
        until(() -> ((ImageView) a.findViewById(R.id.img_2dcode)).getDrawable() != null);
        android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_2dcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the bitmap into ARGB ints row by row; RGBLuminanceSource turns them into grey
        // levels, HybridBinarizer into black and white, and QRCodeReader decodes that into the
        // payload text.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsStateSsidPasswordAndQrCode() throws Exception {
        quickToggleReady();
        DeviceHotspot.apState = 13;
        MainActivity a = launch();
        assertEquals(a.getString(R.string.txt_toggle_status_enabled), text(a, R.id.txt_toggle_status));
        assertEquals("Cafe", text(a, R.id.et_ssid));
        assertEquals("pass1234", text(a, R.id.et_password));
        // Standard Wi-Fi QR payload: S is the SSID, T the security type and P the password, taken
        // from the active profile.
        assertEquals("WIFI:S:Cafe;T:WPA;P:pass1234;;", readQr(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layer_hsExtend).getVisibility());
    }

    @Test
    public void mainButtonTurnsHotspotOnAndOff() {
        // Writing the hotspot state needs the write-settings app-op, so the test grants it before
        // launching.
        grantWriteSettings();
        MainActivity a = launch();
        assertEquals(a.getString(R.string.txt_toggle_status_disabled), text(a, R.id.txt_toggle_status));
        a.findViewById(R.id.btn_main_toggle).performClick();
        idle();
        assertEquals(13, DeviceHotspot.apState);
        TextView status = a.findViewById(R.id.txt_toggle_status);
        assertEquals(a.getString(R.string.txt_toggle_status_enabled), status.getText().toString());
        // The status color comes from a string resource holding a color code, parsed the same way
        // for the comparison.
        assertEquals(android.graphics.Color.parseColor(a.getString(R.string.color_ap_state_enabled)), status.getCurrentTextColor());
        // getCreatedFromResId tells which drawable resource the toggle image was loaded from.
        assertEquals(R.drawable.toggle_on, shadowOf(((ImageView) a.findViewById(R.id.img_main_toggle)).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.btn_main_toggle).performClick();
        idle();
        assertEquals(11, DeviceHotspot.apState);
        assertEquals(a.getString(R.string.txt_toggle_status_disabled), status.getText().toString());
    }

    @Test
    public void shareSendsSsidAndPassword() {
        quickToggleReady();
        DeviceHotspot.apState = 13;
        MainActivity a = launch();
        a.findViewById(R.id.txt_2dcode_share).performClick();
        Intent chooser = host.getNextStartedActivity();
        // The share tap starts a chooser; the actual send intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Cafe") && body.contains("pass1234"));
    }

    @Test
    public void brightnessButtonCyclesAndPauseHandsWindowBack() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        TextView b = a.findViewById(R.id.txt_brightness);
        // The label before any tap is the no-override text that the cycle returns to.
        String none = b.getText().toString();
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 2);
        // Mode 1 is the automatic brightness mode.
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        b.performClick();
        assertEquals(a.getString(R.string.txt_brightness_, a.getString(R.string.txt_brightness_mid)), b.getText().toString());
        // a system brightness under 5 is raised to 5 and the automatic mode is kept
        assertEquals(5, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Switching the controller out of automatic mode writes mode 0, which is manual, to the
        // system setting.
        a.brightnessController.setAutoMode(false);
        assertEquals(0, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The window brightness at the middle step is kept so the full step can be compared with
        // it.
        float mid = a.getWindow().getAttributes().screenBrightness;
        b.performClick();
        assertEquals(a.getString(R.string.txt_brightness_, a.getString(R.string.txt_brightness_full)), b.getText().toString());
        // The cycle goes none, then middle, then full, and each step sets a higher window
        // brightness than the one before.
        assertTrue(a.getWindow().getAttributes().screenBrightness > mid && mid > 0);
        b.performClick();
        assertEquals(none, b.getText().toString());
        // -1 is the window's no-override value, so the window follows the system brightness again.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        // The fourth tap moves back to the middle step, so the pause below has an override to
        // undo.
        b.performClick();
        c.pause();
        assertEquals(none, b.getText().toString());
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        // On pause the window is handed back with no brightness override and without the
        // blur-behind flag.
        assertEquals(0, a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Test
    public void notificationFollowsCheckboxes() {
        grantWriteSettings();
        // Both the package manager feature and App.supportsTelephony are set, so the app sees a
        // telephony device either way it checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        App.supportsTelephony = true;
        MainActivity a = launch();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        a.findViewById(R.id.checkBox_step2tethering).performClick();
        Notification n = shadowOf(nm).getNotification(888);
        // Inflates the notification's RemoteViews into a real view tree so the visibility of each
        // layer can be read.
        View v = n.contentView.apply(app, null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layer_noti_step2tethering).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layer_noti_toggle).getVisibility());
        // With only the tethering step checked, the small icon is the launcher icon and the toggle
        // layer stays hidden.
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        a.findViewById(R.id.checkBox_statusBar_liveIcon).performClick();
        n = shadowOf(nm).getNotification(888);
        v = n.contentView.apply(app, null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layer_noti_toggle).getVisibility());
        // The live-icon checkbox brings in the toggle layer and switches the small icon to the
        // access-point icon.
        assertEquals(R.drawable.ic_ap_less, n.getSmallIcon().getResId());
        a.findViewById(R.id.checkBox_step2tethering).performClick();
        a.findViewById(R.id.checkBox_show_toggle2noti).performClick();
        // Once the tethering step and the notification toggle are both switched off, the
        // notification is cancelled.
        assertNull(shadowOf(nm).getNotification(888));
    }

    @Test
    public void pinnedShortcutIsRequestedOncePerMinute() {
        // The shortcut manager shadow must report pin support before App.shortcutSupported is
        // worked out from it.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        App.shortcutSupported = App.ShortcutType.supportsPinnedShortcuts(app);
        MainActivity a = launch();
        a.findViewById(R.id.txt_title_shortcut).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        a.findViewById(R.id.txt_title_shortcut).performClick();
        // A second tap right after the first request opens no new dialog, so the latest dialog is
        // still the first one.
        assertSame(d, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void staticShortcutsOpenWhatTheyName() {
        // The shortcut screen only forwards: it starts StepToSettingActivity with GO_SETTING_KEY
        // and the test builds that screen itself.
        Robolectric.buildActivity(StaticShortcutPathGoSettingActivity.class).setup();
        Intent i = host.getNextStartedActivity();
        assertEquals(StepToSettingActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(App.GO_SETTING_KEY, false));
        Robolectric.buildActivity(StepToSettingActivity.class, i).setup();
        // With GO_SETTING_KEY set, StepToSettingActivity opens the system tethering settings
        // screen by component name.
        assertEquals("com.android.settings.TetherSettings", host.getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(StaticShortcutPathGoDataUsageActivity.class).setup();
        i = host.getNextStartedActivity();
        assertTrue(i.getBooleanExtra(App.DATA_USAGE_KEY, false));
        Robolectric.buildActivity(StepToSettingActivity.class, i).setup();
        // The data-usage path opens the settings component whose class name is held in the
        // sys_comp_dataUsg string.
        assertEquals(app.getString(R.string.sys_comp_dataUsg), host.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepToSettingOpensMainScreenWhenFreeUsesAreGone() {
        // One free use left: the first start uses it up and opens its target, bringing the counter
        // to 0.
        Prefs.setStepperCounter(1);
        Robolectric.buildActivity(StepToSettingActivity.class).setup();
        assertNotNull(host.getNextStartedActivity());
        assertEquals(0, Prefs.getStepperCounter());
        // With the counter at 0, the step screen sends the user to MainActivity instead, carrying
        // GO_SETTING_KEY.
        Robolectric.buildActivity(StepToSettingActivity.class).setup();
        Intent i = host.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(App.GO_SETTING_KEY, false));
    }

    @Test
    public void advancedSectionAsksForWriteSettings() throws Exception {
        // MODE_ERRORED denies the write-settings app-op, so opening the advanced section must
        // first ask for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity a = launch();
        a.findViewById(R.id.txt_advencedFeatureTitle).performClick();
        // the screen asks a moment later
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog opens the system screen that grants write-settings to this app.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, host.getNextStartedActivity().getAction());
        // The section stays collapsed while the permission is still missing.
        assertFalse(Prefs.isAdvancedFeatureExpanded());
    }

    @Test
    public void advancedSectionOpensWithPermission() {
        grantWriteSettings();
        MainActivity a = launch();
        a.findViewById(R.id.txt_advencedFeatureTitle).performClick();
        idle();
        assertTrue(Prefs.isAdvancedFeatureExpanded());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layer_advenced).getVisibility());
        // Opening the advanced section also posts the app's notification under the id that the
        // checkbox test reads.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(888));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void privateNetworkShowsLocalHotspot() throws Exception {
        grantWriteSettings();
        // Location permission and an enabled GPS provider are what the private-network option
        // needs before it can be shown.
        host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity a = launch();
        assertFalse(a.findViewById(R.id.checkBox_private_network).isShown());
        a.findViewById(R.id.txt_advencedFeatureTitle).performClick();
        // The checkbox appears only after MainService has run, which the advanced-section tap
        // starts.
        MainServiceTest.runStartedServices();
        assertTrue(a.findViewById(R.id.checkBox_private_network).isShown());
        a.findViewById(R.id.checkBox_private_network).performClick();
        assertTrue(Prefs.isLocalHotspotToggle());
        // GPS is switched off again before toggling, so the toggle must stop and ask for location
        // to be turned on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.findViewById(R.id.btn_main_toggle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.getNextStartedActivity().getAction());
        // The hotspot stays off while location is disabled.
        assertEquals(11, DeviceHotspot.apState);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.findViewById(R.id.btn_main_toggle).performClick();
        idle();
        assertEquals(a.getString(R.string.txt_toggle_status_enabled_local), text(a, R.id.txt_toggle_status));
        String info = text(a, R.id.txt_main_localAP);
        // The local-only network's name and password are shown in the info text and in the QR
        // code.
        assertTrue(info, info.contains("AndroidShare_4321") && info.contains("q7fk2mzx"));
        assertEquals("WIFI:S:AndroidShare_4321;T:WPA;P:q7fk2mzx;;", readQr(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layer_hsExtend).getVisibility());
        a.findViewById(R.id.btn_main_toggle).performClick();
        idle();
        assertEquals(a.getString(R.string.txt_toggle_status_disabled_local), text(a, R.id.txt_toggle_status));
        // After turning off, the screen shows the local-off status and hides the network info.
        assertEquals(View.GONE, a.findViewById(R.id.txt_main_localAP).getVisibility());
    }

    @Test
    public void notificationToggleWithoutFreeUsesTogglesOnMainScreen() {
        grantWriteSettings();
        // No free uses are left, so the notification toggle cannot act by itself.
        Prefs.setStepperCounter(0);
        Robolectric.buildActivity(APToggleActivity.class).setup();
        Intent i = host.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The toggle screen only forwards to MainActivity; the hotspot is still off at this point.
        assertEquals(11, DeviceHotspot.apState);
        Robolectric.buildActivity(MainActivity.class, i).setup();
        // Three seconds of looper time lets the main screen run the toggle it was sent to do.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(13, DeviceHotspot.apState);
        // The request flag is cleared once MainActivity has acted on it.
        assertFalse(App.outsideToggleRequested);
    }

    @Test
    public void languageChangeRestartsScreen() {
        MainActivity a = launch();
        a.findViewById(R.id.langTxt).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = d.getListView();
        // List position 1 stores language_vals[0], so the dialog lists one entry before the first
        // language value.
        shadowOf(list).performItemClick(1);
        String chosen = app.getResources().getStringArray(R.array.language_vals)[0];
        assertEquals(chosen, Prefs.getAppLang());
        // Changing the language finishes the screen and starts a new MainActivity so the new
        // locale takes effect.
        assertTrue(a.isFinishing());
        Intent i = host.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        MainActivity b = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // The rebuilt screen's resources use the language of the stored choice.
        assertEquals(new App.LocaleSetting(chosen).locale.getLanguage(), b.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void linksSendTheirIntents() {
        MainActivity a = launch();
        a.findViewById(R.id.button1).performClick();
        assertEquals("com.android.settings.TetherSettings", host.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.txt_hint_dataUsage).performClick();
        assertEquals(app.getString(R.string.sys_comp_dataUsg), host.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.shareTxt).performClick();
        Intent send = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text contains the app's package id after "id=".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));
        a.findViewById(R.id.faqTxt).performClick();
        assertEquals(FAQListActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.aboutTxt).performClick();
        assertEquals(AboutAndPayActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forceStopKillsProcess() {
        MainActivity a = launch();
        a.findViewById(R.id.btn_force_stop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // ShadowProcess records the kill of this process's own pid instead of ending the test run.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));
    }
}
