/*
 * View click listener holding one HotspotEditor; every click it receives closes that editor's
 * dialog.
 */
package app.accessibility;

import android.view.View;

public class CancelClickListener implements View.OnClickListener
{
	public final HotspotEditor editor;
	public CancelClickListener(final HotspotEditor editor)
	{
		this.editor = editor;
	}

	/**
	 * Any click on the view dismisses the editor's dialog, passing true.
	 */
	@Override
	public void onClick(final View view) { this.editor.dismissDialog(true); }
}
