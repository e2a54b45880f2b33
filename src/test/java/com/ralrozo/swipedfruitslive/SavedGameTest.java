/*
 * Starts a classic game from the menu and checks that it is saved to savedStatePrefs once the
 * board is in. It takes a snapshot of the board and level, plays one swipe, and returns to the
 * main menu. It then starts classic again and confirms the resume dialog's positive button
 * restores mode 1, game mode 5, the level and every cell's piece.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An offline classic game is saved as it runs; play asks, and Resume brings it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SavedGameTest {

    @Test
    public void resumeBringsBackTheSavedBoard() {
        MenuDriver game = MenuPopupJobTest.returningPlayer();
        game.playClassic();
        SwipePlayer player = new SwipePlayer(game.play);
        player.settle();
        // Once the board has flown in, the game is saved.
        assertEquals(1, IGT_GameActivity.savedStatePrefs.getInt("SwipedFruitsLivev1.0.0_cl_gamestate", 0));
        // The snapshot is taken before any swipe; the last assertion compares the resumed board
        // against it.
        int[] saved = board();
        int level = LevelManager.levelNumber;
        player.dismissHint();
        // The board must be idle before game.back(), or the options that back is expected to open
        // would not appear.
        player.swipeUntilIdle();

        game.back(); // options
        game.tap(155, 224); // main menu
        assertEquals(0, GameView.getMode());
        game.playClassic();
        AlertDialog dialog = (AlertDialog) Play.openDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // resume
        player.settle();
        assertEquals(1, GameView.getMode());
        assertEquals(5, LevelManager.gameMode);
        assertEquals(level, LevelManager.levelNumber);
        // Comparing Arrays.toString strings puts both boards in the failure message when a piece
        // differs.
        assertEquals(Arrays.toString(saved), Arrays.toString(board()));
    }

    private static int[] board() {
        // Flattens the 8x8 grid row by row: index i is row i / 8 and column i % 8, so i = 19 is
        // row 2, column 3.
        int[] kinds = new int[64];
        for (int i = 0; i < 64; i++) {
            kinds[i] = LevelManager.cells[i / 8][i % 8].piece;
        }
        return kinds;
    }
}
