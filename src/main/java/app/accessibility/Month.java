/*
 * Months of the year, each with its 1-based number, a string resource for its name and a day
 * count. February counts 29, its leap-year length, so dayCount is the most days a month can have,
 * not its length in a given year.
 */
package app.accessibility;

import com.renrono.hotspottethering.R;

public enum Month {
    JAN(1, R.string.month_Jan, 31),
    FEB(2, R.string.month_Feb, 29),
    MAR(3, R.string.month_Mar, 31),
    APR(4, R.string.month_Apr, 30),
    MAY(5, R.string.month_May, 31),
    JUN(6, R.string.month_Jun, 30),
    JUL(7, R.string.month_Jul, 31),
    AUG(8, R.string.month_Aug, 31),
    SEP(9, R.string.month_Sep, 30),
    OCT(10, R.string.month_Oct, 31),
    NOV(11, R.string.month_Nov, 30),
    DEC(12, R.string.month_Dec, 31);

    public int monthNumber;
    public int nameRes;
    public int dayCount;

    Month(int number, int name, int days) {
        monthNumber = number;
        nameRes = name;
        dayCount = days;
    }
}
