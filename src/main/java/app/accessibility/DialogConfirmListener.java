/*
 * Dialog click listener that calls build on its HotspotEditor for any button, since the which
 * argument is never read.
 */
package app.accessibility;

import android.content.DialogInterface;

public class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final HotspotEditor owner;

    public DialogConfirmListener(HotspotEditor _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.build();
    }
}
