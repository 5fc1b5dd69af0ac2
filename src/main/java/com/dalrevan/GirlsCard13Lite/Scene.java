package com.dalrevan.GirlsCard13Lite;

import android.content.res.AssetManager;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.ImageAsset;
import app.engine.InputController;

import java.io.InputStream;

final class Scene {
    static Canvas canvas;
    static AssetBank wgHandle;
    static InputController inputController;
    static AssetLanguage config;
    static CardHelper wgMain;
    static StringBuffer cg = new StringBuffer(); // Holds the name read by %T
    int POA; // Option and state flags.
    long time;
    long lastTime;
    short win; // Width
    short wih; // Height
    int jwf;
    int jhg;
    int eWB; // Maximum jwf
    int wix; // x
    int wiy;  // y
    String text;
    short wit; // x margin
    short wis; // y margin
    int POX; // Text color
    int TEXT2; // Outline color
    int bcol; // Text style
    int wid; // Line height
    int idll; // Delay between characters
    int idldm; // Delay counter
    int wide; // Current text position
    int wip; // Text position shown so far
    int[] POS = new int[2]; // Flags set by %A
    int[] POP = new int[2]; // Whether each portrait is shown
    int[] POQ = new int[2]; // Portrait x positions
    CardData2[] POB = new CardData2[2];
    static int[] POC = new int[]{
         15786496, 0, 15728640, 15790320, 15790320, 0, 16777215, 0, 0, 0, 0, rgb(255, 216, 0), rgb(255, 245, 0), rgb(156, 226, 255), rgb(177, 255, 86), rgb(180, 240, 120), 0,
        };
    static int[] POD = new int[]{
        13401088, 0, 0, 820480, 1776, 13369344, 8355711, 0, 0, 0, 0, rgb(210, 0, 0), rgb(143, 47, 47), rgb(0, 94, 174), rgb(31, 100, 0), rgb(210, 0, 0), 0
        };
    static final int rgb(int n, int n2, int n3) {
        return n << 16 | n2 << 8 | n3;
    }
    static void POE(int n, int n2, int jwf, int jhg, int n3) {
        if ((n3 & 2) != 0) {
            POG(n, n2, jwf, jhg, n3, 1);
        } else {
            POG(n, n2, jwf, jhg, n3, 1);
        }
    }
    static void POG(int n, int n2, int n3, int n4, int n5, int n6) {
        if ((n5 & 8) != 0) {
            return;
        }
        ImageAsset image = wgHandle.loadImage(n6);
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
            ImageAsset image2 = wgHandle.loadImage(46);
            canvas.drawRegion(image2, 17, 0, 17, 17, n9 - 17, n10 + ((FrameCounter.tickCount & 3) >> 1));
        }
    }
    final void POI(String text, int wix, int wiy, int wih, int i) {
        this.text = text;
        this.POA = 515;
        this.bcol = 1;
        this.wid = Canvas.fontHeight + 1;
        this.jwf = wih / 27;
        if (wih % 27 != 0) {
            ++this.jwf;
        }
        this.jhg = i / 27;
        if (i % 27 != 0) {
            ++this.jhg;
        }
        this.win = (short)(this.jwf * 27);
        this.wih = (short)(this.jhg * 27);
        this.eWB = this.jwf;
        this.time = 0L;
        this.lastTime = 0L;
        this.wix = wix;
        this.wiy = wiy;
        if (this.POX == 0 && this.TEXT2 == 0) {
            this.POX = POC[0];
            this.TEXT2 = POD[0];
        }
        if (this.wit == 0 && this.wis == 0) {
            this.wit = 25;
            this.wis = 15;
        }
        this.wide = 0;
        this.wip = 0;
    }
    final void POJ() {
        this.POA |= 16777216;
        this.text = null;
        this.lastTime = this.time;
        if ((this.POA & 16384) != 0) {
            for (int i = 0; i < 2; ++i) {
                this.POB[i] = null;
            }
        }
        this.POA &= 0xe5fdfff7;
        for (int i = 60; i <= 66; ++i) {
            wgHandle.releaseSprite(i);
        }
        System.gc();
    }

    final String POK(int n) {
        String instring = null;
        String string = config.selected == 0 ? "1" : "";
        try {
            AssetManager assets = GameRenderer.appContext.getAssets();
            InputStream stream = assets.open("msg" + string + ((n >> 7) + 1) + ".bin");
            byte[] p2 = new byte[2];
            InputController.readFully(stream, p2);
            final short dataWidth = InputController.readShort(p2, 0);
            short[] offsets = new short[dataWidth];
            p2 = new byte[dataWidth * 2];
            InputController.readFully(stream, p2);
            for (int i = 0; i < dataWidth; ++i) {
                offsets[i] = InputController.readShort(p2, i * 2);
            }
            stream.close();
            // open msgXXX.bin file to get string data
            InputStream stream2 = GameRenderer.appContext.getAssets().open("msg" + string + ((n >> 7) + 1) + ".bin");
            int skipBytes = (n & 127);
            long remain = (short)(dataWidth * 2 + 2) + offsets[skipBytes];
            try {
                do {
                    long skipped = stream2.skip(remain);
                    if (skipped >= remain) break;
                    remain -= skipped;
                } while (remain > 0L);
            } catch (Exception exception) {}
            p2 = new byte[offsets[skipBytes + 1] - offsets[skipBytes]];
            InputController.readFully(stream2, p2);
            stream2.close();
            instring = InputController.decodeUtf8(p2);
        } catch (Exception exception) {}
        return instring;
    }
    final void POL() {
        if (6 > POC.length) { return; }
        this.POX = POC[6];
        this.TEXT2 = POD[6];
    }
    final void drawText() {
        if ((this.POA & 0x1000000) != 0) {
            return;
        }

        String str = this.text;
        int n4 = this.POX;
        int n5 = this.TEXT2;
        int n6 = this.wide;
        int wix = this.wix;
        int wiy = this.wiy;
        if ((this.POA & 2) != 0) {
            wix += (Canvas.screenWidth - this.win) >> 1;
        }
        if ((this.POA & 4) != 0) {
            wiy = (Canvas.screenHeight - (wiy + this.wih)) >> 1;
        }
        int n8 = this.wit + wix;
        int n9 = this.wis + wiy;
        int n10 = this.win + wix - (this.wit << 1);
        int n11 = this.wih + wiy - this.wis;

		// Draw the portrait cards
        if ((this.POA & 16384) != 0 && this.POB[0] != null && this.POB[1] != null) {
            int n14 = 0;
            while (n14 < 2) {
                wgMain.decodeStep(this.POB[n14]);
                final CardData2 magicCard = this.POB[n14];
                final int n15 = this.POQ[n14];
                final int senderID = Canvas.screenHeight;
                if (magicCard != null) {
                    wgHandle.setTint(0, 0, 0);
                    if (magicCard.hitPoints > 1000) {
                        wgHandle.drawSpriteFlags(magicCard.hitPoints - 1000, magicCard.rarity, n15 + magicCard.luck, senderID + magicCard.stamina, magicCard.power, 0);
                    } else {
                        wgHandle.drawImageEx(magicCard.hitPoints, magicCard.rarity, magicCard.speed, magicCard.agility, n15+magicCard.luck, senderID+magicCard.stamina, magicCard.power, 0);
                    }
                }
                ++n14;
            }
        }
        if ((this.POA & 0x20000) != 0) {
            this.jwf = this.eWB;
        }
        if ((this.POA & 64) != 0) {
            this.jwf += 2;
            if (this.jwf >= this.eWB) {
                this.jwf = this.eWB;
            }
            wix = (Canvas.screenWidth - this.jwf * 27 >> 1);
        }
        if ((this.POA & 160) != 0) {
            this.jwf += 2;
            if (this.jwf >= this.eWB) {
                this.jwf = this.eWB;
            }
        }
        int n16 = 0;
        if ((this.POA & 512) != 0) {
            n16 |= 8;
        }
        if ((this.POA & 4096) != 0) {
            n16 |= 16;
        }
        if ((this.POA & 8192) != 0) {
            n16 |= 2;
        }
        if ((this.POA & 16384) != 0) {
            POE(wix, wiy, this.jwf, this.jhg, 0);
        }
        if ((this.POA & 134217728) != 0 || (this.POA & 256) != 0) {
            POE(wix, wiy, this.jwf, this.jhg, n16);
        } else {
            POE(wix, wiy, this.jwf, this.jhg, n16);
        }
        if (this.jwf < this.eWB) {
            return;
        }
        int n17 = this.jwf * 27;

		// Draw the portrait name plates
        if ((this.POA & 16384) != 0) {
            int[] portraits = {6, 41, 42, 43, 44, 45};
            if (this.POB[0] != null && this.POB[1] != null) {
                for (int i = 0; i < 2; ++i) {
                    int index = portraits[this.POB[i].score / 10];
                    int[] size = new int[2];
                    SpriteData data = wgHandle.loadSprite(2, 0);
                    if (data != null) {
                        if (data.frameAnchorX[index] == 0 && data.frameAnchorY[index] == 0) {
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
                                        ImageAsset image = wgHandle.loadTintedImage(InputController.toUnsigned(parts[k]) - 128 + 384, 0);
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
                            data.frameAnchorX[index] = (short)(size[0] = Math.abs(maxX) + Math.abs(minX));
                            data.frameAnchorY[index] = (short)(size[1] = Math.abs(maxY) + Math.abs(minY));
                        } else {
                            size[0] = data.frameAnchorX[index];
                            size[1] = data.frameAnchorY[index];
                        }
                    }
                    wgHandle.drawSpriteFlags(2, portraits[this.POB[i].score / 10], this.POQ[i] - size[0] / 2, Canvas.screenHeight - 24, 0, 0);
                }
            }
        }

		// Write text
        char[] mCH = str.toCharArray();
        int n19 = str.length();
        while (true) {
            if (n6 > this.wip) {
                if ((this.POA & 131072) != 0) {
                    this.idldm = 0;
                }
                if (--this.idldm > 0) {
                    return;
                }
                this.idldm = this.idll;
                this.wip = n6;
            }
            if ((this.POA & 67108864) != 0) {
                this.POA &= ~131072;
                if ((this.POA & 134217728) != 0) {
                    n6 = this.wip;
                    this.wide = n6;
                    n8 = wix + this.wit;
                    n9 = wiy + this.wis;
                    this.lastTime = this.time;
                    this.POA &= 0xf3ffffff;
                }
            }
            if ((this.POA & 33554432) != 0) {
                break;
            }
            if ((this.POA & 268435456) != 0) {
                this.POA |= 131072;
            }
            char c = n6 < n19 ? mCH[n6] : '\u0000';
            if (c == '\u0000') {
                this.POA |= 33554432;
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
                    this.idldm = 0;
                    int n20 = n6 + 1;
                    if (n20 >= n19) {
                        return;
                    }
                    switch (mCH[n20]) {
                        case 'N': 
                        case 'Q': {
                            n8 = wix + this.wit;
                            n9 += this.wid;
                            n6 += 2;
                            if (n9 >= n11 - this.wid) {
                                this.wip = n6;
                                this.POA |= 67108864;
                                return;
                            }
                            break;
                        }
                        case 'A': {
                            int n21 = mCH[n6 + 2] - '0';
                            if (n21 < 2) {
                                this.POS[n21 + 1 & 1] = 1;
                                this.POS[n21] = 0;
                            }
                            n6 += 3;
                            break;
                        }
                        case 'L': {
                            this.POB[0].score = mCH[n6 + 3] - '0' + (mCH[n6 + 2] - '0') * 10;
                            n6 += 4;
                            this.wide = n6;
                            break;
                        }
                        case 'R': {
                            this.POB[1].score = mCH[n6 + 3] - '0' + (mCH[n6 + 2] - '0') * 10;
                            n6 += 4;
                            this.wide = n6;
                            break;
                        }
                        case 'G': { // Add a portrait
                            int n24 = mCH[n6 + 2] - 48;
                            if (this.POP[n24] == 1) {
                                n6 += 3;
                                break;
                            }
                            int n25 = 0;
                            if (n24 == 1) {
                                POQ[n24] -= 20;
                                if (POQ[n24] < Canvas.screenWidth - 52) {
                                    POQ[n24] = Canvas.screenWidth - 52;
                                    POP[n24] = 1;
                                    n25 = 1;
                                }
                            } else {
                                POQ[n24] += 20;
                                if (POQ[n24] > 52) {
                                    POQ[n24] = 52;
                                    POP[n24] = 1;
                                    n25 = 1;
                                }
                            }
                            if (n25 == 1) {
                                mCH[n20] = 'g';
                                n6 += 3;
                                this.wide = n6;
                                break;
                            }
                            return;
                        }
                        case 'O': { // Remove a portrait
                            int n26 = mCH[n6 + 2] - 48;
                            if (this.POP[n26] == 0) {
                                n6 += 3;
                                break;
                            }
                            int n27 = 0;
                            if (n26 == 1) {
                                POQ[n26] += 20;
                                if (POQ[n26] > Canvas.screenWidth + 120) {
                                    POQ[n26] = Canvas.screenWidth + 120;
                                    POP[n26] = 0;
                                    n27 = 1;
                                }
                            } else {
                                POQ[n26] -= 20;
                                if (POQ[n26] < -120) {
                                    POQ[n26] = -120;
                                    POP[n26] = 0;
                                    n27 = 1;
                                }
                            }
                            if (n27 == 1) {
                                mCH[n20] = 'o';
                                n6 += 3;
                                this.wide = n6;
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
                            int n30 = POC[n29];
                            int n31 = POD[n29];
                            ++n6;
                            cg.delete(0, 32);
                            while (true) {
                                char c4 = mCH[n6];
                                if (c4 == '.') {
                                    break;
                                }
                                cg.append(c4);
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
                            n8 = wix + this.wit;
                            this.POA |= 8;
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
                            n4 = POC[mCH[n6 + 2] - 48];
                            n5 = POD[mCH[n6 + 2] - 48];
                            this.POX = n4;
                            this.TEXT2 = n5;
                            n6 += 3;
                            break;
                        }
                        case 'P': { // Wait for the next page
                            if ((this.POA & 67108864) == 0) {
                                n6 += 2;
                                this.wip = n6;
                                this.POA |= 67108864;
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
					canvas.drawChar(c, n8, n9, n4, n5, this.bcol);
					n6++;
					final int n31 = canvas.charWidth(c);
					if (n8 > ((this.POA & 16) != 0 ? n17 - 20 : n10)) {
	                    n8 = wix + this.wit;
	                    n9 += this.wid;
	                    if (n9 >= n11 - this.wid) {
                        	this.wip = n6;
	                        this.POA |= 67108864;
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
        if ((this.POA & 2048) == 0) {
            this.wip = this.wide;
        }
        this.POA = this.POA & 0xfdffffff | 0x10020000;
    }

}
