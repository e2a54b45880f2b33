/*
 * Plays real swipes on a classic board to check how chains score and how the board refills.
 * classicGame reaches play through returningPlayer and playClassic, wraps the game's Play in a
 * SwipePlayer, and dismisses the hint so swipes take effect. Other test classes reuse classicGame.
 * Each test reads the score from gameValues key 102 before and after a swipe, and multiplier maps
 * a chain length to its index in LevelManager.bonusMultipliers.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules a swipe rests on, in a classic game: what a chain scores and how the board refills. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ChainRulesTest {

    static SwipePlayer classicGame() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.playClassic();
        SwipePlayer player = new SwipePlayer(game.play);
        player.dismissHint();
        return player;
    }

    /** The multiplier step for a chain of n: 2, 3, 4-5, 6-7, 8-9, 10-11, 12-14, 15 and more. */
    static float multiplier(int n) {
        // Each entry is the shortest chain in its step, and the step's index selects the
        // multiplier.
        int[] firstOfStep = {2, 3, 4, 6, 8, 10, 12, 15};
        int step = 0;
        // The bounds check comes first, so step + 1 never leaves the array. Example: n = 5 moves
        // past 3 and 4, then stops because 5 < 6, giving step 2. n = 16 runs to the last index, 7.
        while (step + 1 < firstOfStep.length && n >= firstOfStep[step + 1]) {
            step++;
        }
        return LevelManager.bonusMultipliers[step];
    }

    /** A chain of n fruits scores 100 x n x the multiplier of its length step. */
    @Test
    public void chainScoresByLength() {
        SwipePlayer player = classicGame();
        // Each value is only a cap, and findPath may return a shorter path. That is why n is taken
        // from path.size().
        for (int max : new int[]{3, 5, 16}) {
            List<int[]> path = player.findPath(max);
            int before = IGT_GameActivity.gameValues.getInt(102);
            player.swipe(path);
            int n = path.size();
            // The cast truncates the product. Example: a chain of 3 at multiplier m adds (int)
            // (300 * m).
            assertEquals("chain of " + n, before + (int) (100 * n * multiplier(n)),
                    IGT_GameActivity.gameValues.getInt(102));
        }
    }

    /** The swiped cells are emptied and the board refills: all 64 cells hold a fruit again. */
    @Test
    public void swipedCellsRefill() {
        SwipePlayer player = classicGame();
        int before = IGT_GameActivity.gameValues.getInt(102);
        player.swipe(player.findPath(16));
        assertTrue(IGT_GameActivity.gameValues.getInt(102) > before);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // Pieces 0 to 14 are the plain fruits. An emptied cell that never refilled would
                // hold some other value and fail here.
                int fruit = LevelManager.cells[r][c].piece;
                assertTrue("cell " + r + "," + c + " holds " + fruit, fruit >= 0 && fruit < 15);
            }
        }
    }
}
