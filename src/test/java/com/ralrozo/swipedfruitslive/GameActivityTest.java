/*
 * Starts the activity through Play and drives it with text commands: tap x y, wait ms, back,
 * answer text and drag. The screen is fixed at 320x480 mdpi so that tap positions land on the
 * game's buttons. startToMainMenu waits for loading mode 2 to give way to menu mode 0 before any
 * test runs. The tests then read ScreenRenderer's screen state, the activity's static stores and
 * preferences, and the open dialog to check navigation, naming, the more-games panel, purchases
 * and the privacy policy.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.itemstore.MoreGamesPanel;
import com.game.engine.core.PrivacyPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

/**
 * The activity started as Play starts it, driven through the game's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameActivityTest {
    private final Play play = new Play();

    @Before
    public void startToMainMenu() {
        // Right after start, GameView is in mode 2, the loading screen.
        play.start();
        assertEquals(2, GameView.getMode());
        // The deadline ends the loop if loading never reaches the menu. Each drawFrame advances
        // the game by one frame.
        long end = SystemClock.uptimeMillis() + 30000;
        while (GameView.getMode() != 0 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
        // The menu buttons slide in first, and take taps once in place.
        play.waitFor(1000);
    }

    /**
     * Runs the commands in order. A wait command holds for its time before the next command runs.
     */
    private void run(String... commands) throws Exception {
        for (String command : commands) {
            play.command(command);
        }
    }

    @Test
    public void launchGoesFromLoadingScreenToMainMenu() {
        assertEquals(0, GameView.getMode());
        assertEquals(0, ScreenRenderer.getScreenState());
        assertFalse(play.activity.isFinishing());
    }

    @Test
    public void backLeavesAScreenThenOpensTheExitScreenWhoseExitQuits() throws Exception {
        // The tap opens screen 6. The first back returns to menu 0, and a second back from the
        // menu opens exit screen 19.
        run("tap 125 398", "wait 500");
        assertEquals(6, ScreenRenderer.getScreenState());
        run("back", "wait 300");
        assertEquals(0, ScreenRenderer.getScreenState());
        run("back", "wait 300");
        assertEquals(19, ScreenRenderer.getScreenState());
        // The middle button on the exit screen opens the more-games panel. Back closes only the
        // panel and leaves screen 19 with the activity still running. The left button then
        // finishes the activity.
        run("tap 160 306");
        assertTrue(MoreGamesPanel.isVisible());
        run("back", "wait 300");
        assertFalse(MoreGamesPanel.isVisible());
        assertEquals(19, ScreenRenderer.getScreenState());
        assertFalse(play.activity.isFinishing());
        run("tap 48 306");
        assertTrue(play.activity.isFinishing());
    }

    /** A store link in the more-games panel opens the market app on the app's id. */
    @Test
    public void moreGamesStoreLinkOpensTheMarket() throws Exception {
        run("back", "wait 300", "tap 160 306");
        WebView web = findWebView(play.activity.getWindow().getDecorView());
        // Calls the web view client as if the panel had started loading a store page. The client
        // turns the page into a market intent for the same app id.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "https://play.google.com/store/apps/details?id=com.example.fruit", null);
        Intent market = Shadows.shadowOf(play.activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.fruit", market.getDataString());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Searches the views depth first and returns the first WebView found, or null if there is
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    @Test
    public void nameDialogOnSettingsSavesTheName() throws Exception {
        // From settings, the name button opens a dialog.
        run("tap 125 398", "wait 500", "tap 220 275");
        assertNotNull(Play.openDialog());
        // answer types the text and confirms it. The name is saved under playerName and the dialog
        // closes.
        run("answer Tester");
        assertEquals("Tester", IGT_GameActivity.prefs.getString("playerName", ""));
        assertNull(Play.openDialog());
    }

    @Test
    public void playWithoutANameAsksAgainAfterCancelAndGoesOnOnceNamed() throws Exception {
        IGT_GameActivity.gameValues.saveInt(150, 1);
        run("tap 157 248");
        ((AlertDialog) Play.openDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After a cancel, the same tap opens the dialog again and the menu stays on screen 0. Once
        // a name is given, the tap reaches screen 1.
        run("wait 300", "tap 157 248");
        assertNotNull(Play.openDialog());
        assertEquals(0, ScreenRenderer.getScreenState());
        run("answer Tester", "wait 300", "tap 157 248");
        assertEquals(1, ScreenRenderer.getScreenState());
    }

    @Test
    public void partlyUsedPowerUpIsExplainedEachTimeItsSlotIsTapped() throws Exception {
        IGT_GameActivity.gameValues.saveInt(150, 1);
        // With a name already saved, the play path does not stop at the name dialog.
        IGT_GameActivity.prefs.edit().putString("playerName", "Tester").commit();
        // Offline, classic, then the bottom slot's chooser: the slicer (item 11) is bought.
        run("tap 157 318", "wait 1000", "tap 200 230", "wait 1000", "tap 65 145", "wait 1000", "tap 90 330", "wait 2000");
        // The newly bought item 11 starts with 5 uses.
        assertEquals(5, IGT_GameActivity.coinStore.getRemaining(11));
        // Spending one use directly makes the item partly used without playing. From then on,
        // every tap on its slot opens a dialog, even after the previous one is answered. The tap
        // itself spends no use, so 4 remain.
        IGT_GameActivity.coinStore.consume(11);
        run("tap 65 145");
        assertNotNull(Play.openDialog());
        run("answer", "wait 300", "tap 65 145");
        assertNotNull(Play.openDialog());
        assertEquals(4, IGT_GameActivity.coinStore.getRemaining(11));
    }

    @Test
    public void storePurchaseCreditsCoinsOnlyOncePaid() throws Exception {
        // Screen 8 is the store.
        run("tap 270 400", "wait 1500");
        assertEquals(8, ScreenRenderer.getScreenState());
        int coins = IGT_GameActivity.coinStore.getRemaining(100);
        // Before payment the tap changes nothing and ad-free stays off. After setPaid(true), the
        // same tap credits 5000 coins and turns ad-free on.
        run("tap 197 167");
        assertEquals(coins, IGT_GameActivity.coinStore.getRemaining(100));
        assertFalse(play.activity.iapManager.isAdFree());
        play.activity.iapManager.setPaid(true);
        run("wait 300", "tap 197 167");
        assertEquals(coins + 5000, IGT_GameActivity.coinStore.getRemaining(100));
        assertTrue(play.activity.iapManager.isAdFree());
    }

    @Test
    public void privacyPolicyBlocksTheAboutScreenUntilClosed() throws Exception {
        // Opens the privacy policy from the about screen, screen 10. While it is showing, the back
        // tap is blocked and the screen stays 10. After answer closes it, the same tap leads to
        // screen 13.
        run("tap 195 398", "wait 800", "tap 75 135", "wait 800", "tap 157 404");
        assertTrue(PrivacyPolicy.showing);
        run("tap 45 410");
        assertEquals(10, ScreenRenderer.getScreenState());
        run("answer", "wait 300");
        assertFalse(PrivacyPolicy.showing);
        run("tap 45 410");
        assertEquals(13, ScreenRenderer.getScreenState());
    }
}
