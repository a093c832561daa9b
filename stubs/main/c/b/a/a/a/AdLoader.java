package c.b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' AdLoader of native ads. There is no ad server, so loadAd()
 * always ends in a no-fill failure on the main thread and the loaded listener is never called.
 */
public class AdLoader {
    public final c_2 listener;

    /**
     * onLoaded is dropped here, so no native ad is ever delivered, unlike the SDK.
     */
    public AdLoader(Context context, c.b.a.a.a.c0.c_2.c_3 onLoaded, c_2 listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.c(new m());
            }
        });
    }
}
