/*
 * Tests MainService's timed and event-driven hotspot switching, and holds the helpers that
 * MainScreenTest and InfoScreensTest import. reset clears the static receivers, listeners,
 * callbacks and timer that would otherwise carry over between tests, and setUp grants
 * write-settings so toggles can act. Events reach the app as broadcasts or alarms, the app asks to
 * start MainService, and runStartedServices builds and runs those starts in order, draining the
 * main looper after each. Outcomes are checked on DeviceHotspot.apState (13 on, 11 off) and on the
 * app log text built by logs.
 */
package com.renrono.hotspottethering;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import app.accessibility.LogStore;
import app.accessibility.Prefs;

import host.DeviceHotspot;
import host.Tethering;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHotspot.class, Tethering.class})
public class MainServiceTest {
    Application app;
    ShadowApplication host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        reset();
        grantWriteSettings();
    }

    /** The hotspot off, and no listener, callback, receiver or timer left from an earlier test. */
    static void reset() {
        // Starts every test with the hotspot reported as off.
        DeviceHotspot.apState = 11;
        App.hotspotManager.callbacks.clear();
        APStateReceiver.listeners.clear();
        // The service keeps its receivers in static fields; nulling them makes the next service
        // register fresh ones.
        MainService.apStateReceiver = null;
        MainService.bluetoothReceiver = null;
        MainService.batteryReceiver = null;
        App.timer = null;
    }

    static void grantWriteSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; what the app's timers and threads post comes in real time (at most a minute). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of real time, then drains the main looper so work posted from
        // other threads runs, and stops once done is true; after 60 s the test fails with "timed
        // out".
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20), idle()) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** Runs every service start the app asked for, as Android would. */
    static void runStartedServices() {
        Intent i;
        // Drains the queue of started services; a run may start more, and the loop picks those up
        // as well, until none are left.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(i.getComponent().getClassName())) {
                // Only MainService starts are run; any other service start is taken off the queue
                // and dropped.
                Robolectric.buildService(MainService.class, i).create().startCommand(0, 1);
            }
            idle();
        }
    }

    /** Taps the main button and runs the service it starts, which waits for the hotspot state (at most 30 s). */
    MainActivity toggleOnMainScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Drops service starts made during launch, so only the start caused by the tap is run.
        host.clearStartedServices();
        a.findViewById(R.id.btn_main_toggle).performClick();
        runStartedServices();
        // Advances the paused looper's clock by 31 s, past the service's 30 s wait for the hotspot
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return a;
    }

    /** The battery reaches these levels; the services they start run. */
    void battery(int... levels) {
        for (int level : levels) {
            // Only the level extra is set; the levels are sent one at a time and in order, so the
            // receiver sees each step.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
            idle();
        }
        runStartedServices();
    }

    static String logs() {
        StringBuilder sb = new StringBuilder();
        for (LogStore.LogRecord r : Prefs.getAppLogs()) {
            // Each record becomes tags:hint followed by a space, so tests can search for a tag and
            // its status id together.
            sb.append(r.tags).append(':').append(r.hint).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void countdownTurnsHotspotOffByAlarm() throws Exception {
        // Sets the countdown flag before toggling, so turning the hotspot on also schedules the
        // countdown.
        Prefs.setScuCd0Ap4Tg1(true);
        MainActivity a = toggleOnMainScreen();
        assertEquals(13, DeviceHotspot.apState);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long end = Prefs.getScuCd0ApEx().amount;
        // The alarm fires at the stored end time, which lies more than 29 minutes ahead, within
        // the 30-minute countdown shown.
        assertEquals(end, alarm.getTriggerAtMs());
        assertTrue(end - System.currentTimeMillis() > 29 * 60000L);
        TextView left = a.findViewById(R.id.scheduleTxt_hintCountdownLeftMin);
        // The remaining-minutes text is updated by the app's own timer, so the test waits for it
        // in real time.
        until(() -> left.getText().toString().contains("30"));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertTrue(left.getText().toString(), left.getText().toString().contains("30 " + a.getString(R.string.min)));

        // The alarm's PendingIntent holds the service intent; running it with start id 2 stands
        // for the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(MainService.class, fired).create().startCommand(0, 2);
        idle();
        assertEquals(11, DeviceHotspot.apState);
        // The stored end time is reset to 0 once the countdown has fired.
        assertEquals(0, Prefs.getScuCd0ApEx().amount);
        assertTrue(logs(), logs().contains("_CD4120T:" + LogStore.doneStatus.id));
    }

    @Test
    public void batteryLevelsSwitchHotspot() {
        Prefs.setScheduleTurnOffWhenLowBattery(true);
        Prefs.setScheduleTurnOnWhenHighBattery(true);
        DeviceHotspot.apState = 13;
        Robolectric.buildService(MainService.class).create();
        // 16 then 15 moves the level down across the low mark; 84 then 85 further down moves it up
        // across the high mark.
        battery(16, 15);
        assertEquals(11, DeviceHotspot.apState);
        assertTrue(logs(), logs().contains("_0@BatL:" + LogStore.doneStatus.id));
        battery(84, 85);
        assertEquals(13, DeviceHotspot.apState);
        assertTrue(logs(), logs().contains("_1@BatH:" + LogStore.doneStatus.id));
    }

    @Test
    public void chosenBluetoothDeviceSwitchesHotspot() {
        host.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Prefs.setScheduleTurnOnWhenBtConnected(true);
        Prefs.setScheduleTurnOffWhenBtDisconnected(true);
        Prefs.setScheduleBtTriggerDevices(Collections.singleton("00:11:22:33:44:55"));
        Robolectric.buildService(MainService.class).create();
        // Two addresses that differ only in the last byte; only the one stored as a trigger device
        // may switch the hotspot.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice chosen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        idle();
        // A device not in the trigger set starts no service.
        assertNull(host.getNextStartedService());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, chosen));
        idle();
        runStartedServices();
        assertEquals(13, DeviceHotspot.apState);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, chosen));
        idle();
        runStartedServices();
        assertEquals(11, DeviceHotspot.apState);
        assertTrue(logs(), logs().contains("_1@BTCn:" + LogStore.doneStatus.id) && logs().contains("_0@BTDc:" + LogStore.doneStatus.id));
    }

    @Test
    public void receiversAreRegisteredOnceAndAgainForANewService() {
        host.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Prefs.setScheduleTurnOnWhenBtConnected(true);
        Prefs.setScheduleTurnOffWhenLowBattery(true);
        Prefs.setAdvancedFeatureExpanded(true);
        Intent again = new Intent(app, MainService.class).putExtra("again", true);
        // The first service gets two start commands and is then destroyed; the second service is
        // created and started once.
        Robolectric.buildService(MainService.class, again).create().startCommand(0, 1).startCommand(0, 2).destroy();
        Robolectric.buildService(MainService.class, again).create().startCommand(0, 1);
        for (android.content.BroadcastReceiver r : new android.content.BroadcastReceiver[]{
                MainService.apStateReceiver, MainService.bluetoothReceiver, MainService.batteryReceiver}) {
            // Each receiver the latest service holds is registered exactly once, so a repeated
            // start does not register it again and the destroyed service's receivers are gone.
            assertEquals("" + r, 1, host.getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == r).count());
        }
    }

    @Test
    public void wifiComesBackAfterHotspotGoesOff() {
        Prefs.setScheduleTurnOnWifiWhenApOff(true);
        WifiManager wm = app.getSystemService(WifiManager.class);
        // Wi-Fi starts off, with the hotspot on, so turning the hotspot off must bring Wi-Fi back.
        wm.setWifiEnabled(false);
        DeviceHotspot.apState = 13;
        toggleOnMainScreen();
        assertEquals(11, DeviceHotspot.apState);
        assertTrue(wm.isWifiEnabled());
    }

    @Test
    public void bootTurnsHotspotOnAfterHalfAMinute() throws Exception {
        Prefs.setScheduleTurnOnWhenBooted(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent i = host.getNextStartedService();
        // The boot receiver starts MainService with the boolean extra "1a@b" set to true.
        assertTrue(i.getBooleanExtra("1a@b", false));
        Robolectric.buildService(MainService.class, i).create().startCommand(0, 1);
        // a 30 s timer of the service
        until(() -> DeviceHotspot.apState == 13);
        assertEquals(13, DeviceHotspot.apState);
        // Drains the looper once more so the log entry posted after the switch is written before
        // logs is read.
        idle();
        assertTrue(logs(), logs().contains("SCHEDULE_TURNON_ONBOOT:" + LogStore.doneStatus.id));
    }
}
