/*
 * Covers freezed-fruits mode, from the level list to a stored rating. The first test taps through
 * the menus by screen position, then swipes paths from icePath until no freezes are left. The
 * remaining swipes then play themselves, and the level is rated by how many swipes were used.
 * icePath is a bounded depth-first search that shares the visits counter and a best-path holder
 * across its recursion. The last test calls recordResult directly to check the swipe-to-rating
 * slots and that the best rating is kept.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Freezed fruits (game type 6), started from the level list as a player starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FreezedModeTest {
    /**
     * Counts neighbour loops over one search. It is reset for each start cell, so each start gets
     * its own budget of 20000.
     */
    private int visits;

    /** Level 1: the ice is swiped away, the swipes left play themselves, the level is rated. */
    @Test
    public void firstLevelPlaysToItsRatingAndUnlocksTheNext() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.tap(223, 245); // offline
        game.tap(202, 140); // freezed fruits
        game.tap(160, 120); // the first row
        assertEquals(6, LevelManager.gameMode);
        assertEquals(12, LevelManager.swipesLeft);
        SwipePlayer player = new SwipePlayer(game.play);
        player.settle();
        // The 30-try cap ends the loop if no path clears ice. It also stops once the state leaves
        // 0, the playing state.
        for (int tries = 0; tries < 30 && LevelManager.getState() == 0 && LevelManager.freezesLeft > 0; tries++) {
            player.swipe(icePath());
        }
        assertEquals(0, LevelManager.freezesLeft);
        // Read as soon as the ice is gone and before the leftover swipes play. This is the swipe
        // count the rating is taken from.
        int swipes = LevelManager.missCount;
        player.waitForResult(40000);
        // State 2 is a passed level, and after the leftover swipes matchedCount shows all 12
        // swipes.
        assertEquals(2, LevelManager.getState());
        assertTrue("Challenge Completed", LevelManager.levelResult >= 1);
        assertEquals(12, LevelManager.matchedCount);

        // Slots 11, 10 and 8 of level 1: 8 swipes or fewer rate 3, up to 10 rate 2, up to 11 rate 1,
        // and the twelfth swipe matches no slot (4).
        int rating = swipes <= 8 ? 3 : swipes <= 10 ? 2 : swipes <= 11 ? 1 : 4;
        Fruit level = LevelSelectScreen.levels[0];
        // The level's Fruit record holds the latest rating in speedY, the best in speedX, and the
        // score in frame.
        assertEquals(rating, (int) level.speedY);
        assertEquals(rating, (int) level.speedX);
        assertEquals(IGT_GameActivity.gameValues.getInt(102), level.frame);
        assertTrue(level.active);
        // The second row is flipped once the first is rated, and key 149 moves on to 2.
        assertTrue(LevelSelectScreen.levels[1].flipped);
        assertEquals(2, IGT_GameActivity.gameValues.getInt(149));

        // The back button sits in a different place on the panel for a rating of 3.
        game.tap(rating == 3 ? 160 : 88, rating == 3 ? 400 : 412); // back to the level list
        assertEquals(0, GameView.getMode());
        assertEquals(18, ScreenRenderer.getScreenState());
    }

    /** With only a few rows, a list dragged up springs back to show its first row. */
    @Test
    public void aShortLevelListSpringsBackAfterADrag() throws Exception {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.tap(223, 245); // offline
        game.tap(202, 140); // freezed fruits
        // Drags from y = 300 up to y = 100, then waits 1500 ms so the spring-back can finish. A
        // first row whose scale is not negative is back in view.
        game.play.command("drag 160 300 160 100");
        game.play.waitFor(1500);
        assertEquals(18, ScreenRenderer.getScreenState());
        assertTrue("first row at " + LevelSelectScreen.levels[0].scale, LevelSelectScreen.levels[0].scale >= 0);
    }

    /** The rating counts the swipes against the level's slots; the best rating is kept. */
    @Test
    public void ratingFollowsTheSwipeSlotsAndKeepsTheBest() {
        // Constructing a MenuDriver is enough to call recordResult directly, without playing a
        // level.
        new MenuDriver();
        LevelSelectScreen.currentLevel = 0;
        // Pairs of swipes and the rating they earn. Example: 10 swipes is over the 8 slot but
        // within 10, so it rates 2.
        int[][] swipesToRating = {{12, 4}, {11, 1}, {10, 2}, {8, 3}};
        for (int[] pair : swipesToRating) {
            LevelSelectScreen.recordResult(pair[0], 100, true);
            assertEquals("swipes " + pair[0], pair[1], (int) LevelSelectScreen.levels[0].speedY);
            // A rating of 3 leaves nothing to try again for.
            assertEquals(pair[1] != 3, GameView.showTryAgain);
        }
        // A worse result afterwards sets speedY to 1, while speedX keeps the best rating, 3.
        LevelSelectScreen.recordResult(11, 100, true);
        assertEquals(1, (int) LevelSelectScreen.levels[0].speedY);
        assertEquals(3, (int) LevelSelectScreen.levels[0].speedX);
        assertEquals(8, LevelSelectScreen.levels[0].state);
    }

    /** The path of one fruit kind that crosses the most ice, then runs next to it, then the longest. */
    private List<int[]> icePath() {
        // A one-element array, so the recursive calls can raise the best score in place.
        List<int[]> best = new ArrayList<>();
        int[] bestScore = {-1};
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // A search starts only from an open cell, and that cell's fruit kind fixes the
                // kind for the whole path.
                if (open(r, c, LevelManager.cells[r][c].piece)) {
                    visits = 0;
                    List<int[]> path = new ArrayList<>();
                    path.add(new int[]{r, c});
                    extend(path, best, bestScore);
                }
            }
        }
        return best;
    }

    private void extend(List<int[]> path, List<int[]> best, int[] bestScore) {
        // The score is 1 per path cell, plus 100 for each path cell that is itself iced, plus 10
        // for each iced cell in a path cell's 3x3 box. Example: a 3-cell path whose only ice is
        // the middle cell scores 3 + 100 + 10 + 10 = 123.
        int score = path.size();
        for (int[] cell : path) {
            for (int r = Math.max(0, cell[0] - 1); r <= Math.min(7, cell[0] + 1); r++) {
                for (int c = Math.max(0, cell[1] - 1); c <= Math.min(7, cell[1] + 1); c++) {
                    score += LevelManager.cells[r][c].visible ? (r == cell[0] && c == cell[1] ? 100 : 10) : 0;
                }
            }
        }
        // Only paths of 3 or more count. Because the test is strictly greater, the first path
        // found wins a tie.
        if (path.size() >= 3 && score > bestScore[0]) {
            bestScore[0] = score;
            best.clear();
            best.addAll(path);
        }
        int[] last = path.get(path.size() - 1);
        int kind = LevelManager.cells[last[0]][last[1]].piece;
        // visits is counted in the outer loop condition. Once it passes 20000, no branch opens at
        // any depth, and the best path so far is returned.
        for (int dr = -1; dr <= 1 && ++visits < 20000; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int r = last[0] + dr, c = last[1] + dc;
                // The offset (0, 0) points at the last cell, and the noneMatch check rejects it
                // because that cell is already on the path.
                if (r >= 0 && r < 8 && c >= 0 && c < 8 && open(r, c, kind)
                        && path.stream().noneMatch(cell -> Arrays.equals(cell, new int[]{r, c}))) {
                    path.add(new int[]{r, c});
                    extend(path, best, bestScore);
                    // Removing the cell lets the next neighbour be tried. best is unaffected
                    // because it holds its own copy of the cells.
                    path.remove(path.size() - 1);
                }
            }
        }
    }

    /** A plain fruit of the kind, not locked in three layers of ice. */
    private static boolean open(int r, int c, int kind) {
        BoardCell cell = LevelManager.cells[r][c];
        // Rejects kinds outside 0 to 14, cells whose mode is not -1, and visible cells with an
        // xIndex of 3 or more.
        return kind >= 0 && kind < 15 && cell.piece == kind && cell.mode == -1 && !(cell.visible && cell.xIndex >= 3);
    }
}
