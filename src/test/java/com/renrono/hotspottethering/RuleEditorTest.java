/*
 * Drives ScheduleRuleEditorActivity by tapping its buttons, the way a user would, and reads the
 * results back from stored rules, dialogs, toasts and the alarm manager. edit() opens the editor
 * for a new rule (id 0) or an existing one. tap() and time() find buttons by row and label through
 * ScheduleTest.byText, and save() taps OK. Each test checks one path: the validation message when
 * a weekday or date is missing, refusal of a duplicate time, deletion, day arithmetic from tens
 * and units buttons, and saving a rule beyond the allowance. The counts assume two stored rules
 * exist before any test adds one.
 */
package com.renrono.hotspottethering;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.accessibility.Prefs;
import app.accessibility.ScheduleRule;
import app.accessibility.ScheduleRule.RepeatType;
import app.accessibility.ScheduleRule.RuleAction;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rule editor: add, edit, delete, the checks before saving, and the rule allowance. */
@RunWith(RobolectricTestRunner.class)
public class RuleEditorTest {
    Application app;

    @Before
    public void setUp() {
        // Fetched per test because Robolectric gives each test its own Application.
        app = RuntimeEnvironment.getApplication();
        // Gives the environment an external storage directory before any editor starts.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    ScheduleRuleEditorActivity edit(long id) {
        Intent i = new Intent(app, ScheduleRuleEditorActivity.class);
        // Only a positive id is sent as sclRId. Without the extra, the editor starts a new rule.
        if (id > 0) i.putExtra("sclRId", id);
        return Robolectric.buildActivity(ScheduleRuleEditorActivity.class, i).setup().get();
    }

    /** Taps the button showing text in the given row (or anywhere when row is 0). */
    static void tap(ScheduleRuleEditorActivity e, int row, String text) {
        // byText searches depth-first and returns the first exact match, so a label that appears
        // in two rows needs the row id. If nothing matches, performClick throws a
        // NullPointerException.
        ScheduleTest.byText(row == 0 ? e.getWindow().getDecorView() : e.findViewById(row), text).performClick();
    }

    static void tap(ScheduleRuleEditorActivity e, int id) {
        e.findViewById(id).performClick();
    }

    /** Picks a 24-hour time on the am/pm, hour, ten-minute and minute buttons. */
    static void time(ScheduleRuleEditorActivity e, int hour, int tenMinutes) {
        // Only multiples of ten minutes can be picked, since the minute unit is always "0". For
        // example, time(e, 21, 30) taps PM, then "9" in hour row 3 (21 % 12 = 9, which falls in
        // 8–11), then "30" in ten-minute row 2, then "0".
        tap(e, hour < 12 ? R.id.scheduleRuleEditor_TimeAMBtn : R.id.scheduleRuleEditor_TimePMBtn);
        int h = hour % 12;
        tap(e, h < 4 ? R.id.scheduleRuleEditor_TimeHRow1 : h < 8 ? R.id.scheduleRuleEditor_TimeHRow2
                : R.id.scheduleRuleEditor_TimeHRow3, "" + (h == 0 ? 12 : h));
        tap(e, tenMinutes < 30 ? R.id.scheduleRuleEditor_TimeMMRow1 : R.id.scheduleRuleEditor_TimeMMRow2, tenMinutes == 0 ? "00" : "" + tenMinutes);
        tap(e, R.id.scheduleRuleEditor_TimeMRow1, "0");
    }

    void save(ScheduleRuleEditorActivity e) {
        // OK is found by its text anywhere in the window, not by id.
        tap(e, 0, e.getString(R.string.btn_ok));
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static ScheduleRule last() {
        // Throws IndexOutOfBoundsException when no rule is stored. The newest saved rule is
        // expected to be last.
        List<ScheduleRule> rules = Prefs.getScheduleRules(RuntimeEnvironment.getApplication());
        return rules.get(rules.size() - 1);
    }

    /**
     * The first save, with no weekday, shows the weekday check and leaves the editor open. The
     * second save, with Monday chosen, closes it. The list row then shows 21:30 as "09:30".
     */
    @Test
    public void addWeeklyRuleNeedsAWeekdayThenIsEnabledScheduledAndListed() {
        ScheduleRuleEditorActivity e = edit(0);
        tap(e, R.id.scheduleRuleEditor_action_turn_off);
        tap(e, R.id.scheduleRuleEditor_timing_weekly);
        time(e, 21, 30);
        save(e);
        assertEquals(e.getString(R.string.dlgMsg_scheduleEditor_check_week), message());
        assertFalse(e.isFinishing());
        tap(e, R.id.scheduleRuleEditor_DateWRow1, e.getString(R.string.week_Mon));
        save(e);
        assertTrue(e.isFinishing());
        ScheduleRule r = last();
        assertEquals(3, Prefs.getScheduleRules(app).size());
        assertEquals(RuleAction.TURN_OFF_AP, r.getAction());
        assertEquals(RepeatType.WEEKLY, r.getTiming());
        // The weekday set is a bit mask, so Monday alone is a single bit at Monday's bitIndex.
        assertEquals(1 << ScheduleRule.Weekday.MON.bitIndex, r.getWeekDays().dayMask);
        assertTrue(r.isChecked());
        Calendar at = r.getNextTrigger();
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The scheduled alarm matches the rule's next trigger to the millisecond, so saving both
        // enables the rule and schedules it.
        assertEquals(at.getTimeInMillis(), shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);

        ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        View row = ScheduleTest.row(s, 2);
        String text = ((TextView) row.findViewById(R.id.scheduleRuleItemExpressionTxt)).getText().toString();
        assertTrue(text, text.contains(e.getString(R.string.week_Mon)) && text.contains("09:30"));
        assertEquals(ScheduleTest.html(e.getString(R.string.txt_scheduleRule_action_turn_off)),
                ((TextView) row.findViewById(R.id.scheduleRuleItemActionTxt)).getText().toString());
        ((ListView) s.findViewById(R.id.schedule_ruleList)).performItemClick(row, 2, 0);
        // Clicking the row reopens the editor for the same rule id.
        assertEquals(r.id, shadowOf(app).getNextStartedActivity().getLongExtra("sclRId", 0));
    }

    /**
     * Editing rule 1 keeps the count at 2. A new daily rule at rule 1's hour and minute is refused
     * with the duplicate message. Deleting rule 2 after confirming leaves only id 1.
     */
    @Test
    public void editThenDuplicateIsRefusedThenDelete() {
        ScheduleRuleEditorActivity e = edit(1);
        tap(e, R.id.scheduleRuleEditor_action_restart);
        save(e);
        assertEquals(RuleAction.RESTART_AP, Prefs.getScheduleRules(app).get(0).getAction());
        assertEquals(2, Prefs.getScheduleRules(app).size());

        Calendar one = Calendar.getInstance();
        // The new rule's time is copied from rule 1's referenceTime, which is what makes it a
        // duplicate.
        one.setTimeInMillis(Prefs.getScheduleRules(app).get(0).referenceTime);
        e = edit(0);
        tap(e, R.id.scheduleRuleEditor_action_turn_on);
        tap(e, R.id.scheduleRuleEditor_timing_daily);
        time(e, one.get(Calendar.HOUR_OF_DAY), one.get(Calendar.MINUTE));
        save(e);
        assertEquals(e.getString(R.string.dlgMsg_scheduleEditor_check_timingDup), message());
        assertEquals(2, Prefs.getScheduleRules(app).size());

        e = edit(2);
        tap(e, R.id.scheduleRuleEditor_deleteBtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is posted, so the count is read only after the looper has run.
        MainServiceTest.idle();
        assertEquals(1, Prefs.getScheduleRules(app).size());
        assertEquals(1, Prefs.getScheduleRules(app).get(0).id);
        assertTrue(e.isFinishing());
    }

    /**
     * The day is built from a tens button and a units button: "20" plus "7" gives day 27, and "10"
     * plus "5" gives day 15.
     */
    @Test
    public void monthlyAndOnceRulesTakeTheirDay() {
        ScheduleRuleEditorActivity e = edit(0);
        tap(e, R.id.scheduleRuleEditor_action_restart);
        tap(e, R.id.scheduleRuleEditor_timing_monthly);
        save(e);
        assertEquals(e.getString(R.string.dlgMsg_scheduleEditor_check_date), message());
        tap(e, R.id.scheduleRuleEditor_DateDDRow, "20");
        tap(e, R.id.scheduleRuleEditor_DateDRow2, "7");
        time(e, 0, 0);
        save(e);
        ScheduleRule r = last();
        assertEquals(RepeatType.MONTHLY, r.getTiming());
        assertEquals("27", r.dayText);
        assertEquals(27, r.getNextTrigger().get(Calendar.DAY_OF_MONTH));

        e = edit(0);
        tap(e, R.id.scheduleRuleEditor_action_turn_on);
        tap(e, R.id.scheduleRuleEditor_timing_once);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // no 29 in a common year's February, and March has it again
        tap(e, R.id.scheduleRuleEditor_YearRow, "" + (year % 4 == 0 ? year - 1 : year));
        tap(e, R.id.scheduleRuleEditor_DateMRow1, e.getString(R.string.month_Feb));
        tap(e, R.id.scheduleRuleEditor_DateDDRow, "20");
        // With February and tens 20 chosen, the tenth units button is disabled. Choosing March
        // enables it again.
        assertFalse(e.dayUnitsButtons.get(9).isEnabled());
        tap(e, 0, e.getString(R.string.month_Mar));
        assertTrue(e.dayUnitsButtons.get(9).isEnabled());
        // The month and tens are tapped again after the year changes, so the final date is built
        // from this year.
        tap(e, R.id.scheduleRuleEditor_YearRow, "" + year);
        tap(e, R.id.scheduleRuleEditor_DateMRow1, e.getString(R.string.month_Feb));
        tap(e, R.id.scheduleRuleEditor_DateDDRow, "10");
        tap(e, R.id.scheduleRuleEditor_DateDRow2, "5");
        time(e, 15, 30);
        save(e);
        r = last();
        assertEquals(RepeatType.ONCE, r.getTiming());
        assertEquals(year + "/02/15", r.dateText);
        assertEquals(15, r.getNextTrigger().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Four features are switched on first, which uses up the allowance. The new daily rule is
     * still stored as the third rule, but it is left unchecked and a toast explains why.
     */
    @Test
    public void newRuleBeyondTheAllowanceIsSavedButNotEnabled() {
        Prefs.setScheduleTurnOnWhenHighBattery(true);
        Prefs.putInt2("scuCD0Ap4Tg1", 1);
        Prefs.putInt2("scuCD0Ap4scu1", 1);
        Prefs.putInt2("scheduleTurnOffWhenLowBattery", 1);
        ScheduleRuleEditorActivity e = edit(0);
        tap(e, R.id.scheduleRuleEditor_action_turn_on);
        tap(e, R.id.scheduleRuleEditor_timing_daily);
        time(e, 6, 10);
        save(e);
        assertEquals(3, Prefs.getScheduleRules(app).size());
        assertFalse(last().isChecked());
        assertEquals(e.getString(R.string.dlgMsg_scheduleEditor_check_cannotCheck), ShadowToast.getTextOfLatestToast());
    }
}
