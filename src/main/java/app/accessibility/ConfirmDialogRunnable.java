/*
 * Shows a confirmation dialog from the accessibility service when run, using the stored title,
 * message, button labels and the alternate window type. All values are captured at construction,
 * so the runnable can be posted and run later. The positive button gets a listener only when a
 * positive action was supplied.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

import android.content.DialogInterface;

public class ConfirmDialogRunnable implements Runnable {
    public final OreoAccessor owner;
    public final  String title;
    public final  String message;
    public final  String positiveLabel;
    public final  Runnable positiveAction;
    public final  String negativeLabel;
    public final  Runnable negativeAction;

    public ConfirmDialogRunnable(final OreoAccessor service, final String titleText, final String messageText,
                                 final String positiveText, final Runnable onPositive, final String negativeText,
                                 final Runnable onNegative) {
        this.owner = service;
        this.title = titleText;
        this.message = messageText;
        this.positiveLabel = positiveText;
        this.positiveAction = onPositive;
        this.negativeLabel = negativeText;
        this.negativeAction = onNegative;
    }

    @Override
    public void run() {
        AppUtils.showDefaultIconDialog(
                this.owner,
                this.title,
                this.message,
                null,
                AppUtils.alternateWindowType,
                this.positiveLabel,
                this.positiveAction == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConfirmDialogRunnable.this.positiveAction.run();
                    }
                },
                this.negativeLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (ConfirmDialogRunnable.this.negativeAction != null) {
                            ConfirmDialogRunnable.this.negativeAction.run();
                        }
                    }
                });
    }
}
