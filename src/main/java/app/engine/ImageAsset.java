/*
 * Wraps a Texture decoded from the first n bytes of an image buffer. Width and height read 0 when
 * no texture exists, as after the empty constructor or when the bytes do not decode.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import graphics.Texture;

public final class ImageAsset{
	public Texture image;
	public ImageAsset() {}
	public final int getWidth() {
		if (this.image == null) {
			return 0;
		}
		return this.image.getWidth();
	}

	public final int getHeight() {
		if (this.image == null) {
			return 0;
		}
		return this.image.getHeight();
	}
	public ImageAsset(final byte[] array, final int n) {
		final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(array, 0, n);
		if (decodeByteArray != null) {
			(this.image = new Texture(decodeByteArray)).load();
			if (!decodeByteArray.isRecycled()) {
				decodeByteArray.recycle();
			}
		}
	}
}
