package com.dalrevan.GirlsCard13Lite;

import android.content.DialogInterface;

/**
 * The leave-the-game dialog dismissed with the back key: play goes on, as with "no".
 */
final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
    private final GameRenderer renderer;

    ExitDialogCancelListener(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        renderer.resumeGame();
    }
}
