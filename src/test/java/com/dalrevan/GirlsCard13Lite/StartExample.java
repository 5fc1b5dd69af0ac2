package com.dalrevan.GirlsCard13Lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.engine.Canvas;
import app.engine.stub.CountingGL;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start example: the host's part of a run. It starts the launcher activity under Robolectric,
 * plays the GL thread on an 800x480 surface with the GL10 stand-in, one frame per 17 ms of the
 * main looper's clock, and reads a script of inputs (see README.md; `pause` and `resume` pause and
 * resume the activity):
 *   mvn -q test -Dtest=StartExample -Dscript=examples/start.txt -Dsurefire.failIfNoSpecifiedTests=false
 * Tests run under RobolectricTestRunner call run(script) and get everything it printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    static final int SURFACE_WIDTH = 800;
    static final int SURFACE_HEIGHT = 480;

    @Test
    public void start() throws Exception {
        final String file = System.getProperty("script", "examples/start.txt");
        run(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /**
     * Runs the script on a newly started activity; each line printed also goes to System.out.
     */
    static String run(final String script) {
        return run(script, null);
    }

    /**
     * As run(script), then, as a player who looks at the screen before the next move, runs the lines
     * that next gives for all printed so far, until it gives null.
     */
    static String run(final String script, final UnaryOperator<String> next) {
        final StringBuilder out = new StringBuilder();
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        // MediaPlayer plays any data source it is given as a silent track of one minute
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final ActivityController<GirlsCard13Lite> controller = Robolectric.buildActivity(GirlsCard13Lite.class).setup();
        final GirlsCard13Lite activity = controller.get();
        final GameRenderer renderer = activity.renderer;
        final CountingGL gl = new CountingGL();
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, SURFACE_WIDTH, SURFACE_HEIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        for (String part = script; part != null; part = next == null ? null : next.apply(out.toString()))
        for (String line : part.split("\n")) {
            final int comment = line.indexOf('#');
            line = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (line.isEmpty()) {
                continue;
            }
            print(out, "> " + line);
            final String[] words = line.split("\\s+");
            switch (words[0]) {
                case "frames":
                    for (int i = Integer.parseInt(words[1]); i > 0; --i) {
                        gl.resetFrame();
                        renderer.onDrawFrame(gl.gl);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                        settle();
                    }
                    break;
                case "tap": {
                    // logical game-view point -> screen space -> view pixels, as the activity scales back
                    final float x = (Integer.parseInt(words[1]) + Canvas.viewLeft + 0.5f) * Canvas.surfaceWidth / Canvas.screenWidth;
                    final float y = (Integer.parseInt(words[2]) + Canvas.viewTop + 0.5f) * Canvas.drawHeight / Canvas.screenHeight
                            + Canvas.surfaceHeight - Canvas.drawHeight;
                    final long now = SystemClock.uptimeMillis();
                    final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                    activity.dispatchTouchEvent(down);
                    down.recycle();
                    final MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
                    activity.dispatchTouchEvent(up);
                    up.recycle();
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                }
                case "key": {
                    final int code;
                    try {
                        code = KeyEvent.class.getField("KEYCODE_" + words[1]).getInt(null);
                    }
                    catch (ReflectiveOperationException ex) {
                        print(out, "unknown key " + words[1]);
                        break;
                    }
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                }
                case "print":
                    for (int i = 1; i < words.length; ++i) {
                        print(out, words[i] + "=" + read(renderer, words[i]));
                    }
                    break;
                case "draws":
                    print(out, "draws=" + gl.draws() + " textures=" + gl.textures());
                    break;
                case "files": {
                    final File[] files = activity.getFilesDir().listFiles();
                    if (files != null) {
                        Arrays.sort(files);
                        for (File file : files) {
                            print(out, file.getName() + " " + file.length());
                        }
                    }
                    break;
                }
                case "dialog": {
                    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    if (dialog == null || !dialog.isShowing()) {
                        print(out, "no dialog");
                        break;
                    }
                    dialog.getButton(words[1].equals("POSITIVE") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                }
                case "pause":
                    controller.pause();
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                case "resume":
                    // the GL thread gets a new context after a pause, as on a device
                    controller.resume();
                    renderer.onSurfaceCreated(gl.gl, null);
                    renderer.onSurfaceChanged(gl.gl, SURFACE_WIDTH, SURFACE_HEIGHT);
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                default:
                    print(out, "unknown command " + words[0]);
                    break;
            }
        }
        print(out, "finished: " + (activity.isDestroyed() ? "destroyed" : activity.isFinishing() ? "finishing" : "running"));
        return out.toString();
    }

    /**
     * Lets the game's own threads (the AdManager's, which wait on fields and post to the UI
     * thread) finish within the frame that started them, idling the main looper meanwhile;
     * bounded to about two seconds.
     */
    private static void settle() {
        boolean busy = true;
        for (int round = 0; busy && round < 400; ++round) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.isAlive() && thread.getClass().getName().startsWith("com.dalrevan.")) {
                    busy = true;
                    try {
                        thread.join(5);
                    }
                    catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(final StringBuilder out, final String line) {
        System.out.println(line);
        out.append(line).append('\n');
    }

    /**
     * A renderer field (static or instance), or Class.field for a static of another game class.
     */
    private static String read(final GameRenderer renderer, final String name) {
        try {
            final int dot = name.indexOf('.');
            if (dot < 0) {
                final Field field = GameRenderer.class.getDeclaredField(name);
                field.setAccessible(true);
                return format(field.get(Modifier.isStatic(field.getModifiers()) ? null : renderer), true);
            }
            Class<?> owner;
            try {
                owner = Class.forName("com.dalrevan.GirlsCard13Lite." + name.substring(0, dot));
            }
            catch (ClassNotFoundException ex) {
                owner = Class.forName("app.engine." + name.substring(0, dot));
            }
            final Field field = owner.getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            return format(field.get(null), true);
        }
        catch (ReflectiveOperationException | NullPointerException ex) {
            return "<no such field>";
        }
    }

    /**
     * Arrays print whole; an object prints its own fields, and the objects in them by class name.
     */
    private static String format(final Object value, final boolean fields) {
        if (value == null) {
            return "null";
        }
        final Class<?> type = value.getClass();
        if (type.isArray()) {
            final StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); ++i) {
                sb.append(i > 0 ? ", " : "").append(format(Array.get(value, i), fields));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character || value instanceof CharSequence || type.isEnum()) {
            return String.valueOf(value);
        }
        if (!fields) {
            return type.getSimpleName();
        }
        final StringBuilder sb = new StringBuilder(type.getSimpleName()).append('{');
        String separator = "";
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                sb.append(separator).append(field.getName()).append('=').append(format(field.get(value), false));
            }
            catch (ReflectiveOperationException | RuntimeException ex) {
                sb.append(separator).append(field.getName()).append("=?");
            }
            separator = ", ";
        }
        return sb.append('}').toString();
    }
}
