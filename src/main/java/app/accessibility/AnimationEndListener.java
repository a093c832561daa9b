/*
 * Lets the stored runnable run each time an animation ends, while start and repeat events do
 * nothing.
 */
package app.accessibility;

import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {
    public final Runnable onEnd;

    public AnimationEndListener(final Runnable runnable) {
        this.onEnd = runnable;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // A null runnable makes the end event a no-op.
        if (this.onEnd != null) {
            this.onEnd.run();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
