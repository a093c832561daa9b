/*
 * Checks the rewarded trial on a locked Schedule box. Before each test, Prefs puts four features
 * on, ScheduleActivity is opened, and its low-battery box is tapped; the box must stay unchecked.
 * tapTry presses the latest dialog's negative button and idles the main looper. One test leaves
 * the static c.b.a.a.a.e0.b_2.fill null and expects an error toast with nothing stored. The other
 * sets fill before the tap and expects the box checked, with the trial drawable and only the trial
 * pref on.
 */
package com.renrono.hotspottethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.accessibility.DialogHelpers;
import app.accessibility.Prefs;

/** A locked Schedule box: "Try" asks for a rewarded ad; only a reward turns its one-time trial on. */
@RunWith(RobolectricTestRunner.class)
public class TrialByAdTest {
    ScheduleActivity act;
    CheckBox box;

    @Before
    public void fillTheAllowanceAndTapALockedBox() {
        // Static, so it is cleared both here and in noAd; a value set in aRewardTurnsTheTrialOn
        // would otherwise reach the next test.
        c.b.a.a.a.e0.b_2.fill = null;
        ShadowEnvironment.addExternalDir("sdcard");
        DialogHelpers.DialogBuilder.syncing = false;
        // four features on: the free allowance of 4 is used up
        for (String key : new String[]{"scheduleTurnOnWhenHighBattery", "scuCD0Ap4Tg1", "scuCD0Ap4scu1", "1ws@ap1"})
            Prefs.putInt2(key, 1);
        act = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        box = act.findViewById(R.id.schedule_batteryLow_checker);
        // After this tap the latest dialog is the one tapTry reads.
        box.performClick();
        assertFalse(box.isChecked());
    }

    @After
    public void noAd() {
        c.b.a.a.a.e0.b_2.fill = null;
    }

    void tapTry() {
        // getLatestDialog gives the most recently shown dialog, so tapTry relies on nothing else
        // having shown one since the tap in setup.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checking the label first makes a wrong negative button fail here, not in a later assert.
        assertEquals(act.getString(R.string.btn_try), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, so the toast and the box state are settled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoAdNothingUnlocks() {
        // the reward hint sits in the screen's layer, hidden while no ad is there
        assertEquals(android.view.View.GONE, ((android.view.ViewGroup) act.findViewById(R.id.layer_reward)).getChildAt(0).getVisibility());
        tapTry();
        assertEquals(act.getString(R.string.hint_error_common), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        // Neither the trial pref nor the setting itself may be stored when the tap goes
        // unanswered.
        assertFalse(Prefs.isT0Ap4LBat());
        assertFalse(Prefs.isScheduleTurnOffWhenLowBattery());
    }

    @Test
    public void aRewardTurnsTheTrialOn() {
        // Set before the tap so the Try click finds a non-null fill; noAd clears it afterwards.
        c.b.a.a.a.e0.b_2.fill = new c.b.a.a.a.e0.b_2(new c.b.a.a.a.e0.a_2(1, "trial"));
        tapTry();
        assertTrue(box.isChecked());
        // getCreatedFromResId gives the resource the button drawable came from, so this checks for
        // the trial look, not just a checked box.
        assertEquals(R.drawable.btn_checkbox_try, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
        assertTrue(Prefs.isT0Ap4LBat());
        // The trial pref is on while the setting itself stays off.
        assertFalse(Prefs.isScheduleTurnOffWhenLowBattery());
    }
}
