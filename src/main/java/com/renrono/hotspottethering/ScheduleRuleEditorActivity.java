/*
 * Edits one schedule rule (its action, repeat timing, and date and time) through grids of
 * single-choice buttons. onCreate loads the rule named by the "sclRId" extra, or makes a new one
 * with an unused id. It then replays clicks on the matching radios and buttons so the click
 * handlers set both the selection marks and the fields. The handlers update the rule or the shared
 * fields selectedYear, selectedMonth, selectedDay, isPm, selectedHour and selectedMinute, then
 * call updateCurrentSetting, which turns those fields into the rule's reference time and the
 * summary text. checkAndSave validates, stores and reschedules; deleteThisRule removes the rule
 * after confirmation.
 */
package com.renrono.hotspottethering;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import app.accessibility.AdActivity;
import app.accessibility.AppUtils;
import app.accessibility.Prefs;
import app.accessibility.LogStore;
import app.accessibility.Month;
import app.accessibility.ScheduleRule;
import app.accessibility.ScheduleRule.RepeatType;
import app.accessibility.ScheduleRule.RuleAction;
import app.accessibility.ScheduleRule.Weekday;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class ScheduleRuleEditorActivity extends AdActivity {
	/**
	 * Tag passed with every LogStore message this activity writes.
	 */
	public final String logTag = ScheduleRuleEditorActivity.class.getSimpleName();
	
	//region "view controls"
	public RadioButton radioTurnOn, radioTurnOff, radioRestart;
	/**
	 * Repeat-timing choices handled by timingItemClick; onCreate clicks the one matching the
	 * loaded rule.
	 */
	public RadioButton radioDaily, radioWeekly, radioMonthly, radioOnce;
	/**
	 * layoutWeek is shown only for WEEKLY; layoutDate is shown for MONTHLY and ONCE.
	 */
	public LinearLayout layoutWeek, layoutDate;
	/**
	 * The year and month rows are hidden for MONTHLY, which picks only a day of the month, and are
	 * shown again for ONCE.
	 */
	public TableRow rowYearTitle, rowYear, rowMonthTitle, rowDateM1, rowDateM2, rowDateM3;
	/**
	 * btnYearNext shows currentYear + 1 and btnYearCurrent shows currentYear; the "y" handler
	 * keeps exactly one of them selected.
	 */
	public Button btnYearNext, btnYearCurrent;
	/**
	 * isPm mirrors which of these two is selected.
	 */
	public Button btnTimeAm, btnTimePm;
	
	public TextView txtCurrentSetting;
	public TextView txtDayTitle;
	
	/**
	 * Filled by collectButtons in row order, so the list index follows layout order: month button
	 * monthNumber - 1 is that month, and index 1 is February.
	 */
	public List<Button> monthButtons = new ArrayList<>();
	public List<Button> weekButtons = new ArrayList<>();
	/**
	 * dayTensButtons is indexed by the tens digit of the day and dayUnitsButtons by the units
	 * digit, so index 8 and 9 under the 20s mean days 28 and 29.
	 */
	public List<Button> dayTensButtons = new ArrayList<>();
	public List<Button> dayUnitsButtons = new ArrayList<>();
	/**
	 * hourButtons index equals the hour for 1 to 11; index 0 is used for both hour 0 and hour 12.
	 * The minute lists are indexed by tens digit and units digit.
	 */
	public List<Button> hourButtons = new ArrayList<>();
	public List<Button> minuteTensButtons = new ArrayList<>();
	public List<Button> minuteUnitsButtons = new ArrayList<>();
	//endregion
	
	public ScheduleRule rule;
	/**
	 * selectedYear is only ever currentYear or currentYear + 1 once onCreate runs;
	 * updateCurrentSetting treats 0 as unset.
	 */
	public int selectedYear, currentYear;
	/**
	 * Null until a month button is matched; choosing MONTHLY clears it again.
	 */
	public Month selectedMonth;
	/**
	 * Zero means no day chosen; otherwise it is the tens value plus the units digit.
	 */
	public int selectedDay;
	/**
	 * 12-hour clock state: selectedHour is 0 to 12 and isPm picks the half of the day.
	 */
	public boolean isPm; public int selectedHour; public int selectedMinute;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_rule_editor);

		// The banner layers are filled only when isAdDue allows it.
		if (isAdDue(1001)) {
			loadBanner(
					(LinearLayout) findViewById(R.id.adLayer1)
					, (LinearLayout) findViewById(R.id.adLayer2)
					, findViewById(R.id.nearbyLayer)
			);
		}

		//region "get references of view controls"
		txtCurrentSetting = (TextView) findViewById(R.id.scheduleRuleEditor_currentSettingTxt);
		
		radioTurnOn = (RadioButton) findViewById(R.id.scheduleRuleEditor_action_turn_on);
		// The labels come from HTML string resources, so markup in them renders rather than
		// showing as text.
		radioTurnOn.setText(Html.fromHtml(getString(R.string.txt_scheduleEditor_action_turn_on)));
		
		radioTurnOff = (RadioButton) findViewById(R.id.scheduleRuleEditor_action_turn_off);
		radioTurnOff.setText(Html.fromHtml(getString(R.string.txt_scheduleEditor_action_turn_off)));
		
		radioRestart = (RadioButton) findViewById(R.id.scheduleRuleEditor_action_restart);
		radioRestart.setText(Html.fromHtml(getString(R.string.txt_scheduleEditor_action_restart)));

		radioDaily = (RadioButton) findViewById(R.id.scheduleRuleEditor_timing_daily);
		radioWeekly = (RadioButton) findViewById(R.id.scheduleRuleEditor_timing_weekly);
		radioMonthly = (RadioButton) findViewById(R.id.scheduleRuleEditor_timing_monthly);
		radioOnce = (RadioButton) findViewById(R.id.scheduleRuleEditor_timing_once);
		
		layoutWeek = (LinearLayout) findViewById(R.id.scheduleRuleEditor_weekPickerLayer);
		layoutDate = (LinearLayout) findViewById(R.id.scheduleRuleEditor_datePickerLayer);
		
		rowYearTitle = (TableRow) findViewById(R.id.scheduleRuleEditor_YearTitleRow);
		rowYear = (TableRow) findViewById(R.id.scheduleRuleEditor_YearRow);
		rowMonthTitle = (TableRow) findViewById(R.id.scheduleRuleEditor_MonthTitleRow);
		rowDateM1 = (TableRow) findViewById(R.id.scheduleRuleEditor_DateMRow1);
		rowDateM2 = (TableRow) findViewById(R.id.scheduleRuleEditor_DateMRow2);
		rowDateM3 = (TableRow) findViewById(R.id.scheduleRuleEditor_DateMRow3);
		
		// The order of these calls fixes list indices, so the three month rows must stay in
		// calendar order.
		collectButtons(monthButtons, rowDateM1);
		collectButtons(monthButtons, rowDateM2);
		collectButtons(monthButtons, rowDateM3);
		collectButtons(weekButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_DateWRow1));
		collectButtons(weekButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_DateWRow2));
		
		collectButtons(dayTensButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_DateDDRow));
		collectButtons(dayUnitsButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_DateDRow1));
		collectButtons(dayUnitsButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_DateDRow2));
		
		btnYearNext = (Button) findViewById(R.id.scheduleRuleEditor_YearBtn1);
		btnYearCurrent = (Button) findViewById(R.id.scheduleRuleEditor_YearBtn2);
		
		// dateParts returns [year, month, day, hour, minute], as read here and below.
		currentYear = AppUtils.dateParts(System.currentTimeMillis())[0];
		btnYearNext.setText(""+ (currentYear +1));
		btnYearCurrent.setText(""+ currentYear);
		
		txtDayTitle = (TextView) findViewById(R.id.scheduleRuleEditor_dayTitleTxt);
		
		btnTimeAm = (Button) findViewById(R.id.scheduleRuleEditor_TimeAMBtn);
		btnTimePm = (Button) findViewById(R.id.scheduleRuleEditor_TimePMBtn);
		
		collectButtons(hourButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeHRow1));
		collectButtons(hourButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeHRow2));
		collectButtons(hourButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeHRow3));
		
		collectButtons(minuteTensButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeMMRow1));
		collectButtons(minuteTensButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeMMRow2));
		
		collectButtons(minuteUnitsButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeMRow1));
		collectButtons(minuteUnitsButtons, (TableRow) findViewById(R.id.scheduleRuleEditor_TimeMRow2));
		//endregion
		
		int hour = 0; 
		int minute = 0;
		
		// With no extra the id defaults to 0; a null result from findExisting puts the screen in
		// add mode.
		List<ScheduleRule> rules = Prefs.getScheduleRules(this);
		rule = ScheduleRule.findExisting(this
			, getIntent().getLongExtra("sclRId", 0)
			, rules);
		if (rule != null) {
			int[] parts = AppUtils.dateParts(rule.referenceTime);
			// Only two year buttons exist, so any stored year other than the current one is shown
			// as next year. For example, a rule from last year appears as currentYear + 1.
			selectedYear = ((parts[0] == currentYear) ? currentYear : currentYear +1);
			
			// If no Month has this number, selectedMonth stays null.
			for (Month month : Month.values()) {
				if (parts[1] == month.monthNumber) {
					selectedMonth = month;
					break;
				}
			}
			selectedDay = parts[2];
			hour = parts[3];
			minute = parts[4];

			((Button) findViewById(R.id.scheduleRuleEditor_deleteBtn)).setVisibility(View.VISIBLE);
		} else {
			setTitle(R.string.app_scheduleEditor_add);
			((Button) findViewById(R.id.scheduleRuleEditor_deleteBtn)).setVisibility(View.GONE);

			// A new rule is created again until its id matches none of the stored rules, so saving
			// it cannot overwrite another rule.
			rule = new ScheduleRule(this);
			while (rule.findById(rules) != null) {
				rule = new ScheduleRule(this);
			}

			// A new rule starts at the current hour and minute, with no month or day chosen.
			int[] parts = AppUtils.dateParts(new Date().getTime());
			selectedYear = currentYear;
			
			hour = parts[3];
			minute = parts[4];
		}
		// Converts 24-hour to 12-hour: 15 gives PM and 3, 12 gives PM and 12, and 0 gives AM and
		// 0.
		isPm = (hour >= 12);
		selectedHour = ((isPm && hour > 12) ? hour -12 : hour);
		selectedMinute = minute;

		// performClick checks the radio and runs actionItemClick, which writes the same action
		// back and refreshes the summary; NONE leaves every action radio unchecked.
		switch (rule.getAction()) {
		case TURN_OFF_AP:
			radioTurnOff.performClick();
			break;
		case TURN_ON_AP:
			radioTurnOn.performClick();
			break;
		case RESTART_AP:
			radioRestart.performClick();
			break;
		case NONE:
		default:
			break;
		}

		// the timing and button clicks below overwrite day and minute, so keep their digits
		boolean monthSetting = false;
		boolean dateSetting = false;
		// For example, day 27 is kept as tens 2 and units 7, and minute 47 as 4 and 7.
		int dayTens = selectedDay / 10;
		int dayUnits = selectedDay % 10;
		int minuteTens = selectedMinute / 10;
		int minuteUnits = selectedMinute % 10;

		// These clicks run timingItemClick, which clears selectedDay and selectedMonth for
		// MONTHLY, and clears selectedDay for ONCE when no month is set.
		switch (rule.getTiming()) {
		case DAILY:
			radioDaily.performClick();
			break;
		case WEEKLY:
			radioWeekly.performClick();
			for (Button button : weekButtons) {
				// Each weekday button is matched by its label through Weekday.fromLocalName and
				// marked when the rule's mask contains that day.
				button.setSelected(rule.getWeekDays().containsDay(Weekday.fromLocalName(this, button.getText() +"")));
			}
			break;
		case MONTHLY:
			// The MONTHLY handler clears the month, so only the day is replayed, without the
			// month.
			radioMonthly.performClick();
			dateSetting = true;
			break;
		case ONCE:
			radioOnce.performClick();
			monthSetting = true;
			dateSetting = true;
			break;
		case NONE:
		default:
			// With no timing, neither picker is shown.
			layoutWeek.setVisibility(View.GONE);
			layoutDate.setVisibility(View.GONE);
			break;
		}
		
		// The "y" branch of dateBtnClick sets selectedYear and the selection marks; it does
		// nothing if the button is already selected.
		if (selectedYear == currentYear)
			btnYearCurrent.performClick(); //mark selected
		else 
			btnYearNext.performClick(); //mark selected
		
		if (monthSetting) {
			// The month must be clicked before the day, because for ONCE the "dd" branch returns
			// when no month is set, and the month click also sets February's length.
			monthButtons.get(selectedMonth.monthNumber -1).performClick(); //mark selected
		}

		if (dateSetting) {
			// The tens click sets selectedDay to the tens value and enables the units; the units
			// click adds its digit. Units 0 is not clicked, so day 20 stays at the tens value
			// alone.
			dayTensButtons.get(dayTens).performClick(); //mark selected 
			if (dayUnits > 0)
				dayUnitsButtons.get(dayUnits).performClick(); //mark selected
		}
		
		// AM or PM is marked before the hour because the hour button alone does not carry the half
		// of the day.
		if (isPm)
			btnTimePm.performClick(); //mark selected
		else
			btnTimeAm.performClick(); //mark selected
		
		// For example, selectedHour 7 clicks hourButtons[7], while 0 and 12 both click index 0.
		if (selectedHour != 0 && selectedHour != 12)
			hourButtons.get(selectedHour).performClick(); //mark selected
		else 
			hourButtons.get(0).performClick(); //mark selected 		
		
		// Minute 47 clicks tens index 4 and then units 7. Minute 40 clicks only the tens, and
		// minute 0 clicks tens index 0.
		if (selectedMinute > 0) { 
			minuteTensButtons.get(minuteTens).performClick(); //mark selected
			if (minuteUnits > 0) {
				minuteUnitsButtons.get(minuteUnits).performClick(); //mark selected
			}
		}
		else
			minuteTensButtons.get(0).performClick(); //mark selected 	
				
		// The clicks above may have reset or reparsed day and minute, so they are rebuilt from the
		// saved digits. For example, day 27 comes back as 2 * 10 + 7.
		selectedDay = dayTens *10 + dayUnits;
		selectedMinute = minuteTens *10 + minuteUnits;
		
		// Runs after the restore so the rule's reference time and the summary use the restored day
		// and minute.
		updateCurrentSetting();
    }
	
	/**
	 * Appends only the Button children of the row, in child order, so labels in the same row do
	 * not take up list indices.
	 */
	public final void collectButtons(List<Button> buttons, TableRow row) {
		Button button;
		int count = row.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = row.getChildAt(i);
			if (view instanceof Button) {
				button = (Button) view;
				buttons.add(button);
			}
		}
	}

	/**
	 * Returns the first selected button's index, or -1; callers use it to unmark the previous
	 * choice and keep each group single-choice.
	 */
	public final int indexOfSelected(List<Button> buttons) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) return i;
		}
		return -1;
	}

	/**
	 * Sets every button's enabled state. A selected button is unmarked unless enabled and
	 * clearSelected are both true. Returns the index of the last selected button, or -1 if none
	 * was selected.
	 */
	public final int setGroupEnabled(List<Button> buttons, boolean enabled, boolean clearSelected) {
		int idx = -1;
		for (int i = 0; i < buttons.size(); i++) {
			Button button = buttons.get(i);
			if (button.isSelected()) {
				if (!enabled || (enabled && !clearSelected)) 
					button.setSelected(false);
				idx = i;
			}
			button.setEnabled(enabled);
		}
		return idx;
	}
	
	public final void updateCurrentSetting() {
		// With no action chosen, the action part of the summary is empty.
		final String action = (rule.getAction() == RuleAction.NONE ? "" : getString(rule.getAction().shortLabelRes));
		// A full date needs a year, a month and a non-zero day together.
		boolean dateSet = (this.selectedYear != 0 && this.selectedMonth != null && this.selectedDay != 0);

		String dateStr;
		final String year = this.selectedYear +"";
		// Pads single-digit days: 7 becomes "07".
		final String dayStr =  (this.selectedDay > 9 ? this.selectedDay +"" : "0"+ this.selectedDay);
		// Builds HH for the parser. In PM, an hour other than 12 gets 12 added (3 gives 15, 0
		// gives 12), and 12 stays 12. In AM, hours are zero-padded (7 gives "07") and 12 gives
		// "00". Minutes are padded the same way, so PM 3 and minute 5 give "15:05".
		final String time = (isPm 
				? (this.selectedHour != 12 ? (this.selectedHour +12) : (this.selectedHour == 0 ? 0 : 12))
				: (this.selectedHour != 12 ? (this.selectedHour <= 9 ? "0"+ this.selectedHour : this.selectedHour) : "00")
			) 
			+":"+ (this.selectedMinute > 9 ? this.selectedMinute : "0" + this.selectedMinute);
		// Full date only when year, month and day are all set; the result looks like year/MM/dd
		// HH:mm.
		if (dateSet) {
			final String month = (selectedMonth.monthNumber > 9 ? selectedMonth.monthNumber +"" : "0"+ selectedMonth.monthNumber);
			dateStr = (year +"/"+ month +"/"+ dayStr +" "+ time);
		} else if (this.rule.getTiming() == RepeatType.MONTHLY && this.selectedDay != 0) { //day-of-month only 
			dateStr = ("1999/01/"+ dayStr +" "+ time);
		} else {
			// Otherwise only the time from the buttons varies, on a fixed date.
			dateStr = ("1999/01/01 "+ time);
		}

		c.b.a.a.d.n.m.l(logTag, "currSt", "dateStr="+ dateStr);
		// The pattern matches the strings built above; parsing uses the device's default time
		// zone.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date;
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		// If parsing fails, the rule keeps its previous reference time.
		if (date != null) {
			rule.setRefDateTime(date.getTime());
		} else {
			c.b.a.a.d.n.m.p(logTag, "currSt", "cannot parsing rawDateStr="+ dateStr);
		}
		
		String timing = "";
		boolean valid = false;
		// A timing counts as complete when WEEKLY has at least one weekday, MONTHLY has a day, or
		// it is DAILY. ONCE and NONE need the full date, and only a complete timing is described.
		if (this.rule.getTiming() == RepeatType.WEEKLY)
			valid = (rule.getWeekDays().getDays().size() > 0);
		else if (this.rule.getTiming() == RepeatType.MONTHLY)
			valid = (selectedDay != 0);
		else if (this.rule.getTiming() == RepeatType.DAILY)
			valid = true;
		else 
			valid = dateSet;
		
		if (valid)
			timing = rule.describe(valid, valid);

		// The separator appears only when a timing is set; with neither an action nor a timing,
		// the "none" text is shown.
		if (action.length() > 0 || timing.length() > 0) {
			txtCurrentSetting.setText(Html.fromHtml(
				action 
				+ (rule.getTiming() == RepeatType.NONE ? "" : getString(R.string.txt_scheduleEditor_currentSetting_seperator)) 
				+ timing));
		} else {
			txtCurrentSetting.setText(Html.fromHtml(getString(R.string.txt_scheduleEditor_currentSetting_none)));
		}
	}
	
	public void actionItemClick(View view) {
		// Ignores clicks that leave the radio unchecked; otherwise the radio's id is mapped to a
		// RuleAction.
		if ((view instanceof RadioButton) && ((RadioButton) view).isChecked()) {
			switch (view.getId()) {
			case R.id.scheduleRuleEditor_action_turn_on:
				this.rule.setAction(RuleAction.TURN_ON_AP);
				break;
			case R.id.scheduleRuleEditor_action_turn_off:
				this.rule.setAction(RuleAction.TURN_OFF_AP);
				break;
			case R.id.scheduleRuleEditor_action_restart:
				this.rule.setAction(RuleAction.RESTART_AP);
				break;
			default:
				break;
			}
			updateCurrentSetting();
		}
	}
	
	public void timingItemClick(View view) {
		// The isSelected guards return before the summary is refreshed.
		if ((view instanceof RadioButton) && ((RadioButton) view).isChecked()) {
			switch (view.getId()) {
			case R.id.scheduleRuleEditor_timing_daily:
				if (this.radioDaily.isSelected()) return;
				this.rule.setTiming(RepeatType.DAILY);
				layoutWeek.setVisibility(View.GONE);
				layoutDate.setVisibility(View.GONE);
				break;
			case R.id.scheduleRuleEditor_timing_weekly:
				if (this.radioWeekly.isSelected()) return;
				this.rule.setTiming(RepeatType.WEEKLY);
				layoutWeek.setVisibility(View.VISIBLE);
				layoutDate.setVisibility(View.GONE);
				for (Button button : weekButtons) {
					button.setSelected(rule.getWeekDays().containsDay(Weekday.fromLocalName(this, button.getText() +"")));
				}
				break;
			case R.id.scheduleRuleEditor_timing_monthly:
				if (this.radioMonthly.isSelected()) return;
				// Day-of-month mode: it hides the year and month rows and shows the monthly day
				// title. The month and day selections are unmarked and the units stay disabled
				// until a tens button is clicked, so a day must be picked again.
				this.rule.setTiming(RepeatType.MONTHLY);

				txtDayTitle.setText(R.string.txt_scheduleEditor_date_day_monthly);
				layoutWeek.setVisibility(View.GONE);
				layoutDate.setVisibility(View.VISIBLE);
				rowYearTitle.setVisibility(View.GONE);
				rowYear.setVisibility(View.GONE);
				rowMonthTitle.setVisibility(View.GONE);
				rowDateM1.setVisibility(View.GONE);
				rowDateM2.setVisibility(View.GONE);
				rowDateM3.setVisibility(View.GONE);
				
				setGroupEnabled(monthButtons, true, false);
				setGroupEnabled(dayTensButtons, true, false);
				setGroupEnabled(dayUnitsButtons, false, false);
				
				selectedMonth = null;
				selectedDay = 0;
				break;
			case R.id.scheduleRuleEditor_timing_once:
				if (this.radioOnce.isSelected()) return;
				// Shows the year and month rows. With no month chosen, the day buttons are
				// disabled and the day is cleared, so a month must come first.
				this.rule.setTiming(RepeatType.ONCE);
				layoutWeek.setVisibility(View.GONE);
				layoutDate.setVisibility(View.VISIBLE);
				rowYearTitle.setVisibility(View.VISIBLE);
				rowYear.setVisibility(View.VISIBLE);
				rowMonthTitle.setVisibility(View.VISIBLE);
				rowDateM1.setVisibility(View.VISIBLE);
				rowDateM2.setVisibility(View.VISIBLE);
				rowDateM3.setVisibility(View.VISIBLE);
				
				if (selectedMonth == null) {
					setGroupEnabled(dayTensButtons, false, false);
					setGroupEnabled(dayUnitsButtons, false, false);
					selectedDay = 0;
				}
				break;
			default:
				break;
			}
			// Every timing except MONTHLY uses the general day title.
			if (rule.getTiming() != RepeatType.MONTHLY) {
				txtDayTitle.setText(R.string.txt_scheduleEditor_date_day);
			}
			updateCurrentSetting();
		}
	}
	
	@SuppressWarnings("unused")
	public void dateBtnClick(View view) {
		// Dispatches on the button's tag: "w" weekday, "y" year, "m" month, "dd" day tens and "d"
		// day units.
		if (!(view instanceof Button)) return;
		
		int idx;
		Button button = (Button) view;
		String tag = button.getTag().toString();
		String value = button.getText() +"";
		
		if (tag.equals("w")) {
			Weekday weekday = Weekday.fromLocalName(this, value);
			if (weekday == null) return;
			
			if (rule.getWeekDays().containsDay(weekday)) {
				// Toggles the weekday's bit in the mask; bitIndex 2, for example, flips the bit
				// with value 4.
				rule.getWeekDays().dayMask &= ~(1 << weekday.bitIndex);
				button.setSelected(false);
			} else {
				rule.getWeekDays().dayMask |= (1 << weekday.bitIndex);
				button.setSelected(true);
			}
		} 
		else if (tag.equals("y")) {
			// Re-clicking the selected year changes nothing.
			if (button.isSelected()) return;
			this.selectedYear = Integer.parseInt(value);
			btnYearCurrent.setSelected(selectedYear == currentYear);
			btnYearNext.setSelected(selectedYear != currentYear);
			// A selected February takes the new year's length, which a later 20s click reads.
			if (monthButtons.get(1).isSelected())
				Month.FEB.dayCount = (selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0) ? 29 : 28;
			
			// February with the 20s selected: day 29 only in a leap year
			if (monthButtons.get(1).isSelected() && dayTensButtons.get(2).isSelected()) {
				dayUnitsButtons.get(9).setEnabled(selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0);
				// A selected 29 that has just been disabled moves to 28, so selectedDay still
				// matches the marked button.
				if (!dayUnitsButtons.get(9).isEnabled() && dayUnitsButtons.get(9).isSelected()) {
					dayUnitsButtons.get(9).setSelected(false);
					dayUnitsButtons.get(8).setSelected(true);
					this.selectedDay = 28;
				}
			}
		}
		else if (tag.equals("m")) { // January --> 1   February --> 2   ... November --> 11   December --> 12
			// The month is found by comparing the button text with each Month's name resource; if
			// none matches, selectedMonth stays null and the click is ignored.
			this.selectedMonth = null;
			for (Month month: Month.values()) {
				if (value.equals(getString(month.nameRes))) {
					this.selectedMonth = month;
					break;
				}
			}
			if (this.selectedMonth == null) return;
			if (button.isSelected()) return;
			
			idx = indexOfSelected(monthButtons);
			button.setSelected(true);
			if (idx >= 0) monthButtons.get(idx).setSelected(false);
			
			final Month feb = Month.FEB;
			// February has 29 days for MONTHLY and follows the selected year's leap status for
			// ONCE: a year divisible by 100 but not by 400 gets 28. Month.FEB is an enum constant,
			// so this dayCount is shared by every later reader.
			final int yr = (this.rule.getTiming() == RepeatType.ONCE ? this.selectedYear : 0); 
			feb.dayCount = (yr > 0 ? ((yr % 4 == 0 && yr % 100 != 0 || yr % 400 == 0) ? 29 : 28) : 29);
			
			dayTensButtons.get(0).setEnabled(true);
			dayTensButtons.get(1).setEnabled(true);
			dayTensButtons.get(2).setEnabled(true);
			// Every month can use the 0s, 10s and 20s, but February cannot use the 30s.
			dayTensButtons.get(3).setEnabled(this.selectedMonth != feb);
			// With the 30s already selected, February drops the day and disables the units. A
			// 31-day month enables units 0 and 1 for days 30 and 31. Any other month disables the
			// units and falls back to day 30.
			if (dayTensButtons.get(3).isSelected()) {
				if (this.selectedMonth == feb) {
					dayTensButtons.get(3).setSelected(false);
					setGroupEnabled(dayUnitsButtons, false, false);
					this.selectedDay = 0;
				} else if (this.selectedMonth.dayCount == 31) {
					dayUnitsButtons.get(1-1).setEnabled(true);
					dayUnitsButtons.get(2-1).setEnabled(true);
				} else {
					setGroupEnabled(dayUnitsButtons, false, false);
					this.selectedDay = 30;
				}
			} 
			else if (dayTensButtons.get(2).isSelected()) {
				// In a 28-day February a selected 29 falls back to 28, and 29 is disabled. Any
				// other month, or a 29-day February, enables 29 again.
				if (this.selectedMonth == feb && feb.dayCount == 28) {
					button = dayUnitsButtons.get(9);
					if (button.isSelected()) {
						button.setSelected(false);
						dayUnitsButtons.get(8).setSelected(true);
						this.selectedDay = 28;
					}
					button.setEnabled(false);
				} else {
					dayUnitsButtons.get(9).setEnabled(true);
				}
			}
		}
		else if (tag.equals("dd")) { // 01..30 --> 0,1,2..3
			// MONTHLY needs no month; other timings ignore day clicks until a month is chosen.
			final boolean dateAsDayOfMonth = (this.rule.getTiming() == RepeatType.MONTHLY);
			if (!dateAsDayOfMonth && this.selectedMonth == null) return;
			if (button.isSelected()) return;
			
			idx = indexOfSelected(dayTensButtons);
			int i = Integer.parseInt(value);
			button.setSelected(true);
			if (idx >= 0) dayTensButtons.get(idx).setSelected(false);
			
			switch (i) {
			// The 20s enable all units, except 29 in a 28-day February outside MONTHLY.
			case 20:
				setGroupEnabled(dayUnitsButtons, true, false);
				if (!dateAsDayOfMonth && this.selectedMonth == Month.FEB && Month.FEB.dayCount == 28) {
					dayUnitsButtons.get(9).setEnabled(false);
				}
				break;
			case 30:
				// The 30s allow only units 0 and 1 (days 30 and 31), and only for MONTHLY or
				// months longer than 30 days; otherwise the tens value itself, 30, is the day.
				setGroupEnabled(dayUnitsButtons, false, false);
				if (dateAsDayOfMonth || this.selectedMonth.dayCount > 30) {
					dayUnitsButtons.get(1-1).setEnabled(true);
					dayUnitsButtons.get(2-1).setEnabled(true);
				}
				break;
			default:
				setGroupEnabled(dayUnitsButtons, true, false);
			}
			// The tens value alone is the day until a units digit is added; for example, clicking
			// 20 gives 20. Tens 0 gives 0, which counts as no day until a unit is chosen.
			this.selectedDay = i;
		}
		else if (tag.equals("d")) { // 0,1..9 --> 1..9
			if (button.isSelected()) return;
			
			idx = indexOfSelected(dayUnitsButtons);
			int units = Integer.parseInt(value);
			button.setSelected(true);
			if (idx >= 0) dayUnitsButtons.get(idx).setSelected(false);
			// Keeps the tens and replaces the units: day 27 with 3 clicked becomes 23.
			this.selectedDay =  (this.selectedDay / 10) *10 + units;
		}
		
		updateCurrentSetting();
	}
	
	public void timeBtnClick(View view) {
		if (!(view instanceof Button)) return;
		
		Button button = (Button) view;
		// Re-clicking a selected time button changes nothing. The tags are "a" and "p" for the
		// half of the day, "h" hour, "mm" minute tens and "m" minute units.
		if (button.isSelected()) return;
		String tag = button.getTag().toString();
		String value = button.getText() +"";
		if (tag.equals("a")) {
			this.isPm = false;
			button.setSelected(true);
			btnTimePm.setSelected(false);
		}
		else if (tag.equals("p")) {
			this.isPm = true;
			button.setSelected(true);
			btnTimeAm.setSelected(false);
		}
		else if (tag.equals("h")) {
			int idx = indexOfSelected(hourButtons);
			button.setSelected(true);
			if (idx >= 0) hourButtons.get(idx).setSelected(false);
			this.selectedHour =  Integer.parseInt(value);
		}
		else if (tag.equals("mm")){ 
			int idx = indexOfSelected(minuteTensButtons);
			button.setSelected(true);
			if (idx >= 0) minuteTensButtons.get(idx).setSelected(false);
			// A new tens choice also unmarks the units, so the minute becomes the tens value
			// alone, for example 40.
			idx = indexOfSelected(minuteUnitsButtons);
			if (idx >= 0) minuteUnitsButtons.get(idx).setSelected(false);
			this.selectedMinute =  Integer.parseInt(value);
		}
		else if (tag.equals("m")){
			int idx = indexOfSelected(minuteUnitsButtons);
			button.setSelected(true);
			if (idx >= 0) minuteUnitsButtons.get(idx).setSelected(false);
			// Keeps the tens and replaces the units: minute 47 with 2 clicked becomes 42.
			this.selectedMinute = (this.selectedMinute / 10) *10 + Integer.parseInt(value);
		}
		
		updateCurrentSetting();
	}
	
	public void checkAndSave(View view) {
		String msg = "";
		
		// Checks run in order and only the first failure is reported: action, timing, weekdays,
		// full ONCE date, MONTHLY day, then rule.isValid.
		if (rule.getAction() == RuleAction.NONE)
			msg= getString(R.string.dlgMsg_scheduleEditor_check_action);
		else if (rule.getTiming() == RepeatType.NONE)
			msg= getString(R.string.dlgMsg_scheduleEditor_check_timing);
		else if (rule.getTiming() == RepeatType.WEEKLY && rule.getWeekDays().getDays().size() == 0)
			msg= getString(R.string.dlgMsg_scheduleEditor_check_week);
		else if (rule.getTiming() == RepeatType.ONCE && !(selectedYear != 0 && selectedMonth != null && selectedDay != 0))
			msg= getString(R.string.dlgMsg_scheduleEditor_check_date);
		else if (rule.getTiming() == RepeatType.MONTHLY && selectedDay == 0)
			msg= getString(R.string.dlgMsg_scheduleEditor_check_date);
		else if (!rule.isValid())
			msg= getString(R.string.dlgMsg_scheduleEditor_check_oncePassed);
		else {
			List<ScheduleRule> rules = Prefs.getScheduleRules(this);
			// The stored copy of this rule is removed first so an edited rule is not reported as a
			// duplicate of itself.
			ScheduleRule old = rule.findById(rules);
			if (old != null) rules.remove(old);
			
			// look for another rule firing at the same timing
			boolean duplicated = false;
			for (ScheduleRule other : rules) {
				if (rule.getTiming() == other.getTiming()) {
					// Two rules clash when they share a timing and the same time text, plus the
					// same weekday overlap, day text or date text for WEEKLY, MONTHLY or ONCE.
					switch (RepeatType.fromCode(rule.timingCode)) {
					case DAILY:
						duplicated = rule.timeText.equals(other.timeText);
						break;
					case WEEKLY: {
						EnumSet<Weekday> days = rule.getWeekDays().getDays();
						EnumSet<Weekday> otherDays = other.getWeekDays().getDays();
						if (rule.timeText.equals(other.timeText)) {
							for (Weekday day : days) {
								// Any one shared weekday at the same time is enough for WEEKLY.
								if (!duplicated && otherDays.contains(day)) duplicated = true;
							}
						}
						break;
					}
					case MONTHLY:
						duplicated = rule.dayText.equals(other.dayText) && rule.timeText.equals(other.timeText);
						break;
					case ONCE:
						duplicated = rule.dateText.equals(other.dateText) && rule.timeText.equals(other.timeText);
						break;
					default:
						break;
					}
				}
				// Stops at the first clash; a later rule with the same timing would otherwise
				// reset the flag.
				if (duplicated) break;
			}
			if (duplicated)
				msg= getString(R.string.dlgMsg_scheduleEditor_check_timingDup);
		}
		
		// On any failure the dialog is shown and the activity stays open for correction.
		if (msg.length() > 0) {
			AppUtils.showOkDialog(this
					, getString(R.string.app_scheduleEditor_edit) // title
					, msg // message
					, null); // listener
		} else {
			// The rule is saved as checked when this call returns true or it was already checked;
			// the toast appears when neither holds.
			boolean allow = ScheduleActivity.isRuleLimitReached(this, rule.id);
			this.rule.setChecked(allow || this.rule.checked);
			// A successful save reschedules the next alarm; a failed save is logged. The activity
			// closes in both cases.
			if (Prefs.saveScheduleRule(this.rule)) {
				MainService.scheduleNextAlarm(this, null);
				if (!allow && !rule.checked) {
					AppUtils.showLongToast(this, getString(R.string.dlgMsg_scheduleEditor_check_cannotCheck));
				}
			} else {
				LogStore.logMessage(this, "_dev", this.logTag +".checkAndSave/saveScheduleRule");
			}
			finish();
		}
	}

	public void deleteThisRule(View view) {
		// Nothing is removed until the positive button is pressed.
		AppUtils.showConfirmDialogWithView(this
				, getString(R.string.app_scheduleEditor_edit) // title
				, getString(R.string.dialog_schedule_confirmDel) // message
				, null
				, ""
				, null
				, getString(R.string.btn_delete) // positiveText
				, new DialogInterface.OnClickListener() { // listener
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the stored list without this rule's id, saves the whole list,
						// reschedules the next alarm and closes, logging the failure if saving
						// fails.
						List<ScheduleRule> rules = Prefs.getScheduleRules(rule.context);
						ArrayList<ScheduleRule> result = new ArrayList<>();
						for (ScheduleRule one : rules) {
							if (one.id != rule.id) result.add(one);
						}
						if (Prefs.saveScheduleRules(result)) {
							MainService.scheduleNextAlarm(ScheduleRuleEditorActivity.this, null);
						} else {
							LogStore.logMessage(ScheduleRuleEditorActivity.this, "_dev", logTag +".deleteThisRule/deleteScheduleRule");
						}
						finish();
					}
				});
	}

}
