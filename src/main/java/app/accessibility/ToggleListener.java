/*
 * Copies the as-default checkbox state into the editor's asDefaultFlag each time the checkbox is
 * clicked.
 */
package app.accessibility;

import android.view.View;

public class ToggleListener implements View.OnClickListener {
    public final HotspotEditor owner;

    public ToggleListener(final HotspotEditor editor) {
        this.owner = editor;
    }

    @Override
    public void onClick(final View view) {
        this.owner.asDefaultFlag = this.owner.asDefaultCheck.isChecked();
    }
}
