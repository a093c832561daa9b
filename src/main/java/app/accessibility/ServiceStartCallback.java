package app.accessibility;

import android.content.Context;

import com.renrono.hotspottethering.MainService;

public class ServiceStartCallback extends ApStatus.StateCallback
{
	public final MainService.Holder owner;

	public ServiceStartCallback(final MainService.Holder owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean isRequired() { return true; }

	@Override
	public void onStateChanged(final int state, final boolean isRequired)
	{
		// On success the rule is disabled and logged as done, and startCountdown is called with
		// false when either preference check holds. Otherwise the rule is logged as timed out.
		if(ApStatus.isApOn(state))
		{
			final MainService service = this.owner.service;
			final Context context = service.context;
			final ScheduleRule rule = this.owner.rule;
			MainService.disableRule(service, rule);
			LogStore.logScheduleRule(context, rule, LogStore.doneStatus, null);
			if(Prefs.isScuCd0Ap4Scu1() || Prefs.isTCd0Ap4Scu1())
				this.owner.service.startCountdown(this.owner.service.context, false);
		}
		else
		{
			LogStore.logScheduleRule(this.owner.service.context,
				this.owner.rule, LogStore.timeoutStatus, null);
		}
	}
}
