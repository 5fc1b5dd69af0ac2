package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;

/**
 * Two small helpers shared by the renderer's drawing code.
 */
public final class DrawHelper {
    /** Sum of the four values (used for screen positions). */
    public static int sum(int p, int q, int r, int s) {
        return p + q + r + s;
    }

    /**
     * Alpha for a press effect that fades while it grows: base less dec for each step, not below
     * 0. Callers restore alpha 255 after the draw.
     */
    public static void fadeAlpha(int step, int dec, int base, Canvas canvas) {
        canvas.setAlpha(Math.max(0, base - step * dec));
    }
}
