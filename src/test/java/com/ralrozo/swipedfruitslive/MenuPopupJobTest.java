/*
 * Walks the main menu's popups and sub-menus: the time-attack chooser, the game-services buttons
 * and the first-play tutorial offer. returningPlayer saves its values in MenuDriver's hook, before
 * the menu is laid out, so the menu shows its full form. Results are read from ScreenRenderer,
 * LevelManager, GameView and the recorded game-services calls.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MenuPopupJobTest {

    /** A player past the tutorial (keys 150 and 151) with a name sees the full main menu. */
    static MenuDriver returningPlayer() {
        // Keys 150 and 151 are set to 1 and a player name is committed before GameView.init runs.
        return new MenuDriver(() -> {
            IGT_GameActivity.gameValues.saveInt(150, 1);
            IGT_GameActivity.gameValues.saveInt(151, 1);
            // commit writes synchronously, so the name is stored before the menu reads it.
            IGT_GameActivity.prefs.edit().putString("playerName", "Tester").commit();
        });
    }

    /** Offline play -> mode select -> time attack -> 2 minutes leads to the power screen. */
    @Test
    public void timeAttackLengthIsChosenBeforeThePowers() {
        MenuDriver game = returningPlayer();
        game.tap(223, 245);
        // Offline play opens mode select (17), time attack opens the length chooser (3), and 2
        // minutes opens the power screen (1) in game mode 4.
        assertEquals(17, ScreenRenderer.getScreenState());
        game.tap(202, 320);
        assertEquals(3, ScreenRenderer.getScreenState());
        game.tap(198, 242);
        assertEquals(1, ScreenRenderer.getScreenState());
        assertEquals(2, IGT_GameActivity.getTimeAttackMinutes());
        assertEquals(4, LevelManager.getGameMode());
    }

    /** The main leaderboard and achievements buttons open the game-services screens. */
    @Test
    public void leaderboardAndAchievementsButtons() {
        MenuDriver game = returningPlayer();
        game.tap(257, 310);
        game.tap(62, 310);
        // The game-services object keeps a list of the calls made to it, so each button is checked
        // by name.
        assertTrue(IGT_GameActivity.getGameServices().calls.contains("showLeaderboards"));
        assertTrue(IGT_GameActivity.getGameServices().calls.contains("showAchievements"));
    }

    /** Before the tutorial is done, play opens the tutorial popup; how to play starts the tutorial. */
    @Test
    public void firstPlayOffersTheTutorial() {
        // With key 150 set to 0 the tutorial counts as not done.
        MenuDriver game = new MenuDriver(() -> IGT_GameActivity.gameValues.saveInt(150, 0));
        game.tap(158, 320);
        assertTrue(GameView.tutorialPopupOpen);
        // The popup opens over the main menu, so the screen stays 0.
        assertEquals(0, ScreenRenderer.getScreenState());
        game.tap(160, 240);
        assertEquals(1, GameView.getMode());
        assertTrue(LevelManager.tutorialRunning);
    }
}
