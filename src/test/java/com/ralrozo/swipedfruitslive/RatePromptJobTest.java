/*
 * Drives the rate-the-app prompt through the menus. Each test seeds the "rateApp" preferences so
 * the prompt is due, then reaches screen 17 through offline play so that
 * GameView.rateManager.askPending turns true. It then taps one of the prompt's buttons and checks
 * the store intent, the stored flags, and whether a second pass through offline play asks again.
 * promptDue builds the MenuDriver the tests tap on, so it must run first, and it uses makeDue and
 * pressOfflinePlay, which the tests call again for the second pass.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RatePromptJobTest {
    static final long DAY = 24L * 3600 * 1000;

    /** A player past the tutorial, with a name, whose launches and days make the prompt due. */
    MenuDriver promptDue() {
        makeDue();
        MenuDriver game = new MenuDriver(() -> {
            IGT_GameActivity.gameValues.saveInt(150, 1);
            IGT_GameActivity.gameValues.saveInt(151, 1);
            IGT_GameActivity.prefs.edit().putString("playerName", "Tester").commit();
        });
        pressOfflinePlay(game);
        // A fresh prompt must be pending here, or every later assertFalse on askPending would pass
        // without proving anything.
        assertTrue(GameView.rateManager.askPending);
        // Runs 30 frames before returning, so the prompt has been drawn by the time a test taps
        // its buttons.
        game.frames(30);
        return game;
    }

    static void makeDue() {
        // Sets RateTime nine days back (9 * DAY) and LaunchCount to 20, which is what this test
        // treats as due. neverStopsThePrompt calls this again to show that even a due prompt stays
        // silent after Never.
        rateApp().edit().putLong("RateTime", ShadowSystem.currentTimeMillis() - 9 * DAY).putInt("LaunchCount", 20).commit();
    }

    static SharedPreferences rateApp() {
        // Mode 0 is Context.MODE_PRIVATE. This is the same "rateApp" file that makeDue writes and
        // the assertions read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("rateApp", 0);
    }

    /** Offline play (the right one of the side-by-side pair) asks RateManager before screen 17. */
    static void pressOfflinePlay(MenuDriver game) {
        // Forces the main menu (screen 0) first, so the tap lands on the same button whatever
        // screen the previous step left.
        ScreenRenderer.setScreen(0);
        game.play.waitFor(1500);
        game.tap(223, 245);
        assertEquals(17, ScreenRenderer.getScreenState());
    }

    @Test
    public void rateNowOpensStorePageAndStopsAsking() {
        MenuDriver game = promptDue();
        game.tap(212, 290);
        // Robolectric records activities started from the application; this takes the one the
        // rate-now tap launched.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(market.getData().toString().startsWith("market://details?id="));
        assertFalse(GameView.rateManager.askPending);
        // The default of false means a missing "dontshow" key fails the check rather than passing.
        assertTrue(rateApp().getBoolean("dontshow", false));
    }

    @Test
    public void laterPostponesTheNextAsk() {
        MenuDriver game = promptDue();
        long before = ShadowSystem.currentTimeMillis();
        game.tap(102, 290);
        assertFalse(GameView.rateManager.askPending);
        // Later rewrites RateTime to about the moment of the tap, so the nine-day gap from makeDue
        // is gone.
        assertTrue(rateApp().getLong("RateTime", 0) >= before);
        // Only the launch count is made due again, so the second ask can be held back only by the
        // fresh RateTime.
        rateApp().edit().putInt("LaunchCount", 20).commit();
        pressOfflinePlay(game);
        assertFalse(GameView.rateManager.askPending);
    }

    @Test
    public void neverStopsThePrompt() {
        MenuDriver game = promptDue();
        // Unlike the Later test, makeDue below restores both the time and the launch count, so
        // only a stored refusal can keep askPending false.
        game.tap(79, 251);
        assertFalse(GameView.rateManager.askPending);
        makeDue();
        pressOfflinePlay(game);
        assertFalse(GameView.rateManager.askPending);
    }
}
