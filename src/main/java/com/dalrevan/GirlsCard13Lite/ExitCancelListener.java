/*
 * Handles the negative button of the leave-the-game dialog by handing control back to the renderer
 * so the paused game continues.
 */
package com.dalrevan.GirlsCard13Lite;

import android.content.DialogInterface;

/**
 * "No" of the leave-the-game dialog: play goes on.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
    private final GameRenderer renderer;

    ExitCancelListener(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Same call the activity's onResume makes, so declining acts like an app resume.
        renderer.resumeGame();
    }
}
