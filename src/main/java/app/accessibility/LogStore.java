/*
 * Stores the app log in preferences as one JSON array under "appLogs" and reads it back filtered.
 * Each logging method builds a LogRecord and appends it through persistLogs. persistLogs trims old
 * entries and rewrites the whole array, and a successful write sends the "updateSclHst" broadcast.
 * Schedule and sharing entries serialise themselves into the record's message as compact JSON.
 * LogStatus values map the numeric hint ids stored in records to display strings.
 */
package app.accessibility;

import android.content.Context;
import android.content.Intent;

import com.renrono.hotspottethering.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogStore {
    /**
     * The static block below fills this list with the seven statuses in id order 1 to 7.
     */
    public final static List<LogStatus> allStatuses = new ArrayList<>();
    /**
     * Records store the status id in their hint field; the string resource holds the display text
     * used by format.
     */
    public final static LogStatus startedStatus = new LogStatus(1, R.string.txt_scheduleActingHint_start);
    public final static LogStatus doneStatus = new LogStatus(2, R.string.txt_scheduleActingHint_done);
    public final static LogStatus ngStatus = new LogStatus(3, R.string.txt_scheduleActingHint_ng);
    public final static LogStatus timeoutStatus = new LogStatus(4, R.string.txt_scheduleActingHint_timeout);
    public final static LogStatus terminatedStatus = new LogStatus(5, R.string.txt_localAP_terminated);
    public final static LogStatus processStatus = new LogStatus(6, R.string.txt_scheduleActingHint_process);
    public final static LogStatus cancelledStatus = new LogStatus(7, R.string.txt_scheduleActingHint_cancelled);

    static {
        allStatuses.add(startedStatus);
        allStatuses.add(doneStatus);
        allStatuses.add(ngStatus);
        allStatuses.add(timeoutStatus);
        allStatuses.add(terminatedStatus);
        allStatuses.add(processStatus);
        allStatuses.add(cancelledStatus);
    }

    /**
     * Maps a numeric extra code to a localised explanation; any code not listed, including 0,
     * gives an empty string.
     */
    public static String extraMessage(Context context, int code) {
        String message;
        switch (code) {
            case 161:
                message = context.getString(R.string.recExtra_prcsing0Ap);
                break;
            case 171:
                message = context.getString(R.string.recExtra_APAlreadyOff);
                break;
            case 172:
                message = context.getString(R.string.recExtra_settingsChanged);
                break;
            case 173:
                message = context.getString(R.string.recExtra_deviceRebooted);
                break;
            case 174:
                message = context.getString(R.string.recExtra_restartCountdown);
                break;
            case 213:
                message = context.getString(R.string.recExtra_fSharing);
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    /**
     * Works in three passes over the stored logs: optional reversal, then tag matching, then a
     * time window. Each pass keeps order, so the result follows the order chosen by newestFirst.
     */
    public static List<LogRecord> filter(final LogFilter filter) {
        final List<LogRecord> appLogs = Prefs.getAppLogs();
        List<LogRecord> tagMatches = new ArrayList<>();
        List<LogRecord> matches = new ArrayList<>();
        if (filter.newestFirst) {
            // persistLogs appends new records at the end, so stored order is oldest first and
            // reversing gives newest first.
            Collections.reverse(appLogs);
        }
        if (filter.tags != null) {
            for (LogRecord logRecord : appLogs) {
                String[] tags = filter.tags;
                int length = tags.length;
                int i = 0;
                // Stops at the first tag the record contains, so a record matching several filter
                // tags is added only once.
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (logRecord.hasTag(tags[i])) {
                        tagMatches.add(logRecord);
                        break;
                    } else {
                        i = i + 1;
                    }
                }
            }
        } else {
            tagMatches = appLogs;
        }
        // Both bounds positive gives an inclusive range; for example, from 100 and to 200 keep
        // timestamps 100 through 200.
        if (filter.fromTime > 0 && filter.toTime > 0) {
            for (LogRecord logRecord : tagMatches) {
                if (logRecord.timeStamp >= filter.fromTime && logRecord.timeStamp <= filter.toTime) {
                    matches.add(logRecord);
                }
            }
        } else if (filter.fromTime == 0 && filter.toTime > 0) {
            for (LogRecord logRecord : tagMatches) {
                if (logRecord.timeStamp <= filter.toTime) {
                    matches.add(logRecord);
                }
            }
        } else if (filter.fromTime <= 0 || filter.toTime != 0) {
            matches = tagMatches;
        } else {
            // Reached only when fromTime is positive and toTime is 0, so from 1000 keeps
            // timestamps of 1000 or more.
            for (LogRecord logRecord : tagMatches) {
                if (logRecord.timeStamp >= filter.fromTime) {
                    matches.add(logRecord);
                }
            }
        }
        return matches;
    }

    /**
     * Stores the entry's JSON as a level 1 message with the status id as hint, and a null entry
     * gives an empty message. An Integer extra is stored as a code under "i", while a JSONObject
     * replaces the extra; other types are ignored. The record is returned whether or not the write
     * succeeded, with saved telling which.
     */
    public static LogRecord logEntry(Context context, String tag, LogEntry entry,
                                     LogStatus status, Object extra) {
        LogRecord record = new LogRecord(new String[]{tag}, 1,
                entry == null ? "" : entry.toJson().toString(), status.id);
        if (extra instanceof Integer) {
            record.withCode((Integer) extra);
        } else if (extra instanceof JSONObject) {
            record.extra = (JSONObject) extra;
        }
        record.saved = LogRecord.persistLogs(record);
        if (record.saved) {
            notifyLogChanged(context);
        }
        return record;
    }

    /**
     * A null entry returns null without logging. Kind "Sc" picks the first tag, and any other
     * kind, including "Tg", picks the second.
     */
    public static LogRecord logScheduleEntry(Context context, ScheduleLogEntry entry,
                                             LogStatus status, Object extra) {
        if (entry == null) {
            return null;
        }
        return logEntry(context, entry.kind.equals("Sc") ? "_CD4120S" : "_CD4120T",
                entry, status, extra);
    }

    /**
     * Works like logEntry but stores the rule's JSON under the fixed "SCHEDULE_RULE_ACTION" tag;
     * rule and status must be non-null.
     */
    public static LogRecord logScheduleRule(Context context, ScheduleRule rule, LogStatus status, Object extra) {
        LogRecord record = new LogRecord(new String[]{"SCHEDULE_RULE_ACTION"}, 1,
                rule.toJson().toString(), status.id);
        if (extra instanceof Integer) {
            record.withCode((Integer) extra);
        } else if (extra instanceof JSONObject) {
            record.extra = (JSONObject) extra;
        }
        record.saved = LogRecord.persistLogs(record);
        if (record.saved) {
            notifyLogChanged(context);
        }
        return record;
    }

    public static void notifyLogChanged(Context context) {
        context.sendBroadcast(new Intent("updateSclHst"));
    }

    /**
     * Logs a plain message at level 2 with hint 0, which matches no status id, and returns whether
     * it was saved.
     */
    public static boolean logMessage(Context context, String tag, String message) {
        LogRecord record = new LogRecord(new String[]{tag}, 2, message, 0);
        record.saved = LogRecord.persistLogs(record);
        if (record.saved) {
            notifyLogChanged(context);
        }
        return record.saved;
    }

    public static class LogStatus {
        public int id;
        public int textRes;

        public LogStatus(int id, int textRes) {
            this.id = id;
            this.textRes = textRes;
        }

        /**
         * The number of format arguments depends on the status. Terminated uses none; started,
         * done, ng and timeout use one; process and cancelled use two; any other status gives "".
         * Missing arguments become "". equals is not overridden, so only the shared constants
         * match, not a new LogStatus with the same id.
         */
        public String format(Context context, String... args) {
            String first = args.length > 0 ? args[0] : "";
            String second = args.length > 1 ? args[1] : "";
            if (equals(terminatedStatus)) {
                return context.getString(this.textRes);
            }
            if (equals(startedStatus) || equals(doneStatus) || equals(ngStatus) || equals(timeoutStatus)) {
                return context.getString(this.textRes, first);
            }
            return (equals(processStatus) || equals(cancelledStatus))
                    ? context.getString(this.textRes, first, second) : "";
        }
    }

    /**
     * A null tags array skips tag matching. How zero or negative time bounds are read is decided
     * in filter.
     */
    public static class LogFilter {
        public String[] tags;
        public long fromTime;
        public long toTime;
        public boolean newestFirst;

        public LogFilter() {
        }

        /**
         * The copy shares the same tags array, so changing its elements affects both filters.
         */
        public LogFilter(final LogFilter other) {
            this.tags = other.tags;
            this.fromTime = other.fromTime;
            this.toTime = other.toTime;
            this.newestFirst = other.newestFirst;
        }
    }

    public static class LogRecord extends SerialBase {
        public JSONObject extra;

        /**
         * Creation time in milliseconds; the JSON constructor overwrites it with the stored value.
         */
        public long timeStamp = new Date().getTime();

        public boolean saved;
        /**
         * The constructor joins tags without a separator, so {"a", "b"} is stored as "ab".
         */
        public String tags;
        public int level;
        public String message;
        public int hint;

        public LogRecord() {
        }

        /**
         * Reads the stored list, drops leading entries by count and age, appends the record and
         * writes the whole array back. It returns the result of that write.
         */
        public static boolean persistLogs(LogRecord record) {
            List<LogRecord> logs = Prefs.getAppLogs();
            List<LogRecord> list = new ArrayList<>();
            // 7776000000 ms is 90 days (90 × 86400000); older records are dropped from the front.
            long time = new Date().getTime() - 7776000000L;
            int size = logs.size();
            // Trim old entries (count limit 1000, age limit 90 days) before appending
            int i2 = size < 1000 ? 0 : (size - 1000) + 1;
            int i = i2;
            while (i2 < size && logs.get(i2).timeStamp < time) {
                i2++;
                i = i2;
            }
            // When nothing is dropped, the loaded list is appended to directly instead of copied.
            if (i > 0) {
                while (i < size) {
                    list.add(logs.get(i));
                    i++;
                }
                logs = list;
            }
            logs.add(record);
            JSONArray array = new JSONArray();
            for (LogRecord log : logs) {
                JSONObject json = new JSONObject();
                // The keys match the JSON constructor below. putOpt skips null values, so a null
                // message or tags string is simply left out.
                try {
                    json.putOpt("tags", log.tags);
                    json.putOpt("level", log.level);
                    json.putOpt("message", log.message);
                    json.putOpt("hint", log.hint);
                    if (log.extra != null) {
                        json.putOpt("extra", log.extra);
                    }
                    json.putOpt("timeStamp", log.timeStamp);
                } catch (JSONException ignored) {
                }
                array.put(json);
            }
            return Prefs.putString2("appLogs", array.toString());
        }

        /**
         * This is a substring match, so "_CD4120" matches records tagged "_CD4120S" or "_CD4120T".
         */
        public boolean hasTag(String tag) {
            return this.tags.contains(tag);
        }

        /**
         * Creates extra when needed and stores the code under "i", overwriting any earlier code;
         * returns this for chaining.
         */
        public LogRecord withCode(int code) {
            if (this.extra == null) {
                this.extra = new JSONObject();
            }
            try {
                this.extra.putOpt("i", code);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public LogRecord(String[] tags, int level, String message, int hint) {
            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                sb.append(tag);
            }
            this.tags = sb.toString();
            this.level = level;
            this.message = message;
            this.hint = hint;
        }

        /**
         * Missing keys fall back to empty strings, 0, a null extra and a timestamp of 0.
         */
        public LogRecord(JSONObject json) {
            this.tags = json.optString("tags");
            this.level = json.optInt("level");
            this.message = json.optString("message");
            this.hint = json.optInt("hint");
            this.extra = json.optJSONObject("extra");
            this.timeStamp = json.optLong("timeStamp");
        }
    }

    /**
     * Base for entries serialised into a record's message. The no-arg constructor sets origin from
     * typeTag before subclass fields exist. That works because both subclasses return constant
     * strings.
     */
    public static abstract class LogEntry {
        public abstract String typeTag();

        public abstract JSONObject toJson();
        public final String origin;

        public LogEntry() {
            this.origin = typeTag();
        }

        /**
         * Origin is read from "o", the key each toJson writes it under.
         */
        public LogEntry(final JSONObject json) {
            this.origin = json.optString("o");
        }
    }

    /**
     * toJson writes origin, type and name but not timeMillis, so an entry rebuilt from JSON has
     * timeMillis 0.
     */
    public static class SharingLogEntry extends LogEntry {
        public int type;
        public String name;
        public long timeMillis;

        @Override
        public String typeTag() {
            return "m_fs";
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("o", this.origin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.putOpt("t", this.type);
                json.putOpt("n", this.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Stamps the creation time, which the other constructors leave at 0.
         */
        public SharingLogEntry(int type, String name) {
            super();
            this.name = "";
            this.timeMillis = 0;
            this.type = type;
            this.name = name;
            this.timeMillis = System.currentTimeMillis();
        }

        public SharingLogEntry() {
            super();
            this.name = "";
            this.timeMillis = 0;
        }

        public SharingLogEntry(JSONObject json) {
            super(json);
            this.name = "";
            this.timeMillis = 0;
            this.type = json.optInt("t");
            // A missing name becomes "" rather than null.
            this.name = json.optString("n", "");
        }
    }

    /**
     * kind is "Tg" or "Sc" depending on the toggle flag; logScheduleEntry uses it to choose the
     * record tag.
     */
    public static class ScheduleLogEntry extends LogEntry {
        public String kind;
        public int mode;
        public long amount;
        public boolean enabled;

        @Override
        public String typeTag() {
            return "m_c20";
        }

        /**
         * Writes origin, kind, mode, amount and enabled under the short keys "o", "t", "m", "a"
         * and "u" read by the JSON constructor.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("o", this.origin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.putOpt("t", this.kind);
                json.putOpt("m", this.mode);
                json.putOpt("a", this.amount);
                json.putOpt("u", this.enabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * amount and enabled keep their defaults of 0 and false.
         */
        public ScheduleLogEntry(final boolean toggle, final int modeValue) {
            super();
            this.kind = "";
            this.mode = 0;
            this.amount = 0L;
            this.kind = toggle ? "Tg" : "Sc";
            this.mode = modeValue;
        }

        /**
         * Missing keys give an empty kind, 0 for mode and amount, and false for enabled.
         */
        public ScheduleLogEntry(final JSONObject json) {
            super(json);
            this.kind = "";
            this.mode = 0;
            this.amount = 0L;
            this.kind = json.optString("t");
            this.mode = json.optInt("m");
            this.amount = json.optLong("a");
            this.enabled = json.optBoolean("u");
        }
    }
}
