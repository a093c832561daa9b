package app.accessibility;

import android.graphics.Bitmap;
import android.view.View;

public class QrImageTask implements Runnable {
    public final QrBitmapCallback holder;
    public final Bitmap bitmap;

    public QrImageTask(QrBitmapCallback holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    /**
     * This task changes views, so it is posted through runDelayed. It reveals the QR layer, then sets
     * the bitmap.
     */
    @Override
    public void run() {
        holder.activity.qrLayer.setVisibility(View.VISIBLE);
        holder.activity.qrImage.setImageBitmap(bitmap);
    }
}
