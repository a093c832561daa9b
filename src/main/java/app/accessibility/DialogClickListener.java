package app.accessibility;

import app.accessibility.DialogHelpers.DialogBuilder;
import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {

    public final DialogBuilder owner;
    public final AdActivity request;
    public final int which;


    public DialogClickListener(DialogBuilder builder, AdActivity request, int which) {
        super();
        this.owner = builder;
        this.request = request;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface i, int which) {
        // The button index from the dialog is ignored in favour of the which fixed at
        // construction. Each click shows a fresh BuyDialog with false.
        this.owner.new BuyDialog(this.request, this.which, false).show();
    }
}
