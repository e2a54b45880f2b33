/*
 * Plays whole offline games from the menus to their end. The tests cover classic play across a
 * level boundary to game over, a one-minute time attack, a new game after leaving one through
 * options, and pause and resume. LevelManager.getState reads 0 while playing, 1 while paused, 2
 * for a passed level and 3 for game over, as the assertions show. gameValues key 102 carries the
 * running score, and text keys 1 and 11 hold the classic and one-minute tables. fruitSheetsLoaded
 * looks into the renderer's private bitmap cache by reflection.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The offline classic and time-attack games, started from the menus, played to their results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameModesTest {

    /** Classic: pass level 1, go on with next level, lose level 2 on time; a next game starts at level 1. */
    @Test
    public void classicLevelThenGameOver() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.playClassic();
        assertEquals(1, GameView.getMode());
        assertEquals(5, LevelManager.gameMode);
        // Level 1's target is 20000.
        assertEquals(20000, LevelManager.highScore);
        SwipePlayer player = new SwipePlayer(game.play);
        // Swipes for up to 60 s of play, then waits for the level's result.
        player.playRound(60000);
        player.waitForResult(10000);
        int score = IGT_GameActivity.gameValues.getInt(102);
        assertEquals("level 1 passed with " + score, 2, LevelManager.getState());
        // A pass requires a score that reaches the target.
        assertTrue(score >= 20000);
        assertTrue("the level-passed panel", LevelManager.levelResult >= 1);

        // The target rises to 23000. scoreOffset carries level 1's score, so key 102 keeps the
        // game total.
        game.tap(160, 308); // next level
        assertEquals(0, LevelManager.getState());
        assertEquals(2, LevelManager.levelNumber);
        assertEquals(23000, LevelManager.highScore);
        assertEquals(score, LevelManager.scoreOffset);
        // The HUD's level score starts at 0, and each fruit kind on the new board has its sheet.
        assertEquals(0, IGT_GameActivity.gameValues.getInt(102) - LevelManager.scoreOffset - LevelManager.bestChainLength);
        player.dismissHint();
        assertTrue("the new level's fruit sheets", fruitSheetsLoaded());
        // With no swipes, the clock runs out and the game ends in state 3.
        player.waitForResult(45000);
        assertEquals(3, LevelManager.getState());
        assertTrue("the game-over panel", LevelManager.levelResult <= 0);
        // A few frames let the end-of-game work run before the score is read.
        game.frames(5);
        assertEquals("a level lost without a swipe adds nothing", LevelManager.scoreOffset, IGT_GameActivity.gameValues.getInt(102));
        score = IGT_GameActivity.gameValues.getInt(102);
        // The classic table's first row starts with the player's name and the total score, and the
        // same total goes to the classic leaderboard.
        assertTrue(IGT_GameActivity.gameValues.getText(1), IGT_GameActivity.gameValues.getText(1).startsWith("Tester~" + score + "~"));
        assertTrue(IGT_GameActivity.getGameServices().calls.contains("submitScore leaderboard_Classic " + score));

        // Next game returns to mode select, screen 17. A fresh classic game starts at level 1 with
        // a target of 20000 and a score of 0.
        game.tap(247, 424); // next game
        assertEquals(17, ScreenRenderer.getScreenState());
        game.tap(202, 230); // classic
        game.tap(160, 344); // play
        assertEquals(1, LevelManager.levelNumber);
        assertEquals(20000, LevelManager.highScore);
        assertEquals(0, IGT_GameActivity.gameValues.getInt(102));
    }

    /** Time attack, 1 minute: the clock ends the game and the best score goes to the 1-minute table. */
    @Test
    public void timeAttackOneMinute() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.tap(223, 245); // offline
        game.tap(202, 320); // time attack
        game.tap(198, 172); // 1 min
        game.tap(160, 344); // play
        assertEquals(4, LevelManager.gameMode);
        SwipePlayer player = new SwipePlayer(game.play);
        // 20 s of play leaves the one-minute clock still running, so the state is still 0.
        player.playRound(20000);
        assertEquals(0, LevelManager.getState());
        player.waitForResult(60000);
        assertEquals(3, LevelManager.getState());
        assertTrue("the game-over panel", LevelManager.levelResult <= 0);
        game.frames(5);
        int score = IGT_GameActivity.gameValues.getInt(102);
        assertTrue(score > 0);
        // The one-minute table's first row, at key 11, ends in ~1.
        assertEquals("Tester~" + score + "~1", IGT_GameActivity.gameValues.getText(11));
        assertTrue(IGT_GameActivity.getGameServices().calls.contains("submitScore leaderboard_Time_Min1 " + score));
    }

    /** After OPTIONS → MENU, a new game from the menu plays: its panel taps away, its clock runs, a swipe scores. */
    @Test
    public void newGameAfterOptionsMenuPlays() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.playClassic();
        SwipePlayer player = new SwipePlayer(game.play);
        player.dismissHint();
        // Leaves the first game with swipes already played, so the second game starts after a used
        // one.
        player.swipeUntilIdle();
        game.back(); // options
        game.tap(155, 224); // main menu
        assertEquals(0, GameView.getMode());

        game.tap(223, 245); // offline
        game.tap(202, 320); // time attack
        game.tap(198, 172); // 1 min
        game.tap(160, 344); // play
        player.dismissHint();
        // slidePhase 4 means the panel has slid away once the hint is dismissed.
        assertEquals("the panel taps away", 4, ScreenRenderer.slidePhase);
        int left = LevelManager.remainingSeconds;
        game.play.waitFor(2500);
        assertTrue("the clock runs", LevelManager.remainingSeconds < left);
        player.swipe(player.findPath(16));
        assertTrue("a swipe scores", IGT_GameActivity.gameValues.getInt(102) > 0);
    }

    /** Whether the renderer holds the sprite sheet of each plain fruit kind on the board. */
    static boolean fruitSheetsLoaded() {
        try {
            // The field is private, so setAccessible is needed. A reflective failure is rethrown
            // as IllegalStateException so the test fails instead of passing.
            Field field = BitmapCache.class.getDeclaredField("bitmaps");
            field.setAccessible(true);
            SparseArray<?> bitmaps = (SparseArray<?>) field.get(LevelManager.renderer);
            for (BoardCell[] row : LevelManager.cells) {
                for (BoardCell cell : row) {
                    // Checks only plain fruits, kinds 0 to 14. Each kind's sprite id must have a
                    // bitmap in the cache.
                    if (cell.piece >= 0 && cell.piece < 15 && bitmaps.get(LevelManager.spriteIds[cell.piece]) == null) {
                        return false;
                    }
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pause holds a classic game's clock; resume lets it run on from where it stopped. */
    @Test
    public void pauseHoldsTheClockUntilResume() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.playClassic();
        SwipePlayer player = new SwipePlayer(game.play);
        player.dismissHint();
        game.tap(38, 427); // pause
        assertEquals(1, LevelManager.getState());
        int left = LevelManager.remainingSeconds;
        // Over 3 s of pause, the seconds left do not change.
        game.play.waitFor(3000);
        assertEquals(left, LevelManager.remainingSeconds);
        game.tap(155, 149); // resume
        assertEquals(0, LevelManager.getState());
        game.play.waitFor(2500);
        // After resume the clock has moved, but stays within 8 s of the paused value, with slack
        // for frame timing.
        assertTrue(LevelManager.remainingSeconds < left && LevelManager.remainingSeconds > left - 8);
    }
}
