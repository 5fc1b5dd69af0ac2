package com.dalrevan.GirlsCard13Lite;

import android.content.res.AssetManager;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.ImageAsset;
import app.engine.InputController;

import java.io.InputStream;

final class Scene {
    static Canvas canvas;
    static AssetBank imageBank;
    static InputController inputController;
    static AssetLanguage config;
    static CardHelper cardRenderer;
    static StringBuffer nameBuffer = new StringBuffer(); // Holds the name read by %T
    int flags; // Option and state flags.
    long time;
    long lastTime;
    short width;
    short height;
    int columns;
    int rows;
    int targetColumns; // Maximum columns
    int x;
    int y;
    String text;
    short marginX; // x margin
    short marginY; // y margin
    int textColor; // Text color
    int outlineColor; // Outline color
    int textMode; // Text style
    int lineHeight; // Line height
    int charDelay; // Delay between characters
    int delayCounter; // Delay counter
    int textPos; // Current text position
    int shownPos; // Text position shown so far
    int[] choiceFlags = new int[2]; // Flags set by %A
    int[] portraitShown = new int[2]; // Whether each portrait is shown
    int[] portraitX = new int[2]; // Portrait x positions
    CardData2[] portraitSprites = new CardData2[2];
    static int[] textColors = new int[]{
         15786496, 0, 15728640, 15790320, 15790320, 0, 16777215, 0, 0, 0, 0, rgb(255, 216, 0), rgb(255, 245, 0), rgb(156, 226, 255), rgb(177, 255, 86), rgb(180, 240, 120), 0,
        };
    static int[] outlineColors = new int[]{
        13401088, 0, 0, 820480, 1776, 13369344, 8355711, 0, 0, 0, 0, rgb(210, 0, 0), rgb(143, 47, 47), rgb(0, 94, 174), rgb(31, 100, 0), rgb(210, 0, 0), 0
        };
    static final int rgb(int n, int n2, int n3) {
        return n << 16 | n2 << 8 | n3;
    }
    static void drawWindow(int n, int n2, int columns, int rows, int n3) {
        if ((n3 & 2) != 0) {
            drawWindowFrame(n, n2, columns, rows, n3, 1);
        } else {
            drawWindowFrame(n, n2, columns, rows, n3, 1);
        }
    }
    static void drawWindowFrame(int n, int n2, int n3, int n4, int n5, int n6) {
        if ((n5 & 8) != 0) {
            return;
        }
        ImageAsset image = imageBank.loadImage(n6);
        if (image == null) {
            return;
        }
        int n7 = n3 - 1;
        int n8 = n4 - 1;
        int n9 = n + n7 * 21;
        int n10 = n2 + n8 * 18;
        int n11 = n + 21;
        int tileX = n11;
        for (int i = 1; i < n7; ++i) {
            canvas.drawRegion(image, 36, 0, 21, 18, tileX, n2, 0);
            canvas.drawRegion(image, 180, 0, 21, 18, tileX, n10, 0);
            tileX += 21;
        }
        int n12 = n2 + 18;
        int n13 = n12;
        for (int j = 1; j < n8; ++j) {
            int n14 = n11;
            for (int k = 1; k < n7; ++k) {
                canvas.drawRegion(image, 109, 0, 21, 18, n14, n13, 0);
                n14 += 21;
            }
            n13 += 18;
        }
        canvas.drawFrame(image, 0, 36, 18, n, n2, 0);
        canvas.drawFrame(image, 2, 24, 18, n9, n2, 0);
        canvas.drawFrame(image, 4, 36, 18, n, n10, 0);
        canvas.drawFrame(image, 8, 24, 18, n9, n10, 0);
        for (int l = 1; l < n8; ++l) {
            canvas.drawFrame(image, 2, 36, 18, n, n12, 0);
            canvas.drawFrame(image, 5, 24, 18, n9, n12, 0);
            n12 += 18;
        }
        if ((n5 & 1) != 0) {
            ImageAsset image2 = imageBank.loadImage(46);
            canvas.drawRegion(image2, 17, 0, 17, 17, n9 - 17, n10 + ((FrameCounter.tickCount & 3) >> 1));
        }
    }
    final void openWindow(String text, int x, int y, int width, int height) {
        this.text = text;
        this.flags = 515;
        this.textMode = 1;
        this.lineHeight = Canvas.fontHeight + 1;
        this.columns = width / 27;
        if (width % 27 != 0) {
            ++this.columns;
        }
        this.rows = height / 27;
        if (height % 27 != 0) {
            ++this.rows;
        }
        this.width = (short)(this.columns * 27);
        this.height = (short)(this.rows * 27);
        this.targetColumns = this.columns;
        this.time = 0L;
        this.lastTime = 0L;
        this.x = x;
        this.y = y;
        if (this.textColor == 0 && this.outlineColor == 0) {
            this.textColor = textColors[0];
            this.outlineColor = outlineColors[0];
        }
        if (this.marginX == 0 && this.marginY == 0) {
            this.marginX = 25;
            this.marginY = 15;
        }
        this.textPos = 0;
        this.shownPos = 0;
    }
    final void closeWindow() {
        this.flags |= 16777216;
        this.text = null;
        this.lastTime = this.time;
        if ((this.flags & 16384) != 0) {
            for (int i = 0; i < 2; ++i) {
                this.portraitSprites[i] = null;
            }
        }
        this.flags &= 0xe5fdfff7;
        for (int i = 60; i <= 66; ++i) {
            imageBank.releaseSprite(i);
        }
        System.gc();
    }

    final String loadMessage(int n) {
        String message = null;
        String string = config.selected == 0 ? "1" : "";
        try {
            AssetManager assets = GameRenderer.appContext.getAssets();
            InputStream stream = assets.open("msg" + string + ((n >> 7) + 1) + ".bin");
            byte[] p2 = new byte[2];
            InputController.readFully(stream, p2);
            final short entryCount = InputController.readShort(p2, 0);
            short[] offsets = new short[entryCount];
            p2 = new byte[entryCount * 2];
            InputController.readFully(stream, p2);
            for (int i = 0; i < entryCount; ++i) {
                offsets[i] = InputController.readShort(p2, i * 2);
            }
            stream.close();
            // open msgXXX.bin file to get string data
            InputStream stream2 = GameRenderer.appContext.getAssets().open("msg" + string + ((n >> 7) + 1) + ".bin");
            int entry = (n & 127);
            long remain = (short)(entryCount * 2 + 2) + offsets[entry];
            try {
                do {
                    long skipped = stream2.skip(remain);
                    if (skipped >= remain) break;
                    remain -= skipped;
                } while (remain > 0L);
            } catch (Exception exception) {}
            p2 = new byte[offsets[entry + 1] - offsets[entry]];
            InputController.readFully(stream2, p2);
            stream2.close();
            message = InputController.decodeUtf8(p2);
        } catch (Exception exception) {}
        return message;
    }
    final void useWhiteText() {
        if (6 > textColors.length) { return; }
        this.textColor = textColors[6];
        this.outlineColor = outlineColors[6];
    }
    final void drawText() {
        if ((this.flags & 0x1000000) != 0) {
            return;
        }

        String str = this.text;
        int n4 = this.textColor;
        int n5 = this.outlineColor;
        int n6 = this.textPos;
        int x = this.x;
        int y = this.y;
        if ((this.flags & 2) != 0) {
            x += (Canvas.screenWidth - this.width) >> 1;
        }
        if ((this.flags & 4) != 0) {
            y = (Canvas.screenHeight - (y + this.height)) >> 1;
        }
        int n8 = this.marginX + x;
        int n9 = this.marginY + y;
        int n10 = this.width + x - (this.marginX << 1);
        int n11 = this.height + y - this.marginY;

		// Draw the portrait cards
        if ((this.flags & 16384) != 0 && this.portraitSprites[0] != null && this.portraitSprites[1] != null) {
            int n14 = 0;
            while (n14 < 2) {
                cardRenderer.decodeStep(this.portraitSprites[n14]);
                final CardData2 portrait = this.portraitSprites[n14];
                final int n15 = this.portraitX[n14];
                final int baseY = Canvas.screenHeight;
                if (portrait != null) {
                    imageBank.setTint(0, 0, 0);
                    if (portrait.image > 1000) {
                        imageBank.drawSpriteFlags(portrait.image - 1000, portrait.frame, n15 + portrait.offsetX, baseY + portrait.offsetY, portrait.drawFlags, 0);
                    } else {
                        imageBank.drawImageEx(portrait.image, portrait.frame, portrait.width, portrait.height, n15+portrait.offsetX, baseY+portrait.offsetY, portrait.drawFlags, 0);
                    }
                }
                ++n14;
            }
        }
        if ((this.flags & 0x20000) != 0) {
            this.columns = this.targetColumns;
        }
        if ((this.flags & 64) != 0) {
            this.columns += 2;
            if (this.columns >= this.targetColumns) {
                this.columns = this.targetColumns;
            }
            x = (Canvas.screenWidth - this.columns * 27 >> 1);
        }
        if ((this.flags & 160) != 0) {
            this.columns += 2;
            if (this.columns >= this.targetColumns) {
                this.columns = this.targetColumns;
            }
        }
        int n16 = 0;
        if ((this.flags & 512) != 0) {
            n16 |= 8;
        }
        if ((this.flags & 4096) != 0) {
            n16 |= 16;
        }
        if ((this.flags & 8192) != 0) {
            n16 |= 2;
        }
        if ((this.flags & 16384) != 0) {
            drawWindow(x, y, this.columns, this.rows, 0);
        }
        if ((this.flags & 134217728) != 0 || (this.flags & 256) != 0) {
            drawWindow(x, y, this.columns, this.rows, n16);
        } else {
            drawWindow(x, y, this.columns, this.rows, n16);
        }
        if (this.columns < this.targetColumns) {
            return;
        }
        int n17 = this.columns * 27;

		// Draw the portrait name plates
        if ((this.flags & 16384) != 0) {
            int[] portraits = {6, 41, 42, 43, 44, 45};
            if (this.portraitSprites[0] != null && this.portraitSprites[1] != null) {
                for (int i = 0; i < 2; ++i) {
                    int index = portraits[this.portraitSprites[i].script / 10];
                    int[] size = new int[2];
                    SpriteData data = imageBank.loadSprite(2, 0);
                    if (data != null) {
                        if (data.frameWidths[index] == 0 && data.frameHeights[index] == 0) {
                            // Measure the bounding box of the sprite's parts once and cache it
                            short[] frames = data.rects;
                            short[] parts = data.partIds[index];
                            short[] partX = data.partX[index];
                            short[] partY = data.partY[index];
                            int maxY = 0;
                            short minY = 0;
                            int maxX = 0;
                            short minX = 0;
                            int partW = 0;
                            int partH = 0;
                            for (int k = 0; k < parts.length; ++k) {
                                int part = InputController.toUnsigned(parts[k]);
                                if (part > 0) {
                                    if (part >= 128) {
                                        ImageAsset image = imageBank.loadTintedImage(InputController.toUnsigned(parts[k]) - 128 + 384, 0);
                                        if (image != null) {
                                            partW = image.getWidth();
                                            partH = image.getHeight();
                                        }
                                    } else {
                                        int offset = part << 2;
                                        if (offset > 0) {
                                            partW = InputController.toUnsigned(frames[offset + 2]);
                                            partH = InputController.toUnsigned(frames[offset + 3]);
                                        }
                                    }
                                    short px = partX[k];
                                    short py = partY[k];
                                    if (k == 0) {
                                        maxX = px + partW;
                                        minX = px;
                                        maxY = py + partH;
                                        minY = py;
                                    } else {
                                        if (minX > px) {
                                            minX = px;
                                        }
                                        if (minY > py) {
                                            minY = py;
                                        }
                                        if (maxX < px + partW) {
                                            maxX = px + partW;
                                        }
                                        if (maxY < py + partH) {
                                            maxY = py + partH;
                                        }
                                    }
                                }
                            }
                            data.frameWidths[index] = (short)(size[0] = Math.abs(maxX) + Math.abs(minX));
                            data.frameHeights[index] = (short)(size[1] = Math.abs(maxY) + Math.abs(minY));
                        } else {
                            size[0] = data.frameWidths[index];
                            size[1] = data.frameHeights[index];
                        }
                    }
                    imageBank.drawSpriteFlags(2, portraits[this.portraitSprites[i].script / 10], this.portraitX[i] - size[0] / 2, Canvas.screenHeight - 24, 0, 0);
                }
            }
        }

		// Write text
        char[] mCH = str.toCharArray();
        int n19 = str.length();
        while (true) {
            if (n6 > this.shownPos) {
                if ((this.flags & 131072) != 0) {
                    this.delayCounter = 0;
                }
                if (--this.delayCounter > 0) {
                    return;
                }
                this.delayCounter = this.charDelay;
                this.shownPos = n6;
            }
            if ((this.flags & 67108864) != 0) {
                this.flags &= ~131072;
                if ((this.flags & 134217728) != 0) {
                    n6 = this.shownPos;
                    this.textPos = n6;
                    n8 = x + this.marginX;
                    n9 = y + this.marginY;
                    this.lastTime = this.time;
                    this.flags &= 0xf3ffffff;
                }
            }
            if ((this.flags & 33554432) != 0) {
                break;
            }
            if ((this.flags & 268435456) != 0) {
                this.flags |= 131072;
            }
            char c = n6 < n19 ? mCH[n6] : '\u0000';
            if (c == '\u0000') {
                this.flags |= 33554432;
                continue;
            }
            switch (c) {
                case '\t': 
                case '\b': 
                case '\uFEFF': {
                    ++n6;
                    break;
                }
                case '%': {
                    this.delayCounter = 0;
                    int n20 = n6 + 1;
                    if (n20 >= n19) {
                        return;
                    }
                    switch (mCH[n20]) {
                        case 'N': 
                        case 'Q': {
                            n8 = x + this.marginX;
                            n9 += this.lineHeight;
                            n6 += 2;
                            if (n9 >= n11 - this.lineHeight) {
                                this.shownPos = n6;
                                this.flags |= 67108864;
                                return;
                            }
                            break;
                        }
                        case 'A': {
                            int n21 = mCH[n6 + 2] - '0';
                            if (n21 < 2) {
                                this.choiceFlags[n21 + 1 & 1] = 1;
                                this.choiceFlags[n21] = 0;
                            }
                            n6 += 3;
                            break;
                        }
                        case 'L': {
                            this.portraitSprites[0].script = mCH[n6 + 3] - '0' + (mCH[n6 + 2] - '0') * 10;
                            n6 += 4;
                            this.textPos = n6;
                            break;
                        }
                        case 'R': {
                            this.portraitSprites[1].script = mCH[n6 + 3] - '0' + (mCH[n6 + 2] - '0') * 10;
                            n6 += 4;
                            this.textPos = n6;
                            break;
                        }
                        case 'G': { // Add a portrait
                            int n24 = mCH[n6 + 2] - 48;
                            if (this.portraitShown[n24] == 1) {
                                n6 += 3;
                                break;
                            }
                            int n25 = 0;
                            if (n24 == 1) {
                                portraitX[n24] -= 20;
                                if (portraitX[n24] < Canvas.screenWidth - 52) {
                                    portraitX[n24] = Canvas.screenWidth - 52;
                                    portraitShown[n24] = 1;
                                    n25 = 1;
                                }
                            } else {
                                portraitX[n24] += 20;
                                if (portraitX[n24] > 52) {
                                    portraitX[n24] = 52;
                                    portraitShown[n24] = 1;
                                    n25 = 1;
                                }
                            }
                            if (n25 == 1) {
                                mCH[n20] = 'g';
                                n6 += 3;
                                this.textPos = n6;
                                break;
                            }
                            return;
                        }
                        case 'O': { // Remove a portrait
                            int n26 = mCH[n6 + 2] - 48;
                            if (this.portraitShown[n26] == 0) {
                                n6 += 3;
                                break;
                            }
                            int n27 = 0;
                            if (n26 == 1) {
                                portraitX[n26] += 20;
                                if (portraitX[n26] > Canvas.screenWidth + 120) {
                                    portraitX[n26] = Canvas.screenWidth + 120;
                                    portraitShown[n26] = 0;
                                    n27 = 1;
                                }
                            } else {
                                portraitX[n26] -= 20;
                                if (portraitX[n26] < -120) {
                                    portraitX[n26] = -120;
                                    portraitShown[n26] = 0;
                                    n27 = 1;
                                }
                            }
                            if (n27 == 1) {
                                mCH[n20] = 'o';
                                n6 += 3;
                                this.textPos = n6;
                                break;
                            }
                            return;
                        }
                        case 'T': {
                            mCH[n20] = 't';
                            n6 += 2;
                            if (mCH[n6] == '\uFEFF') {
                                ++n6;
                            }
                            int n29 = mCH[n6] - 48;
                            int n30 = textColors[n29];
                            int n31 = outlineColors[n29];
                            ++n6;
                            nameBuffer.delete(0, 32);
                            while (true) {
                                char c4 = mCH[n6];
                                if (c4 == '.') {
                                    break;
                                }
                                nameBuffer.append(c4);
                                ++n6;
                            }
                            ++n6;
                            break;
                        }
                        case 't': {
                            while (mCH[n6] != '.') {
                                ++n6;
                            }
                            ++n6;
                            break;
                        }
                        case 'I': {
                            mCH[n20] = 'i';
                            n6 += 2;
                            n8 = x + this.marginX;
                            this.flags |= 8;
                            ++n6;
                            break;
                        }
                        case 'i': {
                            n6 += 3;
                            break;
                        }
                        case 'S': {
                            n6 += 2;
                            break;
                        }
                        case 'C': {
                            if (n6 + 2 >= n19) {
                                return;
                            }
                            n4 = textColors[mCH[n6 + 2] - 48];
                            n5 = outlineColors[mCH[n6 + 2] - 48];
                            this.textColor = n4;
                            this.outlineColor = n5;
                            n6 += 3;
                            break;
                        }
                        case 'P': { // Wait for the next page
                            if ((this.flags & 67108864) == 0) {
                                n6 += 2;
                                this.shownPos = n6;
                                this.flags |= 67108864;
                            }
                            return;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                default: {
					canvas.drawChar(c, n8, n9, n4, n5, this.textMode);
					n6++;
					final int n31 = canvas.charWidth(c);
					if (n8 > ((this.flags & 16) != 0 ? n17 - 20 : n10)) {
	                    n8 = x + this.marginX;
	                    n9 += this.lineHeight;
	                    if (n9 >= n11 - this.lineHeight) {
                        	this.shownPos = n6;
	                        this.flags |= 67108864;
	                        return;
	                    }
                	} else {
                    	n8 += n31;
            		}
                	break;
                }
            }
        }

		// End of text reached
        if ((this.flags & 2048) == 0) {
            this.shownPos = this.textPos;
        }
        this.flags = this.flags & 0xfdffffff | 0x10020000;
    }

}
