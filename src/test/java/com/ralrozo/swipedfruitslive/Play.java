/*
 * Hosts IGT_GameActivity in Robolectric and stands in for the device: it draws each frame onto its
 * own bitmap and sends touches and the back key to the game. The play test reads a command file,
 * runs each line through command and prints the status that follows. Tests build a Play, call
 * start, then drive it with touch, waitFor and command. Every frame moves Robolectric's clock on
 * by FRAME_MILLIS, and clockReached carries that clock over to the next start. Pacing against the
 * wall clock is switched on only by the play test.
 */
package com.ralrozo.swipedfruitslive;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the game: mvn -q test -Dtest=Play -Dplay=FILE. Robolectric hosts IGT_GameActivity, and Play
 * does what the device would: it draws the frames the surface would on a bitmap the size of the
 * game, and sends the commands read from FILE, one a line:
 * wait MS, tap X Y, drag X1 Y1 X2 Y2 ... (through two or more points in turn; in the 320x480
 * layout), back, answer TEXT, shot NAME (saved as target/play/NAME.png). After each command it
 * prints the GameView mode, the screen, coins and spins, and the title of an open dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class Play {
    /**
     * controller and activity are set by start and used by back, status and answer.
     */
    ActivityController<IGT_GameActivity> controller;
    IGT_GameActivity activity;
    /**
     * frame is the bitmap the game draws into and shot saves; canvas wraps it.
     */
    Bitmap frame;
    Canvas canvas;

    @Test
    public void play() throws IOException {
        // Only a scripted run keeps to the wall clock; tests run as fast as the machine allows.
        paced = true;
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            if (!line.trim().isEmpty()) {
                System.out.println(line.trim() + " -> " + command(line.trim()));
            }
        }
    }

    void start() {
        // Robolectric's media player plays only sources it has been told about: any of the game's
        // sounds is a one-second clip that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric sets its clock back for each test, while the game's statics live on in the
        // sandbox: the clock goes on from where the last run left it, as a device's would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, clockReached - SystemClock.uptimeMillis())));
        controller = Robolectric.buildActivity(IGT_GameActivity.class).setup();
        activity = controller.get();
        // The frame is the game's size, not the screen's.
        frame = Bitmap.createBitmap(IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
    }

    String command(String line) throws IOException {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, num(words[1]), num(words[2]));
                touch(MotionEvent.ACTION_UP, num(words[1]), num(words[2]));
                break;
            case "drag": {
                float x = num(words[1]), y = num(words[2]);
                touch(MotionEvent.ACTION_DOWN, x, y);
                // Words after the start are taken as x,y pairs, and a trailing odd word is
                // ignored. Each leg is 10 even moves, so drag 160 350 160 150 moves through y 330,
                // 310 and on down to 150.
                for (int i = 3; i + 1 < words.length; i += 2) {
                    float nx = num(words[i]), ny = num(words[i + 1]);
                    for (int step = 1; step <= 10; step++) {
                        touch(MotionEvent.ACTION_MOVE, x + (nx - x) * step / 10, y + (ny - y) * step / 10);
                    }
                    x = nx;
                    y = ny;
                }
                touch(MotionEvent.ACTION_UP, x, y);
                break;
            }
            case "back":
                // Back draws one frame so the reported status reflects it.
                activity.onBackPressed();
                drawFrame();
                break;
            case "answer":
                // substring(6) drops the word answer and keeps the rest, spaces included, as the
                // text.
                answer(line.substring(6).trim());
                break;
            case "shot": {
                // The path is relative to the working directory, whose target/play is created when
                // missing.
                File file = new File("target/play/" + words[1] + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        return status();
    }

    String status() {
        String status = "mode " + GameView.getMode() + " screen " + ScreenRenderer.getScreenState()
                + " coins " + IGT_GameActivity.coinStore.getRemaining(100) + " spins " + IGT_GameActivity.coinStore.getRemaining(101);
        Dialog dialog = openDialog();
        if (dialog != null) {
            status += " dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\"";
        }
        // The status ends in finished once the activity is finishing.
        return activity.isFinishing() ? status + " finished" : status;
    }

    /** Frames for millis of the game's time (at least one). */
    void waitFor(long millis) {
        // The do-while draws at least one frame even for 0 ms. Because each frame adds 20 ms,
        // waitFor(50) draws 3 frames.
        long end = SystemClock.uptimeMillis() + millis;
        do {
            drawFrame();
        } while (SystemClock.uptimeMillis() < end);
    }

    /**
     * One frame as the render thread draws it, then the main thread's messages that are due. The
     * game's clock (System.currentTimeMillis in its classes, which robolectric.properties has
     * instrumented, and SystemClock) is Robolectric's, and each frame moves it on by FRAME_MILLIS,
     * so the game runs the same on every machine, however fast. The start (paced) also keeps to the
     * wall clock, as a device would, so that the game server's real time and the game's agree.
     */
    void drawFrame() {
        // The frame is drawn first and the main thread's due messages run after, as they would
        // between two frames on a device.
        IGT_GameActivity.currentView.drawFrame(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        clockReached = SystemClock.uptimeMillis();
        if (paced) {
            // frameDue moves 20 ms a frame but never trails the wall clock by more than a second,
            // so after a stall the catch-up runs at most about a second of frames without
            // sleeping.
            frameDue = Math.max(frameDue + FRAME_MILLIS, System.currentTimeMillis() - 1000);
            try {
                Thread.sleep(Math.max(0, frameDue - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                // The interrupt flag is restored so later code can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    static final long FRAME_MILLIS = 20;
    static long clockReached;
    boolean paced;
    long frameDue;

    void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Layout coordinates are scaled to the game's size; were gameWidth 640, x 160 would arrive
        // as 320.
        MotionEvent event = MotionEvent.obtain(time, time, action, x * IGT_GameActivity.gameWidth / 320f,
                y * IGT_GameActivity.gameHeight / 480f, 0);
        IGT_GameActivity.currentView.dispatchTouchEvent(event);
        // The event is recycled once dispatch returns, and each touch is followed by a frame.
        event.recycle();
        drawFrame();
    }

    void answer(String text) {
        Dialog dialog = openDialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        // The first EditText found depth-first in the dialog's views gets the text; with none,
        // only the positive button is pressed.
        EditText field = findField(dialog.getWindow().getDecorView());
        if (field != null) {
            field.setText(text);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drawFrame();
    }

    static Dialog openDialog() {
        // Only the latest dialog is looked at, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static EditText findField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = findField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    static float num(String word) {
        return Float.parseFloat(word);
    }
}
