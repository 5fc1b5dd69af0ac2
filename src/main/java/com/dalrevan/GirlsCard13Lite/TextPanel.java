/*
 * Shows a one-line message box. show measures the first string and sizes a frame of 18 px tiles
 * around it; draw paints the frame from image 27, adds an optional pointer icon and the text, and
 * counts down an auto-hide timer; hide empties the strings. painter and resources must be assigned
 * before show or draw. Style bit 0x1 centres the box, 0x2 centres the text, 0x4 auto-hides, and
 * 0x10, 0x20 and 0x40 choose icons.
 */
package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;
import app.engine.ImageAsset;

final class TextPanel
{
    /**
     * Must be assigned before show, which measures text with it.
     */
    Canvas painter;
    AssetBank resources;
    private int iconOffsetY;
    private int iconOffsetX;
    private int color2;
    private int color1;
    private int x;
    private int rows;
    private int lineCount;
    private int autoHideTicks;
    private int cols;
    private int textWidth;
    private int y;
    private int boxWidth;
    private int boxHeight;
    int style;
    private String[] lines;
    /**
     * Four slots that hide clears; nothing else here reads them.
     */
    String[] labels;
    
    /**
     * x and y are the box position. Only array[0] is measured and shown, and a null first
     * entry leaves the panel unchanged. The array is kept by reference.
     */
    final void show(final String[] array, int x, final int y, final int color1, final int color2, final int style, final int iconOffsetX, final int iconOffsetY, final int autoHideTicks) {
        if (array[0] == null) {
            return;
        }
        this.lineCount = 1;
        this.lines = array;
        this.iconOffsetX = iconOffsetX;
        this.iconOffsetY = iconOffsetY;
        this.x = x;
        this.y = y;
        this.color1 = color1;
        this.color2 = color2;
        this.style = style;
        // Without bit 0x4 the previous countdown is kept.
        if ((this.style & 0x4) != 0x0) {
            this.autoHideTicks = autoHideTicks;
        }
        this.textWidth = this.painter.stringWidth(array[0]);
        // Two border tiles beyond the text's 18 px columns; a 100 px string gives cols 100/18 + 2
        // = 7 and boxWidth 7 * 18 + 2 = 128, with height fixed at 38.
        this.cols = this.textWidth / 18 + 2;
        this.rows = 2;
        this.boxWidth = this.cols * 18 + 2;
        this.boxHeight = 38;
        if ((this.style & 0x1) != 0x0) {
            // Subtraction binds before the shift, so on a 480 px screen a 128 px box gets x (480 -
            // 128) >> 1 = 176.
            this.x = Canvas.screenWidth - this.boxWidth >> 1;
            this.y = Canvas.screenHeight - 38 >> 1;
        }
    }
    
    final void hide() {
        if (this.lines == null) {
            return;
        }
        // Because show kept the caller's array, its entries are nulled as well.
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
        }
        this.lines = null;
        this.lineCount = 0;
        this.labels[0] = null;
        this.labels[1] = null;
        this.labels[2] = null;
        this.labels[3] = null;
    }
    
    final void draw() {
        if (this.lineCount <= 0) {
            return;
        }
        if (this.lines == null) {
            return;
        }
        int textY = this.y;
        int textX = this.x;
        int x = textX;
        int y = textY;
        final int lastCol = this.cols - 1;
        final int lastRow = this.rows - 1;
        // If image 27 is null the frame is skipped, but the text is still drawn.
        final ImageAsset sprite = this.resources.loadImage(27);
        if (sprite != null) {
            final int rightX = x + lastCol * 18;
            final int bottomY = y + lastRow * 18;
            // Frames 0, 2, 5 and 7 are the corners, 1 and 6 the top and bottom edges, and 3 and 4
            // the sides.
            this.painter.drawFrame(sprite, 0, 18, 18, x, y, 0);
            this.painter.drawFrame(sprite, 2, 18, 18, rightX, y, 0);
            this.painter.drawFrame(sprite, 5, 18, 18, x, bottomY, 0);
            this.painter.drawFrame(sprite, 7, 18, 18, rightX, bottomY, 0);
            int pos = x + 18;
            for (int i = 1; i < lastCol; ++i) {
                this.painter.drawFrame(sprite, 1, 18, 18, pos, y, 0);
                this.painter.drawFrame(sprite, 6, 18, 18, pos, bottomY, 0);
                pos += 18;
            }
            // show sets rows to 2, so lastRow is 1 and neither the side loop nor the fill loop
            // below runs.
            int yPos = y + 18;
            int i = 1;
            while (i < lastRow) {
                this.painter.drawFrame(sprite, 3, 18, 18, x, yPos, 0);
                this.painter.drawFrame(sprite, 4, 18, 18, rightX, yPos, 0);
                ++i;
                yPos += 18;
            }
            for (int yIdx = 1; yIdx < lastRow; ++yIdx) {
                for (int xIdx = 1; xIdx < lastCol; ++xIdx) {
                    this.painter.fillRect(x + 18, y + 18, rightX, bottomY, Canvas.rgb(255, 255, 255));
                }
            }
            // 0x10 wins over the others; 0x20 and 0x40 draw the same image at the same spot.
            if ((this.style & 0x10) != 0x0) {
                final ImageAsset icon = this.resources.loadImage(76);
                this.painter.drawImage(icon, textX - 7, bottomY - 12 + this.iconOffsetY);
            }
            else if ((this.style & 0x20) != 0x0) {
                final ImageAsset icon = this.resources.loadImage(75);
                this.painter.drawImage(icon, rightX + this.iconOffsetX + 8, bottomY - 10 + this.iconOffsetY);
            }
            else if ((this.style & 0x40) != 0x0) {
                final ImageAsset icon = this.resources.loadImage(75);
                this.painter.drawImage(icon, rightX + this.iconOffsetX + 8, bottomY - 10 + this.iconOffsetY);
            }
        }
        // Each line is centred in the box; text 100 px wide in a 128 px box starts 14 px in.
        if ((this.style & 0x2) != 0x0) {
            for (int row = 0; row < this.lineCount; ++row) {
                this.painter.drawString(this.lines[row], textX + (this.boxWidth - this.painter.stringWidth(this.lines[row]) >> 1), textY + (this.boxHeight - Canvas.fontHeight >> 1), this.color1, this.color2);
                textY += Canvas.fontHeight;
            }
        }
        else {
            // Otherwise lines start 10 px inside the box's left edge, at its top y.
            textX += 10;
            for (int row = 0; row < this.lineCount; ++row) {
                this.painter.drawString(this.lines[row], textX, textY, this.color1, this.color2);
                textY += Canvas.fontHeight;
            }
        }
        // Counts down after drawing; with 3 ticks the panel appears in four draws and hides at the
        // end of the fourth, after which draw returns early because lineCount is 0.
        if ((this.style & 0x4) != 0x0) {
            if (this.autoHideTicks == 0) {
                this.hide();
            }
            else {
                --this.autoHideTicks;
            }
        }
    }
    
    /**
     * labels is allocated here because hide writes its four slots.
     */
    TextPanel() {
        this.style = 0;
        this.iconOffsetX = 0;
        this.iconOffsetY = 0;
        this.x = 0;
        this.y = 0;
        this.color1 = 0;
        this.color2 = 0;
        this.cols = 0;
        this.rows = 0;
        this.boxWidth = 0;
        this.boxHeight = 0;
        this.textWidth = 0;
        this.lineCount = 0;
        this.autoHideTicks = 0;
        this.labels = new String[4];
    }
}
