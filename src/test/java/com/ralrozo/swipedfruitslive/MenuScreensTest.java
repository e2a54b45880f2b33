package com.ralrozo.swipedfruitslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu screens' jobs, driven as a player would through the Play start: taps and drags reach
 * GameView's own touch path, and every frame is drawn as the render thread draws it. Coordinates
 * are in the 320x480 layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MenuScreensTest {
    /** What each of the wheel's 14 sectors pays: coins, or spins where the value is negative. */
    static final int[] SECTOR_REWARD = {-2, 75, -3, 180, 250, 150, 30, -1, 100, 200, 50, 300, 40, 125};

    /**
     * A new Play per test, while the game's statics carry over between tests.
     */
    final Play play = new Play();

    /** Starts the game for a player who has done the tutorial and has a name, up to the main menu. */
    @Before
    public void reachMainMenu() {
        // Values are saved after the activity starts but before the loop reaches the menu.
        play.start();
        IGT_GameActivity.gameValues.saveInt(150, 1);
        IGT_GameActivity.prefs.edit().putString("playerName", "Tester").commit();
        long end = SystemClock.uptimeMillis() + 30000;
        while (GameView.getMode() != 0 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
        assertEquals(0, GameView.getMode());
        play.waitFor(800);
    }

    @Test
    public void aSpinPaysTheSectorItStopsOn() {
        tap(271, 401); // store
        tap(270, 95); // lucky wheel
        assertEquals(7, ScreenRenderer.getScreenState());
        int coins = count(100);
        int spins = count(101);

        // A fast clockwise drag launches the wheel and costs one spin at once.
        touch(MotionEvent.ACTION_DOWN, 305, 210);
        touch(MotionEvent.ACTION_MOVE, 160, 400);
        touch(MotionEvent.ACTION_UP, 160, 400);
        assertEquals(spins - 1, count(101));

        // Frames run until coins or spins change from their value after the launch, or 90 s of
        // game time pass.
        long end = SystemClock.uptimeMillis() + 90000;
        while (count(100) == coins && count(101) == spins - 1 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
        SpinWheel wheel = GameView.spinWheel;
        int sector = 0;
        // The sector is the first whose edge is not below the final rotation. If that is sector 3,
        // the reward 180 adds 180 coins and leaves spins alone. Sector 0 pays -2, so spins end at
        // spins - 1 + 2.
        while (wheel.rotation > wheel.sectorEdges[sector]) {
            sector++;
        }
        int reward = SECTOR_REWARD[sector];
        assertEquals(coins + Math.max(reward, 0), count(100));
        assertEquals(spins - 1 - Math.min(reward, 0), count(101));
    }

    @Test
    public void withNoSpinsLeftTheWheelShowsTheOutOfSpinsPanel() {
        // Adding minus the current count brings spins to zero.
        IGT_GameActivity.coinStore.addRemaining(101, -count(101));
        tap(271, 401); // store
        tap(270, 95); // lucky wheel
        int coins = count(100);

        touch(MotionEvent.ACTION_DOWN, 305, 210);
        touch(MotionEvent.ACTION_MOVE, 160, 400);
        touch(MotionEvent.ACTION_UP, 160, 400);
        play.waitFor(500);
        assertTrue(GameView.spinWheel.outOfSpins);
        assertEquals(0, count(101));
        assertEquals(coins, count(100));
    }

    @Test
    public void buyingAPowerSpendsItsPriceAndSellingItBackRefundsIt() {
        tap(158, 320); // offline play
        tap(202, 230); // classic
        assertEquals(1, ScreenRenderer.getScreenState());
        int coins = count(100);

        tap(65, 145); // the bottom slot opens its chooser
        tap(230, 315); // basket
        assertEquals(coins - IGT_GameActivity.coinStore.getCost(10), count(100));
        assertEquals(IGT_GameActivity.coinStore.getDefault(10), count(10));

        tap(65, 145); // the unused power in the slot is sold back
        assertEquals(coins, count(100));
    }

    @Test
    public void eachOfflineTierShowsItsOwnRecords() {
        for (int tier = 1; tier <= 4; tier++) {
            for (int i = 0; i < 5; i++) {
                // Tier t, entry i goes under key (t-1)*10+i+1 as name~score~level. Tier 2, entry 0
                // is key 11, "P20~2000~2". Rank goes under key 144+t.
                IGT_GameActivity.gameValues.saveText((tier - 1) * 10 + i + 1, "P" + tier + i + "~" + (tier * 1000 + i) + "~" + (tier + i));
            }
            IGT_GameActivity.gameValues.saveInt(144 + tier, 10 + tier);
        }
        tap(46, 401); // stats
        tap(218, 250); // offline stats
        assertEquals(11, ScreenRenderer.getScreenState());
        // The x of each tier's tab header, tiers 1 to 4.
        float[] headX = {50, 145, 215, 295};
        for (int tier = 1; tier <= 4; tier++) {
            tap(headX[tier - 1], 158);
            // Tier 2 must show name P20, fifth score 2004, third level 4 and rank 12.
            assertEquals("P" + tier + "0", StatsScreen.playerNames[0]);
            assertEquals(tier * 1000 + 4, StatsScreen.playerScores[4]);
            assertEquals(tier + 2, StatsScreen.playerLevels[2]);
            assertEquals(10 + tier, StatsScreen.rank);
        }
    }

    @Test
    public void onlineStatsClearTodayOnANewDayAndTheWeekOnANewWeek() {
        // Stored day 155 and week 156 as -1 match no real date, so opening the stats must clear
        // the daily keys 108 and 126 and the weekly keys 111 and 127 while 114 keeps 700.
        IGT_GameActivity.gameValues.saveInt(155, -1); // no day or week the clock can give
        IGT_GameActivity.gameValues.saveInt(156, -1);
        setCounters();
        openOnlineStats();
        assertEquals(0, IGT_GameActivity.gameValues.getInt(108));
        assertEquals(0, IGT_GameActivity.gameValues.getInt(126));
        assertEquals(0, IGT_GameActivity.gameValues.getInt(111));
        assertEquals(0, IGT_GameActivity.gameValues.getInt(127));
        assertEquals(700, IGT_GameActivity.gameValues.getInt(114));

        // Same day, but a week marked as past: only the weekly counters go.
        tap(45, 395); // back
        // Only the week is marked past, so 108 survives with 500 and 111 is cleared.
        IGT_GameActivity.gameValues.saveInt(156, -1);
        setCounters();
        openOnlineStats();
        assertEquals(500, IGT_GameActivity.gameValues.getInt(108));
        assertEquals(0, IGT_GameActivity.gameValues.getInt(111));

        // Same day and week: nothing goes.
        tap(45, 395); // back
        setCounters();
        openOnlineStats();
        assertEquals(500, IGT_GameActivity.gameValues.getInt(108));
        assertEquals(600, IGT_GameActivity.gameValues.getInt(111));
        assertTrue(StatsScreen.todaySelected);
    }

    @Test
    public void tappingAnUnlockedLevelStartsItWhileTheLockedRowDoesNothing() {
        tap(158, 320); // offline play
        tap(202, 140); // freezed fruits
        assertEquals(18, ScreenRenderer.getScreenState());

        // The second row is still locked, so neither the mode nor the screen changes.
        tap(160, 200); // the second row, still locked
        assertEquals(0, GameView.getMode());
        assertEquals(18, ScreenRenderer.getScreenState());

        tap(160, 120); // the first row
        assertEquals(1, GameView.getMode());
        assertEquals(0, LevelSelectScreen.currentLevel);
        // The first row starts level 0 in game mode 6.
        assertEquals(6, LevelManager.gameMode);
    }

    /**
     * Known values for the daily, weekly and kept counters, so the clearing can be seen.
     */
    void setCounters() {
        IGT_GameActivity.gameValues.saveInt(108, 500);
        IGT_GameActivity.gameValues.saveInt(126, 3);
        IGT_GameActivity.gameValues.saveInt(111, 600);
        IGT_GameActivity.gameValues.saveInt(127, 4);
        IGT_GameActivity.gameValues.saveInt(114, 700);
    }

    void openOnlineStats() {
        tap(46, 401); // stats
        tap(102, 250); // online stats
        assertEquals(12, ScreenRenderer.getScreenState());
    }

    /**
     * A line of coinStore, such as 100 for coins, 101 for spins or 10 for basket uses.
     */
    static int count(int line) {
        return IGT_GameActivity.coinStore.getRemaining(line);
    }

    /** A tap, then time for the next screen's buttons to slide in. */
    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        play.waitFor(1000);
    }

    /**
     * Coordinates are in the 320x480 layout; Play scales them and draws a frame.
     */
    void touch(int action, float x, float y) {
        play.touch(action, x, y);
    }
}
