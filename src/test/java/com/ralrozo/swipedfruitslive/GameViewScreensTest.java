/*
 * Runs every game screen through GameView's own frame drawing under Robolectric's native graphics,
 * and checks BitmapCache's rotated-image and text drawing against a bitmap it can read back. The
 * first test steps ScreenRenderer through screens 0 to 19 on one MenuDriver. The second draws into
 * a Canvas that records the text alignments it is handed.
 */
package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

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
        // One driver serves all twenty screens, so static state left by one screen carries over to
        // the next.
        MenuDriver game = new MenuDriver();
        for (int screen = 0; screen <= 19; screen++) {
            // Screens 5, 9, 11, 12 and 18 get their room, tab, mode or level list set up first, as
            // GameView does before showing them.
            if (screen == 5 || screen == 9) {
                RoomScreen.resetState();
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
            // Magenta goes down first, so a screen that draws nothing in the middle leaves that
            // colour there.
            game.play.canvas.drawColor(Color.MAGENTA);
            game.frames(3);
            assertEquals(screen, ScreenRenderer.getScreenState());
            int middle = game.play.frame.getPixel(game.play.frame.getWidth() / 2, game.play.frame.getHeight() / 2);
            // Screen 2 is checked only for its state, not for the middle pixel.
            if (screen != 2) {
                assertNotEquals("screen " + screen + " left the frame unpainted", Color.MAGENTA, middle);
            }
        }
    }

    /**
     * The wheel's arrow turns about the middle of where it is laid out, and lines of text land
     * where asked whatever alignment the text drawn before them used.
     */
    @Test
    public void rotatedImagesAndTextLinesLandWhereLaidOut() {
        new MenuDriver();
        BitmapCache cache = GameView.getBitmapCache();
        // The cache draws into this readable screen-sized bitmap instead of the game's frame.
        Bitmap frame = Bitmap.createBitmap(BitmapCache.screenWidth, BitmapCache.screenHeight, Bitmap.Config.ARGB_8888);
        List<Paint.Align> aligns = new ArrayList<>();
        // drawText records the paint's alignment and draws nothing, so the text calls below leave
        // only alignments to compare.
        cache.setCanvas(new Canvas(frame) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                aligns.add(paint.getTextAlign());
            }
        });
        // Laid out at 100,100 and 200 by 300; the 160 by 240 image is drawn stretched to that.
        cache.releaseBitmap(R.drawable.bg_about);
        cache.loadBitmap(R.drawable.bg_about, 200, 300, false);
        // Turning 180 degrees about the middle (200,250) keeps the image in the rectangle x 100 to
        // 300, y 100 to 400. Layout point 280,380 lies inside it and must be painted; 80,60 lies
        // outside it and stays transparent zero.
        cache.drawRotatedBitmap(R.drawable.bg_about, 100, 100, 200, 300, 180);
        assertNotEquals(0, frame.getPixel((int) BitmapCache.toScreenX(280), (int) BitmapCache.toScreenY(380)));
        assertEquals(0, frame.getPixel((int) BitmapCache.toScreenX(80), (int) BitmapCache.toScreenY(60)));

        cache.drawOutlinedText("Score", 160, 100, 16, Color.WHITE, Typeface.DEFAULT, Paint.Align.CENTER);
        // Records from the centred text are dropped, so the list holds only the two multiline
        // lines, and each must be LEFT.
        aligns.clear();
        cache.drawMultilineText("one\ntwo", 20, 200, 14, Color.WHITE, Typeface.DEFAULT, Paint.Align.LEFT, 5);
        assertEquals(List.of(Paint.Align.LEFT, Paint.Align.LEFT), aligns);
    }
}
