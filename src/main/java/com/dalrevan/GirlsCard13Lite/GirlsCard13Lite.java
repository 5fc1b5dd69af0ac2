package com.dalrevan.GirlsCard13Lite;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.engine.Canvas;

/**
 * The launcher activity. It owns the GL view that runs the renderer and the layout the ads are
 * added to; touches, keys and the pause/resume of the app are handed to the renderer.
 */
public final class GirlsCard13Lite extends Activity
{
    static GirlsCard13Lite instance;
    static AudioManager audioManager;
    AdManager adManager;
    GameRenderer renderer;
    GLSurfaceView surfaceView;
    /**
     * Surface size in physical pixels, written by the renderer's onSurfaceChanged.
     */
    int surfaceWidth;
    int surfaceHeight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The renderer's constructor runs init(), which reads instance, adManager and audioManager.
        // It must run here, on the UI thread, because its Handler binds to this thread's Looper.
        GirlsCard13Lite.instance = this;
        GirlsCard13Lite.audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        this.adManager = new AdManager();
        this.renderer = new GameRenderer(this);
        this.surfaceView = new GLSurfaceView(this);
        this.surfaceView.setRenderer(this.renderer);
        // Frames are requested by the renderer's RefreshTask every 17 ms.
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        final RelativeLayout layout = new RelativeLayout(this);
        layout.addView(this.surfaceView);
        this.setContentView(layout);
        this.adManager.init(this.renderer, this, layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.renderer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.renderer.resumeGame();
    }

    /**
     * A press is scaled from view pixels to the logical touch space (Canvas.screenWidth x
     * screenHeight, which a top banner squeezes into the drawHeight rows below it) and injected
     * as a fresh touch. On release every key is marked, so the touched keys are seen down for one
     * more frame and cleared at its end.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.renderer.handleTap((int)(event.getX() * Canvas.screenWidth / Canvas.surfaceWidth),
                        (int)((event.getY() - (Canvas.surfaceHeight - Canvas.drawHeight)) * Canvas.screenHeight / Canvas.drawHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                GameRenderer.inputController.sendAllKeys();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Back starts the renderer's exit steps: exitStep 10 clears pending input, then stops the sound
     * and sends handler message 1, the "leave the game?" dialog. The volume keys change the music
     * stream, which the options screen reads.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.renderer.exitStep = 10;
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                GirlsCard13Lite.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                GirlsCard13Lite.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
