/*
 * Starts MainService with the "chkEv" flag for the activity of the AdvancedToggler that scheduled
 * it.
 */
package com.renrono.hotspottethering;

public class NotificationRunnable implements Runnable
{
	public final AdvancedToggler toggler;

	public NotificationRunnable(AdvancedToggler toggler)
	{
		this.toggler = toggler;
	}

	@Override
	public void run()
	{
		MainService.startServiceWithFlag(toggler.activity, "chkEv");
	}
}
