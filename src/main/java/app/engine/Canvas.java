package app.engine;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLUtils;

import graphics.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 2D layer over GL10, in logical pixels. The whole surface is screenWidth x screenHeight
 * (touch and hit-area space); the 480x320 game view, viewWidth x viewHeight, sits in it at
 * (viewLeft, viewTop), and every draw is moved by that offset as it stands at the call.
 * Images are anchored top-left; a null image, or one without a texture, draws nothing.
 * Draw flags: bit 0 mirrors x and bit 1 mirrors y in place, bit 2 turns the image a quarter
 * clockwise about the centre of its box; 0x200000, 0x400000 and 0x800000 tint it red, green and
 * blue.
 */
public final class Canvas{
	private static final float TEXT_SIZE = 16.0f;
	// Valid only on the GL thread; handed over again every frame
	public GL10 gl;
	public int drawCount;
	// Set every frame: the GL switches a draw relies on are turned on again
	public static boolean redraw;
	// False once someone has switched GL_BLEND off behind the canvas
	public static boolean blending;
	// Update and draw wait while true. Textures come back by themselves after a context loss, so
	// nothing sets it.
	public static boolean suspended;
	public static int surfaceWidth;
	public static int surfaceHeight;
	// Surface height less the ad banner at the top, in physical pixels
	public static int drawHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static int viewLeft;
	public static int viewTop;
	public static int viewWidth;
	public static int viewHeight;
	// Hit areas as centre x/y and half width/height in screen space; area 0 is the touch pad
	public static int[] hitX;
	public static int[] hitY;
	public static int[] hitW;
	public static int[] hitH;
	public static int fontHeight;
	private SoundManager textures;
	private int alpha;
	// Physical pixels per logical pixel
	private float scale;
	private int physWidth;
	private int physHeight;
	private int adHeight;
	private boolean viewportDirty;
	private final float[] quad;
	private final FloatBuffer vertices;
	private final FloatBuffer coords;
	// measure works in logical pixels and needs no GL; textPaint draws at the physical size
	private final Paint measure;
	private final Paint textPaint;
	private final HashMap<String, Texture> texts;
	private String wrapText;
	private int wrapWidth;
	private ArrayList<String> wrapLines;
	public Canvas() {
		this.alpha = 255;
		this.scale = 1.0f;
		this.quad = new float[8];
		this.vertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.coords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.measure = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.measure.setTextSize(TEXT_SIZE);
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTextSize(TEXT_SIZE);
		this.textPaint.setStrokeWidth(2.0f);
		this.texts = new HashMap<>();
	}

	/**
	 * A new context: every texture name is gone. pw and ph are 0 before the first
	 * onSurfaceChanged, and the 480x320 defaults stay then.
	 */
	public final void initGl(final GL10 gl, final SoundManager textures, final int pw, final int ph) {
		this.gl = gl;
		this.textures = textures;
		textures.release();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		blending = true;
		if (pw > 0 && ph > 0) {
			this.setViewport(gl, pw, ph, 480, 320);
		}
	}

	/**
	 * The view is scaled to fit and centred across; it keeps to the top, as the touch pad is
	 * drawn in screen space by moving only viewLeft. An 800x480 surface gives scale 1.5, a
	 * 533x320 screen and viewLeft 26.
	 */
	public final void setViewport(final GL10 gl, final int pw, final int ph, final int width, final int height) {
		this.gl = gl;
		final float s = Math.min((float)pw / width, (float)ph / height);
		screenWidth = Math.round(pw / s);
		screenHeight = Math.round(ph / s);
		viewWidth = width;
		viewHeight = height;
		viewLeft = (screenWidth - width) >> 1;
		viewTop = 0;
		this.physWidth = pw;
		this.physHeight = ph;
		if (s != this.scale) {
			this.deleteText();
			this.scale = s;
			this.textPaint.setTextSize(TEXT_SIZE * s);
			this.textPaint.setStrokeWidth(2.0f * s);
		}
		this.applyViewport();
	}

	/**
	 * Orthographic over the whole screen, y down. Ends in GL_MODELVIEW, which the renderer
	 * resets every frame.
	 */
	public final void resetProjection() {
		this.gl.glMatrixMode(GL10.GL_PROJECTION);
		this.gl.glLoadIdentity();
		this.gl.glOrthof(0.0f, screenWidth, screenHeight, 0.0f, -1.0f, 1.0f);
		this.gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.gl.glLoadIdentity();
	}

	/**
	 * Banner height in physical pixels, or 0. The logical screen is squeezed into the surface
	 * below the banner, so screen space and the hit areas stay as they are; drawHeight tells the
	 * touch conversion. Called every frame and from other threads: the viewport changes at the
	 * next draw.
	 */
	public final void setAdHeight(final int height) {
		if (height != this.adHeight) {
			this.adHeight = height;
			this.viewportDirty = true;
		}
	}

	private void applyViewport() {
		this.viewportDirty = false;
		drawHeight = this.physHeight - this.adHeight;
		this.gl.glViewport(0, 0, this.physWidth, drawHeight);
	}

	/**
	 * Copies the four arrays, so each keeps the caller's length.
	 */
	public final void setButtonRects(final int[] x, final int[] y, final int[] halfWidth, final int[] halfHeight) {
		hitX = x.clone();
		hitY = y.clone();
		hitW = halfWidth.clone();
		hitH = halfHeight.clone();
	}

	/**
	 * Alpha for images and text from now on, 0 to 255.
	 */
	public final void setAlpha(final int alpha) {
		this.alpha = alpha;
	}

	public static int rgb(final int r, final int g, final int b) {
		return (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	public final void drawImage(final ImageAsset img, final int x, final int y) {
		if (img != null) {
			this.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), x, y, 0);
		}
	}

	public final void drawFrame(final ImageAsset img, final int frame, final int fw, final int fh, final int x, final int y) {
		this.drawFrame(img, frame, fw, fh, x, y, 0);
	}

	/**
	 * Frames run left to right, then on to the next row: frame 1 of a 115-wide strip starts at
	 * x 115.
	 */
	public final void drawFrame(final ImageAsset img, final int frame, final int fw, final int fh, final int x, final int y, final int flags) {
		if (img != null) {
			final int cols = Math.max(1, img.getWidth() / fw);
			this.drawRegion(img, frame % cols * fw, frame / cols * fh, fw, fh, x, y, flags);
		}
	}

	public final void drawRegion(final ImageAsset img, final int sx, final int sy, final int w, final int h, final int x, final int y) {
		this.drawRegion(img, sx, sy, w, h, x, y, 0);
	}

	public final void drawRegion(final ImageAsset img, final int sx, final int sy, final int w, final int h, final int x, final int y, final int flags) {
		if (img != null) {
			this.draw(img.image, sx, sy, w, h, x, y, w, h, flags);
		}
	}

	/**
	 * Scaled about the centre of the box, so scale 1 is drawRegion.
	 */
	public final void drawRegionScaled(final ImageAsset img, final int sx, final int sy, final int w, final int h, final int x, final int y, final float scaleX, final float scaleY) {
		if (img != null) {
			final float dw = w * scaleX;
			final float dh = h * scaleY;
			this.draw(img.image, sx, sy, w, h, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh, 0);
		}
	}

	public final void drawImageScaled(final ImageAsset img, final int x, final int y, final float scaleX, final float scaleY) {
		this.drawImageScaled(img, 0, x, y, scaleX, scaleY);
	}

	/**
	 * The whole image scaled about its centre, with draw flags (a cursor mirrored to each corner
	 * of a 2x2 grid passes 0 to 3).
	 */
	public final void drawImageScaled(final ImageAsset img, final int flags, final int x, final int y, final float scaleX, final float scaleY) {
		if (img != null) {
			final int w = img.getWidth();
			final int h = img.getHeight();
			final float dw = w * scaleX;
			final float dh = h * scaleY;
			this.draw(img.image, 0, 0, w, h, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh, flags);
		}
	}

	/**
	 * color is 0xAARRGGBB; an alpha byte of 0 means opaque, since rgb() colours carry none.
	 * setAlpha does not apply.
	 */
	public final void fillRect(final int x, final int y, final int w, final int h, final int color) {
		final GL10 gl = this.gl;
		if (gl == null) {
			return;
		}
		this.begin(gl);
		int a = color >>> 24;
		if (a == 0) {
			a = 255;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f, a / 255.0f);
		final float left = x + viewLeft;
		final float top = y + viewTop;
		this.put(this.vertices, left, top, left, top + h, left + w, top, left + w, top + h);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		++this.drawCount;
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public final int stringWidth(final String s) {
		return (int)Math.ceil(this.measure.measureText(s));
	}

	public final int charWidth(final char c) {
		return this.stringWidth(String.valueOf(c));
	}

	/**
	 * y is the top of the text; the fill is edged with the outline colour.
	 */
	public final void drawString(final String s, final int x, final int y, final int color, final int outline) {
		this.drawText(s, x, y, color, outline, true);
	}

	/**
	 * mode 0 draws the fill only; any other mode adds the outline.
	 */
	public final void drawChar(final char c, final int x, final int y, final int color, final int outline, final int mode) {
		this.drawText(String.valueOf(c), x, y, color, outline, mode != 0);
	}

	/**
	 * Lines of text broken at '\n' and wherever the next character would pass width.
	 */
	public final int countLines(final String text, final int width) {
		return this.wrap(text, width).size();
	}

	/**
	 * Lines first to first + count - 1 of the wrapped text, lineHeight apart from y down, without
	 * outline. Lines off the screen are skipped.
	 */
	public final void drawTextLines(final String text, final int lineHeight, final int width, final int first, final int count, final int x, int y, final int color) {
		final ArrayList<String> lines = this.wrap(text, width);
		final int end = Math.min(lines.size(), first + count);
		for (int i = first; i < end; ++i) {
			if (y + lineHeight > 0 && y < screenHeight) {
				this.drawText(lines.get(i), x, y, color, 0, false);
			}
			y += lineHeight;
		}
	}

	private ArrayList<String> wrap(final String text, final int width) {
		if (text.equals(this.wrapText) && width == this.wrapWidth) {
			return this.wrapLines;
		}
		final ArrayList<String> lines = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				lines.add(text.substring(start, i));
				start = i + 1;
			}
			else if (i > start && this.measure.measureText(text, start, i + 1) > width) {
				lines.add(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length()) {
			lines.add(text.substring(start));
		}
		this.wrapText = text;
		this.wrapWidth = width;
		this.wrapLines = lines;
		return lines;
	}

	/**
	 * Each string is drawn once through android.graphics at the physical size into a texture of
	 * its own, kept for later frames (up to 256 of them).
	 */
	private void drawText(final String s, final int x, final int y, final int color, final int outline, final boolean edged) {
		if (this.gl == null || s == null || s.length() == 0) {
			return;
		}
		final String key = (edged ? outline + "/" : "/") + color + "/" + s;
		Texture texture = this.texts.get(key);
		if (texture == null) {
			if (this.texts.size() >= 256) {
				this.deleteText();
			}
			final int pad = (int)Math.ceil(this.scale);
			final Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
			final Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(this.textPaint.measureText(s)) + 2 * pad,
					(int)Math.ceil(metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
			final android.graphics.Canvas target = new android.graphics.Canvas(bitmap);
			if (edged) {
				this.textPaint.setStyle(Paint.Style.STROKE);
				this.textPaint.setColor(0xFF000000 | outline);
				target.drawText(s, pad, pad - metrics.ascent, this.textPaint);
				this.textPaint.setStyle(Paint.Style.FILL);
			}
			this.textPaint.setColor(0xFF000000 | color);
			target.drawText(s, pad, pad - metrics.ascent, this.textPaint);
			(texture = new Texture(bitmap)).load();
			bitmap.recycle();
			this.texts.put(key, texture);
		}
		final float pad = (float)Math.ceil(this.scale) / this.scale;
		this.draw(texture, 0, 0, texture.getWidth(), texture.getHeight(), x - pad, y - pad,
				texture.getWidth() / this.scale, texture.getHeight() / this.scale, 0);
	}

	/**
	 * GL thread only: frees the cached text textures.
	 */
	private void deleteText() {
		for (final Texture texture : this.texts.values()) {
			if (texture.id != 0) {
				this.gl.glDeleteTextures(1, new int[] { texture.id }, 0);
			}
		}
		this.texts.clear();
	}

	/**
	 * Forgets the cached text without GL, when the context goes.
	 */
	final void dropText() {
		this.texts.clear();
	}

	/**
	 * Source rectangle (sx, sy, w, h) of the texture onto the box at (x, y) of size dw x dh, plus
	 * the view offset. A texture still holding its pixels is uploaded here, on the GL thread.
	 */
	private void draw(final Texture texture, final int sx, final int sy, final int w, final int h, float x, float y, float dw, float dh, final int flags) {
		final GL10 gl = this.gl;
		if (texture == null || gl == null) {
			return;
		}
		this.begin(gl);
		if (texture.id == 0) {
			if (texture.pixels == null) {
				return;
			}
			final int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			texture.id = ids[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture.pixels, 0);
			texture.pixels.recycle();
			texture.pixels = null;
			this.textures.add(texture);
		}
		else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
		}
		float u0 = (float)sx / texture.potWidth;
		float v0 = (float)sy / texture.potHeight;
		float u1 = (float)(sx + w) / texture.potWidth;
		float v1 = (float)(sy + h) / texture.potHeight;
		if ((flags & 0x1) != 0x0) {
			final float u = u0;
			u0 = u1;
			u1 = u;
		}
		if ((flags & 0x2) != 0x0) {
			final float v = v0;
			v0 = v1;
			v1 = v;
		}
		// Corners in strip order: top-left, bottom-left, top-right, bottom-right
		if ((flags & 0x4) != 0x0) {
			// A quarter turn clockwise: the box turns about its centre, and the source's bottom-left
			// corner comes to the top-left.
			x += (dw - dh) / 2;
			y += (dh - dw) / 2;
			final float d = dw;
			dw = dh;
			dh = d;
			this.put(this.coords, u0, v1, u1, v1, u0, v0, u1, v0);
		}
		else {
			this.put(this.coords, u0, v0, u0, v1, u1, v0, u1, v1);
		}
		x += viewLeft;
		y += viewTop;
		this.put(this.vertices, x, y, x, y + dh, x + dw, y, x + dw, y + dh);
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;
		if ((flags & 0x200000) != 0x0) {
			g = b = 0.4f;
		}
		else if ((flags & 0x400000) != 0x0) {
			r = b = 0.4f;
		}
		else if ((flags & 0x800000) != 0x0) {
			r = g = 0.4f;
		}
		gl.glColor4f(r, g, b, this.alpha / 255.0f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		++this.drawCount;
	}

	/**
	 * Turns on again what a draw needs if the frame is new or blending was switched off, and
	 * applies a changed ad height.
	 */
	private void begin(final GL10 gl) {
		if (this.viewportDirty && this.physWidth > 0) {
			this.applyViewport();
		}
		if (redraw || !blending) {
			redraw = false;
			blending = true;
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	private void put(final FloatBuffer buffer, final float a, final float b, final float c, final float d, final float e, final float f, final float g, final float h) {
		final float[] quad = this.quad;
		quad[0] = a;
		quad[1] = b;
		quad[2] = c;
		quad[3] = d;
		quad[4] = e;
		quad[5] = f;
		quad[6] = g;
		quad[7] = h;
		buffer.clear();
		buffer.put(quad);
		buffer.position(0);
	}

	static {
		screenWidth = 480;
		screenHeight = 320;
		viewWidth = 480;
		viewHeight = 320;
		hitX = new int[10];
		hitY = new int[10];
		hitW = new int[10];
		hitH = new int[10];
		fontHeight = 20;
	}
}
