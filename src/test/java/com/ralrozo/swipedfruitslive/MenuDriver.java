package com.ralrozo.swipedfruitslive;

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
        play.start();
        beforeMenu.run();
        long end = System.currentTimeMillis() + 30000;
        while (GameView.getMode() != 0 && System.currentTimeMillis() < end) {
            play.drawFrame();
        }
        if (GameView.getMode() != 0) {
            throw new IllegalStateException("the main menu did not appear: " + play.status());
        }
        play.waitFor(1500);
    }

    void tap(float x, float y) {
        try {
            play.command("tap " + x + " " + y);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        play.waitFor(1000);
    }

    void back() {
        play.activity.onBackPressed();
        play.waitFor(1000);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            play.drawFrame();
        }
    }
}
