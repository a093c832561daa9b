/*
 * Runs the app end to end under Robolectric. start() creates the one WService and registers its
 * binder for bindService, then opens the package's launcher activity. It then repeats two steps:
 * run every queued service start, then open the next activity that was started, for at most ten
 * rounds. open() sets up each activity, drains the main looper and draws its decor view to a
 * numbered PNG. The fields shots, ws and services persist across these calls, so file numbers keep
 * counting up and each service class keeps a single instance.
 */
package com.renrono.hotspottethering;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import host.DeviceHotspot;
import host.Tethering;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (not a test: its name keeps it out of the suite):
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric makes App from the manifest; this opens the MAIN/LAUNCHER activity and does only what
 * Android itself would do beside it: the device's hotspot (stubs/host), runs the services the app
 * starts, hands WService's binder to bindService, opens the activities the app starts. Each screen goes to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceHotspot.class, Tethering.class}, qualifiers = "w411dp-h891dp")
public class Start {
    // Screens written so far; open pre-increments it, so the first file is 01-… and the twelfth
    // 12-…, and a screen that is skipped takes no number.
    int shots;
    // The single WService, made in start before anything opens, so bindService and started-service
    // intents both reach the same object.
    WService ws;
    java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        ws = Robolectric.buildService(WService.class).create().get();
        // Registered before the launcher opens, so a bindService made during the first activity's
        // setup already gets this binder.
        host.setComponentNameAndServiceForBindService(new ComponentName(app, WService.class),
                ws.onBind(new Intent(app, WService.class)));

        // Only this package's launcher activities; launchers.get(0) throws if the manifest
        // declares none, and with several the first one found is used.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launchers.get(0).activityInfo.name);
        open(launch);
        // Ten rounds at most, so activities that keep starting one another cannot loop forever; a
        // round with no started activity ends early.
        for (int i = 0; i < 10; i++) {
            // Services started by the activity just opened run first, so the next activity sees
            // what they did.
            runServices(host);
            // Takes the oldest started activity off the queue; if the last one started two, the
            // second one is handled in the next round.
            Intent next = host.getNextStartedActivity();
            if (next == null) {
                break;
            }
            open(next);
        }
        System.out.println("screens written to " + new File("target/screens").getAbsolutePath());
    }

    void runServices(ShadowApplication host) throws Exception {
        Intent s;
        // Loops until the queue is empty, which includes services that the ones run here start in
        // turn once the looper idles.
        while ((s = host.getNextStartedService()) != null) {
            // The class comes from the intent's explicit component; an intent with no component
            // gives null here and throws.
            Class<? extends android.app.Service> c = Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // one instance per service, as Android keeps; WService is the one whose binder was handed over
            if (c == WService.class) {
                ws.onStartCommand(s, 0, 1);
            } else {
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc = services.get(c);
                // Built with the first intent for that class and kept in services; later starts
                // pass their own intent through withIntent.
                if (sc == null) services.put(c, sc = Robolectric.buildService(c, s).create());
                sc.withIntent(s).startCommand(0, 1);
            }
            // Runs what the start posted to the main looper before the next queued start is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // window's decor view exists for the shot.
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // Runs the work the activity posted during setup, so the shot shows its result.
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        // An unlaid view has zero size and createBitmap throws for a width or height of zero, so
        // such a screen writes no file.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Example: the third screen written, from an activity class MainActivity, goes to
            // 03-MainActivity.png.
            try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, c.getSimpleName())))) {
                // PNG is lossless, so the quality of 100 has no effect here.
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }
}
