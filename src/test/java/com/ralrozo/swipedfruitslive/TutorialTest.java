/*
 * Runs the tutorial twice, first from the first play's popup and then from the help menu. It
 * checks that key 150 is set, that the game returns to the main menu, and that a classic game
 * started afterwards leaves no cell with done set. playSteps drives one run: for each of seven
 * steps it waits for the board, swipes the longest like-fruit path through the marked cells from
 * that step's first marked cell, and draws frames until tutorialLesson moves on. markedPath is a
 * recursive search that shares one path list with its caller.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The how-to-play tutorial (game type 7), started from the first play's popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class TutorialTest {

    /** Each step's marked swipe leads to the next; the last marks the tutorial done (key 150). */
    @Test
    public void stepsRunToTheEndAndMarkTheTutorialDone() {
        // The lambda seeds only a player name, so key 150 keeps the value the next line asserts,
        // 0.
        MenuDriver game = new MenuDriver(() -> IGT_GameActivity.prefs.edit().putString("playerName", "Tester").commit());
        assertEquals(0, IGT_GameActivity.gameValues.getInt(150));
        game.tap(158, 320); // offline play opens the tutorial popup
        game.tap(160, 240); // how to play
        assertEquals(1, GameView.getMode());
        assertEquals(7, LevelManager.gameMode);
        SwipePlayer player = new SwipePlayer(game.play);
        playSteps(player);
        assertEquals(1, IGT_GameActivity.gameValues.getInt(150));
        assertEquals(0, GameView.getMode());
        assertEquals(0, ScreenRenderer.getScreenState());
        assertFalse(LevelManager.tutorialRunning);

        // Played again from the help menu, it starts over at its first step and runs to its end.
        game.tap(194, 390); // help
        assertEquals(13, ScreenRenderer.getScreenState());
        game.tap(198, 117); // how to play
        assertEquals(1, GameView.getMode());
        // Starting at lesson 0 shows that the first run's final lesson, 7, did not carry into the
        // second run.
        assertEquals(0, LevelManager.tutorialLesson);
        playSteps(player);
        assertEquals(0, GameView.getMode());

        // A classic game in the same session: once its board has flown in, every cell is drawn.
        game.back(); // the help menu, where the tutorial was started, goes back to the main menu
        assertEquals(0, ScreenRenderer.getScreenState());
        game.playClassic(); // offline now stands beside online
        assertEquals(5, LevelManager.gameMode);
        player.dismissHint();
        for (BoardCell[] row : LevelManager.cells) {
            for (BoardCell cell : row) {
                assertFalse("a cell left out of the drawing", cell.done);
            }
        }
    }

    /** Plays the steps, each with its marked swipe, and closes the tutorial with a tap. */
    private static void playSteps(SwipePlayer player) {
        // The step's first marked cell is where its swipe must start.
        int[][][] starts = {LevelManager.layoutA, LevelManager.layoutB, LevelManager.layoutC, LevelManager.layoutF,
                LevelManager.frozenMap, LevelManager.layoutD, LevelManager.layoutE};
        // starts[step][0] is the first marked cell of that step's array. The arrays are listed in
        // lesson order: layoutA, layoutB, layoutC, layoutF, frozenMap, layoutD, layoutE.
        for (int step = 0; step < 7; step++) {
            player.settle();
            // Fails at once if a swipe skipped or repeated a lesson.
            assertEquals(step, LevelManager.tutorialLesson);
            List<int[]> path = new ArrayList<>();
            // Each element is used as a {row, column} pair, since swipe reads index 0 as the row
            // and index 1 as the column.
            path.add(starts[step][0]);
            player.swipe(markedPath(path));
            // Allows five seconds of frames per step. If time runs out, the next step's
            // assertEquals reports the stuck lesson.
            long end = SystemClock.uptimeMillis() + 5000;
            while (LevelManager.tutorialLesson == step && SystemClock.uptimeMillis() < end) {
                player.play.drawFrame(); // the next step's board comes in
            }
        }
        // After the seventh swipe the counter sits at 7, one past the last step.
        assertEquals(7, LevelManager.tutorialLesson);
        // A one-cell path makes swipe send DOWN and UP at (140, 220) with no MOVE, which is a tap
        // on row 3, column 3.
        player.swipe(Arrays.asList(new int[][]{{3, 3}})); // the closing tap
    }

    /** The longest path of like fruits through the marked (active) cells. */
    private static List<int[]> markedPath(List<int[]> path) {
        // best starts as a copy of the path so far, and the recursion only replaces it with longer
        // copies. The list returned is therefore never the shared path.
        List<int[]> best = new ArrayList<>(path);
        int[] last = path.get(path.size() - 1);
        // The kind follows the last cell, which always matches the first because every added cell
        // must match it.
        int kind = LevelManager.cells[last[0]][last[1]].piece;
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int r = last[0] + dr, c = last[1] + dc;
                // A neighbour extends the path only if it is active, of the same kind and not
                // already on the path. Unlike findPath, there is no visit cap or mode check.
                if (r >= 0 && r < 8 && c >= 0 && c < 8 && LevelManager.cells[r][c].active
                        && LevelManager.cells[r][c].piece == kind
                        && path.stream().noneMatch(cell -> cell[0] == r && cell[1] == c)) {
                    path.add(new int[]{r, c});
                    List<int[]> longer = markedPath(path);
                    if (longer.size() > best.size()) {
                        best = longer;
                    }
                    // Restores path for the next neighbour and for the caller.
                    path.remove(path.size() - 1);
                }
            }
        }
        return best;
    }
}
