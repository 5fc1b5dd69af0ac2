package com.dalrevan.GirlsCard13Lite;

import app.engine.ImageAsset;

/**
 * The tinted copies of one image id: up to four images, each with the tint it was built with.
 * AssetBank.loadTintedImage fills the slots; count is the next slot to fill.
 */
final class FrameSlot {
    byte count;
    ImageAsset[] images;
    int[] tintRed;
    int[] tintGreen;
    int[] tintBlue;
    int[] mode;

    FrameSlot() {
        this.images = new ImageAsset[4];
        this.tintRed = new int[4];
        this.tintGreen = new int[4];
        this.tintBlue = new int[4];
        this.mode = new int[4];
    }
}
