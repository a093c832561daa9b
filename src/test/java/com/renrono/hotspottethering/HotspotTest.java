/*
 * Covers switching the hotspot from every entry point. It checks the private network option that
 * stops or replaces the system hotspot, and the notification toggle activity with its counter of
 * free uses. It also checks that state changes reach APStateReceiver listeners, and that
 * OreoAccessor replays or records steps on the Settings page. setUp resets shared static state
 * through MainServiceTest and grants write-settings. Tests then move the shadowed DeviceHotspot
 * state and call idle() so posted work and broadcasts are delivered before they assert. The seen
 * list records every state the listener gets, in order, so tests compare exact sequences.
 */
package com.renrono.hotspottethering;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.accessibility.ApStatus;
import app.accessibility.Prefs;
import app.accessibility.WifiProfile;
import host.DeviceHotspot;

import static com.renrono.hotspottethering.MainServiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching the hotspot: main button, private network, notification toggle, state broadcasts, accessor. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    Application app;
    /**
     * Filled in order by listener. A test adds listener only after its own setup, so earlier state
     * changes are not recorded.
     */
    final List<Integer> seen = new ArrayList<>();
    final APStateReceiver.StateListener listener = new APStateReceiver.StateListener() {
        @Override
        public void onStateChanged(int state) {
            seen.add(state);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Receivers, listeners and DeviceHotspot state carry over between tests, so they are reset
        // here, along with the accessor's care and running fields.
        MainServiceTest.reset();
        OreoAccessor.care = null;
        OreoAccessor.running = null;
        MainServiceTest.grantWriteSettings();
    }

    String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.txt_toggle_status)).getText().toString();
    }

    @Test
    public void privateNetworkStopsLocalOnlyHotspot() {
        // Location permissions and an enabled GPS provider are granted so the local-only hotspot
        // can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Prefs.setLocalHotspotToggle(true);
        App.hotspotManager.turnOnAp();
        idle();
        assertEquals(83, App.hotspotManager.getApState());
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The main toggle stops the local-only hotspot: its info is gone and the manager's state
        // changes, while DeviceHotspot keeps the state setUp left.
        a.findViewById(R.id.btn_main_toggle).performClick();
        idle();
        assertEquals(app.getString(R.string.txt_toggle_status_disabled_local), status(a));
        assertEquals(81, App.hotspotManager.getApState());
        assertNull(App.hotspotManager.getLocalHotspotInfo());
        assertEquals(11, DeviceHotspot.apState);
    }

    @Test
    public void privateNetworkTurnsSystemHotspotOffFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With the system hotspot on, ticking private network first switches it off, and the box
        // stays disabled until that finishes.
        DeviceHotspot.apState = 13;
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.findViewById(R.id.txt_advencedFeatureTitle).performClick();
        android.widget.CheckBox box = a.findViewById(R.id.checkBox_private_network);
        assertTrue(box.isShown());
        box.performClick();
        assertEquals(false, box.isEnabled());
        idle();
        assertEquals(11, DeviceHotspot.apState);
        // The box is enabled and checked again only after a delay, which 500 ms of looper time
        // covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(box.isEnabled() && box.isChecked() && Prefs.isLocalHotspotToggle());
    }

    @Test
    public void localHotspotEndedBySystemIsReportedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Prefs.setLocalHotspotToggle(true);
        App.hotspotManager.turnOnAp();
        idle();
        APStateReceiver.listeners.add(listener);
        // the system takes the soft AP down (another app, or the user in Settings)
        DeviceHotspot.setApState(11);
        idle();
        // The system taking the hotspot down yields a single report carrying the manager's own
        // value, not the value passed to setApState.
        assertEquals(Collections.singletonList(81), seen);
        assertEquals(81, App.hotspotManager.getApState());
    }

    @Test
    public void notificationToggleSwitchesHotspotAndCountsDown() {
        // Two free uses. Each launch of the toggle activity switches the hotspot and spends one,
        // and at zero the main screen opens instead.
        Prefs.setStepperCounter(2);
        Robolectric.buildActivity(APToggleActivity.class).create();
        // The state stays at its in-between value until idle, while the toast shows the enabling
        // status.
        assertEquals(12, DeviceHotspot.apState);
        assertEquals(app.getString(R.string.txt_toggle_status_enabling), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Prefs.getStepperCounter());
        idle();
        Robolectric.buildActivity(APToggleActivity.class).create();
        idle();
        assertEquals(11, DeviceHotspot.apState);
        assertEquals(0, Prefs.getStepperCounter());
        // out of free uses: the main screen opens instead
        Robolectric.buildActivity(APToggleActivity.class).create();
        assertEquals(11, DeviceHotspot.apState);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stateBroadcastReachesListenersAndNotification() {
        // With the notification toggle preference on, a state change also posts a notification.
        Prefs.putInt2("is_ap_toggle_put_on_notification", 1);
        APStateReceiver.listeners.add(listener);
        DeviceHotspot.switchAp(true);
        idle();
        // Listeners see every step of the switch in order.
        assertEquals(java.util.Arrays.asList(12, 13), seen);
        assertTrue(shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getAllNotifications().size() > 0);
    }

    @Test
    public void settingsPageChoiceIsKeptBothWays() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Both choices go through the same dialog, and confirming stores whether the main settings
        // page is the target.
        for (boolean mainPage : new boolean[]{true, false}) {
            MainActivity.showSwitchToSettingDialog(a, mainPage);
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(mainPage, Prefs.isGoSetHm());
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void accessorReplaysRecordedStepsAndReports() throws Exception {
        // One step with key 1, titled like the switch text the Settings page below shows.
        Prefs.setOreoTutorials(Collections.singletonList(OreoAccessor.buildStep(
                new JSONObject().put("k", 1).put("t", "Wi-Fi hotspot"))));
        // Asks the run to assign the active profile, id 7, while turning the hotspot on.
        Prefs.setApEvrAssigned(true);
        Prefs.setHotspots(Collections.singletonList(new WifiProfile(7, "Cafe", "pass1234")));
        Prefs.setActHsId(7);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Activities started during setup are cleared, so the next read is the Settings page.
        shadowOf(app).clearNextStartedActivities();
        OreoAccessor.assignButton.perform(a);
        c.pause();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.sys_comp_tthr), settings.getComponent().getClassName());

        // the Settings page as the service sees it: the switch turns the hotspot on when clicked
        OreoAccessor service = Robolectric.setupService(OreoAccessor.class);
        service.onServiceConnected();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo sw = AccessibilityNodeInfo.obtain();
        sw.setText("Wi-Fi hotspot");
        shadowOf(root).addChild(sw);
        // Any action on the node turns the hotspot on, as the Settings switch would.
        shadowOf(sw).setOnPerformActionListener((action, args) -> {
            DeviceHotspot.switchAp(true);
            return true;
        });
        ((ShadowAccessibilityService) org.robolectric.shadow.api.Shadow.extract(service)).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        // 400 ms of looper time lets the replay find the node by its text, act on it and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(13, DeviceHotspot.apState);
        assertNull(OreoAccessor.care);
        assertEquals(OreoZPusher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // "oab" reached the screen's HotspotReceiver: the assignment is done
        assertEquals(0, Prefs.getInt("APEvrAsned", 0));
        // OreoZPusher put the Settings page away: the screen shows the assigned hotspot's QR
        c.resume();
        // The QR text uses the Wi-Fi network format with profile 7's name, security type and
        // password.
        assertEquals("WIFI:S:Cafe;T:WPA;P:pass1234;;", MainScreenTest.readQr(a));
        DeviceHotspot.switchAp(false);
        idle();
        // Switching off forgets the system hotspot profile.
        assertNull(Prefs.getSystemApHotspot());
    }

    @Test
    public void tutorRecordsStepsUntilHotspotIsOn() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Opens the accessor to record, so each clicked node's view id becomes a step.
        a.openOreoAccessor();
        OreoAccessor service = Robolectric.setupService(OreoAccessor.class);
        service.onServiceConnected();
        AccessibilityNodeInfo sw = AccessibilityNodeInfo.obtain();
        sw.setViewIdResourceName("com.android.settings:id/switch_widget");
        AccessibilityEvent click = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        shadowOf(click).setSourceNode(sw);
        service.onAccessibilityEvent(click);
        // The hotspot coming on ends recording, and the next window event makes the service ask
        // whether to keep the steps.
        DeviceHotspot.switchAp(true);
        idle();
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        idle();
        // the service asks whether to keep the steps; "Done" keeps them
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dlg_msg_keep_steps_ask), shadowOf(ask).getMessage().toString());
        assertEquals(app.getString(R.string.complete), ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        List<OreoAccessor.StepBase> steps = Prefs.getOreoTutorials();
        // Only the one click was recorded.
        assertEquals(1, steps.size());
        assertEquals("com.android.settings:id/switch_widget", steps.get(0).viewId);
        assertNull(OreoAccessor.care);
    }

    @Test
    public void accessorRunLeftByUserStopsWaiting() {
        Prefs.setOreoTutorials(Collections.singletonList(OreoAccessor.buildStep(new JSONObject())));
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // A one-element array lets the anonymous callback write a result the test can read.
        final boolean[] ended = {false};
        new ApStatus.StateCallback() {
            @Override
            public void onStateChanged(int state, boolean timedOut) {
                ended[0] = timedOut;
            }
        };
        OreoAccessor.assignButton.perform(a);
        // Waking after starting the assignment ends the wait as timed out, as the assertions below
        // expect, and leaves the manager with no callbacks.
        OreoAccessor.wakeupButton.perform(a);
        idle();
        assertTrue(ended[0]);
        assertTrue(App.hotspotManager.callbacks.isEmpty());
    }
}
