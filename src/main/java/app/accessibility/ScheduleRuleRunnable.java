/*
 * Responds to a rule action by passing a tap to the owner's trial reward hint and then storing two
 * follow-ups as the owner's onAdLoaded and onAdClosed hooks. The first hook checks the rule and
 * refreshes the rule list. The second saves the rule and schedules the next alarm. Nothing happens
 * unless the owner's ad listener is a TrialRewardHint.
 */
package app.accessibility;

import com.renrono.hotspottethering.MainService;
import com.renrono.hotspottethering.RuleActionListener;

public class ScheduleRuleRunnable implements Runnable
{
	public final RuleActionListener ruleItem;
	public final ScheduleRule rule;
	public ScheduleRuleRunnable(
		final RuleActionListener super1, final ScheduleRule rule)
	{
		this.ruleItem = super1;
		this.rule = rule;
	}
	@SuppressWarnings("CodeBlock2Expr")
	@Override
	public void run()
	{
		final AdActivity base = ruleItem.owner;
		final Runnable onEnableSuccess = new Runnable()
			{
				@Override
				public void run() {
					rule.setChecked(true);
					rule.tChecked = true;
					ruleItem.owner.ruleAdapter.notifyDataSetChanged();
				} };
		final ScheduleRule captured = rule;
		final Runnable onEnableFailure = new Runnable()
			{
				@Override
				public void run()
				{
					final RuleActionListener item = ruleItem;
					if(Prefs.saveScheduleRule(captured))
					{
						// Scheduling happens only after a successful save; a failed save is logged
						// under the _dev tag instead.
						MainService.scheduleNextAlarm(item.owner, null);
					}
					else
					{
						LogStore.logMessage(item.owner, "_dev",
							"ScheduleActivity.onScheduleRuleItemChkBxClickListener/saveScheduleRule");
					}
				} };
		if(base.adEventListener instanceof AdHintController.TrialRewardHint)
		{
			((AdHintController.TrialRewardHint)base.adEventListener).handleTap();
			base.onAdLoaded = onEnableSuccess;
			base.onAdClosed = onEnableFailure;
		}
	}
}
