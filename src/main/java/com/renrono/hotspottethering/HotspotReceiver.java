package com.renrono.hotspottethering;

import android.content.Context;
import android.content.Intent;

import app.accessibility.ApStatus;
import app.accessibility.ApSwitchListener;
import app.accessibility.AppUtils;
import app.accessibility.HintToastTask;
import app.accessibility.RefreshRunnable;
import app.accessibility.ServiceStopTask;

/**
 * Keeps the owning activity. MainActivity registers it in onCreate and unregisters it in
 * onDestroy.
 */
public class HotspotReceiver extends OreoAccessor.OabReceiver
{
	public final MainActivity activity;

	public HotspotReceiver(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * "oab" ends an OreoAccessor run. When it went well the views follow the assigned hotspot and,
	 * with the hotspot still off, a hint asks to turn it on; otherwise waiting stops.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (stopped) return;
		if (intent.getBooleanExtra("ok", false)) {
			new ApSwitchListener(this);
			AppUtils.runDelayed(activity, true, 0, new RefreshRunnable(this));
			if (!ApStatus.isApState(App.hotspotManager.getApState()))
				AppUtils.runDelayed(activity, true, 0, new HintToastTask(this));
		} else {
			new ServiceStopTask(this).run();
		}
	}
}
