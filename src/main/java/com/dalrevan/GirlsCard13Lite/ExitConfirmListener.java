package com.dalrevan.GirlsCard13Lite;

import android.content.DialogInterface;

/**
 * "Yes" of the leave-the-game dialog: stops the game and closes the activity.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final GameRenderer renderer;

    ExitConfirmListener(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        renderer.quitGame();
        renderer.activity.finish();
    }
}
