/*
 * Keeps press state for 30 key slots, turns touches into key flags through a direction pad and
 * rectangular buttons, and offers helpers for little-endian numbers, UTF-8 decoding, one
 * app-private save file and asset loading. init must run first: it stores the Context that
 * ensureFile and loadAsset use and installs the default key map through setup. onTouch relies on
 * setHitAreas having supplied the rectangles, and ensureFile fixes the path that readFile and
 * writeFile reuse. Touch geometry, key map and file state are static and shared by all instances,
 * while press state is per instance.
 */
package app.engine;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public final class InputController{
	static Context context;
	private static FileOutputStream outStream;
	private static FileInputStream inStream;
	private static String filePath;
	public static int fileState;
	public long[] lastTime;
	/**
	 * Per key: 0 released, 1 a fresh press, 2 a press that came within 150 ms of the previous one
	 * (see updateKey).
	 */
	public byte[] state;
	public byte[] prevState;
	/**
	 * Number of down events since the last release; a byte, so past 127 it wraps to -128.
	 */
	public byte[] pressCount;
	/**
	 * Bit 1 is set by onTouch for touched keys, bit 2 by sendAllKeys; clearDirtyFlags zeros keys
	 * carrying bit 2.
	 */
	public byte[] flags;
	/**
	 * Indexed by prevState: a press after state 0 becomes 1, any later press becomes 2.
	 */
	public byte[] transitions;
	public static int[] touchHitMap;
	public static int[] centersX;
	public static int[] centersY;
	public static int[] halfWidths;
	public static int[] halfHeights;
	public static int rotation;
	public static int screenHeight;
	public static int touchX;
	public static int touchY;
	/**
	 * Bits 1 up, 2 down, 4 left, 8 right from the pad, plus 16 << (i - 1) for each touched button
	 * i.
	 */
	public static int dirMask;
	public InputController() {
		this.lastTime = new long[30];
		this.state = new byte[30];
		this.prevState = new byte[30];
		this.pressCount = new byte[30];
		this.flags = new byte[30];
		this.transitions = new byte[] { 1, 2, 2, 2 };
	}

	/**
	 * Little-endian: bytes {0x01, 0x02, 0x00, 0x00} give ((0 << 8) + 0) << 8 = 0, then (0 + 2) <<
	 * 8 = 512, then 512 + 1 = 513.
	 */
	public static int readInt(final byte[] data, final int offset) {
		return ((((data[offset + 3] & 0xFF) << 8) + (data[offset + 2] & 0xFF) << 8)
				+ (data[offset + 1] & 0xFF) << 8) + (data[offset] & 0xFF);

	}

	/**
	 * Little-endian 16-bit value with the low byte at pos; the result is signed, see toUnsigned.
	 */
	public static short readShort(byte[] raw, int pos) {
		int low = raw[pos];
		int high = raw[pos+1];
		return (short) (((high & 0xFF) << 8) + (low & 0xFF));
	}
	/**
	 * Inverse of readInt: the lowest byte goes to offset, the highest to offset + 3.
	 */
	public static void writeInt(final int value, final byte[] data, final int offset) {
		data[offset + 3] = (byte)(value >> 24 & 0xFF);
		data[offset + 2] = (byte)(value >> 16 & 0xFF);
		data[offset + 1] = (byte)(value >> 8 & 0xFF);
		data[offset] = (byte)(value & 0xFF);
	}

	/**
	 * Stops when the array is full or the stream ends; any exception ends the read silently,
	 * leaving the rest of the array as it was.
	 */
	public static void readFully(final InputStream inputStream, final byte[] array) {
		int n = 0;
		try {
			int i;
			do {
				i = inputStream.read(array, n, array.length - n);
				n += i;
			}
			while (i != -1 && n < array.length);
		}
		catch (final Exception ex) {}
	}
	public static String decodeUtf8(final byte[] array) throws UTFDataFormatException {
		final StringBuffer sb = new StringBuffer();
		int i = 0;
		final int length = array.length;
		while (i < length) {
			int n = i + 1;
			// Adding 256 and masking turns the signed byte into 0..255, e.g. byte -30 becomes
			// 0xE2.
			final int leadByte = 0xFF & 256 + array[i];
			if ((leadByte & 0xF0) == 0xE0) {
				// A three-byte sequence needs two more bytes after the lead.
				if (n + 2 > length) {
					throw new UTFDataFormatException("truncated 3");
				}
				int n3 = n + 1;
				final int secondByte = 0xFF & 256 + array[n];
				n = n3 + 1;
				final int thirdByte = 0xFF & 256 + array[n3];
				if ((secondByte & 0xC0) != 0x80 || (thirdByte & 0xC0) != 0x80) {
					throw new UTFDataFormatException("invalid format");
				}
				// E2 82 AC gives (2 << 12) + (2 << 6) + 0x2C = 0x20AC.
				final char c = (char)((leadByte & 0xF) << 12);
				final char c2 = (char)((secondByte & 0x3F) << 6);
				final char c3 = (char)(thirdByte & 0x3F);
				final char c4 = (char)(c + c2 + c3);
				i = n;
				// Skip the byte order mark
				if (c4 != '\ufeff') {
					sb.append(c4);
				}
			}
			else {
				// Lead bytes 0xF0 and above match neither pattern and reach the format error
				// below, so four-byte sequences are rejected.
				if ((leadByte & 0xE0) == 0xC0) {
					i = n + 1;
					if (i > length) {
						throw new UTFDataFormatException("truncated 2");
					}
					n = (0xFF & 256 + array[n]);
					if ((n & 0xC0) != 0x80) {
						throw new UTFDataFormatException("invalid format");
					}

					// C3 A9 gives (3 << 6) | 0x29 = 0xE9.
					sb.append((char)((leadByte & 0x1F) << 6 | (n & 0x3F)));
				}
				else {
					if ((leadByte & 0x80) != 0x0) {
						throw new UTFDataFormatException("format error");
					}
					final char c5 = (char)leadByte;
					i = n;
					// Newline, carriage return, tab and backspace are dropped from the result.
					if (c5 != '\n' && c5 != '\r' && c5 != '\t' && c5 != '\b') {
						sb.append(c5);
					}
				}
			}
		}
		return sb.toString();
	}

	// fileState bits: 1 = file already existed, 2 = file is present, 4 = checked
	public static boolean ensureFile(final String name) {
        // Needs context from init. If the file opens for reading it already exists; otherwise it
        // is created holding 1024 zero bytes. Bit 4 is set in every case, and the return value is
        // true only when the file was already there.
        boolean openFile = true;
		InputController.fileState = 0;
		// Kept in the static filePath, which readFile and writeFile reuse, so ensureFile must be
		// called before them.
		filePath = InputController.context.getFilesDir() + "/" + name;
		try {
			(InputController.inStream = new FileInputStream(InputController.filePath)).close();
		}
		catch (IOException ex) {
			openFile = false;
		}
		if (InputController.inStream == null) {
			openFile = false;
		}
		if (InputController.inStream != null && openFile) {
			InputController.inStream = null;
			InputController.fileState |= 0x1;
			InputController.fileState |= 0x2;
		}
		else if (!openFile) {
			try {
				InputController.outStream = new FileOutputStream(InputController.filePath);
				final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(InputController.outStream);
				final int bufferSize = 1024;
				bufferedOutputStream.write(new byte[bufferSize], 0, bufferSize);
				bufferedOutputStream.close();
				InputController.outStream.close();
				openFile = true;
			}
			catch (IOException ex2) {
				openFile = false;
			}
			if (InputController.outStream == null) {
				openFile = false;
			}
			if (InputController.outStream != null && openFile) {
				InputController.outStream = null;
				InputController.fileState |= 0x2;
			}
		}
		InputController.fileState |= 0x4;
		return (InputController.fileState & 0x1) != 0x0;
	}

	public static void readFile(final byte[] array, final int n) {
		try {
			// Reads up to n bytes of the file into array; failures leave array as it was.
			InputController.inStream = new FileInputStream(InputController.filePath);
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(InputController.inStream);
			bufferedInputStream.read(array, 0, n);
			bufferedInputStream.close();
			InputController.inStream.close();
		}
		catch (IOException ex) {
			// Catching every Exception here keeps a failed close from escaping.
			try {
				InputController.inStream.close();
			}
			catch (Exception ex2) {}
		}
		InputController.inStream = null;
	}

	public static void writeFile(final byte[] array, final int n) {
		try {
			// Replaces the file contents with the first n bytes of array; write errors are
			// ignored.
			InputController.outStream = new FileOutputStream(InputController.filePath);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(InputController.outStream);
			bufferedOutputStream.write(array, 0, n);
			bufferedOutputStream.close();
			InputController.outStream.close();
		}
		catch (IOException ex) {}
		InputController.outStream = null;
	}

	/**
	 * Returns the new press count, or 0 on release. Example: down at 0 ms gives state 1; release
	 * at 100 ms keeps prevState 1, so a down at 120 ms gives state 2; a release at 200 ms after
	 * that resets it, so the next press gives 1 again.
	 */
	public final int updateKey(final long time, final int key, final boolean down) {
		if (down) {
			this.pressCount[key]++;
			// lastTime holds the latest down event, so the 150 ms gap is measured from the last
			// down call.
			this.lastTime[key] = time;
			this.state[key] = this.transitions[this.prevState[key]];
			this.prevState[key] = this.state[key];
			return this.pressCount[key];
		}
		// A release long enough after the last press resets the transition state
		if (time - this.lastTime[key] > 150L) {
			this.prevState[key] = 0;
		}
		this.pressCount[key] = 0;
		this.state[key] = 0;
		return this.pressCount[key];
	}

	public final void init(final Context context) {
		InputController.context = context;
		for (int i = 0; i < 30; ++i) {
			this.state[i] = 0;
			this.lastTime[i] = 0L;
			this.prevState[i] = 0;
			this.pressCount[i] = 0;
			this.flags[i] = 0;
		}
		// 320 is also the static default height from the class initializer.
		this.setup(320);
	}

	/**
	 * Half-open test on the last touch position stored by onTouch, after any axis swap: right and
	 * bottom themselves are outside.
	 */
	public final boolean isTouchInside(int left, int top, int right, int bottom) {
		final int touchX = InputController.touchX;
		final int touchY = InputController.touchY;
		if (touchX < left) {
			return false;
		}
		if (touchY < top) {
			return false;
		}
		if (touchX < right && touchY < bottom) {
			return true;
		}
		else {return false;}
	}

	public final void onTouch(int x, int y) {
		// Entry 0 of the hit arrays is the direction pad; entries 1 and up are buttons.
		final int padX = InputController.centersX[0];
		final int padY = InputController.centersY[0];
		final int padHalfWidth = InputController.halfWidths[0];
		final int padHalfHeight = InputController.halfHeights[0];
		final int left = padX - padHalfWidth;
		final int right = padHalfWidth + padX;
		final int top = padY - padHalfHeight;
		final int bottom = padHalfHeight + padY;

		// Rotated screens swap the axes
		if((InputController.rotation & 5) != 0) {
			InputController.touchX = y;
			// With screenHeight 320, a touch at (10, 50) becomes (50, 310).
			final int rotatedY = InputController.touchY = InputController.screenHeight - x;
			x = y;
			y = rotatedY;
		}
		else {
			InputController.touchX = x;
			InputController.touchY = y;
		}

		InputController.dirMask = 0;

		if (x >= left && y >= top && x < right && y < bottom) {
			final float dx = x - padX;
			final float dy = y - padY;
			final float invLength = 1.0f / (float) Math.sqrt(dy * dy + dx * dx);
			final float nx = dx * invLength;
			final float ny = dy * invLength;

			// Angle to the upward direction (0, -1), measured clockwise in degrees
			final double dot = -1.0f * ny + nx * 0.0f;
			final double upLength = (float) Math.sqrt(1.0f);
			final double length = (float) Math.sqrt(ny * ny + nx * nx);
			// acos yields 0 to 180 degrees; 57.2958 converts radians to degrees.
			final double angle = (float) Math.acos(dot / upLength * length);
			float angleDegrees = (float) (angle * 57.2958);

			// Screen y grows downward, so a point left of centre is mirrored to 180..360, making
			// the angle run clockwise from up. Straight right gives 90 and mask 8, straight down
			// 180 and mask 2, straight left 270 and mask 4.
			if (nx < 0.0f) {
				angleDegrees =  (360.0f- angleDegrees);
			}

			if (angleDegrees >= 22.5f && angleDegrees < 67.5f) {
				InputController.dirMask |= 0x9;
			} else if (angleDegrees >= 67.5f && angleDegrees < 112.5f) {
				InputController.dirMask |= 0x8;
			} else if (angleDegrees >= 112.5f && angleDegrees < 157.5f) {
				InputController.dirMask |= 0xA;
			} else if (angleDegrees >= 157.5f && angleDegrees < 202.5f) {
				InputController.dirMask |= 0x2;
			} else if (angleDegrees >= 202.5f && angleDegrees < 247.5f) {
				InputController.dirMask |= 0x6;
			} else if (angleDegrees >= 247.5f && angleDegrees < 292.5f) {
				InputController.dirMask |= 0x4;
			} else if (angleDegrees >= 292.5f && angleDegrees < 337.5f) {
				InputController.dirMask |= 0x5;
			} else {
				InputController.dirMask |= 0x1;
			}
			// Right, left, up and down flag the keys in map slots 15, 14, 12 and 13; with setup's
			// map those are keys 22, 21, 19 and 20.
			if ((InputController.dirMask & 0x8) != 0x0) {
				this.addFlag(InputController.touchHitMap[15] - 0, (byte)1);
			}
			if ((InputController.dirMask & 0x4) != 0x0) {
				this.addFlag(InputController.touchHitMap[14] - 0, (byte)1);
			}
			if ((InputController.dirMask & 0x1) != 0x0) {
				this.addFlag(InputController.touchHitMap[12] - 0, (byte)1);
			}
			if ((InputController.dirMask & 0x2) != 0x0) {
				this.addFlag(InputController.touchHitMap[13] - 0, (byte)1);
			}
		}

		// halfWidths sets the count, so the other three arrays must be at least as long. Button i
		// reads map slot i + 20, which is setExtraKeys entry i - 1, and button 1 sets dirMask bit
		// 16, button 2 bit 32.
		for (int i = 1; i < InputController.halfWidths.length; i++) {
			final int btx = InputController.centersX[i];
			final int bty = InputController.centersY[i];
			final int btw = InputController.halfWidths[i];
			final int bth = InputController.halfHeights[i];

			if (x >= (btx - btw) && y >= (bty - bth) && x < (btx + btw) && y < (bty + bth)) {
				this.addFlag(InputController.touchHitMap[(i + 20)] - 0, (byte)1);
				InputController.dirMask |= 16 << i - 1;
			}

		}

	}

	/**
	 * Marks every key in map slots 0 to 18 with bit 2 so that clearDirtyFlags will zero them;
	 * several slots share keys (3 and 18 map to 10, 16 and 17 to 23).
	 */
	public final void sendAllKeys() {
		this.addFlag(InputController.touchHitMap[0] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[1] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[2] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[3] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[4] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[5] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[6] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[7] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[8] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[9] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[10] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[11] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[12] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[13] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[14] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[15] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[16] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[17] - 0, (byte)2);
		this.addFlag(InputController.touchHitMap[18] - 0, (byte)2);
		InputController.dirMask = 0;
	}

	public final void clearAll() {
		for (int i = 29; i >= 0; --i) {
			this.state[i] = 0;
			this.lastTime[i] = 0L;
			this.prevState[i] = 0;
			this.pressCount[i] = 0;
			this.flags[i] = 0;
		}
	}

	public final void clearDirtyFlags() {
		for (int i = 29; i >= 0; --i) {
			if ((this.flags[i] & 0x2) != 0x0) {
				this.flags[i] = 0;
			}
		}
	}

	public final byte[] loadAsset(String name) {
		// An empty name throws here, outside the try.
		if (name.substring(0, 1).equals("/")) {
			name = name.substring(1);
		}
		byte[] data = null;
		try {
			final InputStream stream = InputController.context.getAssets().open(name);
			// The array is sized from available() and filled by a single read; any failure returns
			// null.
			data = new byte[stream.available()];
			stream.read(data);
			stream.close();
		}
		catch (Exception ex) {}
		return data;
	}

	/**
	 * height becomes screenHeight, which flips the axis on rotated touches.
	 */
	public final void setup(final int height) {
		// Slots 12 to 15 are the pad directions up, down, left and right; slots from 21 on are
		// left for setExtraKeys.
		InputController.rotation = 0;
		InputController.touchHitMap[0] = 7;
		InputController.touchHitMap[1] = 8;
		InputController.touchHitMap[2] = 9;
		InputController.touchHitMap[3] = 10;
		InputController.touchHitMap[4] = 11;
		InputController.touchHitMap[5] = 12;
		InputController.touchHitMap[6] = 13;
		InputController.touchHitMap[7] = 14;
		InputController.touchHitMap[8] = 15;
		InputController.touchHitMap[9] = 16;
		InputController.touchHitMap[10] = 18;
		InputController.touchHitMap[11] = 17;
		InputController.touchHitMap[12] = 19;
		InputController.touchHitMap[13] = 20;
		InputController.touchHitMap[14] = 21;
		InputController.touchHitMap[15] = 22;
		InputController.touchHitMap[16] = 23;
		InputController.touchHitMap[17] = 23;
		InputController.touchHitMap[18] = 10;
		InputController.screenHeight = height;
	}

	public final void setExtraKeys(final int[] array) {
		for (int i = 0; i < array.length; ++i) {
			// The map has 32 slots, so more than 11 entries throw ArrayIndexOutOfBoundsException.
			InputController.touchHitMap[i + 21] = array[i];
		}
	}

	public final void setHitAreas(final int[] centersX, final int[] centersY, final int[] halfWidths, final int[] halfHeights) {
		// The arrays themselves are stored, so later changes to them move the hit areas.
		InputController.centersX = centersX;
		InputController.centersY = centersY;
		InputController.halfWidths = halfWidths;
		InputController.halfHeights = halfHeights;
	}

	public static int toUnsigned(final short n) {
		// Maps a signed short to 0..65535, e.g. -1 becomes 65535.
		return (n + 65536 & 0xFFFF);
	}

	public final boolean isPressedOnce(final int key) {
		// True only on the first down event of a press that did not follow a release within 150
		// ms.
		return this.pressCount[key] == 1 && this.state[key] == 1;
	}

	/**
	 * With interval = 4, true at counts 1, 8, 12 and so on, since 4 is not above interval. interval must be non-zero
	 * once the count passes 1.
	 */
	public final boolean isRepeating(final int key, final int interval) {
		return this.pressCount[key] == 1 || (this.pressCount[key] > interval && this.pressCount[key] % interval == 0);
	}

	public final boolean isActive(final int key) {
		return this.state[key] != 0;
	}

	public final boolean isHeld(final int key) {
		// True at count 1 and at even counts 2, 4, 6; false at 3, 5 and at wrapped negative
		// counts.
		return this.pressCount[key] == 1 || (this.pressCount[key] > 1 && (this.pressCount[key] & 0x1) == 0x0);
	}

	public final boolean isFlagged(final int key) {
		return (this.flags[key] & 0x1) != 0x0;
	}

	public final void addFlag(final int key, final byte flag) {
		// Keys outside 0 to 29 are ignored, so unmapped map slots cannot write past the arrays.
		if (key < 30 && key >= 0) {
			this.flags[key] |= flag;
		}
	}
	static {
		// The map holds 32 slots and each hit array 10 entries: the pad plus nine buttons, unless
		// setHitAreas replaces them.
		InputController.screenHeight = 320;
		InputController.touchHitMap = new int[32];
		InputController.centersX = new int[10];
		InputController.centersY = new int[10];
		InputController.halfWidths = new int[10];
		InputController.halfHeights = new int[10];
	}
}
