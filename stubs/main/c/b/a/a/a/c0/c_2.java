package c.b.a.a.a.c0;

/**
 * Stand-in for Google Mobile Ads' NativeAd (R8 name c.b.a.a.a.c0.c_2): a() destroy, b() headline,
 * c(callbacks) video lifecycle callbacks (it has no video, so they never run). The stand-in never
 * loads one; only a test builds one.
 */
public class c_2 {
    public final String headline;

    public c_2(String headline) {
        this.headline = headline;
    }

    public void a() {
    }

    public String b() {
        return headline;
    }

    /**
     * The callbacks are dropped here; the SDK's video controller calls them during playback.
     */
    public void c(c.b.a.a.a.s.a_2 callbacks) {
    }

    /**
     * Stand-in for NativeAd.OnNativeAdLoadedListener (R8 name c_3).
     */
    public interface c_3 {
        void a(c_2 nativeAd);
    }
}
