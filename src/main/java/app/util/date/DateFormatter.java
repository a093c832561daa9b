/*
 * Formats the current time with the given pattern, or with the configured log date format, read at
 * call time, when the pattern is null.
 */
package app.util.date;

import app.server.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    /**
     * Captured once at class load, so later changes to the setting don't reach it.
     */
    public static final String DEFAULT_PATTERN = AppSettings.instance.owner.logDateFormat;

    public static String formatCurrentDate(String pattern) {
        if (pattern == null) pattern = AppSettings.instance.owner.logDateFormat;
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
