package graphics;

import android.graphics.Bitmap;

/**
 * One image for GL. The size is kept as ints, since the caller recycles the bitmap once load()
 * returns. load() only copies the pixels into a power-of-two bitmap; the Canvas uploads that copy
 * on the GL thread the first time the texture is drawn, then drops it.
 */
public final class Texture{
	private Bitmap bitmap;
	private final int width;
	private final int height;
	// GL texture name, 0 until uploaded (and again after the context is lost)
	public int id;
	public int potWidth;
	public int potHeight;
	// Pixels waiting for upload, null once uploaded
	public Bitmap pixels;
	public Texture(final Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	/**
	 * GLES 1.0 wants power-of-two sizes: a 115x32 image goes into a 128x32 bitmap, and the Canvas
	 * reads it with u up to 115/128.
	 */
	public final void load() {
		this.potWidth = pot(this.width);
		this.potHeight = pot(this.height);
		final int[] row = new int[this.width * this.height];
		this.bitmap.getPixels(row, 0, this.width, 0, 0, this.width, this.height);
		this.pixels = Bitmap.createBitmap(this.potWidth, this.potHeight, Bitmap.Config.ARGB_8888);
		this.pixels.setPixels(row, 0, this.width, 0, 0, this.width, this.height);
		this.bitmap = null;
		this.id = 0;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	private static int pot(final int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
}
