/*
 * Draws a pile of card backs at (220, 133), each raised 2 px, then a sprite centred on (x, y) at
 * 70% scale that cycles through four images and advances frame on each call. reset restores the
 * frame and position.
 */
package com.dalrevan.GirlsCard13Lite;

import app.engine.ImageAsset;
import app.engine.Canvas;

final class CardStack
{
    int y;
    byte frame;
    int x;
    
    final void reset() {
        this.frame = 0;
        this.x = 220;
        this.y = 133;
    }
    
    final void drawStack(final Canvas canvas, final AssetBank assets, int count) {
        final ImageAsset cardBack = assets.loadImage(56);
        // Capped at 10, so a pile of 25 draws 10 backs and the top one lands at y 115.
        if (count > 10) {
            count = 10;
        }
        for (int i = 0; i < count; ++i) {
            canvas.drawImage(cardBack, 220, 133 - i * 2);
        }
        final int[] imageIds = new int[] { 42, 35, 36, 41 };
        final ImageAsset sprite = assets.loadImage(imageIds[this.frame % 4]);
        canvas.drawImageScaled(sprite, this.x - (sprite.getWidth() >> 1), this.y - (sprite.getHeight() >> 1), 0.7f, 0.7f);
        if (this.frame >= 0) {
            ++this.frame;
        }
    }
}
