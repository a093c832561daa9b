/*
 * Click listener whose clicks have no effect; the editor passed in is not stored.
 */
package app.accessibility;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(final HotspotEditor editor) {
    }

    @Override
    public void onClick(final View view) {
    }
}
