package c.b.a.a.a;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: the shown ad was dismissed.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
