/*
 * Adapter click listener that only stores the ScheduleActivity it is built with, in owner.
 */
package com.renrono.hotspottethering;

import app.accessibility.ScheduleRuleAdapter;

public class RuleActionListener extends ScheduleRuleAdapter.ClickListener {

    public final ScheduleActivity owner;

    public RuleActionListener(ScheduleActivity activity) {
        this.owner = activity;
    }
}
