/*
 * Dialog click listener that ignores which dialog and button it gets. On every click it shows a
 * new BuyDialog for groupId over host, passing false; BuyDialog is an inner class made on flow.
 */
package app.accessibility;

import android.content.DialogInterface;

/**
 * The "purchase" button of the editor's trial dialog: shows the buy dialog for the group.
 */
public class BuyClickListener implements DialogInterface.OnClickListener {
    public final DialogHelpers.DialogBuilder flow;
    public final AdActivity host;
    public final int groupId;

    public BuyClickListener(DialogHelpers.DialogBuilder flow, AdActivity host, int groupId) {
        this.flow = flow;
        this.host = host;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        flow.new BuyDialog(host, groupId, false).show();
    }
}
