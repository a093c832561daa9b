/*
 * Wraps a BuyDialog to show a two-button prompt with the given text. The about button runs
 * OpenAboutAction and the other button only closes the prompt. With no activity, no dialog is
 * shown and null is returned.
 */
package app.accessibility;

import android.app.AlertDialog;

import com.renrono.hotspottethering.R;

public class AskDialog {

    public final DialogHelpers.DialogBuilder.BuyDialog buyDialog;

    public AskDialog(DialogHelpers.DialogBuilder.BuyDialog buyDialog) {
        this.buyDialog = buyDialog;
    }

    public AlertDialog showAboutPrompt(String finalTxt) {
        return buyDialog.activity == null ? null : buyDialog.activity.showTwoButtonDialog(
                "",
                finalTxt,
                buyDialog.activity.getString(R.string.btn_about),
                new OpenAboutAction(this),
                buyDialog.activity.getString(R.string.complete), null);
    }
}
