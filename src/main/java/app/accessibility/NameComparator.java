/*
 * Orders options by label ignoring case, so "apple" sorts before "Banana"; labels must be
 * non-null.
 */
package app.accessibility;

import java.util.Comparator;

public class NameComparator implements Comparator<AppUtils.Option> {
    @Override
    public int compare(AppUtils.Option option, AppUtils.Option option2) {
        return option.label.compareToIgnoreCase(option2.label);
    }
}
