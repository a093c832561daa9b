/*
 * Click handler for an FShareActivity that shows the same-Wi-Fi hint, but only when the activity's
 * location-info permission check passes.
 */
package app.accessibility;

import android.view.View;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.FShareActivity;

public class FShareClickListener implements View.OnClickListener
{
	public final FShareActivity activity;
	public FShareClickListener(final FShareActivity activity) { this.activity = activity; }
	@Override
	public void onClick(final View view)
	{
		if(activity.checkPermission(App.PermissionGroup.LOCATION_INFO))
			activity.showSameWifiHint();
	}
}
