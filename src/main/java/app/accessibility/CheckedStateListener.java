/*
 * Copies the turn-on-after-save checkbox state into the editor's flag on each click, so later code
 * reads the flag rather than the view.
 */
package app.accessibility;

import android.view.View;

public class CheckedStateListener implements View.OnClickListener {
    public final HotspotEditor owner;

    public CheckedStateListener(final HotspotEditor editor) {
        this.owner = editor;
    }

    @Override
    public void onClick(final View view) {
        this.owner.turnOnAfterSaveFlag = this.owner.turnOnAfterSaveCheck.isChecked();
    }
}
