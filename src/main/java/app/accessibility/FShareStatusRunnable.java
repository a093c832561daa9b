/*
 * Refreshes the FShareActivity status display. When a service exists and reports running, it shows
 * the running UI and an access-point hint taken from the hotspot manager's current state.
 * Otherwise it resets the service UI and shows a red no-service hint.
 */
package app.accessibility;

import android.graphics.Color;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.FShareActivity;
import com.renrono.hotspottethering.R;

public class FShareStatusRunnable implements Runnable
{
	public final FShareActivity activity;
	public FShareStatusRunnable(final FShareActivity activity) { this.activity = activity; }

	@Override
	public void run()
	{
		if(activity.service != null && activity.service.isRunning())
		{
			FShareActivity.showRunningUi(activity);
			FShareActivity.setApHint(activity,
				ApStatus.isApOn(App.hotspotManager.getApState()));
		}
		else
		{
			FShareActivity.resetServiceUi(activity);
			FShareActivity.setHint(activity, R.string.fShare_hint_noServ,
				Color.RED, null);
		}
	}
}
