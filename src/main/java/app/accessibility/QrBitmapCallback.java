package app.accessibility;

import android.graphics.Bitmap;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.FShareActivity;

public class QrBitmapCallback implements App.Callback {
    public final FShareActivity activity;

    public QrBitmapCallback(FShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the bitmap to QrImageTask through runDelayed, because showing it changes views.
     */
    @Override
    public void accept(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        AppUtils.runDelayed(activity, true, 0, new QrImageTask(this, bitmap));
    }
}
