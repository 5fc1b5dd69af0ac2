package com.dalrevan.GirlsCard13Lite;

import app.engine.ImageAsset;

/**
 * One loaded pak/<n>.chr sprite: source rectangles, the parts of each frame and the sheet image.
 * AssetBank.loadSprite fills it; a tinted variant also records the tint it was built with.
 */
final class SpriteData {
    int rectCount;
    /** x, y, width, height per rectangle. */
    short[] rects;
    int frameCount;
    short[][] partIds;
    short[][] partX;
    short[][] partY;
    /** Bounding width and height of each frame, measured and cached by Scene (0 = not yet). */
    short[] frameWidths;
    short[] frameHeights;
    ImageAsset image;
    int tintRed;
    int tintGreen;
    int tintBlue;
    int mode;
}
