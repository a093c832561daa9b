/*
 * Drives the hotspot editor dialog opened from MainActivity's SSID field: saving a profile,
 * refusing bad input, choosing a saved profile and generating a password. setUp grants
 * write-settings, lists OreoAccessor among the enabled accessibility services and stores one
 * recorded tutorial step before opening MainActivity. Each nested dialog replaces the latest one,
 * so tests fetch the editor again from the latest dialog after every step.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import app.accessibility.ApStatus;
import app.accessibility.Prefs;
import app.accessibility.WifiProfile;
import host.DeviceHotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotspot editor dialog (Oreo: name and password are assigned by OreoAccessor). */
@RunWith(RobolectricTestRunner.class)
public class HotspotEditorTest {
    Application app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHotspot.apState = 11;
        // Static listeners and OreoAccessor.care persist between tests in one JVM, so they are
        // cleared before MainActivity registers anything.
        APStateReceiver.listeners.clear();
        OreoAccessor.care = null;
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Lists OreoAccessor as an enabled accessibility service, so the app treats its accessor
        // as switched on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.renrono.hotspottethering.OreoAccessor");
        Prefs.putString2("lang", App.LocaleSetting.getSystemLocaleTag());
        // One recorded step with a title gives the accessor a tutorial to replay, which the
        // save-and-turn-on path below relies on.
        Prefs.setOreoTutorials(Collections.singletonList(OreoAccessor.buildStep(new JSONObject().put("t", "Hotspot"))));
        main = Robolectric.setupActivity(MainActivity.class);
    }

    View editor() {
        main.findViewById(R.id.et_ssid).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The root view of the dialog's SSID field is returned, so fill() and the assertions can
        // find all of the editor's widgets from it.
        return dialog.findViewById(R.id.hsEditor_et_ssid).getRootView();
    }

    void fill(View v, String ssid, String password) {
        ((EditText) v.findViewById(R.id.hsEditor_et_ssid)).setText(ssid);
        ((EditText) v.findViewById(R.id.hsEditor_et_password)).setText(password);
        // Save validates the input first and, on bad input, shows a message dialog instead of
        // closing.
        v.findViewById(R.id.hsEditor_btn_save).performClick();
    }

    String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savesProfileAndAssignsItThroughTheAccessor() {
        // With turn-on-after-save set, a valid save also starts the hotspot through the Settings
        // page.
        Prefs.setHsE1(true);
        fill(editor(), "Cafe Net", "secret123");
        // The saved profile becomes the active one, so a lookup by the active id finds it.
        WifiProfile saved = WifiProfile.findByKey(Prefs.getActHsId());
        assertEquals("Cafe Net", saved.name);
        assertEquals("secret123", saved.password);
        // turn-on-after-save: the toggle goes to the Settings page where the accessor assigns it
        assertNotNull(OreoAccessor.care);
        assertEquals(app.getString(R.string.sys_comp_tthr),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptySsidAndShortPasswordAreRefused() {
        // Whitespace alone counts as an empty name.
        fill(editor(), "  ", "secret123");
        assertEquals(app.getString(R.string.dlg_msg_ssid_empty), latestMessage());
        // The negative button on the error returns to the editor, which is then fetched again from
        // the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A five-character password is refused, and nothing is stored under the name.
        fill(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hsEditor_et_ssid).getRootView(), "Cafe", "short");
        assertEquals(app.getString(R.string.dlg_msg_incorrect_password), latestMessage());
        assertNull(WifiProfile.findByName("Cafe"));
    }

    @Test
    public void savedProfileCanBeChosen() {
        // Profiles with ids 1 and 2, the first one active, so item 1 in the chooser is Office.
        WifiProfile first = new WifiProfile(1, "Home", "homepass1"), second = new WifiProfile(2, "Office", "officepw2");
        Prefs.setHotspots(Arrays.asList(first, second));
        Prefs.setActHsId(1);
        View v = editor();
        v.findViewById(R.id.hsEditor_tv_choose).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // with no purchase the second profile is a trial: "keep trying" opens it
        assertEquals(app.getString(R.string.dlg_msg_trail_hotspot), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        v = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hsEditor_et_ssid).getRootView();
        assertEquals("Office", ((EditText) v.findViewById(R.id.hsEditor_et_ssid)).getText().toString());
        assertEquals("officepw2", ((EditText) v.findViewById(R.id.hsEditor_et_password)).getText().toString());
    }

    @Test
    public void passwordMakerFillsPassword() {
        View v = editor();
        ((EditText) v.findViewById(R.id.hsEditor_et_password)).setText("");
        v.findViewById(R.id.tv_password).performClick();
        // open, WPA2, then "8 characters"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        v = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hsEditor_et_ssid).getRootView();
        String made = ((TextView) v.findViewById(R.id.hsEditor_et_password)).getText().toString();
        assertEquals(8, made.length());
        // Every character lies in 33..126, that is printable ASCII other than space.
        assertTrue(made.chars().allMatch(c -> c > 32 && c < 127));
    }
}
