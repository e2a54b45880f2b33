package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import app.itemstore.MoreGamesPanel;
import com.game.engine.core.PrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class HelpAndExitJobTest {

    /** Help menu: a help page and back, the about page, and the privacy policy from there. */
    @Test
    public void helpPagesAboutAndPrivacyPolicy() {
        MenuDriver game = new MenuDriver();
        game.tap(194, 390);
        assertEquals(13, ScreenRenderer.getScreenState());
        game.tap(198, 192);
        assertEquals(14, ScreenRenderer.getScreenState());
        game.tap(45, 400);
        assertEquals(13, ScreenRenderer.getScreenState());
        game.tap(75, 125);
        assertEquals(10, ScreenRenderer.getScreenState());
        game.tap(158, 405);
        assertTrue(PrivacyPolicy.showing);
        AlertDialog dialog = (AlertDialog) Play.openDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
    }

    /** Back on the main menu opens the exit screen: cancel returns, exit finishes the activity. */
    @Test
    public void exitScreenCancelsOrQuits() {
        MenuDriver game = new MenuDriver();
        game.back();
        assertEquals(19, ScreenRenderer.getScreenState());
        game.tap(272, 306);
        assertEquals(0, ScreenRenderer.getScreenState());
        game.back();
        game.tap(48, 306);
        assertTrue(game.play.activity.isFinishing());
    }

    /** More games opens its panel over the exit screen; Back closes it again. */
    @Test
    public void moreGamesPanelOpensAndCloses() {
        MenuDriver game = new MenuDriver();
        game.back();
        game.tap(160, 306);
        assertTrue(MoreGamesPanel.isVisible());
        game.back();
        assertFalse(MoreGamesPanel.isVisible());
        assertFalse(game.play.activity.isFinishing());
    }
}
