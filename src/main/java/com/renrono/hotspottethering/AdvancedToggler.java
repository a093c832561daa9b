/*
 * Applies an expand or collapse of the advanced section during construction. It syncs the
 * toggle-notification checkbox and pref, then builds the notification or resets notifications and
 * schedules. It updates the views, Prefs and live icon, and posts NotificationRunnable 500 ms
 * later.
 */
package com.renrono.hotspottethering;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class AdvancedToggler
{
	public final MainActivity activity;
	public final boolean enabled;

	public AdvancedToggler(MainActivity activity, boolean enabled)
	{
		this.activity = activity;
		this.enabled = enabled;

		activity.showToggleNotiBox.setChecked(enabled);
		Prefs.putInt2("is_ap_toggle_put_on_notification", enabled ? 1 : 0);
		if (enabled) {
			App.buildNotification(activity, 102);
		} else {
			activity.resetNotificationsAndSchedules();
		}
		activity.setAdvancedExpanded(enabled);
		Prefs.setAdvancedFeatureExpanded(enabled);
		activity.updateLiveIconState(enabled);

		AppUtils.runDelayed(activity, true, 500, new NotificationRunnable(this));
	}
}
