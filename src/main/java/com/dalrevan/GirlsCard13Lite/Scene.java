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
    static final int rgb(int red, int green, int blue) {
        return red << 16 | green << 8 | blue;
    }
    static void drawWindow(int x, int y, int columns, int rows, int flags) {
        if ((flags & 2) != 0) {
            drawWindowFrame(x, y, columns, rows, flags, 1);
        } else {
            drawWindowFrame(x, y, columns, rows, flags, 1);
        }
    }
    static void drawWindowFrame(int x, int y, int columns, int rows, int flags, int imageId) {
        if ((flags & 8) != 0) {
            return;
        }
        ImageAsset image = imageBank.loadImage(imageId);
        if (image == null) {
            return;
        }
        int lastColumn = columns - 1;
        int lastRow = rows - 1;
        int rightX = x + lastColumn * 21;
        int bottomY = y + lastRow * 18;
        int innerX = x + 21;
        int tileX = innerX;
        for (int i = 1; i < lastColumn; ++i) {
            canvas.drawRegion(image, 36, 0, 21, 18, tileX, y, 0);
            canvas.drawRegion(image, 180, 0, 21, 18, tileX, bottomY, 0);
            tileX += 21;
        }
        int edgeY = y + 18;
        int fillY = edgeY;
        for (int j = 1; j < lastRow; ++j) {
            int fillX = innerX;
            for (int k = 1; k < lastColumn; ++k) {
                canvas.drawRegion(image, 109, 0, 21, 18, fillX, fillY, 0);
                fillX += 21;
            }
            fillY += 18;
        }
        canvas.drawFrame(image, 0, 36, 18, x, y, 0);
        canvas.drawFrame(image, 2, 24, 18, rightX, y, 0);
        canvas.drawFrame(image, 4, 36, 18, x, bottomY, 0);
        canvas.drawFrame(image, 8, 24, 18, rightX, bottomY, 0);
        for (int l = 1; l < lastRow; ++l) {
            canvas.drawFrame(image, 2, 36, 18, x, edgeY, 0);
            canvas.drawFrame(image, 5, 24, 18, rightX, edgeY, 0);
            edgeY += 18;
        }
        if ((flags & 1) != 0) {
            ImageAsset image2 = imageBank.loadImage(46);
            canvas.drawRegion(image2, 17, 0, 17, 17, rightX - 17, bottomY + ((FrameCounter.tickCount & 3) >> 1));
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

    final String loadMessage(int messageId) {
        String message = null;
        String languageSuffix = AssetLanguage.selected == 0 ? "1" : "";
        try {
            AssetManager assets = GameRenderer.appContext.getAssets();
            InputStream stream = assets.open("msg" + languageSuffix + ((messageId >> 7) + 1) + ".bin");
            byte[] buffer = new byte[2];
            InputController.readFully(stream, buffer);
            final short entryCount = InputController.readShort(buffer, 0);
            short[] offsets = new short[entryCount];
            buffer = new byte[entryCount * 2];
            InputController.readFully(stream, buffer);
            for (int i = 0; i < entryCount; ++i) {
                offsets[i] = InputController.readShort(buffer, i * 2);
            }
            stream.close();
            // open msgXXX.bin file to get string data
            InputStream stream2 = GameRenderer.appContext.getAssets().open("msg" + languageSuffix + ((messageId >> 7) + 1) + ".bin");
            int entry = (messageId & 127);
            long remain = (short)(entryCount * 2 + 2) + offsets[entry];
            try {
                do {
                    long skipped = stream2.skip(remain);
                    if (skipped >= remain) break;
                    remain -= skipped;
                } while (remain > 0L);
            } catch (Exception exception) {}
            buffer = new byte[offsets[entry + 1] - offsets[entry]];
            InputController.readFully(stream2, buffer);
            stream2.close();
            message = InputController.decodeUtf8(buffer);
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
        int color = this.textColor;
        int outline = this.outlineColor;
        int pos = this.textPos;
        int x = this.x;
        int y = this.y;
        if ((this.flags & 2) != 0) {
            x += (Canvas.screenWidth - this.width) >> 1;
        }
        if ((this.flags & 4) != 0) {
            y = (Canvas.screenHeight - (y + this.height)) >> 1;
        }
        int penX = this.marginX + x;
        int penY = this.marginY + y;
        int lineEnd = this.width + x - (this.marginX << 1);
        int bottomY = this.height + y - this.marginY;

		// Draw the portrait cards
        if ((this.flags & 16384) != 0 && this.portraitSprites[0] != null && this.portraitSprites[1] != null) {
            int i = 0;
            while (i < 2) {
                cardRenderer.decodeStep(this.portraitSprites[i]);
                final CardData2 portrait = this.portraitSprites[i];
                final int baseX = this.portraitX[i];
                final int baseY = Canvas.screenHeight;
                if (portrait != null) {
                    imageBank.setTint(0, 0, 0);
                    if (portrait.image > 1000) {
                        imageBank.drawSpriteFlags(portrait.image - 1000, portrait.frame, baseX + portrait.offsetX, baseY + portrait.offsetY, portrait.drawFlags, 0);
                    } else {
                        imageBank.drawImageEx(portrait.image, portrait.frame, portrait.width, portrait.height, baseX+portrait.offsetX, baseY+portrait.offsetY, portrait.drawFlags, 0);
                    }
                }
                ++i;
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
        int windowFlags = 0;
        if ((this.flags & 512) != 0) {
            windowFlags |= 8;
        }
        if ((this.flags & 4096) != 0) {
            windowFlags |= 16;
        }
        if ((this.flags & 8192) != 0) {
            windowFlags |= 2;
        }
        if ((this.flags & 16384) != 0) {
            drawWindow(x, y, this.columns, this.rows, 0);
        }
        if ((this.flags & 134217728) != 0 || (this.flags & 256) != 0) {
            drawWindow(x, y, this.columns, this.rows, windowFlags);
        } else {
            drawWindow(x, y, this.columns, this.rows, windowFlags);
        }
        if (this.columns < this.targetColumns) {
            return;
        }
        int windowWidth = this.columns * 27;

		// Draw the portrait name plates
        if ((this.flags & 16384) != 0) {
            int[] plateFrames = {6, 41, 42, 43, 44, 45};
            if (this.portraitSprites[0] != null && this.portraitSprites[1] != null) {
                for (int i = 0; i < 2; ++i) {
                    int index = plateFrames[this.portraitSprites[i].script / 10];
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
                    imageBank.drawSpriteFlags(2, plateFrames[this.portraitSprites[i].script / 10], this.portraitX[i] - size[0] / 2, Canvas.screenHeight - 24, 0, 0);
                }
            }
        }

		// Write text
        char[] chars = str.toCharArray();
        int textLength = str.length();
        while (true) {
            if (pos > this.shownPos) {
                if ((this.flags & 131072) != 0) {
                    this.delayCounter = 0;
                }
                if (--this.delayCounter > 0) {
                    return;
                }
                this.delayCounter = this.charDelay;
                this.shownPos = pos;
            }
            if ((this.flags & 67108864) != 0) {
                this.flags &= ~131072;
                if ((this.flags & 134217728) != 0) {
                    pos = this.shownPos;
                    this.textPos = pos;
                    penX = x + this.marginX;
                    penY = y + this.marginY;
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
            char c = pos < textLength ? chars[pos] : '\u0000';
            if (c == '\u0000') {
                this.flags |= 33554432;
                continue;
            }
            switch (c) {
                case '\t': 
                case '\b': 
                case '\uFEFF': {
                    ++pos;
                    break;
                }
                case '%': {
                    this.delayCounter = 0;
                    int codePos = pos + 1;
                    if (codePos >= textLength) {
                        return;
                    }
                    switch (chars[codePos]) {
                        case 'N': 
                        case 'Q': {
                            penX = x + this.marginX;
                            penY += this.lineHeight;
                            pos += 2;
                            if (penY >= bottomY - this.lineHeight) {
                                this.shownPos = pos;
                                this.flags |= 67108864;
                                return;
                            }
                            break;
                        }
                        case 'A': {
                            int choice = chars[pos + 2] - '0';
                            if (choice < 2) {
                                this.choiceFlags[choice + 1 & 1] = 1;
                                this.choiceFlags[choice] = 0;
                            }
                            pos += 3;
                            break;
                        }
                        case 'L': {
                            this.portraitSprites[0].script = chars[pos + 3] - '0' + (chars[pos + 2] - '0') * 10;
                            pos += 4;
                            this.textPos = pos;
                            break;
                        }
                        case 'R': {
                            this.portraitSprites[1].script = chars[pos + 3] - '0' + (chars[pos + 2] - '0') * 10;
                            pos += 4;
                            this.textPos = pos;
                            break;
                        }
                        case 'G': { // Add a portrait
                            int side = chars[pos + 2] - 48;
                            if (this.portraitShown[side] == 1) {
                                pos += 3;
                                break;
                            }
                            int slideDone = 0;
                            if (side == 1) {
                                portraitX[side] -= 20;
                                if (portraitX[side] < Canvas.screenWidth - 52) {
                                    portraitX[side] = Canvas.screenWidth - 52;
                                    portraitShown[side] = 1;
                                    slideDone = 1;
                                }
                            } else {
                                portraitX[side] += 20;
                                if (portraitX[side] > 52) {
                                    portraitX[side] = 52;
                                    portraitShown[side] = 1;
                                    slideDone = 1;
                                }
                            }
                            if (slideDone == 1) {
                                chars[codePos] = 'g';
                                pos += 3;
                                this.textPos = pos;
                                break;
                            }
                            return;
                        }
                        case 'O': { // Remove a portrait
                            int side = chars[pos + 2] - 48;
                            if (this.portraitShown[side] == 0) {
                                pos += 3;
                                break;
                            }
                            int slideDone = 0;
                            if (side == 1) {
                                portraitX[side] += 20;
                                if (portraitX[side] > Canvas.screenWidth + 120) {
                                    portraitX[side] = Canvas.screenWidth + 120;
                                    portraitShown[side] = 0;
                                    slideDone = 1;
                                }
                            } else {
                                portraitX[side] -= 20;
                                if (portraitX[side] < -120) {
                                    portraitX[side] = -120;
                                    portraitShown[side] = 0;
                                    slideDone = 1;
                                }
                            }
                            if (slideDone == 1) {
                                chars[codePos] = 'o';
                                pos += 3;
                                this.textPos = pos;
                                break;
                            }
                            return;
                        }
                        case 'T': {
                            chars[codePos] = 't';
                            pos += 2;
                            if (chars[pos] == '\uFEFF') {
                                ++pos;
                            }
                            int colorIndex = chars[pos] - 48;
                            int nameColor = textColors[colorIndex];
                            int nameOutline = outlineColors[colorIndex];
                            ++pos;
                            nameBuffer.delete(0, 32);
                            while (true) {
                                char nameChar = chars[pos];
                                if (nameChar == '.') {
                                    break;
                                }
                                nameBuffer.append(nameChar);
                                ++pos;
                            }
                            ++pos;
                            break;
                        }
                        case 't': {
                            while (chars[pos] != '.') {
                                ++pos;
                            }
                            ++pos;
                            break;
                        }
                        case 'I': {
                            chars[codePos] = 'i';
                            pos += 2;
                            penX = x + this.marginX;
                            this.flags |= 8;
                            ++pos;
                            break;
                        }
                        case 'i': {
                            pos += 3;
                            break;
                        }
                        case 'S': {
                            pos += 2;
                            break;
                        }
                        case 'C': {
                            if (pos + 2 >= textLength) {
                                return;
                            }
                            color = textColors[chars[pos + 2] - 48];
                            outline = outlineColors[chars[pos + 2] - 48];
                            this.textColor = color;
                            this.outlineColor = outline;
                            pos += 3;
                            break;
                        }
                        case 'P': { // Wait for the next page
                            if ((this.flags & 67108864) == 0) {
                                pos += 2;
                                this.shownPos = pos;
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
					canvas.drawChar(c, penX, penY, color, outline, this.textMode);
					pos++;
					final int charWidth = canvas.charWidth(c);
					if (penX > ((this.flags & 16) != 0 ? windowWidth - 20 : lineEnd)) {
	                    penX = x + this.marginX;
	                    penY += this.lineHeight;
	                    if (penY >= bottomY - this.lineHeight) {
                        	this.shownPos = pos;
	                        this.flags |= 67108864;
	                        return;
	                    }
                	} else {
                    	penX += charWidth;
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
