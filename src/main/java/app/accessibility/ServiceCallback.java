/*
 * Access-point state callback for MainService that always reports itself as required. On each
 * state change it runs the success runnable when the state counts as on, and the failure runnable
 * otherwise.
 */
package app.accessibility;

import com.renrono.hotspottethering.MainService;

public class ServiceCallback extends ApStatus.StateCallback
{
	public final MainService service;
	public final Runnable onSuccess, onFailure;

	public ServiceCallback(final MainService service, final Runnable onSuccess,
		final Runnable onFailure)
	{
		super();
		this.service = service;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	@Override
	public boolean isRequired() { return true; }

	@Override
	public void onStateChanged(final int state, final boolean isRequired)
	{
		if(ApStatus.isApOn(state))
		{
			// The success runnable always runs before any countdown starts.
			this.onSuccess.run();
			// After a success, startCountdown is called with false when either preference check
			// holds.
			if(Prefs.isScuCd0Ap4Scu1() || Prefs.isTCd0Ap4Scu1())
				this.service.startCountdown(this.service.context, false);
		}
		else
		{
			this.onFailure.run();
		}
	}
}
