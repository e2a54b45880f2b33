/*
 * Plays a time-attack game with the basket equipped until a basket appears on the 8x8 board, then
 * swipes it. SwipePlayer makes the swipes, while basketCell and pathFrom read LevelManager.cells
 * directly. After the swipe the test checks the spent use, the cleared square, the score and that
 * the basket cell no longer holds mode 32.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An equipped power comes onto the board after a long chain and works when it is swiped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class PowerDispatchTest {

    /** The basket (bottom slot) spends one use as it appears and gathers the 7 by 7 square around it. */
    @Test
    public void basketSpendsAUseAndClearsTheSquareAroundIt() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.tap(223, 245); // offline
        game.tap(202, 320); // time attack
        game.tap(198, 312); // 5 min
        game.tap(65, 145); // the bottom slot opens its chooser
        game.tap(230, 315); // basket
        // The use count is read after buying and before play starts, so the drop checked later is
        // the one spent as the basket appears.
        int uses = IGT_GameActivity.coinStore.getRemaining(10);
        game.tap(160, 410); // play, moved down while the chooser was open
        // The bottom slot's power must be 32, the same mode the basket cell carries.
        assertEquals(32, GameView.bottomPower);
        SwipePlayer player = new SwipePlayer(game.play);
        player.dismissHint();

        int[] basket = null;
        // At most 20 swipes, and only while the level's state stays 0.
        for (int swipes = 0; basket == null && swipes < 20 && LevelManager.getState() == 0; swipes++) {
            List<int[]> path = player.findPath(16);
            // If findPath gives nothing, a path from the basket cell is swiped instead; with no
            // basket that path is empty.
            player.swipe(path != null ? path : pathFrom(basketCell()));
            basket = basketCell();
            // A basket needs at least three cells in its path to be swiped.
            if (basket != null && pathFrom(basket).size() < 3) {
                basket = null; // not swipeable yet: play on
            }
        }
        assertNotNull("no basket after 20 swipes", basket);
        assertEquals(uses - 1, IGT_GameActivity.coinStore.getRemaining(10));

        // The board is settled up to four times while it is busy, because a swipe counts only on
        // an idle board.
        for (int i = 0; i < 4 && GameView.boardBusy; i++) {
            player.settle(); // a swipe counts only on an idle board
        }
        int pieces = LevelManager.pieceCount;
        int score = IGT_GameActivity.gameValues.getInt(102);
        player.swipe(pathFrom(basket));
        player.settle();
        // The square is 7 by 7 clipped to the board: a basket at (4,4) gives 7*7=49, at (1,6) rows
        // 0 to 4 and columns 3 to 7 give 5*5=25.
        int square = (Math.min(7, basket[0] + 3) - Math.max(0, basket[0] - 3) + 1)
                * (Math.min(7, basket[1] + 3) - Math.max(0, basket[1] - 3) + 1);
        // The swipe must have cleared at least that many pieces.
        assertTrue(LevelManager.pieceCount - pieces >= square);
        assertTrue(IGT_GameActivity.gameValues.getInt(102) > score);
        assertTrue(LevelManager.cells[basket[0]][basket[1]].mode != 32); // that basket is spent
    }

    private static int[] basketCell() {
        // Row-major scan, so with several baskets the one in the lowest row, then lowest column,
        // is returned.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (LevelManager.cells[r][c].mode == 32) {
                    return new int[]{r, c};
                }
            }
        }
        return null;
    }

    /** Up to four like fruits in a row of neighbours, starting on the given cell. */
    private static List<int[]> pathFrom(int[] start) {
        // A null start gives an empty path.
        List<int[]> path = new ArrayList<>();
        if (start == null) {
            return path;
        }
        path.add(start);
        int kind = LevelManager.cells[start[0]][start[1]].piece;
        boolean grew = true;
        // The path grows greedily from its last cell to the first neighbour, in order of row
        // offset then column offset, that holds the same fruit, has mode -1 and is not already on
        // it. It stops at four cells or when no neighbour fits. The start cell is kept whatever
        // its mode.
        while (grew && path.size() < 4) {
            grew = false;
            int[] last = path.get(path.size() - 1);
            for (int dr = -1; dr <= 1 && !grew; dr++) {
                for (int dc = -1; dc <= 1 && !grew; dc++) {
                    int r = last[0] + dr, c = last[1] + dc;
                    if (r >= 0 && r < 8 && c >= 0 && c < 8 && LevelManager.cells[r][c].piece == kind
                            && LevelManager.cells[r][c].mode == -1
                            && path.stream().noneMatch(cell -> cell[0] == r && cell[1] == c)) {
                        path.add(new int[]{r, c});
                        grew = true;
                    }
                }
            }
        }
        return path;
    }
}
