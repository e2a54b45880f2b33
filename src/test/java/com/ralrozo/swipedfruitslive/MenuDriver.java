/*
 * Starts the game for a test and brings it to the main menu, then acts as a player through Play.
 * Math.random is seeded before the start so boards repeat from run to run. The optional hook runs
 * after the activity exists and before the menu loop, so values saved in it are in place when the
 * menu is laid out. Every action draws frames afterwards, so the game's clock moves on.
 */
package com.ralrozo.swipedfruitslive;

import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Random;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: starts the game through Play and runs frames until the loading screen hands over
 * to the main menu, then taps as a player would (320x480 layout).
 */
class MenuDriver {
    final Play play = new Play();

    MenuDriver() {
        this(() -> { });
    }

    /** beforeMenu runs once the activity exists, before GameView.init lays out the menu. */
    MenuDriver(Runnable beforeMenu) {
        // Robolectric's MediaPlayer needs media info before MediaPlayer.create returns a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Seeding must come before play.start, because the game draws its board seed from
        // Math.random.
        seedMathRandom(SEED);
        play.start();
        beforeMenu.run();
        // The 30-second limit is on Robolectric's clock, which Play moves 20 ms per frame, so this
        // allows about 1500 frames.
        long end = SystemClock.uptimeMillis() + 30000;
        while (GameView.getMode() != 0 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
        if (GameView.getMode() != 0) {
            throw new IllegalStateException("the main menu did not appear: " + play.status());
        }
        // Extra frames let the menu finish appearing before the first tap.
        play.waitFor(1500);
    }

    /** The seed for Math.random(), from which the game draws GameView.randomSeed, its board seed. */
    static final long SEED = 1;

    /** Seeds the generator behind Math.random(), so that each run draws the same boards. */
    static void seedMathRandom(long seed) {
        try {
            // Reflection reaches the Random object behind Math.random; any reflective failure is
            // rethrown as IllegalStateException.
            Field generator = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
            generator.setAccessible(true);
            ((Random) generator.get(null)).setSeed(seed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tap goes through Play's command parser, so it takes the same path as a scripted tap; the
     * IOException from that parser is wrapped.
     */
    void tap(float x, float y) {
        try {
            play.command("tap " + x + " " + y);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        play.waitFor(1000);
    }

    /** From the main menu (menu buttons side by side): OFFLINE, CLASSIC, PLAY. */
    void playClassic() {
        tap(223, 245);
        tap(202, 230);
        tap(160, 344);
    }

    void back() {
        // Back goes to the activity itself, followed by a second of frames.
        play.activity.onBackPressed();
        play.waitFor(1000);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            play.drawFrame();
        }
    }
}
