/*
 * Loads character sprites and images from packed asset files and caches them in static arrays. It
 * can recolor their palettes and draws them on the shared canvas. Sprite and image loaders fetch
 * raw bytes through assets and cut entries out of sheet files using an offset table. Plain results
 * go into sprites or imageCache, and tinted results into spriteVariants or frameCache. Callers set
 * the tint with setTint before a load; the load stores its flags in drawMode, which decodeImage
 * reads to choose gray-tint or percent scaling. The draw methods load what they need and hand it
 * to canvas, while the release and clear methods empty the caches.
 */
package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;
import app.engine.ImageAsset;
import app.engine.InputController;

public final class AssetBank {
    /**
     * Source of raw asset bytes by path; its results are kept in the sheet arrays or parsed at
     * once.
     */
    static InputController assets;
    /**
     * Target of every draw call in this class.
     */
    static Canvas canvas;
    static StringBuffer pathBuilder;
    /**
     * Untinted images by index, filled by loadImage and by loadTintedImage when flags is 0 or
     * less.
     */
    static ImageAsset[] imageCache;
    /**
     * Per-index tinted copies together with the tint each was made with, filled by
     * loadTintedImage.
     */
    static FrameSlot[] frameCache;
    static long[] crcTable;
    /**
     * Whole image sheet files by sheet number, loaded on first use and never cleared by this
     * class.
     */
    static byte[][] imageSheets;
    static byte[][] largeImageSheets;
    static SpriteData[] sprites;
    /**
     * Tinted sprite variants as [row][index]; variantCounts[index] says how many rows are filled
     * for that index.
     */
    static SpriteData[][] spriteVariants;
    static byte[] variantCounts;
    /**
     * Current tint, read by decodeImage and compared against cached variants; a signed offset with
     * bit 1 and a percentage with bit 4.
     */
    static int tintRed;
    static int tintGreen;
    static int tintBlue;
    /**
     * Flags of the load in progress: bit 1 gray tint and bit 4 percent scale in decodeImage, bit
     * 16 no recolor in loadTintedImage; bits 2 and 8 only affect cache matching.
     */
    static int drawMode;
    /**
     * Three rows indexed by a 0..255 channel value, summed to give the gray level, so each row
     * needs 256 entries.
     */
    static int[][] grayWeights;

    // Recolors the palette of the given image data according to drawMode and rewrites the chunk checksum.
    public static ImageAsset decodeImage(byte[] data, int length) {
        // Empty or one-byte input gives null before the checksum table is built.
        if (data.length <= 1) {
            return null;
        }
        // The lookup table is built once, on the first call that gets past the length check, and
        // reused; each entry is the reflected CRC of its byte value after eight shift steps.
        if (crcTable == null) {
            crcTable = new long[256];
            for (int n = 0; n < 256; n++) {
                long value = n;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1L) == 1L) {
                        value = value >> 1 ^ 0xedb88320L;
                    } else {
                        value >>= 1;
                    }
                }
                crcTable[n] = value;
            }
        }
        try {
            // Scans byte by byte for the four-byte tag whose hex spellings are listed;
            // Integer.toHexString of a negative byte gives eight digits, so only non-negative
            // bytes can match.
            String[] chunkTag = {"50", "4c", "54", "45"};
            int pos = 0;
            while (true) {
                // Reaching length without a match sets pos to 0, which the check below turns into
                // null, and a tag at position 0 is handled the same way; reading past the array
                // end throws and is caught, also giving null.
                if (pos >= length) {
                    pos = 0;
                    break;
                }
                if (Integer.toHexString(data[pos]).equals(chunkTag[0]) && Integer.toHexString(data[pos + 1]).equals(chunkTag[1])
                        && Integer.toHexString(data[pos + 2]).equals(chunkTag[2])
                        && Integer.toHexString(data[pos + 3]).equals(chunkTag[3])) {
                    break;
                }
                pos++;
            }
            if (pos == 0) {
                return null;
            }
            // The chunk length is stored in the four bytes before the chunk type.
            pos -= 4;
            // colorCount is the chunk length as a big-endian int divided by three bytes per color:
            // a length of 48 gives 16 colors.
            int colorCount = (data[pos] << 24 & ~0xffffff | data[pos + 1] << 16 & 0xff0000 | data[pos + 2] << 8 & 0xff00
                    | data[pos + 3] & 0xff) / 3;
            int[] colors = new int[colorCount];
            // Palette bytes start after the four length bytes and the four tag bytes.
            int paletteStart = pos + 8;
            int src = paletteStart;
            for (int c = 0; c < colorCount; c++) {
                colors[c] = (data[src] & 0xff) << 16 | (data[src + 1] & 0xff) << 8 | data[src + 2] & 0xff;
                src += 3;
                // Bit 1 makes a gray level from grayWeights (row 0 is indexed by the blue byte, row
                // 1 by green, row 2 by red). Each tint is then added as a signed offset and
                // clamped to 0..255: gray 100 with tintRed 40 gives red 140.
                if ((drawMode & 1) != 0) {
                    int rgb = colors[c];
                    int gray = grayWeights[0][rgb & 0xff] + grayWeights[1][(rgb & 0xff00) >> 8] + grayWeights[2][(rgb & 0xff0000) >> 16];
                    int grayRgb = gray << 16 | gray << 8 | gray;
                    int green = (grayRgb & 0xff00) >> 8;
                    int blue = grayRgb & 0xff;
                    int red = ((grayRgb & 0xff0000) >> 16) + tintRed;
                    if (red >= 255) {
                        red = 255;
                    }
                    if (red <= 0) {
                        red = 0;
                    }
                    green += tintGreen;
                    if (green >= 255) {
                        green = 255;
                    }
                    if (green <= 0) {
                        green = 0;
                    }
                    blue += tintBlue;
                    if (blue >= 255) {
                        blue = 255;
                    }
                    if (blue <= 0) {
                        blue = 0;
                    }
                    colors[c] = blue | (green << 8 | red << 16);
                }
            }
            // Bit 4 then scales each channel by its tint as a percentage and caps it at 250, after
            // any bit-1 pass: red 200 with tintRed 50 gives 100, and with tintRed 150 gives 300,
            // capped to 250.
            if ((drawMode & 4) != 0) {
                for (int c = 0; c < colorCount; c++) {
                    int rgb = colors[c];
                    int red = ((rgb & 0xff0000) >> 16) * tintRed / 100;
                    int green = ((rgb & 0xff00) >> 8) * tintGreen / 100;
                    int blue = (rgb & 0xff) * tintBlue / 100;
                    if (red > 250) {
                        red = 250;
                    }
                    if (green > 250) {
                        green = 250;
                    }
                    if (blue > 250) {
                        blue = 250;
                    }
                    colors[c] = red << 16 | green << 8 | blue;
                }
            }
            // Writes the recolored palette back into data in place, so the caller's array is
            // changed; dst ends just past the palette, where the checksum is stored.
            int dst = paletteStart;
            for (int c = 0; c < colorCount; c++) {
                data[dst] = (byte) (colors[c] >> 16);
                data[dst + 1] = (byte) (colors[c] >> 8);
                data[dst + 2] = (byte) colors[c];
                dst += 3;
            }
            // CRC over chunk type and palette data.
            int crcPos = pos + 4;
            int crcEnd = colorCount * 3 + (crcPos + 4);
            // Table-driven reflected CRC: start from all ones, fold each byte through crcTable,
            // and invert the result at the end.
            long crc = 4294967295L;
            for (; crcPos < crcEnd; crcPos++) {
                crc = crc >> 8 ^ crcTable[(int) ((data[crcPos] ^ crc) & 0xffL)];
            }
            int checksum = (int) (0xffffffffL ^ crc);
            // The four checksum bytes are stored high byte first, directly after the palette.
            data[dst] = (byte) (checksum >> 24 & 0xff);
            data[dst + 1] = (byte) (checksum >> 16 & 0xff);
            data[dst + 2] = (byte) (checksum >> 8 & 0xff);
            data[dst + 3] = (byte) (checksum & 0xff);
            return new ImageAsset(data, length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empties every slot of both image caches; tinted slots have their images cleared up to count
     * before the slot itself is dropped.
     */
    public final void clearImages() {
        for (int slot = 2047; slot >= 0; --slot) {
            imageCache[slot] = null;
            if (frameCache[slot] != null) {
                for (int k = 0; k < frameCache[slot].count; ++k) {
                    frameCache[slot].images[k] = null;
                }

                frameCache[slot] = null;
            }
        }

    }

    /**
     * Drops the base sprite and every variant loaded for index, so the next loadSprite reads the
     * file again; a negative index does nothing.
     */
    final void releaseSprite(int index) {
        if (index < 0) {
            return;
        }
        if (sprites[index] != null) {
            sprites[index].rectCount = 0;
            sprites[index].rects = null;

            for (int k = 0; k < sprites[index].frameCount; ++k) {
                sprites[index].partIds[k] = null;
                sprites[index].partX[k] = null;
                sprites[index].partY[k] = null;
            }

            sprites[index].frameCount = 0;
            sprites[index].partIds = null;
            sprites[index].partX = null;
            sprites[index].partY = null;
            sprites[index].image = null;
            sprites[index] = null;
        }

        // Variant objects stay in spriteVariants with their data cleared; resetting variantCounts
        // to 0 below keeps loadSprite from scanning them.
        for (int k = 0; k < variantCounts[index]; ++k) {
            SpriteData variant = spriteVariants[k][index];
            if (variant != null) {
                variant.rectCount = 0;
                variant.rects = null;

                for (int frame = 0; frame < variant.frameCount; ++frame) {
                    variant.partIds[frame] = null;
                    variant.partX[frame] = null;
                    variant.partY[frame] = null;
                }

                variant.frameCount = 0;
                variant.partIds = null;
                variant.partX = null;
                variant.partY = null;
                variant.image = null;
            }
        }

        variantCounts[index] = 0;
    }

    /**
     * Returns the sprite for index, from cache when one fits the flags or else parsed from its
     * .chr file; flags is stored in drawMode, with 0 or less selecting the plain sprite and above
     * 0 a tinted variant.
     */
    public final SpriteData loadSprite(int index, int flags) {
        if (index <= 0) {
            return null;
        }
        drawMode = flags;
        if (flags > 0) {
            for (int k = 0; k < variantCounts[index]; ++k) {
                if (spriteVariants[k][index] != null) {
                    // With bits 1 or 4 a variant matches only if its stored tint equals the
                    // current one; otherwise, with bits 2 or 8, any variant of mode 0 is returned.
                    if ((drawMode & 5) != 0) {
                        if (spriteVariants[k][index].tintRed == tintRed && spriteVariants[k][index].tintGreen == tintGreen && spriteVariants[k][index].tintBlue == tintBlue) {
                            return spriteVariants[k][index];
                        }
                    } else if ((drawMode & 0xa) != 0 && spriteVariants[k][index].mode == 0) {
                        return spriteVariants[k][index];
                    }
                }
            }
        } else if (sprites[index] != null) {
            return sprites[index];
        }

        byte[] data;
        // The folder depends on AssetLanguage.selected; deleting the first 16 characters empties
        // the shared builder of the previous path, which is at most as long as pak1/127.chr.
        if (AssetLanguage.selected == 0) {
            data = assets.loadAsset(pathBuilder.delete(0, 16).append("pak1/").append(index).append(".chr").toString());
        } else {
            data = assets.loadAsset(pathBuilder.delete(0, 16).append("pak/").append(index).append(".chr").toString());
        }
        // A missing file gives null and leaves no cache entry behind.
        if (data == null) {
            return null;
        }

        SpriteData sprite;
        if (drawMode > 0) {
            sprite = new SpriteData();
            // variantCounts[index] is the row to fill, and spriteVariants has three rows, so each
            // index holds at most three variants until it is released; further loads reuse row 2.
            spriteVariants[Math.min(variantCounts[index], 2)][index] = sprite;
            sprite.tintRed = tintRed;
            sprite.tintGreen = tintGreen;
            sprite.tintBlue = tintBlue;
            sprite.mode = 0;
            if (variantCounts[index] < 3) {
                ++variantCounts[index];
            }
        } else {
            sprite = new SpriteData();
            sprites[index] = sprite;
        }

        // Source rectangles: x, y, width, height per entry.
        sprite.rectCount = data[10] + 256 & 255;
        sprite.rects = new short[sprite.rectCount * 4];
        for (int r = 0; r < sprite.rectCount; ++r) {
            int dst = r * 4;
            int src = r * 8 + 11;
            sprite.rects[dst] = InputController.readShort(data, src);
            sprite.rects[dst + 1] = InputController.readShort(data, src + 2);
            sprite.rects[dst + 2] = InputController.readShort(data, src + 4);
            sprite.rects[dst + 3] = InputController.readShort(data, src + 6);
        }

        // After the rectangles comes one frame-count byte; with 2 rectangles it sits at 2 * 8 + 11
        // = 27.
        int offset = sprite.rectCount * 8 + 11;
        int frameCount = data[offset] + 256 & 255;
        sprite.frameCount = frameCount;
        ++offset;
        sprite.partIds = new short[frameCount][];
        sprite.partX = new short[frameCount][];
        sprite.partY = new short[frameCount][];
        sprite.frameWidths = new short[frameCount];
        sprite.frameHeights = new short[frameCount];

        // Each frame is a part-count byte followed by six bytes per part: id, x offset and y
        // offset, each a short.
        for (int frame = 0; frame < sprite.frameCount; ++frame) {
            int partCount = data[offset] + 256 & 255;
            ++offset;
            short[] ids = sprite.partIds[frame] = new short[partCount];
            short[] xs = sprite.partX[frame] = new short[partCount];
            short[] ys = sprite.partY[frame] = new short[partCount];

            for (int part = 0; part < partCount; ++part) {
                ids[part] = InputController.readShort(data, offset);
                offset += 2;
                xs[part] = InputController.readShort(data, offset);
                offset += 2;
                ys[part] = InputController.readShort(data, offset);
                offset += 2;
            }
        }

        // The image follows as an unsigned short length and that many bytes, copied out so the
        // sprite does not hold the whole file.
        int imageSize = InputController.toUnsigned(InputController.readShort(data, offset));
        offset += 2;
        byte[] imageData = new byte[imageSize];
        System.arraycopy(data, offset, imageData, 0, imageSize);
        // Tinted variants pass the copy through decodeImage using the current drawMode and tint; a
        // decode failure leaves image null.
        if (drawMode > 0) {
            sprite.image = decodeImage(imageData, imageSize);
        } else {
            sprite.image = new ImageAsset(imageData, imageSize);
        }

        return sprite;
    }

    // Images below 384 come from imageN.bin sheets, higher ones from pak sheets; each sheet holds 128 entries.
    public final ImageAsset loadImage(int index) {
        if (index <= 0) {
            return null;
        }
        // Only untinted images are cached here; a hit skips all file access.
        if (imageCache[index] != null) {
            return imageCache[index];
        }
        try {
            // Indexes from 384 look in the pak image sheets first: index 600 gives largeIndex 216,
            // sheet 2 and slot 88. Each sheet is loaded once and kept in largeImageSheets.
            if (index >= 384) {
                int largeIndex = index - 384;
                int sheet = (largeIndex >> 7) + 1;
                if (largeImageSheets[sheet] == null) {
                    if (AssetLanguage.selected == 0) {
                        largeImageSheets[sheet] = assets.loadAsset("pak1/img" + sheet + ".bin");
                    } else {
                        largeImageSheets[sheet] = assets.loadAsset("pak/img" + sheet + ".bin");
                    }
                }

                byte[] sheetData = largeImageSheets[sheet];
                int slot = largeIndex & 127;
                // Sheet layout: the first int gives the offset count, the offsets follow as ints
                // from byte 4, and entry data starts after them. An entry's size is the next
                // offset minus its own, and entryCount is read from byte 0 alone.
                int entryCount = sheetData[0] + 256 & 255;
                int dataStart = InputController.readInt(sheetData, 0) * 4 + 4;
                int start = InputController.readInt(sheetData, slot * 4 + 4);
                int size = InputController.readInt(sheetData, (slot + 1) * 4 + 4) - start;
                int position = dataStart + start;
                // An empty or out-of-range entry falls through to the image-sheet lookup below,
                // using the full index.
                if (size > 0 && slot < entryCount) {
                    byte[] bytes = new byte[size];
                    System.arraycopy(largeImageSheets[sheet], position, bytes, 0, size);
                    imageCache[index] = new ImageAsset(bytes, size);
                    return imageCache[index];
                }
            }

            // Regular sheets hold 128 images each, numbered from 1: index 200 gives sheet 2, slot
            // 72.
            int sheet = (index >> 7) + 1;
            if (imageSheets[sheet] == null) {
                // When AssetLanguage.selected is 0, sheet 2 is read from image12.bin.
                int fileNumber = AssetLanguage.selected == 0 && sheet == 2 ? sheet + 10 : sheet;
                imageSheets[sheet] = assets.loadAsset("image" + fileNumber + ".bin");
            }

            byte[] sheetData = imageSheets[sheet];
            int slot = index & 127;
            int entryCount = sheetData[0] + 256 & 255;
            int dataStart = InputController.readInt(sheetData, 0) * 4 + 4;
            int start = InputController.readInt(sheetData, slot * 4 + 4);
            int size = InputController.readInt(sheetData, (slot + 1) * 4 + 4) - start;
            int position = dataStart + start;
            if (size > 0 && slot < entryCount) {
                byte[] bytes = new byte[size];
                System.arraycopy(sheetData, position, bytes, 0, size);
                imageCache[index] = new ImageAsset(bytes, size);
            } else {
                // With no sheet entry, the image is read from a standalone PNG named by the index.
                byte[] bytes = assets.loadAsset("image/" + index + ".png");
                imageCache[index] = new ImageAsset(bytes, bytes.length);
            }
            return imageCache[index];
        } catch (Exception e) {
            // Any failure while reading a sheet or PNG ends here, and the slot is cleared so a
            // later call tries again.
            imageCache[index] = null;
            return null;
        }
    }

    /**
     * Works like loadImage, but flags above 0 produce a recolored copy kept in frameCache per
     * tint; flags are stored in drawMode for decodeImage, and bit 16 keeps the bytes unrecolored.
     */
    public final ImageAsset loadTintedImage(int index, int flags) {
        if (index <= 0) {
            return null;
        }
        drawMode = flags;
        if (flags > 0) {
            // Cached tinted copies are scanned from the newest; bits 1 or 4 require the stored
            // tint to equal the current one, while bits 2, 8 or 16 accept any entry of mode 0.
            if (frameCache[index] != null) {
                int k = frameCache[index].count;
                while (--k >= 0) {
                    if (frameCache[index].images[k] == null) {
                        continue;
                    }
                    if ((drawMode & (1 | 4)) != 0) {
                        if (frameCache[index].tintRed[k] == tintRed && frameCache[index].tintGreen[k] == tintGreen && frameCache[index].tintBlue[k] == tintBlue) {
                            return frameCache[index].images[k];
                        }
                        continue;
                    }
                    if ((drawMode & (8 | 2 | 16)) != 0 && frameCache[index].mode[k] == 0) {
                        return frameCache[index].images[k];
                    }
                }
            }
        } else if (imageCache[index] != null) {
            return imageCache[index];
        }

        // A slot is reserved before loading: cacheSlot is the current count and records the
        // current tint, and count goes up by one but stops at 3. This also happens for flags of 0
        // or less, whose image goes to imageCache instead.
        if (frameCache[index] == null) {
            frameCache[index] = new FrameSlot();
            frameCache[index].count = 0;
        }

        byte cacheSlot = frameCache[index].count;
        frameCache[index].tintRed[cacheSlot] = tintRed;
        frameCache[index].tintGreen[cacheSlot] = tintGreen;
        frameCache[index].tintBlue[cacheSlot] = tintBlue;
        ++frameCache[index].count;
        if (frameCache[index].count >= 3) {
            frameCache[index].count = 3;
        }

        try {
            if (index >= 384) {
                int largeIndex = index - 384;
                int sheet = (largeIndex >> 7) + 1;
                if (largeImageSheets[sheet] == null) {
                    if (AssetLanguage.selected == 0) {
                        largeImageSheets[sheet] = assets.loadAsset("pak1/img" + sheet + ".bin");
                    } else {
                        largeImageSheets[sheet] = assets.loadAsset("pak/img" + sheet + ".bin");
                    }
                }

                byte[] sheetData = largeImageSheets[sheet];
                int slot = largeIndex & 127;
                int entryCount = sheetData[0] + 256 & 255;
                int dataStart = InputController.readInt(sheetData, 0) * 4 + 4;
                int start = InputController.readInt(sheetData, slot * 4 + 4);
                int size = InputController.readInt(sheetData, (slot + 1) * 4 + 4) - start;
                int position = dataStart + start;
                if (size > 0 && slot < entryCount) {
                    byte[] bytes = new byte[size];
                    System.arraycopy(largeImageSheets[sheet], position, bytes, 0, size);
                    ImageAsset image;
                    // Bit 16 stores the bytes as they are; other positive flags recolor through
                    // decodeImage, whose result is cached and returned even when null.
                    if (drawMode > 0) {
                        if ((drawMode & 16) != 0) {
                            image = new ImageAsset(bytes, size);
                            frameCache[index].images[cacheSlot] = image;
                        } else {
                            image = decodeImage(bytes, size);
                            frameCache[index].images[cacheSlot] = image;
                        }
                    } else {
                        image = new ImageAsset(bytes, size);
                        imageCache[index] = image;
                    }
                    return image;
                }
            }

            int sheet = (index >> 7) + 1;
            if (imageSheets[sheet] == null) {
                int fileNumber = AssetLanguage.selected == 0 && sheet == 2 ? sheet + 10 : sheet;
                imageSheets[sheet] = assets.loadAsset("image" + fileNumber + ".bin");
            }

            byte[] sheetData = imageSheets[sheet];
            int slot = index & 127;
            int entryCount = sheetData[0] + 256 & 255;
            int dataStart = InputController.readInt(sheetData, 0) * 4 + 4;
            int start = InputController.readInt(sheetData, slot * 4 + 4);
            int size = InputController.readInt(sheetData, (slot + 1) * 4 + 4) - start;
            int position = dataStart + start;
            ImageAsset image;
            if (size > 0 && slot < entryCount) {
                byte[] bytes = new byte[size];
                System.arraycopy(sheetData, position, bytes, 0, size);
                if (drawMode > 0) {
                    if ((drawMode & 16) != 0) {
                        image = new ImageAsset(bytes, size);
                        frameCache[index].images[cacheSlot] = image;
                    } else {
                        image = decodeImage(bytes, size);
                        frameCache[index].images[cacheSlot] = image;
                    }
                } else {
                    image = new ImageAsset(bytes, size);
                    imageCache[index] = image;
                }
            } else {
                // The PNG fallback stores its result in frameCache even when flags is 0 or less,
                // and runs decodeImage unless bit 16 is set.
                byte[] bytes = assets.loadAsset("/image/" + index + ".png");
                int length = bytes.length;
                if ((drawMode & 16) != 0) {
                    image = frameCache[index].images[cacheSlot] = new ImageAsset(bytes, length);
                } else {
                    image = decodeImage(bytes, length);
                    frameCache[index].images[cacheSlot] = image;
                }
            }
            // drawMode is reset to 0 only on this path; the pak-sheet return above leaves it set.
            drawMode = 0;
            return image;
        } catch (Exception e) {
            imageCache[index] = null;
            return null;
        }
    }

    /**
     * Sets the shared tint read by decodeImage and compared by the cache lookups; set it before
     * the load or draw call it should affect, since cached entries keep the tint they were made
     * with.
     */
    public final void setTint(int red, int green, int blue) {
        tintRed = red;
        tintGreen = green;
        tintBlue = blue;
    }

    /**
     * Draws every part of one frame of sprite index at x, y. Bits 2 and 8 are cleared from
     * colorMode first, so colorMode 9 loads with flags 1, and the same flags go to the images of
     * high part ids.
     */
    final void drawSpriteFlags(int index, int part, int x, int y, int flags, int colorMode) {
        int tintFlags = colorMode & ~0xa;
        SpriteData sprite = loadSprite(index, tintFlags);
        if (sprite == null) {
            return;
        }
        short[] rects = sprite.rects;
        short[] ids = sprite.partIds[part];
        short[] xs = sprite.partX[part];
        short[] ys = sprite.partY[part];

        for (int k = 0; k < ids.length; ++k) {
            int id = InputController.toUnsigned(ids[k]);
            // Id 0 marks an empty part and is skipped.
            if (id > 0) {
                if (id >= 128) {
                    // Ids from 128 up refer to standalone images starting at 384.
                    ImageAsset image = loadTintedImage(InputController.toUnsigned(ids[k]) - 128 + 384, tintFlags);
                    if (image != null) {
                        int dx = xs[k];
                        short dy = ys[k];
                        int width = image.getWidth();
                        // When flags is 1 the part is mirrored around x: offset 10 with width 20
                        // gives dx -30, so the part spans x - 30 to x - 10.
                        if (flags == 1) {
                            dx = -(dx + width);
                        }
                        canvas.drawRegion(image, 0, 0, width, image.getHeight(), x + dx, y + dy, flags);
                    }
                } else {
                    // Ids below 128 pick a rectangle at id * 4 in rects, so id 3 reads entries 12
                    // to 15.
                    int rect = id << 2;
                    if (rect > 0) {
                        short srcX = rects[rect];
                        short srcY = rects[rect + 1];
                        int width = InputController.toUnsigned(rects[rect + 2]);
                        int height = InputController.toUnsigned(rects[rect + 3]);
                        int dx = xs[k];
                        short dy = ys[k];
                        if (flags == 1) {
                            dx = -(dx + width);
                        }
                        // All rectangles are cut from the sprite's one image; a null image skips
                        // the part.
                        ImageAsset image = sprite.image;
                        if (image != null) {
                            canvas.drawRegion(image, srcX, srcY, width, height, x + dx, y + dy, flags);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws cell frame of the image cut at frameWidth by frameHeight; flip 1 uses the drawFrame
     * overload that takes a flip argument, and any other value uses the plain one.
     */
    final void drawImageEx(int index, int frame, int frameWidth, int frameHeight, int x, int y, int flip, int colorMode) {
        ImageAsset image = loadTintedImage(index, colorMode);
        if (flip == 1) {
            canvas.drawFrame(image, frame, frameWidth, frameHeight, x, y, flip);
            return;
        }
        canvas.drawFrame(image, frame, frameWidth, frameHeight, x, y);
    }

    /**
     * Draws one region of the image, loaded with colorMode as flags, at x, y.
     */
    final void drawImageWith(int index, int srcX, int srcY, int width, int height, int x, int y, int colorMode) {
        ImageAsset image = loadTintedImage(index, colorMode);
        canvas.drawRegion(image, srcX, srcY, width, height, x, y);
    }

    /**
     * Releases all 128 sprite slots, base sprites and variants alike.
     */
    final void releaseAll() {
        for (int index = 0; index < 128; ++index) {
            releaseSprite(index);
        }

    }

    /**
     * Draws with colorMode 0, so the plain cached sprite is used and no recolor happens.
     */
    final void drawSprite(int index, int part, int x, int y, int flip) {
        this.drawSpriteFlags(index, part, x, y, flip, 0);
    }

    static {
        // The builder starts with room for one 16-character path.
        pathBuilder = new StringBuffer(16);
        imageCache = new ImageAsset[2048];
        frameCache = new FrameSlot[2048];
        // The checksum table starts null and is built by the first decodeImage call that needs it.
        crcTable = null;
        // Sheet numbers start at 1, so slot 0 of each sheet array is never filled by the loaders;
        // sprites and variant counts cover indexes 0 to 127, with three variant rows each.
        imageSheets = new byte[6][];
        largeImageSheets = new byte[10][];
        sprites = new SpriteData[128];
        spriteVariants = new SpriteData[3][128];
        variantCounts = new byte[128];
    }
}
