/*
 * Drives the file-sharing screen, the web-sharing service and the background service under
 * Robolectric. It checks that sharing starts only with a hotspot or network and an address, serves
 * the chosen folder over HTTP, keeps its settings, and follows hotspot and Wi-Fi triggers. setUp
 * seeds shared static state: the hotspot state, a loopback address, cleared receivers and server
 * listeners, and a temporary folder holding one file and one sub-folder. Robolectric only records
 * startService calls, so until() pumps the main looper and hands every started intent to the
 * single WService or MainService instance. tearDown stops the server so no listening port carries
 * into the next test.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AppOpsManager;
import android.os.PowerManager;
import android.os.Process;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.accessibility.LogStore;
import app.accessibility.Prefs;
import app.accessibility.WebDatabase;
import app.server.core.BaseServer;

import host.DeviceHotspot;
import host.LocalAddress;
import host.Tethering;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * DeviceHotspot, Tethering and LocalAddress are installed as shadows, so the static fields set in
 * setUp steer the hotspot state and the local address the app sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHotspot.class, Tethering.class, LocalAddress.class},
        instrumentedPackages = "app.accessibility.AppUtils")
public class FileSharingTest {
    // Each test gets a fresh folder that the rule deletes afterwards, so the shared folder never
    // carries files from one test to the next.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    ShadowApplication host;
    // The one WService built in setUp. bindService hands out its binder and until() delivers its
    // start intents to it, so the screen and the test always see the same server.
    WService ws;
    // Built by until() on the first MainService start intent and reused afterwards, so fields such
    // as wsConnection persist across later starts.
    ServiceController<MainService> main;
    File home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        DeviceHotspot.apState = 11;
        LocalAddress.address = "127.0.0.1";
        // Static fields outlive a test in the same JVM. Receivers and server listeners left by an
        // earlier test would otherwise still react to hotspot changes here.
        MainService.apStateReceiver = null;
        MainService.bluetoothReceiver = null;
        MainService.batteryReceiver = null;
        BaseServer.listeners.clear();
        ws = Robolectric.buildService(WService.class).create().get();
        // Without this mapping the activity's bindService would not receive WService's binder, and
        // a.service would never become available.
        host.setComponentNameAndServiceForBindService(new ComponentName(app, WService.class), ws.onBind(null));
        home = tmp.newFolder("share");
        // One file and one sub-folder, so the listing check can look for both kinds of entry.
        try (FileWriter w = new FileWriter(new File(home, "notes.txt"))) { w.write("hi"); }
        new File(home, "music").mkdir();
        // Points the shared-folder preference at the temporary folder. commit writes
        // synchronously, so the path is stored before any service reads it.
        app.getSharedPreferences("lmWSConf", 0).edit().putString("homedir2", home.getPath()).commit();
    }

    @After
    public void tearDown() {
        ws.stopServer(null);
    }

    /** Runs the services the app started (one instance per class, as Android keeps), timers and the main looper until done() holds. */
    void until(Callable<Boolean> done) throws Exception {
        // At most 250 rounds, sleeping 20 ms only when nothing is pending, give roughly five
        // seconds before the test fails.
        for (int i = 0; i < 250; i++) {
            // Posted main-thread work runs first, because it may start further services.
            shadowOf(Looper.getMainLooper()).idle();
            // Start intents are taken off the queue one per round, and done() is consulted only
            // when none is left. A check therefore never runs while a start is still undelivered.
            Intent s = host.getNextStartedService();
            if (s != null && s.getComponent().getClassName().equals(WService.class.getName())) {
                ws.onStartCommand(s, 0, 1);
            } else if (s != null) {
                // The first MainService intent creates the controller. Later intents reuse it, as
                // Android keeps one live instance per service class.
                if (main == null) main = Robolectric.buildService(MainService.class, s).create();
                main.withIntent(s).startCommand(0, 1);
            } else if (done.call()) {
                return;
            } else {
                // Server threads and socket I/O run off the main looper, so a short real sleep
                // lets them progress before the next check.
                Thread.sleep(20);
            }
        }
        fail("timed out");
    }

    /** The toggle takes a tap again 1.5 s after the last one. */
    void later(FShareActivity a) throws Exception {
        // until() sleeps in real time, so this waits on the wall clock rather than advancing a
        // fake one.
        until(() -> System.currentTimeMillis() - a.lastToggled >= 1500);
    }

    FShareActivity open() throws Exception {
        final FShareActivity a = Robolectric.buildActivity(FShareActivity.class).setup().get();
        // The screen binds WService during setup. It becomes usable only once service is set and
        // reports available, which takes several looper turns.
        until(() -> a.service != null && a.service.available);
        return a;
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The \A delimiter makes next() return the whole body as one token. An empty body leaves
        // hasNext() false, which is why the method returns "".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    static boolean listening(int port) {
        // A connect attempt to the loopback port tells whether a server accepts there. Any
        // failure, such as a refused connection, counts as not listening.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void sharingOnShowsUrlAndQrAndListsTheFolderThenOffClosesThePort() throws Exception {
        // Under the setUp state the toggle would be refused, as
        // withoutAddressOrNetworkSharingIsRefused shows, so the hotspot state is moved first.
        DeviceHotspot.setApState(13);
        final FShareActivity a = open();
        // Logging is switched on before sharing starts, because settings are refused while the
        // server runs. This lets the log check below find the request.
        a.findViewById(R.id.log_checker).performClick();
        a.findViewById(R.id.btn_fShare_toggleWS).performClick();
        // Both the running manager and a drawn QR image are awaited, since the layout checks that
        // follow need both.
        until(() -> ws.manager.isActive() && a.qrImage.getDrawable() != null);

        String url = a.service.getShareAddress();
        // With LocalAddress set to loopback, the share address is that host plus the server's port
        // and a trailing slash.
        assertEquals("http://127.0.0.1:" + ws.port + "/", url);
        assertEquals(View.VISIBLE, a.qrCodeLayer.getVisibility());
        assertEquals(a.getString(R.string.fShare_btn_stopService), a.toggleButton.getText().toString());
        // the service's foreground notification, which cancelAll leaves on Android
        assertEquals(1089, shadowOf(ws).getLastForegroundNotificationId());
        assertFalse(shadowOf(ws).isForegroundStopped());
        a.findViewById(R.id.txt_2dcode_share).performClick();
        // Tapping the share text opens a dialog whose message carries the URL.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(url));
        // The manager can report active before the socket accepts connections, so the port is
        // polled before fetching.
        until(() -> listening(ws.port));
        String page = get(url);
        // The listing shows files by name and sub-folders with a trailing slash.
        assertTrue(page, page.contains("notes.txt") && page.contains("music/"));
        // Log entries arrive after the response has been sent, so they are awaited rather than
        // asserted at once.
        until(() -> ws.binder.getLogs().contains("GET / "));

        later(a);
        a.findViewById(R.id.btn_fShare_toggleWS).performClick();
        // The port is read before stopping, because the check after shutdown needs it.
        final int port = ws.port;
        until(() -> !ws.manager.isActive() && !a.service.isRunning());
        assertFalse(listening(port));
        assertTrue(shadowOf(ws).isForegroundStopped());
    }

    @Test
    public void withoutAddressOrNetworkSharingIsRefused() throws Exception {
        FShareActivity a = open();
        // Under the setUp hotspot state and with no Wi-Fi, the first tap is refused with the
        // need-hotspot-or-Wi-Fi message.
        a.findViewById(R.id.btn_fShare_toggleWS).performClick();
        assertEquals(a.getString(R.string.fShare_dlgMsg_needAPWiFi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DeviceHotspot.setApState(13);
        // With an accepted hotspot state but no local address, the refusal becomes the IP error,
        // and no server is ever created.
        LocalAddress.address = null;
        later(a);
        a.findViewById(R.id.btn_fShare_toggleWS).performClick();
        assertEquals(a.getString(R.string.fShare_ws_err_ip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(ws.server);
    }

    @Test
    public void choosingAFolderSharesIt() throws Exception {
        FShareActivity a = open();
        // The folder text holds a clickable span that opens the folder chooser.
        clickLink(a.folderText, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // "parent" first, then the sub-folders
        assertEquals("music", d.getListView().getAdapter().getItem(1).toString());
        // Picking a sub-folder opens a new chooser for that folder instead of choosing it at once.
        // The positive button of that new chooser commits the choice.
        shadowOf(d).clickOnItem(1);
        AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(d, d2);
        click(d2, DialogInterface.BUTTON_POSITIVE);
        String music = new File(home, "music").getPath();
        assertEquals(music, a.service.getHomePath());
        assertTrue(a.folderText.getText().toString(), a.folderText.getText().toString().endsWith("music"));
    }

    @Test
    public void fixedPortIsSetThroughItsLinkAndUsedWhenSharing() throws Exception {
        DeviceHotspot.setApState(13);
        // A port that is free right now, so the first input is accepted.
        final int free = WService.freePort();
        FShareActivity a = open();
        assertTrue(a.fixPortChecker.isChecked());
        TextView desc = a.fixPortDesc;
        // The free port is set first. 80, an empty input and 70000 are then each rejected, so
        // after every round the port is still the free one and the description shows it between
        // spaces.
        for (String input : new String[]{"" + free, "80", "", "70000"}) {
            clickLink(desc, 0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(input);
            click(d, DialogInterface.BUTTON_POSITIVE);
            assertEquals(free, a.service.getPort());
            assertTrue(desc.getText().toString().contains(" " + free + " "));
        }
        // taken by another app: the toast tells so
        try (java.net.ServerSocket taken = new java.net.ServerSocket(free)) {
            a.toggleWS(null);
            until(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("Sorry, something goes wrong: " + a.getString(R.string.fShare_ws_err_port_, free), ShadowToast.getTextOfLatestToast());
        // The failed start counts as a toggle, so the 1.5 s wait applies before trying again.
        later(a);
        a.toggleWS(null);
        until(() -> ws.manager.isActive());
        assertEquals(free, ws.port);

        // while it runs the box keeps its state
        a.findViewById(R.id.fixPort_checker).performClick();
        assertTrue(a.fixPortChecker.isChecked());
        later(a);
        a.toggleWS(null);
        until(() -> !ws.manager.isActive());
        // Unchecking once the server has stopped turns the preference off and hides the
        // description. The next start then takes another port.
        a.findViewById(R.id.fixPort_checker).performClick();
        assertFalse(Prefs.isWsPfxdEnabled());
        assertEquals(View.GONE, desc.getVisibility());
        later(a);
        a.toggleWS(null);
        until(() -> ws.manager.isActive());
        assertNotEquals(free, ws.port);
    }

    static void click(AlertDialog d, int which) {
        // Idling after the click runs the work the button posts, such as dismissing this dialog or
        // opening the next one.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickLink(TextView t, int which) {
        // Fails with a ClassCastException if the text is not Spanned. The span's onClick is called
        // directly because a click on the TextView would not reach it.
        android.text.Spanned s = (android.text.Spanned) t.getText();
        android.text.style.ClickableSpan[] spans = s.getSpans(0, s.length(), android.text.style.ClickableSpan.class);
        spans[which].onClick(t);
    }

    @Test
    public void sortingLimitLogAndAdminSettingsAreKeptAcrossARestart() throws Exception {
        // The controller is kept so the screen can be paused, stopped and destroyed. The settings
        // must then come back in a new instance, not merely stay in the old views.
        ActivityController<FShareActivity> c = Robolectric.buildActivity(FShareActivity.class).setup();
        final FShareActivity a = c.get();
        until(() -> a.service != null && a.service.available);
        assertTrue(a.sortingLimitChecker.isChecked());
        a.findViewById(R.id.sortingLimit_checker).performClick();
        a.findViewById(R.id.log_checker).performClick();
        a.findViewById(R.id.admin_checker).performClick();
        // Turning admin on reveals the per-action boxes.
        assertEquals(View.VISIBLE, a.adminItemsLayer.getVisibility());
        a.findViewById(R.id.admin_rename_checker).performClick();
        // Upload starts checked, so one click turns it off.
        a.findViewById(R.id.admin_upload_checker).performClick();
        assertFalse(a.adminUploadChecker.isChecked());
        c.pause().stop().destroy();

        final FShareActivity b = open();
        assertFalse(b.sortingLimitChecker.isChecked());
        assertTrue(b.logChecker.isChecked());
        assertTrue(b.adminChecker.isChecked());
        assertTrue(b.adminRenameChecker.isChecked());
        // Delete was never touched, so it keeps its unchecked default.
        assertFalse(b.adminDeleteChecker.isChecked());
        // The log choice is stored in WebDatabase, not only in the checkbox.
        assertTrue(new WebDatabase(app).isLogEnabled(true));
    }

    @Test
    public void settingsAreRefusedWhileSharing() throws Exception {
        DeviceHotspot.setApState(13);
        final FShareActivity a = open();
        a.toggleWS(null);
        until(() -> ws.manager.isActive());
        // While the server runs, each click is undone: the box keeps its state, the database is
        // left unchanged and a hint dialog explains why.
        a.findViewById(R.id.sortingLimit_checker).performClick();
        assertTrue(a.sortingLimitChecker.isChecked());
        a.findViewById(R.id.log_checker).performClick();
        assertFalse(a.logChecker.isChecked());
        assertFalse(new WebDatabase(app).isLogEnabled(true));
        assertEquals(a.getString(R.string.fShare_config_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sharingStartsWhenTheHotspotComesUpAndStopsWhenItGoes() throws Exception {
        // With the hotspot trigger on, starting MainService sets up what later starts and stops
        // sharing with the hotspot.
        Prefs.setWsAp1(true);
        app.startService(new Intent(app, MainService.class));
        // wsConnection.ready means MainService has bound WService, so a hotspot change can be
        // acted on from here on.
        until(() -> main != null && main.get().wsConnection != null && main.get().wsConnection.ready);
        DeviceHotspot.switchAp(true);
        until(() -> ws.manager.isActive());
        until(() -> listening(ws.port));
        // history: the start in progress, then done
        int entries = 0;
        // Only records with exactly this tag are counted, so other lines in the app log do not
        // change the total.
        for (LogStore.LogRecord r : Prefs.getAppLogs()) if ("_ws@ap".equals(r.tags)) entries++;
        assertEquals(2, entries);

        DeviceHotspot.switchAp(false);
        until(() -> !ws.manager.isActive());
        assertFalse(listening(ws.port));
    }

    @Test
    public void sharingStartsWhenWifiConnectsAndStopsWhenItGoes() throws Exception {
        Prefs.setWsWf1(true);
        app.startService(new Intent(app, MainService.class));
        until(() -> main != null && main.get().wsConnection != null && main.get().wsConnection.ready);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The TYPE_WIFI, CONNECTED info makes the network look like connected Wi-Fi to anything
        // that queries the manager.
        Network wifi = ShadowNetwork.newInstance(7);
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow connectivity manager only records registered callbacks, so onAvailable is
        // called by hand on each one the service registered.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(wifi);
        until(() -> ws.manager.isActive());

        // The network is removed before onLost, so a callback that queries the manager already
        // finds it gone.
        shadowOf(cm).removeNetwork(wifi);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(wifi);
        until(() -> !ws.manager.isActive());
    }

    @Test
    public void shortcutOpensTheScreenOnlyWithItsPermissions() throws Exception {
        // With none of the permissions granted, the shortcut forwards to MainActivity with an
        // alert extra asking the user to expand the advanced features.
        Robolectric.buildActivity(StaticShortcutPathFShareActivity.class).setup();
        Intent next = host.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("alrt@c").contains(app.getString(R.string.fShare_dlgMsg_askOreoExpandAdvance)));

        // Write-settings and all-files access through AppOps, expanded advanced features, an
        // external directory and the battery-optimization exemption together satisfy the
        // shortcut's checks.
        for (String op : new String[]{AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE})
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Prefs.setAdvancedFeatureExpanded(true);
        ShadowEnvironment.addExternalDir(tmp.newFolder("sdcard").getPath());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Drains the queue of started activities, so the next read returns the one the second
        // launch starts.
        while (host.getNextStartedActivity() != null) { }
        StaticShortcutPathFShareActivity s = Robolectric.buildActivity(StaticShortcutPathFShareActivity.class).setup().get();
        assertEquals(FShareActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        // After forwarding, the shortcut finishes itself.
        assertTrue(s.isFinishing());
    }

    @Test
    public void scheduleScreenOffersToStartAndStopSharingWithItsHotspotTrigger() throws Exception {
        DeviceHotspot.setApState(13);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir(tmp.newFolder("sdcard").getPath());
        final ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Ticking the hotspot trigger saves the preference at once. Once bound, the screen asks
        // whether to start sharing now, and confirming starts WService and shows the running
        // toast.
        a.findViewById(R.id.schedule_checker_fShareByAp).performClick();
        assertTrue(Prefs.isWsAp1());
        until(() -> a.wsConnection.ready);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        until(() -> ws.manager.isActive() && a.getString(R.string.fShare_config_dlgMsg_running).equals(ShadowToast.getTextOfLatestToast()));

        // Unticking clears the preference and asks whether to stop, and confirming stops the
        // server.
        a.findViewById(R.id.schedule_checker_fShareByAp).performClick();
        assertFalse(Prefs.isWsAp1());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        until(() -> !ws.manager.isActive());
    }
}
