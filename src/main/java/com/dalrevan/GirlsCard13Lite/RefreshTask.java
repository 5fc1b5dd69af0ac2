package com.dalrevan.GirlsCard13Lite;

import java.util.TimerTask;

/**
 * Run by a Timer every 17 ms (about 60 Hz): asks the surface view for the next frame.
 */
final class RefreshTask extends TimerTask {
    private final GameRenderer renderer;

    RefreshTask(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.activity.surfaceView.requestRender();
    }
}
