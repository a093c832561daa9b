/*
 * Handles a pick in a schedule choice dialog. Every item except the last carries a preset value
 * that goes straight to the callback. The last item opens a time picker if the matching product is
 * paid, and a buy dialog otherwise; the picked hours and minutes become one minute count for the
 * same callback.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.R;
import com.renrono.hotspottethering.ScheduleActivity;

import java.util.Calendar;
import java.util.List;

public class ScheduleDialogClickListener implements DialogInterface.OnClickListener
{
	public final ScheduleActivity activity;
	public final List items;
	public final AppUtils.IntCallback callback;
	public final int minute;
	public ScheduleDialogClickListener(final ScheduleActivity thiz, final List items,
		final AppUtils.IntCallback callback, final int minute)
	{
		this.activity = thiz;
		this.items = items;
		this.callback = callback;
		this.minute = minute;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		// The last entry is the custom choice: with four items, indices 0 to 2 are presets and
		// index 3 leads to the picker.
		if(which < this.items.size() - 1)
		{
			this.callback.onResult(
				(int)((AppUtils.Option)this.items.get(which)).value);
		}
		else
		{
			final DialogHelpers product = DialogHelpers.findBySku(
				this.activity.getPurchaseHelper().appContext.getString(R.string.pId_scheduleCD2OffAp));
			// A product that is not paid, or no product found for the sku, leads to the buy
			// dialog.
			if(product != null && product.isPaid())
			{
				final Calendar calendar = Calendar.getInstance();
				// The picker starts at hour zero with this listener's minute value.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, this.minute);
				AppUtils.showDatePicker(this.activity, calendar,
					2, new AppUtils.DatePickCallback()
					{
						@Override
						public void onDateSet2(final Calendar date, final boolean isBefore)
						{
							// For example, 1:30 gives 90 minutes, while 00:00 gives 0 and is
							// ignored.
							final int minutes = date.get(Calendar.HOUR_OF_DAY) * 60 +
								date.get(Calendar.MINUTE);
							if(minutes > 0)
								ScheduleDialogClickListener.this.callback.onResult(minutes);
						}
					});
			}
			else
			{
				this.activity.getPurchaseHelper().new BuyDialog(
					this.activity, product, true).show();
			}
		}
	}
}
