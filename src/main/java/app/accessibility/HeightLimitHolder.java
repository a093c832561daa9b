/*
 * Layout waiter whose onLayoutReady caps the target view's height at App.dpToPx(175) pixels by
 * rewriting its layout params. A view at or below that height is left unchanged.
 */
package app.accessibility;

import android.view.View;
import android.view.ViewGroup;

import com.renrono.hotspottethering.App;

public class HeightLimitHolder extends AppUtils.LayoutWaiter {
    public HeightLimitHolder(AdHintController.LargeAdSize size, View target) {
        super(target);
    }

    @Override
    public void onLayoutReady(View target) {
        int limitedHeight = App.dpToPx(175.0F);
        if (target.getHeight() > limitedHeight) {
            c.b.a.a.d.n.m.n(AdHintController.TAG, "nAD", "h: " + target.getHeight() + " -> " + limitedHeight);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            params.height = limitedHeight;
            // Setting the params back on the view makes it lay out again with the capped height.
            target.setLayoutParams(params);
        }
    }
}
