/*
 * Models one hotspot schedule rule: a target profile, an action, a repeat type, a reference
 * date-time whose clock time is reused, and a weekday bitmask. Rules are built from arguments or
 * from JSON and written back by toJson. Numeric codes are stored and mapped to enums through
 * caches that each matching setter clears. getNextTrigger turns a rule into its next Calendar
 * instant, findLatest picks the soonest of a list, and describe with WeekDays.describeDays builds
 * localized text from the strings setRefDateTime formats.
 */
package app.accessibility;

import android.content.Context;
import android.util.Log;

import com.renrono.hotspottethering.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ScheduleRule {
    public static String TAG = "e2";

    /**
     * Actions a rule can run. actionCode is the stored number, and a stored code matching none of
     * these maps to NONE in getAction.
     */
    public enum RuleAction {
        TURN_ON_AP(8, R.string.txt_scheduleRule_action_turn_on, R.string.txt_scheduleEditor_action_turn_on),
        TURN_OFF_AP(88, R.string.txt_scheduleRule_action_turn_off, R.string.txt_scheduleEditor_action_turn_off),
        RESTART_AP(168, R.string.txt_scheduleRule_action_restart, R.string.txt_scheduleEditor_action_restart),
        NONE(0, R.string.txt_scheduleRule_action_none, R.string.txt_scheduleRule_action_none);

        public int actionCode;
        public int labelRes;
        public int shortLabelRes;

        RuleAction(int _actionCode, int _labelRes, int _shortLabelRes) {
            actionCode = _actionCode;
            labelRes = _labelRes;
            shortLabelRes = _shortLabelRes;
        }
    }

    /**
     * Key used by findById; an id below 1 is replaced by the current time in milliseconds when the
     * rule is built.
     */
    public long id;
    /**
     * Resolved from targetName by getTarget on first use and then kept.
     */
    public WifiProfile target;
    /**
     * actionCache, timingCache and weekDaysCache hold what actionCode, timingCode and refWeek map
     * to; each matching setter nulls its cache so the next getter rebuilds it.
     */
    public RuleAction actionCache;
    /**
     * Epoch milliseconds. Its clock time is the trigger time for every repeat type, MONTHLY also
     * uses its day of month, and ONCE uses the full instant.
     */
    public long referenceTime;
    public RepeatType timingCache;
    public WeekDays weekDaysCache;
    /**
     * checked enables the rule; tChecked marks an enabled rule as being on trial and is cleared
     * whenever checked is set false.
     */
    public boolean checked;
    public boolean tChecked;

    /**
     * Display strings, filled only by setRefDateTime.
     */
    public String dateText;
    public String dayText;
    public String timeText;
    public String targetName;
    /**
     * timingCode matches RepeatType.code, actionCode matches RuleAction.actionCode, and refWeek is
     * a mask where bit n stands for the Weekday whose bitIndex is n.
     */
    public int timingCode;
    public int actionCode;
    public int refWeek;
    public Context context;

    /**
     * Holds the time the one-argument constructor used as the new rule's id and reference time.
     */
    public static long lastCreatedTime;

    /**
     * Setters run before isValid because it reads the timing and reference time. A ONCE rule whose
     * time has passed stays unchecked even when _enabled is true.
     */
    public ScheduleRule(Context _context, long _id, String _target, int _actionCode, int _timingCode, boolean _enabled, long _refDateTime, int _refWeek) {
        context = _context;
        id = _id < 1 ? System.currentTimeMillis() : _id;
        targetName = _target;
        setActionCode(_actionCode);
        setTimingCode(_timingCode);
        setRefDateTime(_refDateTime);
        setRefWeek(_refWeek);
        if (isValid()) {
            setChecked(_enabled);
        }
    }
    /**
     * Missing keys take optX defaults: 0 for numbers, false for flags and an empty target name. An
     * id of 0 becomes the current time, and refDateTime 0 becomes now inside setRefDateTime.
     */
    public ScheduleRule(Context _context, JSONObject json) {
        context = _context;
        id = json.optLong("id");
        id = (id < 1) ? System.currentTimeMillis() : id;
        targetName = json.optString("target", "");
        setActionCode(json.optInt("action"));
        setTimingCode(json.optInt("timing"));
        setRefDateTime(json.optLong("refDateTime"));
        setRefWeek(json.optInt("refWeek"));
        if (isValid()) {
            // tChk is read before setChecked, so a stored checked of false still clears it.
            tChecked = json.optBoolean("tChk");
            setChecked(json.optBoolean("checked"));
        }
    }

    //인터페이스: enum
    public enum RepeatType {
        /*
        Type: repeat
        DAILY: 111, daily
        WEEKLY: 666, weekly
        MONTHLY: 888, monthly
        ONCE: 999, once
        NONE: 0, none
        */
        DAILY(1, 111),
        WEEKLY(2, 666),
        MONTHLY(3, 888),
        ONCE(9, 999),
        NONE(0, 0);

        /**
         * code is what timingCode stores. ruleCode ranks timings when findLatest finds two rules
         * due at the same instant, and the higher one wins.
         */
        public int code;
        public int ruleCode;
        RepeatType(int _code, int _ruleCode) {
            code = _code;
            ruleCode = _ruleCode;
        }
        /**
         * A code matching no constant falls back to NONE.
         */
        public static RepeatType fromCode(int _code) {
            for (RepeatType one : RepeatType.values()) {
                if (one.code == _code) {
                    return one;
                }
            }
            return NONE;
        }
    }
    public enum Weekday {
        /*
        Day of the week
        SUN: 0, R.string.week_Sun,  R.string.week_Sun_simple, 1
        MON: 1, R.string.week_Mon,  R.string.week_Mon_simple, 2
        TUE: 2, R.string.week_Tue,  R.string.week_Tue_simple, 3
        WEN: 3, R.string.week_Wen,  R.string.week_Wen_simple, 4
        THU: 4, R.string.week_Thu,  R.string.week_Thu_simple, 5
        FRI: 5, R.string.week_Fri,  R.string.week_Fri_simple, 6
        SAT: 6, R.string.week_Sat,  R.string.week_Sat_simple, 7
        */
        SUN(0, R.string.week_Sun,  R.string.week_Sun_simple, 1),
        MON(1, R.string.week_Mon,  R.string.week_Mon_simple, 2),
        TUE(2, R.string.week_Tue,  R.string.week_Tue_simple, 3),
        WEN(3, R.string.week_Wen,  R.string.week_Wen_simple, 4),
        THU(4, R.string.week_Thu,  R.string.week_Thu_simple, 5),
        FRI(5, R.string.week_Fri,  R.string.week_Fri_simple, 6),
        SAT(6, R.string.week_Sat,  R.string.week_Sat_simple, 7);

        /**
         * bitIndex equals the ordinal and selects this day's bit in refWeek. calendarDay follows
         * Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7.
         */
        public int bitIndex;
        public int labelRes;
        public int shortLabelRes;
        public int calendarDay;
        Weekday(int _bitIndex, int _labelRes, int _shortLabelRes, int _calendarDay) {
            bitIndex = _bitIndex;
            labelRes = _labelRes;
            shortLabelRes = _shortLabelRes;
            calendarDay = _calendarDay;
        }
        public String getLabel(Context _context) {
            return _context.getString(labelRes);
        }
        /**
         * Compares against full labels in the context's current language, so text in another
         * language matches nothing and returns null.
         */
        public static Weekday fromLocalName(Context _context, String name) {
            for (Weekday one : Weekday.values()) {
                if (name.equals(_context.getString(one.labelRes))) {
                    return one;
                }
            }
            return null;
        }

        /**
         * Returns null for any value outside 1 to 7.
         */
        public static Weekday fromCalendarDay(int calendarDay) {
            for (Weekday one : Weekday.values()) {
                if (calendarDay == one.calendarDay) {
                    return one;
                }
            }
            return null;
        }
    }
    /**
     * Inner, not static, so describeDays can read the enclosing rule's context for day labels.
     */
    public class WeekDays {
        public int dayMask;

        public WeekDays(int _dayMask) {
            dayMask = _dayMask;
        }

        /**
         * For example, mask 62 (binary 0111110) contains MON through FRI but not SUN or SAT. A
         * null weekday gives false.
         */
        public boolean containsDay(Weekday weekday) {
            return weekday != null  &&  (dayMask & (1 << weekday.bitIndex)) != 0;
        }

        /**
         * EnumSet iterates by ordinal, so the days come out in Sunday-to-Saturday order.
         */
        public EnumSet<Weekday> getDays() {
            EnumSet<Weekday> ds = EnumSet.noneOf(Weekday.class);
            Weekday[] days = Weekday.values();
            for (Weekday day : days) {
                if (containsDay(day))
                    ds.add(day);
            }
            return ds;
        }

        /**
         * With merged false, returns every selected label joined by "/". With merged true, it also
         * tracks one run of consecutive days: a run broken before reaching four days restarts at
         * the breaking day, while a longer run stops the tracking and is kept.
         */
        public String describeDays(boolean merged) {
            StringBuilder labels = new StringBuilder();
            EnumSet<Weekday> dayz = getDays();
            String divider = "/";
            Weekday first = null;
            Weekday last = null;
            Weekday oldWeekday = first;
            boolean tracking = merged;
            //개별단어 문자열
            for (Weekday day : dayz) {
                //연결단어의 문자열:
                labels.append(labels.length() > 0 ? divider : "").append(day.getLabel(context));
                //시작요일, 마지막요일 판단
                oldWeekday = last;
                // Trace for MON, WEN, THU, FRI, SAT: MON starts a run, WEN breaks it after one day
                // so the run restarts at WEN, and THU to SAT extend it to WEN..SAT.
                if (tracking) {
                    if (first == null) {
                        first = day;
                        last = first;
                    } else {
                        if (oldWeekday.ordinal() + 1 == day.ordinal()) {
                            last = day;
                        } else {
                            //끊김-처리1
                            if (last.ordinal() - first.ordinal() < 3) {
                                first = day;
                                last = first;
                            } else {
                                //끊김-처리2
                                tracking = false;
                            }
                        }
                    }
                }
            }
            // a run of four or more consecutive days is shown as a range
            if (merged  &&  first != null  &&  (last.ordinal() - first.ordinal() > 2)) {
                //이어진 요일 상위 단어
                StringBuilder fronts = new StringBuilder();
                //이어지지 않은 요일 하위 단어
                StringBuilder rears = new StringBuilder();
                // Days before the run go in front, each followed by "/", and days after it go
                // behind, each preceded by "/". Days inside the run are covered by the range.
                for (Weekday day : dayz) {
                    if (first.ordinal() - day.ordinal() > 0) {
                        fronts.append(day.getLabel(context)).append(divider);
                    } else if (day.ordinal() - last.ordinal() > 0) {
                        rears.append(divider).append(day.getLabel(context));
                    }
                }
                // The trace above gives Mon/Wen~Sat. A run starting at SUN is written as
                // Sun/Mon~last, so SUN through THU plus SAT gives Sun/Mon~Thu/Sat.
                return fronts.toString()
                        + ((first != Weekday.SUN) ? first.getLabel(context) + "~" + last.getLabel(context)
                          : Weekday.SUN.getLabel(context) + divider + Weekday.MON.getLabel(context) + "~" + last.getLabel(context))
                        + rears.toString();
            }
            // Reached when merged is false or no run of four or more days was found. With no
            // selected day this is an empty string.
            return labels.toString();
        }
        @Override
        public String toString() {
            return describeDays(false);
        }
    }

    /**
     * Builds a throwaway rule only to carry the id into findById; an id of 0 or below returns null
     * without searching. The other arguments play no part in the match.
     */
    public static ScheduleRule findExisting(Context context, long id, List<ScheduleRule> rules) {
        return (id > 0) ? new ScheduleRule(context, id, "", 0, 0,false, 1, 0).findById(rules) : null;
    }
    /**
     * Returns the rule whose next trigger is soonest. Rules with no next trigger (unchecked, NONE,
     * a passed ONCE rule or no weekdays) are skipped, and an empty or fully skipped list gives
     * null.
     */
    public static ScheduleRule findLatest(List<ScheduleRule> ruleList) {
        ScheduleRule latest = null;
        long nextTime = 0;
        for (ScheduleRule rule : ruleList) {
            if (rule.getNextTrigger() == null) {
                continue;
            }
            if (nextTime == 0) {
                nextTime = rule.getNextTrigger().getTimeInMillis();
            } else {
                long nextTime2 = rule.getNextTrigger().getTimeInMillis();
                // For equal instants the higher ruleCode wins, so a ONCE rule (999) beats a DAILY
                // one (111) due at the same minute. Equal ruleCodes keep the rule found first, and
                // later instants are skipped.
                if (nextTime2 >= nextTime) {
                    if (nextTime2 == nextTime) {
                        if (rule.getTiming().ruleCode <= latest.getTiming().ruleCode) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    // A sooner instant replaces the current best.
                    nextTime = (nextTime != 0) ? nextTime2 : rule.getNextTrigger().getTimeInMillis();
                }
            }
            latest = rule;
        }
        return latest;
    }

    /**
     * Java evaluates arguments left to right, so lastCreatedTime is assigned in the second
     * argument before it is read in the seventh.
     */
    public ScheduleRule(Context _context) {
        // The creation time goes into the static lastCreatedTime and serves as both id and
        // reference time. Timing 0 is NONE, so the rule is valid; it starts unchecked.
        this(_context, lastCreatedTime =System.currentTimeMillis(), "",0, 0, false, lastCreatedTime,0);
    }
    /**
     * When a put throws JSONException, the action, timing, checked flag and reference time are
     * logged and null is returned, so callers must handle null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // Writes the resolved profile's name, which may be the MINUS_ONE or MINUS_TWO fallback
            // from getTarget rather than targetName.
            json.put("target", getTarget().name);
            json.put("action", actionCode);
            json.put("timing", timingCode);
            // An expired ONCE rule is saved as unchecked and not on trial, whatever its in-memory
            // flags say.
            json.put("checked", ((checked && isValid())));
            json.put("tChk", (checked && isValid() && tChecked));
            json.put("refDateTime", referenceTime);
            json.put("refWeek", getWeekDays().dayMask);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException of toJSON(): action=" + getAction() + ", \n\ttiming=" + getTiming() + ", \n\tchecked=" + checked +
                    ", \n\trefDateTime=" + referenceTime);
            json = null;
        }
        return json;
    }


    public long getId() {
        return id;
    }
    /**
     * Looks up targetName once. If no profile matches, it falls back to MINUS_TWO when
     * Prefs.isLocalHotspotToggle is true and to MINUS_ONE otherwise, and caches that fallback too.
     */
    public WifiProfile getTarget() {
        if (target == null) {
            target = WifiProfile.findByName(targetName);
        }
        if (target == null) {
            target = Prefs.isLocalHotspotToggle() ? WifiProfile.MINUS_TWO : WifiProfile.MINUS_ONE;
        }
        return target;
    }
    public RepeatType getTiming() {
        return (timingCache != null) ? timingCache : (timingCache = RepeatType.fromCode(timingCode));
    }
    /**
     * Only a ONCE rule whose reference time is already past is invalid; every other timing is
     * always valid.
     */
    public boolean isValid() {
        return !(getTiming() == RepeatType.ONCE && referenceTime < ((new Date()).getTime()));
    }
    public boolean isChecked() {
        return checked;
    }
    public boolean isTChecked() {
        return tChecked;
    }
    /**
     * Returns null when the rule is unchecked, has timing NONE, is a passed ONCE rule, or is
     * WEEKLY with no days. tmp starts at the reference instant, so each case keeps its clock time
     * and only moves the date.
     */
    public Calendar getNextTrigger() {
        if (!checked) {
            return null;
        }

        long currentTmpMs = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        Calendar tmp = Calendar.getInstance();
        now.setTimeInMillis(currentTmpMs);
        tmp.setTimeInMillis(referenceTime);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);
        switch (getTiming()) {
            case DAILY: {
                // For example, with a reference time of 07:30 and now at 09:00, today's 07:30 has
                // passed, so the result is tomorrow at 07:30. The lenient Calendar rolls a day
                // past month end into the next month.
                tmp.set(year, month, day);
                if (tmp.getTimeInMillis() >= currentTmpMs) {
                }
                else {
                    tmp.set(Calendar.DATE, day + 1);
                }
                break;
            }
            // Today at the reference time if today is selected and that time is still ahead;
            // otherwise the next selected day later this week, or else the first selected day of
            // the next week.
            case WEEKLY: {
                tmp.set(year, month, day);
                Weekday refDay = Weekday.fromCalendarDay(now.get(Calendar.DAY_OF_WEEK));

                //이번주 예약일 로드
                boolean existThisWeek = getWeekDays().containsDay(refDay);
                if (existThisWeek && tmp.getTimeInMillis() >= currentTmpMs) {
                    //이번주 예약 일정 O, 미지난 시간
                }
                else {
                    //이번주 예약 일정 X, 오늘이 이번주 마지막 예약요일
                    int turnDay = 0;

                    EnumSet<Weekday> days = getWeekDays().getDays();
                    Iterator<Weekday> iterator = days.iterator();
                    Weekday gap = null;
                    while (iterator.hasNext()) {
                        Weekday next = iterator.next();
                        // Ordinals run from SUN=0 to SAT=6, so turnDay counts days ahead within
                        // the week. For example, today WEN with MON and FRI selected gives FRI
                        // minus WEN, which is 2.
                        turnDay = next.ordinal() - refDay.ordinal();
                        if (turnDay > 0) {
                            gap = next;
                            break;
                        }
                    }

                    if (gap != null) {
                        tmp.set(Calendar.DATE, day + turnDay);
                    } else if (days.size() > 0) {
                        // Wraps into next week. Today SAT (6) with only MON (1) selected adds
                        // 7-6+1 = 2 days; WEN alone, already passed on a Wednesday, adds 7-3+3 =
                        // 7.
                        tmp.set(Calendar.DATE, day + (7 - refDay.ordinal()) + days.iterator().next().ordinal());
                    } else {
                        tmp = null;
                    }
                }
                break;
            }
            // Keeps the reference day of month and time, moved to this month, or to the next month
            // if that has passed. Lenient Calendar rolls December plus one into January of the
            // next year, and rolls day 31 in a 30-day month into the following month.
            case MONTHLY: {
                tmp.set(Calendar.YEAR, year);
                tmp.set(Calendar.MONTH, month);
                if (tmp.getTimeInMillis() >= currentTmpMs) {
                }
                else {
                    tmp.set(Calendar.MONTH, month + 1);
                }
                break;
            }
            case ONCE: {
                // The reference instant itself, or null once it has passed.
                if (tmp.getTimeInMillis() < currentTmpMs) {
                    tmp = null;
                }
                break;
            }
            default: {
                tmp = null;
                break;
            }
        }
        return tmp;
    }
    public WeekDays getWeekDays() {
        // Rebuilt from refWeek only after setRefWeek has cleared the cache.
        return weekDaysCache != null ? weekDaysCache : (weekDaysCache = new WeekDays(refWeek));
    }
    public RuleAction getAction() {
        // Searches RuleAction values in order; an unmatched code gives NONE, and the result is
        // cached until setActionCode runs.
        if (actionCache == null) {
            RuleAction action = RuleAction.NONE;
            RuleAction[] actions = RuleAction.values();
            for (int i = 0, l = actions.length; i < l; i++) {
                RuleAction one = actions[i];
                if (one.actionCode == actionCode) {
                    action = one;
                    break;
                }
            }
            actionCache = action;
            return action;
        }
        else {
            return actionCache;
        }
    }
    /**
     * Joins a date part chosen by timing with, when showTime is true, timeText wrapped in the time
     * styler resource. With showDate false, the date part is a single space. WEEKLY with all seven
     * days is described as daily, and MONTHLY puts dayText between its pre and mid strings.
     */
    public String describe(boolean showDate, boolean showTime) {
        String time;
        if (showTime) {
            time = " " + context.getString(R.string.txt_scheduleRule_express_time_styler, timeText);
        } else {
            time = "";
        }

        String result = "";
        switch (getTiming()) {
            case NONE:
                result += " " + time;
                break;
            case ONCE:
                result += wrapDateStyle(showDate, dateText) + time;
                break;
            case DAILY:
                result += dailyLabel(showDate, R.string.txt_scheduleRule_express_daily_pre) + time;
                break;
            case WEEKLY:
                result += (getWeekDays().getDays().size() == 7)? (dailyLabel(showDate, R.string.txt_scheduleRule_express_daily_pre) + time) :
                        wrapDateStyle(showDate, context.getString(R.string.txt_scheduleRule_express_weekly_pre)
                                + " " + getWeekDays().describeDays(true)) + time;
                break;
            case MONTHLY:
                result += wrapDateStyle(showDate,
                        context.getString(R.string.txt_scheduleRule_express_monthly_pre) +
                                dayText + context.getString(R.string.txt_scheduleRule_express_monthly_mid)
                ) + time;
                break;
        }

        return result;
    }
    /**
     * dailyLabel resolves a string resource first, while wrapDateStyle takes finished text. Both
     * wrap it in the date styler only when showDate is true.
     */
    public final String dailyLabel(boolean showDate, int labelRes) {
        return showDate ? context.getString(R.string.txt_scheduleRule_express_date_styler, context.getString(labelRes)) : " ";
    }
    public final String wrapDateStyle(boolean showDate, String s) {
        return showDate ?  context.getString(R.string.txt_scheduleRule_express_date_styler, s) : " ";
    }

    /**
     * Unchecking also clears the trial flag; checking leaves tChecked as it was.
     */
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        if (!isChecked) {
            tChecked = false;
        }
    }

    /**
     * setActionCode clears the cache, so the known enum is stored after it and getAction can skip
     * its search.
     */
    public void setAction(RuleAction action) {
        setActionCode(action.actionCode);
        actionCache = action;
    }
    public final void setActionCode(int _actionCode) {
        actionCode = _actionCode;
        actionCache = null;
    }

    /**
     * Values below 1 become the current time. dateText is yyyy/MM/dd, dayText is the day of month
     * and timeText is a 12-hour clock with an AM/PM marker. All use the default locale and time
     * zone, so 14:05 gives PM 02:05 in an English locale.
     */
    public void setRefDateTime(long refDateTime) {
        refDateTime = (refDateTime < 1) ? System.currentTimeMillis() : refDateTime;
        referenceTime = refDateTime;

        SimpleDateFormat sdf = null;

        Date date = new Date(refDateTime);
        sdf = new SimpleDateFormat("MM/dd");
        sdf.format(date);

        date = new Date(refDateTime);
        String __split = "/";
        sdf = new SimpleDateFormat("yyyy" + __split + "MM" + __split + "dd");
        dateText = sdf.format(date);

        sdf = new SimpleDateFormat("a hh:mm");
        timeText = sdf.format(new Date(refDateTime));

        sdf = new SimpleDateFormat("yyyy");
        sdf.format(new Date(refDateTime));
        dayText = new SimpleDateFormat("dd").format(new Date(refDateTime));
    }
    public final void setRefWeek(int _refWeek) {
        // Clearing the cache makes getWeekDays read the new mask.
        refWeek = _refWeek;
        weekDaysCache = null;
    }
    public void setTiming(RepeatType type) {
        // Same pattern as setAction: set the code, which clears the cache, then store the known
        // enum.
        setTimingCode(type.code);
        timingCache = type;
    }
    public final void setTimingCode(int _timingCode) {
        timingCode = _timingCode;
        timingCache = null;
    }

    /**
     * Matches on id only and returns the first such rule in list order, or null if none matches.
     */
    public ScheduleRule findById(List<ScheduleRule> ruleList) {
        for (ScheduleRule rule: ruleList) {
            if (rule.id == id) {
                return rule;
            }
        }
        return null;
    }
}
