/*
 * Handles a pick from a list of time options: any entry but the last passes its integer value to
 * the selector, while the last entry opens a custom time picker if the product found by the
 * pId_fshareAdminTime SKU is paid, or a buy dialog otherwise.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.FShareActivity;
import com.renrono.hotspottethering.R;

import java.util.Calendar;
import java.util.List;

public class TimeSlotClickListener implements DialogInterface.OnClickListener {
    public final FShareActivity activity;
    public final List<AppUtils.Option<Integer>> items;
    public final AppUtils.IntCallback selector;
    /**
     * Minutes used to preset the custom picker.
     */
    public final int minute;

    public TimeSlotClickListener(FShareActivity activity, List<AppUtils.Option<Integer>> items,
                                 AppUtils.IntCallback selector, int minute) {
        this.activity = activity;
        this.items = items;
        this.selector = selector;
        this.minute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list dialog is closed before either branch, so a picker or purchase dialog opens on
        // its own.
        dialog.dismiss();
        // Example: with four items, which 0 to 2 return their values and which 3 takes the custom
        // path.
        if (which < this.items.size() - 1) {
            selector.onResult((int) this.items.get(which).value);
        } else {
            // the last entry lets the user pick a custom time, if the product is paid
            DialogHelpers productGroup = DialogHelpers.findBySku(
                    this.activity.getPurchaseHelper().appContext.getString(R.string.pId_fshareAdminTime));
            if (productGroup != null && productGroup.isPaid()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // The calendar starts at midnight plus minute; Calendar is lenient by default, so
                // minute 90 shows as 01:30.
                calendar.set(Calendar.MINUTE, this.minute);
                AppUtils.showDatePicker(activity.activityContext, calendar,
                        2, new AppUtils.DatePickCallback() {
                            @Override
                            public void onDateSet2(Calendar calendar, boolean picked) {
                                int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
                                int mValue = minutes + (calendar.get(Calendar.MINUTE));
                                // The result is hours times 60 plus minutes, so 01:30 yields 90; a
                                // pick of 00:00 gives 0 and is not reported.
                                if (mValue > 0) {
                                    selector.onResult(mValue);
                                }
                            }
                        });
            } else {
                // Reached when the product is missing or unpaid, so productGroup may be null when
                // the BuyDialog is built.
                DialogHelpers.DialogBuilder.BuyDialog changeNotifier = activity.getPurchaseHelper().new
                        BuyDialog(activity.activityContext, productGroup, true);
                changeNotifier.show();
            }
        }
    }
}
