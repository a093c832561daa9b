package c.b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView: a() destroy, c() pause, d() resume. There is no
 * ad server, so loadAd() always ends in a no-fill failure on the main thread and the view stays
 * empty.
 */
public class AdView extends FrameLayout {
    public c_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /**
     * This always fails with no fill; the SDK requests an ad from its server.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.c(new m());
            }
        });
    }

    public void a() {
        listener = null;
    }

    public void c() {
    }

    public void d() {
    }
}
