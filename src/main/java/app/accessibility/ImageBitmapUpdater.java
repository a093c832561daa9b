/*
 * Runnable that puts a prepared bitmap into the QR code image view of the panel's outer
 * MainActivity when it runs.
 */
package app.accessibility;

import android.graphics.Bitmap;

import com.renrono.hotspottethering.MainActivity;

public class ImageBitmapUpdater implements Runnable
{
	public final MainActivity.QrCodePanel owner;
	public final Bitmap bitmap;
	public ImageBitmapUpdater(MainActivity.QrCodePanel owner, Bitmap bitmap)
	{
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run()
	{
		owner.outer.qrCodeImage.setImageBitmap(bitmap);
	}
}
