/*
 * Opens AboutAndPayActivity from the wrapped BuyDialog's activity with scrollToBottom set to true.
 * AskDialog uses it as its about button action.
 */
package app.accessibility;

import android.content.Intent;

import com.renrono.hotspottethering.AboutAndPayActivity;

public class OpenAboutAction implements Runnable {
    public final AskDialog askDialog2;

    public OpenAboutAction(AskDialog askDialog) {
        this.askDialog2 = askDialog;
    }

    @Override
    public void run() {
        Intent it = new Intent(askDialog2.buyDialog.activity, AboutAndPayActivity.class);
        it.putExtra("scrollToBottom", true);
        askDialog2.buyDialog.activity.startActivity(it);
    }
}
