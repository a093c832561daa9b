/*
 * Overrides a() to log a video-playback-ended message; the ad size passed to the constructor is
 * not kept.
 */
package app.accessibility;

public class VideoEndListener extends c.b.a.a.a.s.a_2 {
    public VideoEndListener(final AdHintController.LargeAdSize adSize) {
    }

    @Override
    public void a() {
        c.b.a.a.d.n.m.n(AdHintController.TAG, "nAd_Lrender", "Video status: Video playback has ended.");
    }
}
