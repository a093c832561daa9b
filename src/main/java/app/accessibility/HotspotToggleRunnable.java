/*
 * Applies a change to the goSetHm preference chosen in MainActivity, then refreshes that
 * activity's hotspot views and description hint.
 */
package app.accessibility;

import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.R;

import java.util.ArrayList;

public class HotspotToggleRunnable implements Runnable
{
	public final MainActivity activity;
	public final boolean enabled;
	public HotspotToggleRunnable(final MainActivity activity, final boolean enabled)
	{
		this.activity = activity;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		// The runnable does nothing when the requested value already matches the stored one, so
		// repeating a choice neither toasts nor clears tutorials.
		if(this.enabled != Prefs.isGoSetHm())
		{
			Prefs.putInt2("goSetHm", this.enabled ? 1 : 0);
			// Every real change also empties the stored Oreo tutorial list.
			Prefs.setOreoTutorials(new ArrayList<>());
			AppUtils.showShortToast(this.activity,
				this.activity.getString(R.string.complete));
			this.activity.refreshHotspotViews();
			this.activity.setupDescHint();
		}
	}
}
