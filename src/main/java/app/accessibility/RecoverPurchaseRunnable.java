/*
 * Finishes a purchase-recovery task. It first dismisses the task's dialog if that dialog is
 * showing. On success it refreshes the purchase state, shows a completion toast and stores the
 * recovery time; on failure it shows a common error alert.
 */
package app.accessibility;

import com.renrono.hotspottethering.AboutAndPayActivity;
import com.renrono.hotspottethering.R;

public class RecoverPurchaseRunnable implements Runnable
{
	public final AboutAndPayActivity.RecoverTask dialogOwner;
	public final Boolean success;
	public RecoverPurchaseRunnable(
		final AboutAndPayActivity.RecoverTask dialog, final Boolean success)
	{
		this.dialogOwner = dialog;
		this.success = success;
	}

	@Override
	public void run()
	{
		if(dialogOwner.dialog != null && dialogOwner.dialog.isShowing())
			dialogOwner.dialog.dismiss();
		// success is a boxed Boolean that is unboxed here, so a null value throws.
		if(success)
		{
			dialogOwner.outer.refreshPurchaseState();
			try
			{
				AppUtils.showShortToast(dialogOwner.outer,
					dialogOwner.outer.getString(R.string.complete));
			}
			catch(final Exception exception) {}
			// The time is stored in milliseconds, and only after a successful recovery.
			Prefs.putLong2("productRecoverPurchaseTimeMS",
				System.currentTimeMillis());
		}
		else
		{
			try
			{
				dialogOwner.outer.showAlert(
					dialogOwner.outer.getString(R.string.hint_error_common));
			}
			catch(final Exception exception) {}
		}
	}
}
