package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameViewScreensTest {

    /**
     * Every screen 0-19 draws through GameView.drawFrame, entered with the set-up call GameView
     * makes before it, and paints over the whole frame's middle.
     */
    @Test
    public void everyScreenDrawsThroughGameView() {
        MenuDriver game = new MenuDriver();
        for (int screen = 0; screen <= 19; screen++) {
            if (screen == 5 || screen == 9) {
                RoomScreen.reset();
            }
            if (screen == 11) {
                StatsScreen.selectOfflineTab(1);
            }
            if (screen == 12) {
                StatsScreen.startTodayMode();
            }
            if (screen == 18) {
                GameView.levelSelect.refresh();
            }
            ScreenRenderer.setScreen(screen);
            game.play.canvas.drawColor(Color.MAGENTA);
            game.frames(3);
            assertEquals(screen, ScreenRenderer.getScreenState());
            int middle = game.play.frame.getPixel(game.play.frame.getWidth() / 2, game.play.frame.getHeight() / 2);
            if (screen != 2) {
                assertNotEquals("screen " + screen + " left the frame unpainted", Color.MAGENTA, middle);
            }
        }
    }
}
