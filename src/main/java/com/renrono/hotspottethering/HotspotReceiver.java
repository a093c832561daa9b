package com.renrono.hotspottethering;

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

}
