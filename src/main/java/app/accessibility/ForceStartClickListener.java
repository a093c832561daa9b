package app.accessibility;

import android.view.View;

public class ForceStartClickListener implements View.OnClickListener
{
	public final HotspotEditor handler;
	public ForceStartClickListener(final HotspotEditor handler)
	{
		this.handler = handler;
	}

	/**
	 * Any click on the view dismisses the editor's dialog, passing true.
	 */
	@Override
	public void onClick(final View v1) { this.handler.dismissDialog(true); }
}
