package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;

/**
 * Screen transition: a black overlay that fades over interval frames. Types 1 and 5 fade in from
 * black, types 2 and 6 fade out to black. state holds the running type, or 10 when idle.
 */
final class GameStateMachine {
    static Canvas canvas;
    static AssetBank imageBank;
    int interval;
    int state;
    private int type;
    private int step;

    GameStateMachine() {
        this.interval = 10;
        this.state = 10;
    }

    final void start(int type) {
        this.type = type;
        this.step = 0;
        this.state = type;
    }

    final boolean isFinished() {
        return this.state == 10;
    }

    /**
     * Called once a frame after everything else is drawn. The last step draws the overlay at its
     * end value and makes the machine idle, so a fade-out ends on a black frame.
     */
    final void update() {
        if (this.state == 10) {
            return;
        }
        if (this.step < this.interval) {
            this.step++;
        }
        int alpha = this.step * 255 / this.interval;
        if (this.type == 1 || this.type == 5) {
            alpha = 255 - alpha;
        }
        // fillRect reads alpha 0 as opaque, so a clear overlay is not drawn at all.
        if (alpha > 0) {
            canvas.fillRect(-Canvas.viewLeft, -Canvas.viewTop, Canvas.screenWidth, Canvas.screenHeight, alpha << 24);
        }
        if (this.step >= this.interval) {
            this.state = 10;
        }
    }
}
