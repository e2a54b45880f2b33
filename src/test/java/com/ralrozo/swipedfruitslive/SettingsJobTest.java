/*
 * Opens settings (screen 6) from the main menu and checks that each toggle flips its game value
 * between 0 and 1. The sound toggle is tapped twice to show it flips back.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SettingsJobTest {

    /** Settings: each tap on the sound toggle flips key 134, the auto-renew toggle flips 135. */
    @Test
    public void togglesFlipSoundAndAutoRenewKeys() {
        MenuDriver game = new MenuDriver();
        game.tap(125, 398);
        assertEquals(6, ScreenRenderer.getScreenState());
        int sound = IGT_GameActivity.gameValues.getInt(134);
        int renew = IGT_GameActivity.gameValues.getInt(135);
        game.tap(250, 140);
        // A stored 1 expects 0 after the tap; any other value expects 1.
        int flipped = sound == 1 ? 0 : 1;
        assertEquals(flipped, IGT_GameActivity.gameValues.getInt(134));
        game.tap(250, 140);
        assertEquals(1 - flipped, IGT_GameActivity.gameValues.getInt(134));
        game.tap(250, 205);
        assertEquals(renew == 1 ? 0 : 1, IGT_GameActivity.gameValues.getInt(135));
    }
}
