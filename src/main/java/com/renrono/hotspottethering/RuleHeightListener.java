/*
 * A ScheduleRuleAdapter.HeightListener that keeps the ScheduleActivity given at construction in
 * owner and adds no behavior of its own.
 */
package com.renrono.hotspottethering;

import app.accessibility.ScheduleRuleAdapter;

/**
 * Rule-row height listener holding its ScheduleActivity as owner.
 */
public class RuleHeightListener extends ScheduleRuleAdapter.HeightListener {

    public final ScheduleActivity owner;

    public RuleHeightListener(ScheduleActivity activity) {
        this.owner = activity;
    }
}
