/*
 * Drives GameSprite through onTouch with the press and release codes on a 640x960 screen. The
 * tests check that a click needs both the press and the release inside the sprite, that a disabled
 * sprite ignores touches, that the touch area of kind 3 is wider, and how a toggle keeps and
 * reports its state. The listener counts into the clicks field, and JUnit makes a new test
 * instance for each method, so every test starts from 0.
 */
package app.itemstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedfruitslive.BitmapCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Touches as GameView passes them on: action 6 is the press, 5 the release, in screen pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSpriteTest {
    private static final int PRESS = 6;
    private static final int RELEASE = 5;
    /**
     * Raised by each sprite's click listener.
     */
    private int clicks;

    @Before
    public void setUp() {
        // A 640x960 screen: screen pixels are twice the 320x480 layout units.
        BitmapCache.screenWidth = 640;
        // Static, so every sprite built in the test reads this scale.
        BitmapCache.screenHeight = 960;
    }

    private GameSprite button() {
        return button(0);
    }

    private GameSprite button(int kind) {
        GameSprite sprite = new GameSprite(RuntimeEnvironment.getApplication(), 1, kind, 0);
        // With x 100 and width 120, the button spans screen x 200 to 440 at this 2x scale: 320 and
        // 330 fall inside, and 600 falls outside.
        sprite.setLayout(100, 200, 120, 60);
        sprite.setEnabled(true);
        sprite.setClickListener(g -> clicks++);
        return sprite;
    }

    @Test
    public void pressAndReleaseInsideClicksOnce() {
        GameSprite sprite = button();
        sprite.onTouch(320, 460, PRESS);
        sprite.onTouch(330, 470, RELEASE);
        assertEquals(1, clicks);
        // A release with no new press does not click again, so each click needs its own press.
        sprite.onTouch(330, 470, RELEASE);
        assertEquals(1, clicks);
    }

    @Test
    public void pressAndReleaseOutsideDoesNotClick() {
        GameSprite sprite = button();
        // A press outside the sprite does not arm it, so the release that follows does nothing.
        sprite.onTouch(100, 100, PRESS);
        sprite.onTouch(100, 100, RELEASE);
        // Releasing outside after a press inside cancels the click too.
        sprite.onTouch(320, 460, PRESS);
        // 600 pixels is 300 units, past the right edge at 220.
        sprite.onTouch(600, 460, RELEASE);
        assertEquals(0, clicks);
    }

    @Test
    public void aDisabledButtonDoesNotClick() {
        GameSprite sprite = button();
        // Disabled after the listener is set, so this checks the enabled flag alone.
        sprite.setEnabled(false);
        sprite.onTouch(320, 460, PRESS);
        sprite.onTouch(320, 460, RELEASE);
        assertEquals(0, clicks);
    }

    @Test
    public void aSideButtonTakesTouchesFiftyUnitsPastItsEdge() {
        // Kind 3 reaches 50 layout units past its right edge (220 + 50 = 270), on any screen size.
        GameSprite sprite = button(3);
        // 520 pixels is 260 units, inside the extended edge at 270.
        sprite.onTouch(520, 460, PRESS);
        sprite.onTouch(520, 460, RELEASE);
        assertEquals(1, clicks);
        // 560 pixels is 280 units, past 270, so the count stays at 1.
        sprite.onTouch(560, 460, PRESS);
        sprite.onTouch(560, 460, RELEASE);
        assertEquals(1, clicks);
    }

    @Test
    public void aToggleMadeWithAnIndexTakesASourceRect() {
        GameSprite toggle = new GameSprite(RuntimeEnvironment.getApplication(), 1, 1, 0);
        // The fifth argument becomes sourceRect.left and the sixth sourceRect.top.
        toggle.setLayoutWithRect(205, 115, 90, 50, 0.5f, 0, 1, 1);
        assertEquals(0.5f, toggle.sourceRect.left, 0);
        assertEquals(0, toggle.sourceRect.top, 0);
    }

    @Test
    public void aToggleFlipsAndReportsItsIndex() {
        // Kind 1 keeps its second argument as the index it reports, as the sound toggle does.
        GameSprite toggle = new GameSprite(RuntimeEnvironment.getApplication(), 1, 1);
        toggle.setLayoutWithRect(205, 115, 90, 50, 0, 0, 1, 1);
        toggle.setEnabled(true);
        final int[] reported = {-1, -1};
        toggle.setChangeListener((g, selected, index) -> {
            reported[0] = selected ? 1 : 0;
            reported[1] = index;
        });
        // 500 and 280 pixels are 250 and 140 units, inside the toggle placed at x 205 and y 115.
        toggle.onTouch(500, 280, PRESS);
        toggle.onTouch(500, 280, RELEASE);
        assertTrue(toggle.isSelected());
        assertEquals(1, reported[0]);
        assertEquals(1, reported[1]);
        // A second tap clears the selection and reports false.
        toggle.onTouch(500, 280, PRESS);
        toggle.onTouch(500, 280, RELEASE);
        assertFalse(toggle.isSelected());
        assertEquals(0, reported[0]);
    }
}
