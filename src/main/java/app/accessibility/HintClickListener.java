/*
 * Click listener that reveals the activity's dismissHint view, which BaseActivity2.tutorDismiss
 * hides again.
 */
package app.accessibility;

import android.view.View;

public class HintClickListener implements View.OnClickListener {
    public final BaseActivity2 activity;

    public HintClickListener(BaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissHint.setVisibility(View.VISIBLE);
    }
}
