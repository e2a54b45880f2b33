/*
 * Drives the help and exit screens the way a player would, through taps, drags and the back key
 * sent to a MenuDriver. Each step is followed by a check of the screen number that ScreenRenderer
 * reports.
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
public class HelpAndExitJobTest {

    /** Help: the game-play page opens from the help menu and an upward drag moves it 5 per move event, and more with the fling. */
    @Test
    public void helpPageScrollsWithADrag() throws Exception {
        MenuDriver game = new MenuDriver();
        // Main menu to the help menu (13), then to the game-play help page (14).
        game.tap(194, 390);
        assertEquals(13, ScreenRenderer.getScreenState());
        game.tap(198, 192);
        assertEquals(14, ScreenRenderer.getScreenState());
        float before = ScreenRenderer.helpScrollY;
        // Play splits the drag into 10 move events, 20 layout units apart. At 5 per move that is
        // 50, so the test asks for at least 40.
        game.play.command("drag 160 350 160 150");
        assertTrue(ScreenRenderer.helpScrollY <= before - 40);
    }

    /** The exit screen's cancel button goes back to the main menu without quitting. */
    @Test
    public void exitScreenCancelReturnsToTheMenu() {
        MenuDriver game = new MenuDriver();
        // Back on the main menu opens the exit screen (19), not an exit.
        game.back();
        assertEquals(19, ScreenRenderer.getScreenState());
        game.tap(272, 306);
        assertEquals(0, ScreenRenderer.getScreenState());
        // The activity must not be finishing, so cancel did not quit.
        assertTrue(!game.play.activity.isFinishing());
    }
}
