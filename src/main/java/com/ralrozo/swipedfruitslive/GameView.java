/*
 * Runs the game's drawing surface, its buttons and its sounds, and routes input between the menu
 * screens and the game board. drawFrame draws one frame on the canvas it is given, and it chooses
 * what to draw from mode: the loading screen (2), the menu screen picked by ScreenRenderer's state
 * (0), or the LevelManager board (1). After drawing, it disables the buttons and then enables and
 * draws only those that the current screen or game state allows. Touches arrive in onTouchEvent,
 * which passes button events to dispatchTouch and board input to handlePoint; clicks come back
 * through onClick and onChanged, which switch on the drawable id and the screen to change screens,
 * buy powers, start games or post dialog messages. Almost all state is static and shared with
 * ScreenRenderer, LevelManager and the activity, and it is stored through numbered gameValues keys
 * and coinStore items; the volatile drawing and inputPending flags keep touch work and frame
 * drawing from overlapping.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.itemstore.SlideTransition;
import app.itemstore.GameSprite;
import app.itemstore.MoreGamesPanel;
import com.game.engine.core.PrivacyPolicy;

import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.adlibrary2.IGT_Ad_IntsDataHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, GameSprite.SpriteClickListener,
        GameSprite.SpriteChangeListener, IGT_Ad_IntsDataHelper.IGT_IntsAdListener {

    // Menu and game buttons
    public static GameSprite luckyWheelBtn;
    /**
     * Top-row power choice at x 130. When lastScreen is 45, a click buys item 16, sets topSlot to
     * 16 and stores 16 under key 105.
     */
    public static GameSprite chimpBtn;
    /**
     * Drawn on the main menu when keys 150 and 151 are both 1. A click opens the game services
     * achievements view and tracks the screen as ACHIEVEMENTS.
     */
    public static GameSprite achievementsBtn;
    /**
     * Middle-row power choice at x 200. When lastScreen is 46, a click buys item 13 into
     * middleSlot and stores 13 under key 106.
     */
    public static GameSprite juicerBtn;
    /**
     * Main-menu button that opens the store screen 8.
     */
    public static GameSprite storeBtn;
    /**
     * Bottom-row power choice at x 200. When lastScreen is 47, a click buys item 10 into
     * bottomSlot and stores 10 under key 107.
     */
    public static GameSprite basketBtn;
    /**
     * Small button at (293, 6) next to the coin bar. onClick handles btn_plus before any
     * screen-specific handling, so wherever it is enabled it opens the store screen 8.
     */
    public static GameSprite plusBtn;
    /**
     * Middle-row choice at x 60. It shares the btn_slicer drawable with bottomSlicerBtn, so
     * onPowerClick tells the two apart by lastScreen (46 buys item 15, 47 buys item 11) rather
     * than by which sprite was hit.
     */
    public static GameSprite slicerBtn;
    /**
     * Main-menu button that opens the stats popup. While that popup is open, dispatchTouch sends
     * touches only to the two stats buttons and the back button.
     */
    public static GameSprite statsBtn;
    /**
     * Bottom-row twin of slicerBtn at the same spot. drawBonusHints enables it only while the
     * bottom row (lastScreen 47) is open and the balance covers item 11.
     */
    public static GameSprite bottomSlicerBtn;
    /**
     * Shown on the time-attack screen 3. A click tries to open the app's store page and then sets
     * the rate prompt's dontshow preference.
     */
    public static GameSprite rateItBtn;
    /**
     * Stats popup button. It starts today's online stats view, moves backBtn back to its normal
     * spot and opens screen 12.
     */
    public static GameSprite onlineStatsBtn;
    /**
     * Main-menu button that shows MoreGamesPanel. While that panel is visible, dispatchTouch gives
     * screen 0 no touches at all.
     */
    public static GameSprite moreGamesBtn;
    /**
     * Stats popup button. It selects offline tab 1 and opens screen 11.
     */
    public static GameSprite offlineStatsBtn;
    /**
     * Play button on the power screen 1. Online play moves on to the time-attack screen 3; offline
     * play starts the level through startLevel.
     */
    public static GameSprite playBtn;
    /**
     * Shared back button. It sits at (15, 380) with size 60 normally and moves to (130, 270) while
     * the stats popup is open; the stats buttons and the back handler on screen 0 put it back.
     */
    public static GameSprite backBtn;
    /**
     * Help-screen button that resets the about text scroll to 408 and opens screen 10.
     */
    public static GameSprite aboutBtn;
    /**
     * Laid out at (110, 187). The option and pause handlers move it to (105, 124) so it sits in
     * the pause panel.
     */
    public static GameSprite resumeBtn;
    /**
     * Created without a layout. layoutButtons and the exit-game handler place it at (40, 383); the
     * option handler moves it to (105, 200) inside the pause panel.
     */
    public static GameSprite mainMenuBtn;
    /**
     * Drawn and enabled only on screen 5. A click moves to the difficulty screen 4.
     */
    public static GameSprite exitBtn;
    /**
     * In-game button at (2, 405), shown in online play. When key 150 is 0 it returns straight to
     * the menu; otherwise it disconnects the room and switches to the end panel through
     * exitPending.
     */
    public static GameSprite exitGameBtn;
    /**
     * Spin-screen button, shown while spinWheel.outOfSpins is set. A click clears that flag and
     * opens the store.
     */
    public static GameSprite buyBtn;
    /**
     * Spin-screen button that clears spinWheel.outOfSpins. Because onClick ends with a check on
     * btn_cancel, the same click also calls rateManager.dismiss.
     */
    public static GameSprite cancelBtn;
    /**
     * Created without a layout; layoutButtons and the exit-game handler place it at (180, 383).
     */
    public static GameSprite nextGameBtn;
    /**
     * Time-attack length buttons on screen 3 (one, two and five minutes). onTimeAttackClick stores
     * the choice in selectedMinutes and in IGT_GameActivity.timeAttackMinutes.
     */
    public static GameSprite oneMinuteBtn;
    /**
     * Main-menu button that opens the help screen 13.
     */
    public static GameSprite helpBtn;
    public static GameSprite twoMinutesBtn;
    /**
     * Help-screen buttons that open the scrolling pages 14, 15 and 16, each with helpScrollY reset
     * to 37.
     */
    public static GameSprite helpPlayBtn;
    public static GameSprite fiveMinutesBtn;
    public static GameSprite helpPowerBtn;
    /**
     * In-game button at (245, 405). Unless boardBusy is set, it opens the pause panel with resume,
     * main menu and the sound toggle.
     */
    public static GameSprite optionsBtn;
    public static GameSprite helpOnlineBtn;
    /**
     * Difficulty buttons on screen 4 (beginner, pro gamer, expert, free for all). A click saves
     * the entry cost 20, 30, 40 or 5 under key 103 and joins a room.
     */
    public static GameSprite beginnerBtn;
    /**
     * Created without a layout here. Its click shows a leaderboard chosen by the current screen
     * or, during a game, by LevelManager.gameMode.
     */
    public static GameSprite leaderboardBtn;
    public static GameSprite proGamerBtn;
    public static GameSprite classicBtn;
    public static GameSprite expertBtn;
    public static GameSprite freeForAllBtn;
    /**
     * Rate prompt buttons. rateNowBtn opens the store page and sets dontshow; laterBtn saves the
     * current time as RateTime; both dismiss the prompt.
     */
    public static GameSprite rateNowBtn;
    public static GameSprite laterBtn;
    /**
     * Mode-select button on screen 17. It calls LevelManager.startGame(4) and opens the duration
     * screen 3.
     */
    public static GameSprite timeAttackBtn;
    /**
     * Rate prompt check box. It starts on the left half of its image, and onChanged switches it to
     * the right half when it is ticked.
     */
    public static GameSprite tickBtn;
    /**
     * Mode-select button on screen 17. It refreshes levelSelect and opens the level list on screen
     * 18.
     */
    public static GameSprite freezedBtn;
    /**
     * Shown in game state 2 outside screen 18. A click starts the next level with the score offset
     * read from key 102.
     */
    public static GameSprite nextLevelBtn;
    /**
     * pauseBtn and retryBtn share the frame (1, 405). updateGameButtons draws retry for game type
     * 6 and pause for the other types.
     */
    public static GameSprite pauseBtn;
    /**
     * Try-again button on the freeze-mode end panel. It restarts game type 6 with a new
     * randomSeed.
     */
    public static GameSprite tryAgainBtn;
    /**
     * Freeze-mode end button. updateGameButtons draws the current level's kind as its label, and a
     * click returns to the level list.
     */
    public static GameSprite freezedEndBtn;
    /**
     * Set to the same sprite as freezedEndBtn in initButtons.
     */
    public static GameSprite continueButton;
    /**
     * Freeze-mode retry. A click posts a retryAlert dialog instead of restarting directly.
     */
    public static GameSprite retryBtn;
    /**
     * Freeze-mode button shown in game state 3 on screen 18. It opens the level list, as
     * freezedEndBtn does.
     */
    public static GameSprite otherChallengesBtn;
    /**
     * Sound toggle. onChanged tells it apart from autoRenewToggle by index 0, and it stores its
     * state under key 134, which gates the click sound.
     */
    public static GameSprite soundToggle;
    /**
     * Auto-renew toggle, index 1 in onChanged. Its key 135 decides whether powerSpinCheck rebuys
     * used-up powers.
     */
    public static GameSprite autoRenewToggle;
    /**
     * Stats tabs on screen 12. updateMenuButtons enables them but does not draw them, and a click
     * sets the StatsScreen today, weekly or all-time flag.
     */
    public static GameSprite todayTabBtn;
    public static GameSprite weeklyTabBtn;
    public static GameSprite allTimeTabBtn;
    /**
     * Offline stats headers on screen 11. Their extra values 1 to 4 are passed to
     * StatsScreen.selectOfflineTab.
     */
    public static GameSprite offlineHead1;
    public static GameSprite offlineHead2;
    public static GameSprite offlineHead3;
    public static GameSprite offlineHead4;
    /**
     * Power-screen button that sets spinWheel.spinEndTime to now, resets the wheel and opens
     * screen 7.
     */
    public static GameSprite spinBtn;
    /**
     * Store purchase buttons, stacked 38 apart from y 150. onStoreClick maps extra 1 to 6 to the
     * coin and spin products.
     */
    public static GameSprite[] getItBtns;
    /**
     * Slot buttons of the power screen: index 1 is the bottom slot (x 20), 2 the middle slot (x
     * 118) and 3 the top slot (x 216), the same frames drawPowerMenu draws the slots in.
     */
    public static GameSprite[] questBtns;
    /**
     * Tutorial popup button. When key 150 is 0 it starts the tutorial game type 7.
     */
    public static GameSprite howToPlayBtn;
    /**
     * About-screen button that shows PrivacyPolicy. While the policy is showing, dispatchTouch
     * sends screen 10 no touches.
     */
    public static GameSprite privacyBtn;
    /**
     * Help-screen button that starts the tutorial game type 7 regardless of key 150.
     */
    public static GameSprite htpHelpBtn;
    /**
     * Main-menu play buttons. initButtons places them side by side or stacked depending on keys
     * 150 and 151.
     */
    public static GameSprite onlinePlayBtn;
    /**
     * Middle-row choice at x 130. When lastScreen is 46, a click buys item 14.
     */
    public static GameSprite swordBtn;
    /**
     * Offline counterpart of onlinePlayBtn. It sets offlineMode and goes to the mode select screen
     * 17 instead of the power screen.
     */
    public static GameSprite offlinePlayBtn;
    /**
     * Top-row choice at x 60. When lastScreen is 45, a click buys item 18.
     */
    public static GameSprite squirrelBtn;
    /**
     * Main-menu button that resets the toggle layouts and opens the settings screen 6.
     */
    public static GameSprite settingBtn;
    /**
     * Top-row choice at x 200. When lastScreen is 45, a click buys item 17.
     */
    public static GameSprite monkeyBtn;
    /**
     * Main-menu button, shown under the same key 150 and 151 condition as achievementsBtn, that
     * opens the game services leaderboards.
     */
    public static GameSprite mainLeaderboardBtn;
    /**
     * Bottom-row choice at x 130. When lastScreen is 47, a click buys item 12.
     */
    public static GameSprite tarzanBtn;

    /**
     * Set in the constructor and cast to IGT_GameActivity wherever a dialog handler is needed, so
     * the view has to be built with that activity as its context.
     */
    private static Context appContext;
    /**
     * Only returned by getTimeAttackScreenIdx; nothing here changes it from 5.
     */
    private static int timeAttackScreenIdx = 5;
    /**
     * Filled by setSurfaceSize. onTouchEvent uses them to map touches, and the first frame passes
     * them to BitmapCache as the screen size.
     */
    static int surfaceWidth;
    static int surfaceHeight;

    /**
     * Loaded from assets in init. timerFont and countFont come from the same font file.
     */
    public static Typeface georgiaFont;
    public static Typeface timerFont;
    public static Typeface countFont;
    public static Typeface comicFont;

    // Animation frame counters of the power sprites
    static float witchFrame;
    static float waterFrame;
    static float squirrelFrame;
    static float shieldFrame;
    static float glassFrame;
    static float monkeyFrame;
    /**
     * basketFrame and monkeyFrame step through 4 cells and wrap at 3; the other counters step
     * through 8 cells and wrap at 7.
     */
    static float basketFrame;
    static float bladeFrame;

    /**
     * Code of the power drawn in each slot, set by drawPowerMenu and the buy handlers, and 0 for
     * an empty slot. onTouchEvent opens the help link only when all three are 0.
     */
    public static int topPower;
    public static int middlePower;
    public static int bottomPower;

    // Equipped power per slot, 25 means empty
    public static int topSlot = 25;
    public static int middleSlot = 25;
    public static int bottomSlot = 25;
    public static int reservedSlot1 = 25;
    public static int reservedSlot2 = 25;
    public static int reservedSlot3 = 25;

    /**
     * Created in init. drawFrame draws it on screen 7, onTouchEvent feeds it touches there, and
     * drawCoinBar reads its spinResolved flag.
     */
    public static SpinWheel spinWheel;
    /**
     * Created in init. While its slideProgress is 2 or less, dispatchTouch sends touches only to
     * the rate prompt buttons; drawFrame draws the prompt while askPending is set.
     */
    public static RateManager rateManager;
    /**
     * Suppresses the pulsing tap-here marker on the power screen. Selling or opening an empty slot
     * sets it, and a purchase or returning to the screen clears it.
     */
    public static boolean skipTapHint;
    public static boolean inputActive;
    // Set by LevelManager for GameView (board busy, board refresh, bonus reached).
    public static boolean boardBusy;
    public static boolean refreshBoard;
    public static boolean bonusTriggered;
    /**
     * Set once a store purchase is requested. While it is set on the store screen and the purchase
     * manager is available, drawFrame calls Ad_Handler.ad_all_InApp_Hide.
     */
    public static boolean purchaseMade;
    /**
     * While true, screen 0 draws the dimmed stats popup over the menu, and dispatchTouch limits
     * touches to its buttons.
     */
    public static boolean statsPopupOpen;
    /**
     * While true, screen 0 draws the tutorial popup. The main-menu play buttons set it when key
     * 150 is not 1.
     */
    public static boolean tutorialPopupOpen;
    public static LevelSelectScreen levelSelect;
    /**
     * True from construction until the end of init. onTouchEvent drops every touch while it is
     * set, and mode 2 stays on the loading screen.
     */
    static boolean starting = true;
    /**
     * Decoding options set up in init, with 16-bit RGB_565 pixels and no density scaling.
     */
    static BitmapFactory.Options bitmapOptions;
    /**
     * Cleared on each press and set by onClick. If a button's click ran during the press dispatch,
     * onTouchEvent stops before the board sees the press.
     */
    public static boolean touchConsumed;
    /**
     * Reused for every dialog request. The activity's dialog handler reads the decide string in
     * messageBundle to choose the dialog.
     */
    private static Message message;

    /**
     * Created with room for one stream, so starting a sound can cut off the one already playing.
     */
    private static SoundPool soundPool;
    /**
     * Pool ids returned by soundPool.load in initSounds. playSound maps its own numbers onto them.
     */
    private static int gemDisappearSound;
    private static int openingSound;
    private static int buttonSound;
    private static int magicianSound;
    private static int witchSound;
    private static int beepSound;
    private static int closingSound;
    private static int superbSound;
    private static int goodSound;
    private static int fantasticSound;
    private static int excellentSound;
    private static int incredibleSound;
    private static int extraSound;
    private static int gemSwipedSound;
    private static int gemFallSound;
    private static int scrSound;
    public static int chimpSound;
    public static int juicerSound;
    public static int basketSound;
    public static int swordSound;
    public static int squirrelSound;
    public static int slicerSound;
    private static int tgSound;
    public static int swipeSpinSound;
    public static int coinSound;
    public static int spinSound;
    public static int eightGemSound;
    private static int waterDropSound;

    /**
     * Created on the first drawFrame and bound to that frame's canvas. Every draw helper here goes
     * through it, so none of them can run before a frame has started.
     */
    public static BitmapCache bitmapCache;
    /**
     * Set when an online player leaves a game. In game state 1 it replaces the pause panel with
     * the main menu and next game buttons. startLevel and startMatchedGame clear it.
     */
    public static boolean exitPending;
    /**
     * Chosen by the main-menu play buttons. It decides where back and next-game lead (17 offline,
     * 0 or 3 online), whether play starts a level or a room, and whether refreshLevelState locks
     * the board.
     */
    public static boolean offlineMode;
    /**
     * Starts true. In game state 2 on screen 18, tryAgainBtn is drawn only while it is set.
     */
    public static boolean showTryAgain = true;
    /**
     * Last time-attack length picked (1, 2 or 5). On screen 9 the leaderboard button uses it to
     * pick the one, two or five minute board.
     */
    public static int selectedMinutes;
    /**
     * Set only for online time attack: lengths 1, 2 and 5 give index 0, 1, 2 and level 1, 2, 3.
     */
    public static int timeAttackIndex;
    /**
     * Set from the difficulty buttons: beginner 0, pro gamer 1, expert 2, free for all 3.
     */
    public static int difficulty;
    public static int timeAttackLevel;
    /**
     * Drawn as (int)(Math.random() * 1000 % 500), so it falls in 0 to 499; for example 0.7312
     * gives 731.2, then 231.2, then 231.
     */
    public static int randomSeed;
    /**
     * While set, retry clicks return without posting the retry dialog.
     */
    public static boolean retryLocked;
    /**
     * Set after a power is bought or sold. While it is on, drawCoinBar lets updateBoost draw the
     * balance, and updateBoost clears it once boostTimer has run down to 0.
     */
    public static boolean powerCountdown;
    public static StatsScreen statsScreen;
    public static RoomScreen roomScreen;
    /**
     * Canvas of the frame in progress, set at the start of drawFrame. The button draw calls
     * outside drawFrame's own parameter read it.
     */
    static Canvas canvas;
    /**
     * Wall-clock time in milliseconds taken at the start of each drawFrame. Animations use now
     * minus lastFrameTime as their frame step.
     */
    public static long now;
    public static long currentTimeMillis;
    /**
     * Set to now by updateFps at the end of a frame, so during the next frame now - lastFrameTime
     * is the time between frame starts.
     */
    public static long lastFrameTime;
    /**
     * Start time and frame count of the current one-second fps window.
     */
    private static long lastFpsTime;
    private static int frameCount;
    /**
     * Frames per second of the last window, cut to two decimals; fpsDisplay is its whole-number
     * part.
     */
    public static double fps;
    /**
     * Shared bundle attached to every dialog message; its decide string tells the dialog handler
     * what to show.
     */
    static Bundle messageBundle;
    private static int fpsDisplay;
    /**
     * 2 while the loading screen shows, 0 for menu screens and 1 during a game; drawFrame,
     * dispatchTouch and onClick switch on it.
     */
    static int mode;
    /**
     * Raised by handlePoint and dispatchTouch while they work; drawing is raised by drawFrame
     * while it draws. The handshake is described in drawFrame.
     */
    public static volatile boolean inputPending;
    public static volatile boolean drawing;
    /**
     * Set by the pause button. In game state 1 it shows only the resume button, instead of the
     * full panel that pausePanelOpen alone shows.
     */
    public static boolean paused;
    /**
     * Created in init with full volume on both channels.
     */
    static MediaPlayer spinPlayer;
    /**
     * touchDown is true from a press until the first move; touchUp is true from a release until
     * the next press.
     */
    public static boolean touchUp;
    public static boolean touchDown;

    /**
     * Current cell of the 16-cell coin animation, advanced 16 cells per second and reset once it
     * reaches 15.
     */
    float coinFrame;
    private ScreenRenderer screenRenderer;
    /**
     * Reset to 1 on a press and set to -5 or 5 by each move on the help pages; it is added to
     * helpScrollY.
     */
    float scrollStep;
    /**
     * Copy of LevelManager's state taken in each in-game frame.
     */
    private int gameState;
    /**
     * Coin countdown for a purchase or sale. Both are set to the item's cost, so the timer drops
     * by the cost per second and runs out in about a second.
     */
    public int boostTimer = 0;
    public int boostRate = 0;
    /**
     * False until drawFrame has reset the timers and built bitmapCache on its first call.
     */
    private boolean initialized = false;
    /**
     * Lets the first menu-mode frame post the loaded dialog message once.
     */
    boolean firstFrame = true;
    /**
     * Y of the last press or move on the about and help screens, used to tell the scroll
     * direction.
     */
    int lastTouchY = 0;
    /**
     * Direction of the last help-page move. On release it picks a fling of -7.5 (true) or 7.5
     * (false).
     */
    private boolean scrollDown = false;
    /**
     * X of the moving arrow head in drawArrowHint, looping from 145 to just past 185.
     */
    float arrowXPos = 145.0f;
    /**
     * X of the tap-to-choose label, swinging between 75 and 85.
     */
    float tapHintX = 75.0f;
    boolean tapHintReverse = false;
    /**
     * Size of the tap-here marker, pulsing between 44 and 64.
     */
    float tapHintSize = 64.0f;
    boolean tapHintGrowing = true;
    SurfaceHolder surfaceHolder;
    /**
     * Render loop thread. Setting its running field to 2 asks it to stop; surfaceCreated replaces
     * a thread left in that state.
     */
    public RenderThread renderThread;
    LoadingScreen loadingScreen;
    /**
     * Ensures the loading screen sends message 1 to the activity's messageHandler only once.
     */
    boolean introSent;

    /**
     * Sets up the holder callback, the render thread and the loading screen without starting
     * anything; the thread starts in surfaceCreated and game content is created later in init.
     */
    public GameView(Context context) {
        super(context);
        messageBundle = new Bundle();
        appContext = context;
        (surfaceHolder = getHolder()).addCallback(this);
        // Only built here. surfaceCreated starts it once the surface exists.
        renderThread = new RenderThread(surfaceHolder, this);
        // Mode 2 keeps drawFrame on the loading screen until init has cleared starting and the
        // loading screen reports loaded.
        mode = 2;
        loadingScreen = new LoadingScreen(context);
        introSent = false;
        starting = true;
    }

    // Layout is designed for a 320x480 screen
    public static int scaleX(float x) {
        return (int) (x / 320.0f * IGT_GameActivity.gameWidth + 0.5f);
    }

    /**
     * Same mapping for y against the game height. With gameHeight 1280, y 240 gives 640.5, then
     * 640.
     */
    public static int scaleY(float y) {
        return (int) (y / 480.0f * IGT_GameActivity.gameHeight + 0.5f);
    }

    /**
     * Null until the first frame has been drawn.
     */
    public static BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public static int getFPS() {
        return fpsDisplay;
    }

    public static int getMode() {
        return mode;
    }

    public static int getTimeAttackScreenIdx() {
        return timeAttackScreenIdx;
    }

    /**
     * Runs at the end of drawFrame. It counts frames and, once more than a second has passed,
     * turns the count into a rate; for example 45 frames over 1500 ms gives 45 * 1000 / 1500 =
     * 30.0.
     */
    public static void updateFps() {
        long current = now;
        long last = lastFpsTime;
        // Nothing is recomputed until over 1000 ms have passed since the window started; until
        // then fps keeps the previous value.
        if (current - last > 1000L) {
            double frames = frameCount * 1000;
            double elapsed = current - last;
            double rate = fps = frames / elapsed;
            frameCount = 0;
            lastFpsTime = current;
            // keep two decimals
            double rounded = (int) (rate * 100.0);
            fps = rounded / 100.0;
        }
        // The frame that closes a window is counted into the next one, so a new window starts at
        // 1.
        frameCount++;
        fpsDisplay = (int) fps;
        // Sets the reference point that the next frame's animations measure their step from.
        lastFrameTime = now;
    }

    /**
     * Runs down the coin countdown and draws the balance minus what is left of it. With boostTimer
     * and boostRate both 40 and a 16 ms frame, the timer becomes (int)(40 - 0.64) = 39.
     */
    private void updateBoost() {
        float elapsed = (now - lastFrameTime) / 1000.0f;
        int timer = boostTimer;
        if (timer > 0) {
            // The int cast drops the fraction on each step, so the timer loses at least one whole
            // unit per frame while the step is under one.
            boostTimer = (int) (timer - boostRate * elapsed);
        } else {
            // A timer at or below 0 ends the countdown; the balance drawn this frame is then the
            // full one.
            powerCountdown = false;
        }
        // With balance 200 and timer 40 this shows 160 and climbs toward 200. When the difference
        // is 0 or below, nothing is drawn.
        if (IGT_GameActivity.coinStore.getRemaining(100) - boostTimer > 0) {
            bitmapCache.drawText("" + (IGT_GameActivity.coinStore.getRemaining(100) - boostTimer), 234, 24, 22,
                    Color.YELLOW, timerFont);
        }
    }

    /**
     * Draws the coin bar backing, the spinning coin cell and the balance, and advances the coin
     * animation by 16 cells per second of frame time.
     */
    private void drawCoinBar() {
        float step = (now - lastFrameTime) / 1000.0f * 16.0f;
        // Picks the strip cell: coinFrame 3.2 gives round(3.7) = 4, so u runs from 4/16 = 0.25 to
        // 0.3125 (one cell is 1/16 = 0.0625 wide).
        float uStart = Math.round(coinFrame + 0.5f) / 16.0f;
        bitmapCache.drawImage(R.drawable.coin_bg, 203, 1, 120, 40, true);
        bitmapCache.drawSlice(R.drawable.s_coin, 213, 8, 20, 20, uStart, 0, uStart + 0.0625f, 1, true);
        // The plain balance is left out while the wheel shows a result, which drawScore draws, or
        // while the countdown runs, since updateBoost draws the number at the same spot.
        if (!spinWheel.spinResolved && !powerCountdown) {
            bitmapCache.drawText("" + IGT_GameActivity.coinStore.getRemaining(100), 234, 24, 20, Color.YELLOW, timerFont);
        }
        if (spinWheel.spinResolved) {
            spinWheel.drawScore();
        }
        if (powerCountdown) {
            updateBoost();
        }
        // The counter wraps once it reaches 15, so the cell number stays within the 16-cell strip.
        if ((coinFrame += step) >= 15.0f) {
            coinFrame = 0;
        }
    }

    /**
     * Pulses the tap-here marker and draws it over the leftmost empty slot (bottom at x 52, then
     * middle at 152, then top at 252), centred at y 92.
     */
    private void drawTapHere() {
        float step = (now - lastFrameTime) * 0.02f;
        float size = tapHintSize;
        // While tapHintGrowing is false the size rises by 0.06 px per ms up to 64, where the flag
        // flips to true; it then falls to 44, where the flag flips back. At 60 fps a swing of 20
        // px takes about 333 ms.
        if (size < 64.0f && !tapHintGrowing) {
            if ((tapHintSize = size + step * 3.0f) >= 64.0f) {
                tapHintSize = 64.0f;
            }
        } else {
            tapHintGrowing = true;
        }
        float shrinkSize = tapHintSize;
        if (shrinkSize > 44.0f && tapHintGrowing) {
            if ((tapHintSize = shrinkSize - step * 3.0f) <= 44.0f) {
                tapHintSize = 44.0f;
            }
        } else {
            tapHintGrowing = false;
        }
        // The three conditions exclude each other, so at most one marker is drawn: the first empty
        // slot going bottom, middle, top.
        if (bottomSlot == 25) {
            float hint = tapHintSize;
            bitmapCache.drawImage(R.drawable.taphere, 52 - hint / 2, 60 - hint / 2 + 32, hint, hint, true);
        }
        if (middleSlot == 25 && bottomSlot != 25) {
            float hint = tapHintSize;
            bitmapCache.drawImage(R.drawable.taphere, 152 - hint / 2, 60 - hint / 2 + 32, hint, hint, true);
        }
        if (topSlot == 25 && middleSlot != 25 && bottomSlot != 25) {
            float hint = tapHintSize;
            bitmapCache.drawImage(R.drawable.taphere, 252 - hint / 2, 60 - hint / 2 + 32, hint, hint, true);
        }
    }

    /**
     * Slides the tap-to-choose label back and forth between x 75 and 85 at 0.07 px per ms, and
     * shows it while a choice row is open and the balance covers that row's threshold.
     */
    private void drawTapChooseHint() {
        float step = (now - lastFrameTime) / 100.0f * 7.0f;
        if (!tapHintReverse) {
            tapHintX += step;
        } else {
            tapHintX -= step;
        }
        if (tapHintX >= 85.0f) {
            tapHintReverse = true;
        }
        if (tapHintX <= 75.0f) {
            tapHintReverse = false;
        }
        // The thresholds match onPowerClick's no-coins checks: 50 for the bottom row (47), 40 for
        // the middle (46) and 20 for the top (45).
        if (IGT_GameActivity.coinStore.getRemaining(100) >= 50 && ScreenRenderer.getLastScreen() == 47
                || IGT_GameActivity.coinStore.getRemaining(100) >= 40 && ScreenRenderer.getLastScreen() == 46
                || IGT_GameActivity.coinStore.getRemaining(100) >= 20 && ScreenRenderer.getLastScreen() == 45) {
            bitmapCache.drawImage(R.drawable.taptochoose, tapHintX, 260, 160, 45, true);
        }
    }

    /**
     * Starts a matched online game of type 4: it charges the entry cost, drops the room
     * connection, switches to game mode and raises three play counters.
     */
    public static void startMatchedGame() {
        exitPending = false;
        paused = false;
        RoomScreen.roomMode = 1;
        // Takes the entry cost saved under key 103 by onDifficultyClick (20, 30, 40 or 5) from the
        // balance item 100.
        IGT_GameActivity.coinStore.addRemaining(100, -IGT_GameActivity.gameValues.getInt(103));
        RoomScreen.disconnect();
        mode = ScreenRenderer.getScreenState();
        LevelManager.startGame(4);
        LevelManager.prepareLevel(true);
        setMode(1);
        LevelManager.setState(0);
        // Keys 126, 127 and 128 each go up by one per matched game.
        IGT_GameActivity.gameValues.saveInt(126, IGT_GameActivity.gameValues.getInt(126) + 1);
        IGT_GameActivity.gameValues.saveInt(127, IGT_GameActivity.gameValues.getInt(127) + 1);
        IGT_GameActivity.gameValues.saveInt(128, IGT_GameActivity.gameValues.getInt(128) + 1);
    }

    /**
     * Prepares LevelManager for the pause panel, then sets its state to 1, which updateGameButtons
     * reads as the paused or exit panel.
     */
    public static void refreshLevelState() {
        // With currentTime 50000 and deadline 42000 this stores pausedDuration 8000 and sets
        // deadline and countUpStart to 42000.
        LevelManager.pausedDuration = LevelManager.currentTime - LevelManager.deadline;
        LevelManager.deadline = LevelManager.currentTime - LevelManager.pausedDuration;
        LevelManager.countUpStart = LevelManager.currentTime - LevelManager.pausedDuration;
        // In offline play the dialog and the board are locked while the panel is open; in online
        // play both stay unlocked. btn_resume clears both either way.
        if (offlineMode) {
            LevelManager.dialogOpen = true;
            LevelManager.boardLocked = true;
        } else {
            LevelManager.dialogOpen = false;
            LevelManager.boardLocked = false;
        }
        LevelManager.setState(1);
    }

    /**
     * Draws the three slots of the power screen (screen 1): for each, the equipped power's
     * description, backing and animated sprite, or the empty-slot text, plus the row headers.
     */
    private void drawPowerMenu() {
        if (ScreenRenderer.getScreenState() == 1) {
            // Top slot
            switch (topSlot) {
                // Each equipped case sets the slot's power code and draws its cell from the
                // power_desc sheet, the round backing and the animated sprite over the slot's
                // frame.
                case 16:
                    topPower = 30;
                    bitmapCache.drawSlice(R.drawable.power_desc, 221, 192, 75, 78, 0.52f, 0.47f, 0.75f, 0.85f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 216, 100, 90, 90, true);
                    drawMonkeySprite(230, 108, 60, 60);
                    break;
                case 17:
                    topPower = 25;
                    bitmapCache.drawSlice(R.drawable.power_desc, 220, 192, 80, 95, 0, 0, 0.25f, 0.47f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 216, 100, 90, 90, true);
                    drawWitchSprite(233, 111, 60, 60);
                    break;
                case 18:
                    topPower = 29;
                    bitmapCache.drawSlice(R.drawable.power_desc, 221, 192, 80, 80, 0.49f, 0, 0.75f, 0.39f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 216, 100, 90, 90, true);
                    drawSquirrelSprite(227, 108, 60, 60);
                    break;
                // An empty slot re-applies the quest button's frame and shows the empty-slot text,
                // so the quest button is what the player taps to open that slot's choice row.
                default:
                    topPower = 0;
                    questBtns[3].setLayout(216, 100, 90, 90);
                    bitmapCache.drawSlice(R.drawable.power_desc, 220, 195, 80, 45, 0.25f, 0.85f, 0.5f, 1, true);
                    break;
            }
            // Middle slot
            switch (middleSlot) {
                case 13:
                    middlePower = 31;
                    bitmapCache.drawSlice(R.drawable.power_desc, 123, 192, 80, 80, 0.75f, 0.47f, 1, 0.85f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 118, 100, 90, 90, true);
                    drawGlassSprite(131, 112, 60, 60);
                    break;
                case 14:
                    middlePower = 28;
                    bitmapCache.drawSlice(R.drawable.power_desc, 123, 192, 77, 110, 0, 0.47f, 0.25f, 1, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 118, 98, 90, 90, true);
                    drawShieldSprite(131, 112, 60, 60);
                    break;
                case 15:
                    middlePower = 26;
                    bitmapCache.drawSlice(R.drawable.power_desc, 120, 192, 75, 80, 0.25f, 0, 0.47f, 0.38f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 118, 100, 90, 90, true);
                    drawBladeSprite(131, 108, 60, 60);
                    break;
                default:
                    middlePower = 0;
                    questBtns[2].setLayout(118, 100, 90, 90);
                    bitmapCache.drawSlice(R.drawable.power_desc, 121, 195, 80, 45, 0.5f, 0.85f, 0.75f, 1, true);
                    break;
            }
            // Bottom slot
            switch (bottomSlot) {
                case 10:
                    bottomPower = 32;
                    bitmapCache.drawSlice(R.drawable.power_desc, 25, 192, 83, 80, 0.25f, 0.47f, 0.52f, 0.85f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 20, 100, 90, 90, true);
                    drawBasketSprite(32, 112, 60, 60);
                    break;
                case 11:
                    bottomPower = 26;
                    bitmapCache.drawSlice(R.drawable.power_desc, 25, 192, 75, 80, 0.25f, 0, 0.47f, 0.38f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 20, 100, 90, 90, true);
                    drawBladeSprite(32, 108, 60, 60);
                    break;
                case 12:
                    bottomPower = 27;
                    bitmapCache.drawSlice(R.drawable.power_desc, 25, 192, 80, 80, 0.75f, 0, 1, 0.39f, true);
                    bitmapCache.drawImage(R.drawable.bg_power_back, 20, 100, 90, 90, true);
                    drawWaterSprite(34, 108, 60, 60);
                    break;
                default:
                    bottomPower = 0;
                    questBtns[1].setLayout(20, 100, 90, 90);
                    bitmapCache.drawSlice(R.drawable.power_desc, 23, 195, 80, 45, 0.75f, 0.85f, 1, 1, true);
                    break;
            }
            // With no power in any slot, one more line is drawn over y 260 to 282; onTouchEvent
            // treats a release inside that band as a link to the help screen 13.
            if (topPower == 0 && middlePower == 0 && bottomPower == 0) {
                bitmapCache.drawSlice(R.drawable.power_desc, 45, 260, 225, 22, 0.25f, 0.35f, 1, 0.45f, true);
            }
            // The three row headers, each a third of the gempair_head sheet, drawn over the
            // bottom, middle and top slots.
            bitmapCache.drawSlice(R.drawable.gempair_head, 16, 65, 90, 40, 0, 0.66f, 1, 0.99f, true);
            bitmapCache.drawSlice(R.drawable.gempair_head, 115, 64, 90, 40, 0, 0.33f, 1, 0.66f, true);
            bitmapCache.drawSlice(R.drawable.gempair_head, 211, 65, 90, 40, 0, 0, 1, 0.33f, true);
        }
    }

    // Rebuys used-up powers when auto renew is on, otherwise clears empty slots
    public static void powerSpinCheck() {
        // Key 135 is the auto-renew toggle's setting.
        if (IGT_GameActivity.gameValues.getInt(135) == 1) {
            // A used-up slot is rebought from the balance when a choice is remembered (not 25) and
            // the balance covers its cost. The slot then holds that id again, and the renewed flag
            // makes drawPowerCounts show the renewed stamp.
            if (IGT_GameActivity.coinStore.getRemaining(topSlot) == 0 && IGT_GameActivity.gameValues.getInt(105) != 25
                    && IGT_GameActivity.coinStore.getRemaining(100) >= IGT_GameActivity.coinStore
                            .getCost(IGT_GameActivity.gameValues.getInt(105))) {
                IGT_GameActivity.coinStore.buy(IGT_GameActivity.gameValues.getInt(105), 100);
                topSlot = IGT_GameActivity.gameValues.getInt(105);
                IGT_GameActivity.gameValues.saveInt(138, 1);
            } else if (IGT_GameActivity.coinStore.getRemaining(topSlot) == 0) {
                topSlot = 25;
                topPower = 0;
                IGT_GameActivity.gameValues.saveInt(138, 0);
                IGT_GameActivity.gameValues.saveInt(105, 25);
            }
            if (IGT_GameActivity.coinStore.getRemaining(middleSlot) == 0 && IGT_GameActivity.gameValues.getInt(106) != 25
                    && IGT_GameActivity.coinStore.getRemaining(100) >= IGT_GameActivity.coinStore
                            .getCost(IGT_GameActivity.gameValues.getInt(106))) {
                IGT_GameActivity.coinStore.buy(IGT_GameActivity.gameValues.getInt(106), 100);
                middleSlot = IGT_GameActivity.gameValues.getInt(106);
                IGT_GameActivity.gameValues.saveInt(139, 1);
            } else if (IGT_GameActivity.coinStore.getRemaining(middleSlot) == 0) {
                middleSlot = 25;
                middlePower = 0;
                IGT_GameActivity.gameValues.saveInt(139, 0);
                IGT_GameActivity.gameValues.saveInt(106, 25);
            }
            if (IGT_GameActivity.coinStore.getRemaining(bottomSlot) == 0 && IGT_GameActivity.gameValues.getInt(107) != 25
                    && IGT_GameActivity.coinStore.getRemaining(100) >= IGT_GameActivity.coinStore
                            .getCost(IGT_GameActivity.gameValues.getInt(107))) {
                IGT_GameActivity.coinStore.buy(IGT_GameActivity.gameValues.getInt(107), 100);
                bottomSlot = IGT_GameActivity.gameValues.getInt(107);
                IGT_GameActivity.gameValues.saveInt(140, 1);
            } else if (IGT_GameActivity.coinStore.getRemaining(bottomSlot) == 0) {
                bottomSlot = 25;
                bottomPower = 0;
                IGT_GameActivity.gameValues.saveInt(140, 0);
                IGT_GameActivity.gameValues.saveInt(107, 25);
            }
        } else {
            // With auto renew off, any used-up slot is emptied the same way.
            if (IGT_GameActivity.coinStore.getRemaining(topSlot) == 0) {
                topSlot = 25;
                topPower = 0;
                IGT_GameActivity.gameValues.saveInt(138, 0);
                IGT_GameActivity.gameValues.saveInt(105, 25);
            }
            if (IGT_GameActivity.coinStore.getRemaining(middleSlot) == 0) {
                middleSlot = 25;
                middlePower = 0;
                IGT_GameActivity.gameValues.saveInt(139, 0);
                IGT_GameActivity.gameValues.saveInt(106, 25);
            }
            if (IGT_GameActivity.coinStore.getRemaining(bottomSlot) == 0) {
                bottomSlot = 25;
                bottomPower = 0;
                IGT_GameActivity.gameValues.saveInt(140, 0);
                IGT_GameActivity.gameValues.saveInt(107, 25);
            }
        }
    }

    /**
     * Draws, on the power screen, each equipped slot's uses badge: a track, a filled part sized by
     * uses left, a round counter with the number and, when renewed, a tilted stamp.
     */
    private void drawPowerCounts() {
        // Digit count of the bottom slot's uses; it shifts that number left by 3 px per digit, so
        // 7 is drawn at x 26 and 12 at x 23.
        int len = String.valueOf(IGT_GameActivity.coinStore.getRemaining(bottomSlot)).length();
        if (ScreenRenderer.getScreenState() == 1) {
            // Bottom power
            if (bottomSlot != 25) {
                // The track is drawn first, then the filled part over it. With a default of 5 uses
                // and 3 left, the fill is 60 / 5 * 3 = 36 px wide and shows the sheet up to u 0.63
                // / 5 * 3 = 0.378.
                bitmapCache.drawSlice(R.drawable.count_hd, 39, 172, 58, 16, 0, 0.5f, 0.63f, 0.75f, true);
                // Remaining uses bar
                bitmapCache.drawSlice(R.drawable.count_hd, 39, 172,
                        60.0f / IGT_GameActivity.coinStore.getDefault(bottomSlot)
                                * IGT_GameActivity.coinStore.getRemaining(bottomSlot),
                        16, 0, 0.75f, 0.63f / IGT_GameActivity.coinStore.getDefault(bottomSlot)
                                * IGT_GameActivity.coinStore.getRemaining(bottomSlot),
                        1, true);
                bitmapCache.drawSlice(R.drawable.count_hd, 17, 164, 28, 28, 0, 0, 0.33f, 0.5f, true);
                bitmapCache.drawText("" + IGT_GameActivity.coinStore.getRemaining(bottomSlot), 29 - len * 3, 183, 15,
                        Color.YELLOW, countFont);
                // The renewed stamp uses scaleX and scaleY directly and is rotated 305, over the
                // slot's upper left corner.
                if (IGT_GameActivity.gameValues.getInt(140) == 1) {
                    bitmapCache.drawSubRotated(R.drawable.renewed_img, scaleX(5), scaleY(95), scaleX(50), scaleY(32),
                            0, 0, 1, 1, 305);
                }
            }
            // Middle power
            if (middleSlot != 25) {
                bitmapCache.drawSlice(R.drawable.count_hd, 137, 172, 58, 16, 0, 0.5f, 0.63f, 0.75f, true);
                bitmapCache.drawSlice(R.drawable.count_hd, 137, 172,
                        60.0f / IGT_GameActivity.coinStore.getDefault(middleSlot)
                                * IGT_GameActivity.coinStore.getRemaining(middleSlot),
                        16, 0, 0.75f, 0.63f / IGT_GameActivity.coinStore.getDefault(middleSlot)
                                * IGT_GameActivity.coinStore.getRemaining(middleSlot),
                        1, true);
                bitmapCache.drawSlice(R.drawable.count_hd, 116, 164, 28, 28, 0, 0, 0.33f, 0.5f, true);
                bitmapCache.drawText("" + IGT_GameActivity.coinStore.getRemaining(middleSlot), 126, 183, 15, Color.YELLOW,
                        countFont);
                if (IGT_GameActivity.gameValues.getInt(139) == 1) {
                    bitmapCache.drawSubRotated(R.drawable.renewed_img, scaleX(105), scaleY(95), scaleX(50), scaleY(32),
                            0, 0, 1, 1, 305);
                }
            }
            // Top power
            if (topSlot != 25) {
                bitmapCache.drawSlice(R.drawable.count_hd, 235, 172, 58, 16, 0, 0.5f, 0.63f, 0.75f, true);
                bitmapCache.drawSlice(R.drawable.count_hd, 235, 172,
                        60.0f / IGT_GameActivity.coinStore.getDefault(topSlot)
                                * IGT_GameActivity.coinStore.getRemaining(topSlot),
                        16, 0, 0.75f, 0.63f / IGT_GameActivity.coinStore.getDefault(topSlot)
                                * IGT_GameActivity.coinStore.getRemaining(topSlot),
                        1, true);
                bitmapCache.drawSlice(R.drawable.count_hd, 214, 164, 28, 28, 0, 0, 0.33f, 0.5f, true);
                bitmapCache.drawText("" + IGT_GameActivity.coinStore.getRemaining(topSlot), 224, 183, 15, Color.YELLOW,
                        countFont);
                if (IGT_GameActivity.gameValues.getInt(138) == 1) {
                    bitmapCache.drawSubRotated(R.drawable.renewed_img, scaleX(205), scaleY(95), scaleX(50), scaleY(32),
                            0, 0, 1, 1, 305);
                }
            }
        }
    }

    /**
     * Fills the open choice row of the power screen: each option the balance covers and the slot
     * does not already hold gets a price tag and is enabled, then the row's three buttons are
     * drawn.
     */
    private void drawBonusHints() {
        int state = ScreenRenderer.getScreenState();
        int lastState = ScreenRenderer.getLastScreen();
        int coins = IGT_GameActivity.coinStore.getRemaining(100);
        // drawFrame calls updateMenuButtons first, which disables every choice button, so the
        // buttons enabled here are the only ones that take touches until the next frame.
        if (mode == 0 && state == 1) {
            // Top
            if (lastState == 45) {
                if (coins >= IGT_GameActivity.coinStore.getCost(18) && topSlot != 18) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 62, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(18), 88, 369, 16, Color.YELLOW,
                            countFont);
                    // Options the player cannot afford, or already has, are still drawn below but
                    // stay disabled.
                    squirrelBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(16) && topSlot != 16) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 132, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(16), 158, 369, 16, Color.YELLOW,
                            countFont);
                    chimpBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(17) && topSlot != 17) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 202, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(17), 228, 369, 16, Color.YELLOW,
                            countFont);
                    monkeyBtn.setEnabled(true);
                }
                squirrelBtn.draw(canvas);
                chimpBtn.draw(canvas);
                monkeyBtn.draw(canvas);
            }
            // Middle
            if (lastState == 46) {
                if (coins >= IGT_GameActivity.coinStore.getCost(15) && middleSlot != 15) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 62, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(15), 88, 369, 16, Color.YELLOW,
                            countFont);
                    slicerBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(14) && middleSlot != 14) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 132, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(14), 158, 369, 16, Color.YELLOW,
                            countFont);
                    swordBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(13) && middleSlot != 13) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 202, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(13), 228, 369, 16, Color.YELLOW,
                            countFont);
                    juicerBtn.setEnabled(true);
                }
                slicerBtn.draw(canvas);
                swordBtn.draw(canvas);
                juicerBtn.draw(canvas);
            }
            // Bottom
            if (lastState == 47) {
                if (coins >= IGT_GameActivity.coinStore.getCost(11) && bottomSlot != 11) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 62, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(11), 88, 369, 16, Color.YELLOW,
                            countFont);
                    bottomSlicerBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(12) && bottomSlot != 12) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 132, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(12), 158, 369, 16, Color.YELLOW,
                            countFont);
                    tarzanBtn.setEnabled(true);
                }
                if (coins >= IGT_GameActivity.coinStore.getCost(10) && bottomSlot != 10) {
                    bitmapCache.drawSlice(R.drawable.count_hd, 202, 346, 55, 32, 0.37f, 0, 1, 0.5f, true);
                    bitmapCache.drawText("" + IGT_GameActivity.coinStore.getCost(10), 225, 369, 16, Color.YELLOW,
                            countFont);
                    basketBtn.setEnabled(true);
                }
                tarzanBtn.draw(canvas);
                basketBtn.draw(canvas);
                bottomSlicerBtn.draw(canvas);
            }
        }
    }

    /**
     * In-game button pass: disables the button set, then enables and draws only what
     * LevelManager's state allows, on the frame's canvas.
     */
    private void updateGameButtons() {
        mainMenuBtn.setEnabled(false);
        nextGameBtn.setEnabled(false);
        nextLevelBtn.setEnabled(false);
        retryBtn.setEnabled(false);
        exitBtn.setEnabled(false);
        exitGameBtn.setEnabled(false);
        optionsBtn.setEnabled(false);
        pauseBtn.setEnabled(false);
        resumeBtn.setEnabled(false);
        tryAgainBtn.setEnabled(false);
        howToPlayBtn.setEnabled(false);
        htpHelpBtn.setEnabled(false);
        onlinePlayBtn.setEnabled(false);
        offlinePlayBtn.setEnabled(false);
        privacyBtn.setEnabled(false);
        classicBtn.setEnabled(false);
        timeAttackBtn.setEnabled(false);
        freezedBtn.setEnabled(false);
        freezedEndBtn.setEnabled(false);
        otherChallengesBtn.setEnabled(false);
        offlineStatsBtn.setEnabled(false);
        onlineStatsBtn.setEnabled(true);
        leaderboardBtn.setEnabled(false);
        statsBtn.setEnabled(false);
        settingBtn.setEnabled(false);
        luckyWheelBtn.setEnabled(false);
        storeBtn.setEnabled(false);
        moreGamesBtn.setEnabled(false);
        achievementsBtn.setEnabled(false);
        aboutBtn.setEnabled(false);
        helpBtn.setEnabled(false);
        helpPlayBtn.setEnabled(false);
        helpPowerBtn.setEnabled(false);
        helpOnlineBtn.setEnabled(false);
        plusBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        buyBtn.setEnabled(false);
        rateItBtn.setEnabled(false);
        spinBtn.setEnabled(false);
        for (int i = 1; i < 4; i++) {
            questBtns[i].setEnabled(false);
        }
        for (int i = 1; i < 7; i++) {
            getItBtns[i].setEnabled(false);
        }
        oneMinuteBtn.setEnabled(false);
        twoMinutesBtn.setEnabled(false);
        fiveMinutesBtn.setEnabled(false);
        beginnerBtn.setEnabled(false);
        proGamerBtn.setEnabled(false);
        expertBtn.setEnabled(false);
        freeForAllBtn.setEnabled(false);
        swordBtn.setEnabled(false);
        tarzanBtn.setEnabled(false);
        monkeyBtn.setEnabled(false);
        squirrelBtn.setEnabled(false);
        chimpBtn.setEnabled(false);
        juicerBtn.setEnabled(false);
        basketBtn.setEnabled(false);
        squirrelBtn.setEnabled(false);
        backBtn.setEnabled(false);
        soundToggle.setEnabled(false);
        autoRenewToggle.setEnabled(false);
        tickBtn.setEnabled(false);
        todayTabBtn.setEnabled(false);
        weeklyTabBtn.setEnabled(false);
        allTimeTabBtn.setEnabled(false);
        offlineHead1.setEnabled(false);
        offlineHead2.setEnabled(false);
        offlineHead3.setEnabled(false);
        offlineHead4.setEnabled(false);
        rateNowBtn.setEnabled(false);
        laterBtn.setEnabled(false);

        // Kept in gameState; the state numbers are LevelManager's.
        int state = LevelManager.getState();
        gameState = state;
        // Outside game mode the buttons stay disabled and undrawn.
        if (mode == 1) {
            if (state == 0) {
                if (!LevelManager.menuOpen) {
                    if (!offlineMode) {
                        if (!LevelManager.tutorialRunning) {
                            exitGameBtn.setEnabled(true);
                            exitGameBtn.draw(canvas);
                            optionsBtn.setEnabled(true);
                            optionsBtn.draw(canvas);
                        }
                    } else {
                        // In offline play, pause or retry becomes usable once
                        // ScreenRenderer.slidePhase reaches 4 and no tutorial runs; before that it
                        // is drawn disabled.
                        if (ScreenRenderer.slidePhase >= 4 && !LevelManager.tutorialRunning) {
                            if (LevelManager.gameMode == 6) {
                                retryBtn.setEnabled(true);
                                retryBtn.draw(canvas);
                            } else {
                                pauseBtn.setEnabled(true);
                                pauseBtn.draw(canvas);
                            }
                            optionsBtn.setEnabled(true);
                        } else {
                            if (LevelManager.gameMode == 6) {
                                retryBtn.draw(canvas);
                            } else {
                                pauseBtn.setEnabled(false);
                                pauseBtn.draw(canvas);
                            }
                            optionsBtn.setEnabled(false);
                        }
                        optionsBtn.draw(canvas);
                    }
                }
            } else if (state == 1) {
                // State 1 shows the exit panel (main menu and next game) when exitPending is set,
                // otherwise the pause panel, or just resume while paused.
                if (!exitPending) {
                    if (LevelManager.pausePanelOpen && !paused) {
                        resumeBtn.setEnabled(true);
                        mainMenuBtn.setEnabled(true);
                        soundToggle.setEnabled(true);
                        resumeBtn.draw(canvas);
                        mainMenuBtn.draw(canvas);
                        soundToggle.draw(canvas);
                    } else if (paused) {
                        resumeBtn.setEnabled(true);
                        resumeBtn.draw(canvas);
                    }
                } else {
                    mainMenuBtn.setEnabled(true);
                    mainMenuBtn.draw(canvas);
                    nextGameBtn.setEnabled(true);
                    nextGameBtn.draw(canvas);
                }
            } else if (state == 2) {
                // State 2 on the freeze level screen 18 offers try again (when showTryAgain is
                // set), a continue button labelled with the level kind, and the leaderboard;
                // elsewhere it offers next level.
                if (ScreenRenderer.getScreenState() == 18) {
                    if (showTryAgain) {
                        tryAgainBtn.setEnabled(true);
                        tryAgainBtn.draw(canvas);
                    }
                    freezedEndBtn.setEnabled(true);
                    freezedEndBtn.draw(canvas);
                    // Show level number on the button
                    freezedEndBtn.drawLabel(canvas,
                            LevelSelectScreen.levels[LevelSelectScreen.currentLevel].kind);
                    leaderboardBtn.setEnabled(true);
                    leaderboardBtn.draw(canvas);
                } else {
                    nextLevelBtn.setEnabled(true);
                    nextLevelBtn.draw(canvas);
                }
            } else if (state == 3) {
                // State 3 offers try again, other challenges and leaderboard on screen 18, or main
                // menu, leaderboard and next game elsewhere.
                if (ScreenRenderer.getScreenState() == 18) {
                    tryAgainBtn.setEnabled(true);
                    tryAgainBtn.draw(canvas);
                    otherChallengesBtn.setEnabled(true);
                    otherChallengesBtn.draw(canvas);
                    leaderboardBtn.setEnabled(true);
                    leaderboardBtn.draw(canvas);
                } else {
                    mainMenuBtn.setEnabled(true);
                    mainMenuBtn.draw(canvas);
                    leaderboardBtn.setEnabled(true);
                    leaderboardBtn.draw(canvas);
                    nextGameBtn.setEnabled(true);
                    nextGameBtn.draw(canvas);
                }
            }
        }
    }

    /**
     * Plain setter. drawFrame picks up the new mode on its next call, and onClick re-reads it
     * between its stages.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Menu button pass: disables the button set, then enables and draws the buttons of the current
     * ScreenRenderer screen.
     */
    private void updateMenuButtons() {
        int state = ScreenRenderer.getScreenState();
        mainMenuBtn.setEnabled(false);
        nextGameBtn.setEnabled(false);
        nextLevelBtn.setEnabled(false);
        exitBtn.setEnabled(false);
        exitGameBtn.setEnabled(false);
        optionsBtn.setEnabled(false);
        pauseBtn.setEnabled(false);
        retryBtn.setEnabled(false);
        leaderboardBtn.setEnabled(false);
        howToPlayBtn.setEnabled(false);
        htpHelpBtn.setEnabled(false);
        onlinePlayBtn.setEnabled(false);
        offlinePlayBtn.setEnabled(false);
        privacyBtn.setEnabled(false);
        playBtn.setEnabled(false);
        classicBtn.setEnabled(false);
        timeAttackBtn.setEnabled(false);
        freezedBtn.setEnabled(false);
        tryAgainBtn.setEnabled(false);
        freezedEndBtn.setEnabled(false);
        otherChallengesBtn.setEnabled(false);
        offlineStatsBtn.setEnabled(false);
        onlineStatsBtn.setEnabled(false);
        luckyWheelBtn.setEnabled(false);
        settingBtn.setEnabled(false);
        aboutBtn.setEnabled(false);
        helpBtn.setEnabled(false);
        helpPlayBtn.setEnabled(false);
        helpPowerBtn.setEnabled(false);
        helpOnlineBtn.setEnabled(false);
        moreGamesBtn.setEnabled(false);
        achievementsBtn.setEnabled(false);
        mainLeaderboardBtn.setEnabled(false);
        storeBtn.setEnabled(false);
        plusBtn.setEnabled(false);
        statsBtn.setEnabled(false);
        soundToggle.setEnabled(false);
        autoRenewToggle.setEnabled(false);
        tickBtn.setEnabled(false);
        todayTabBtn.setEnabled(false);
        weeklyTabBtn.setEnabled(false);
        allTimeTabBtn.setEnabled(false);
        offlineHead1.setEnabled(false);
        offlineHead2.setEnabled(false);
        offlineHead3.setEnabled(false);
        offlineHead4.setEnabled(false);
        cancelBtn.setEnabled(false);
        buyBtn.setEnabled(false);
        resumeBtn.setEnabled(false);
        oneMinuteBtn.setEnabled(false);
        twoMinutesBtn.setEnabled(false);
        fiveMinutesBtn.setEnabled(false);
        beginnerBtn.setEnabled(false);
        proGamerBtn.setEnabled(false);
        expertBtn.setEnabled(false);
        freeForAllBtn.setEnabled(false);
        spinBtn.setEnabled(false);
        rateItBtn.setEnabled(false);
        for (int i = 1; i < 4; i++) {
            questBtns[i].setEnabled(false);
        }
        for (int i = 1; i < 7; i++) {
            getItBtns[i].setEnabled(false);
        }
        backBtn.setEnabled(false);
        slicerBtn.setEnabled(false);
        bottomSlicerBtn.setEnabled(false);
        swordBtn.setEnabled(false);
        tarzanBtn.setEnabled(false);
        monkeyBtn.setEnabled(false);
        squirrelBtn.setEnabled(false);
        chimpBtn.setEnabled(false);
        juicerBtn.setEnabled(false);
        basketBtn.setEnabled(false);
        squirrelBtn.setEnabled(false);
        rateNowBtn.setEnabled(false);
        laterBtn.setEnabled(false);

        if (mode == 0) {
            if (state == 0) {
                onlinePlayBtn.setEnabled(true);
                offlinePlayBtn.setEnabled(true);
                settingBtn.setEnabled(true);
                helpBtn.setEnabled(true);
                storeBtn.setEnabled(true);
                statsBtn.setEnabled(true);
                onlinePlayBtn.draw(canvas);
                offlinePlayBtn.draw(canvas);
                settingBtn.draw(canvas);
                helpBtn.draw(canvas);
                storeBtn.draw(canvas);
                statsBtn.draw(canvas);
                // The extra main-menu row (lucky wheel, leaderboard, achievements, more games)
                // appears only when keys 150 and 151 are both 1.
                if (IGT_GameActivity.gameValues.getInt(150) == 1 && IGT_GameActivity.gameValues.getInt(151) == 1) {
                    luckyWheelBtn.setEnabled(true);
                    mainLeaderboardBtn.setEnabled(true);
                    moreGamesBtn.setEnabled(true);
                    achievementsBtn.setEnabled(true);
                    luckyWheelBtn.draw(canvas);
                    mainLeaderboardBtn.draw(canvas);
                    achievementsBtn.draw(canvas);
                    moreGamesBtn.draw(canvas);
                }
            }
            if (state == 3) {
                backBtn.setEnabled(true);
                oneMinuteBtn.setEnabled(true);
                twoMinutesBtn.setEnabled(true);
                fiveMinutesBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                rateItBtn.setEnabled(true);
                rateItBtn.draw(canvas);
                backBtn.draw(canvas);
                oneMinuteBtn.draw(canvas);
                twoMinutesBtn.draw(canvas);
                fiveMinutesBtn.draw(canvas);
                plusBtn.draw(canvas);
            }
            // The buy and cancel pair appears on the spin screen only while the wheel reports it
            // is out of spins.
            if (state == 7) {
                if (spinWheel.outOfSpins) {
                    cancelBtn.setEnabled(true);
                    buyBtn.setEnabled(true);
                    cancelBtn.draw(canvas);
                    buyBtn.draw(canvas);
                }
                backBtn.setEnabled(true);
                backBtn.draw(canvas);
                plusBtn.setEnabled(true);
                plusBtn.draw(canvas);
            }
            if (state == 6) {
                backBtn.setEnabled(true);
                soundToggle.setEnabled(true);
                autoRenewToggle.setEnabled(true);
                backBtn.draw(canvas);
                soundToggle.draw(canvas);
                autoRenewToggle.draw(canvas);
            }
            // Each difficulty needs the balance to cover its entry cost (20, 30, 40, 5). Beginner
            // also needs key 104 below 200 and pro gamer needs it below 400.
            if (state == 4) {
                backBtn.setEnabled(true);
                if (IGT_GameActivity.coinStore.getRemaining(100) >= 20 && IGT_GameActivity.gameValues.getInt(104) < 200) {
                    beginnerBtn.setEnabled(true);
                }
                if (IGT_GameActivity.coinStore.getRemaining(100) >= 30 && IGT_GameActivity.gameValues.getInt(104) < 400) {
                    proGamerBtn.setEnabled(true);
                }
                if (IGT_GameActivity.coinStore.getRemaining(100) >= 40) {
                    expertBtn.setEnabled(true);
                }
                if (IGT_GameActivity.coinStore.getRemaining(100) >= 5) {
                    freeForAllBtn.setEnabled(true);
                }
                plusBtn.setEnabled(true);
                backBtn.draw(canvas);
                beginnerBtn.draw(canvas);
                proGamerBtn.draw(canvas);
                expertBtn.draw(canvas);
                freeForAllBtn.draw(canvas);
                plusBtn.draw(canvas);
            }
            if (state == 1) {
                backBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                spinBtn.setEnabled(true);
                playBtn.setEnabled(true);
                playBtn.draw(canvas);
                for (int i = 1; i < 4; i++) {
                    questBtns[i].setEnabled(true);
                    questBtns[i].draw(canvas);
                }
                backBtn.draw(canvas);
                plusBtn.draw(canvas);
                spinBtn.draw(canvas);
            }
            if (state == 8) {
                backBtn.setEnabled(true);
                luckyWheelBtn.setEnabled(true);
                for (int i = 1; i < 7; i++) {
                    getItBtns[i].setEnabled(true);
                    getItBtns[i].draw(canvas);
                }
                backBtn.draw(canvas);
                luckyWheelBtn.draw(canvas);
            }
            if (state == 9) {
                mainMenuBtn.setEnabled(true);
                mainMenuBtn.draw(canvas);
                nextGameBtn.setEnabled(true);
                nextGameBtn.draw(canvas);
                if (!RoomScreen.idle) {
                    leaderboardBtn.setEnabled(true);
                    leaderboardBtn.draw(canvas);
                }
            }
            if (state == 17) {
                classicBtn.setEnabled(true);
                timeAttackBtn.setEnabled(true);
                freezedBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                backBtn.setEnabled(true);
                classicBtn.draw(canvas);
                timeAttackBtn.draw(canvas);
                freezedBtn.draw(canvas);
                plusBtn.draw(canvas);
                backBtn.draw(canvas);
            }
            if (state == 5) {
                exitBtn.setEnabled(true);
                exitBtn.draw(canvas);
            }
            if (state == 10) {
                backBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                privacyBtn.setEnabled(true);
                backBtn.draw(canvas);
                plusBtn.draw(canvas);
                privacyBtn.draw(canvas);
            }
            if (state == 13) {
                htpHelpBtn.setEnabled(true);
                helpPlayBtn.setEnabled(true);
                helpPowerBtn.setEnabled(true);
                helpOnlineBtn.setEnabled(true);
                backBtn.setEnabled(true);
                aboutBtn.setEnabled(true);
                aboutBtn.draw(canvas);
                htpHelpBtn.draw(canvas);
                helpPlayBtn.draw(canvas);
                helpPowerBtn.draw(canvas);
                helpOnlineBtn.draw(canvas);
                backBtn.draw(canvas);
            }
            if (state == 14 || state == 15 || state == 16) {
                backBtn.setEnabled(true);
                backBtn.draw(canvas);
            }
            // The tabs are enabled here but not drawn; statsScreen.drawStats runs earlier in the
            // frame on this screen.
            if (state == 12) {
                backBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                todayTabBtn.setEnabled(true);
                weeklyTabBtn.setEnabled(true);
                allTimeTabBtn.setEnabled(true);
                leaderboardBtn.setEnabled(true);
                backBtn.draw(canvas);
                plusBtn.draw(canvas);
                leaderboardBtn.draw(canvas);
            }
            if (state == 11) {
                backBtn.setEnabled(true);
                plusBtn.setEnabled(true);
                offlineHead1.setEnabled(true);
                offlineHead2.setEnabled(true);
                offlineHead3.setEnabled(true);
                offlineHead4.setEnabled(true);
                leaderboardBtn.setEnabled(true);
                backBtn.draw(canvas);
                plusBtn.draw(canvas);
                leaderboardBtn.draw(canvas);
            }
            if (state == 18) {
                plusBtn.setEnabled(true);
                plusBtn.draw(canvas);
                backBtn.setEnabled(true);
                backBtn.draw(canvas);
            }
        }
    }

    /**
     * Rebuilds the slots from purchase flags: ids 10 to 12 go to the bottom slot, 13 to 15 to the
     * middle and 16 to 18 to the top. The loop runs upward, so if 10 and 12 are both flagged,
     * bottomSlot ends as 12.
     */
    private void loadEquippedPowers() {
        for (int item = 10; item <= 18; item++) {
            if (IGT_GameActivity.coinStore.getPurchased(item) == 1 && item < 13) {
                bottomSlot = item;
            }
            if (IGT_GameActivity.coinStore.getPurchased(item) == 1 && item >= 13 && item < 16) {
                middleSlot = item;
            }
            if (IGT_GameActivity.coinStore.getPurchased(item) == 1 && item >= 16 && item <= 18) {
                topSlot = item;
            }
        }
    }

    /**
     * Draws the power screen layers in order: slots, then the tap-here marker (only after a choice
     * closed, when not skipped and with the top slot empty), the open choice row, the choose hint
     * and the uses badges on top.
     */
    private void drawPowerScreen() {
        drawPowerMenu();
        if (ScreenRenderer.getLastScreen() == 48 && !skipTapHint && topSlot == 25) {
            drawTapHere();
        }
        drawBonusHints();
        drawTapChooseHint();
        drawPowerCounts();
    }

    /**
     * Enables difficulty buttons by balance alone (20, 30, 40), without the key 104 limits used by
     * updateMenuButtons.
     */
    private void enableDifficultyButtons() {
        int coins = IGT_GameActivity.coinStore.getRemaining(100);
        if (coins >= 20) {
            beginnerBtn.setEnabled(true);
        }
        if (coins >= 30) {
            proGamerBtn.setEnabled(true);
        }
        if (coins >= 40) {
            expertBtn.setEnabled(true);
        }
    }

    /**
     * Creates every button with its layout, slide-in effect and listener. appContext and
     * gameValues must be ready first, and every sprite must exist before any frame draws or any
     * touch is dispatched.
     */
    public void initButtons() {
        GameSprite.initDrawer();
        // Index 0 of both arrays stays null, and every loop over them starts at 1. sprite.extra
        // 1..3 and 1..6 are the values onPowerClick and onStoreClick switch on.
        questBtns = new GameSprite[4];
        getItBtns = new GameSprite[7];
        // Slot buttons sit 98 apart from x 20: index 1 at 20, 2 at 118, 3 at 216, matching the
        // bottom, middle and top frames of drawPowerMenu.
        for (int i = 1; i < 4; i++) {
            questBtns[i] = new GameSprite(appContext, R.drawable.btn_quest, 0, i);
            questBtns[i].setLayout((i - 1) * 98 + 20, 100, 90, 90);
            questBtns[i].setClickListener(this);
        }
        for (int i = 1; i < 7; i++) {
            getItBtns[i] = new GameSprite(appContext, R.drawable.btn_getit, 0, i);
            getItBtns[i].setLayout(160, (i - 1) * 38 + 150, 75, 35);
            getItBtns[i].setClickListener(this);
        }
        (howToPlayBtn = new GameSprite(appContext, R.drawable.btn_htp, 0, 0)).setLayout(90, 218, 140, 60);
        howToPlayBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        howToPlayBtn.setClickListener(this);
        (privacyBtn = new GameSprite(appContext, R.drawable.btn_privacypolicy, 0, 0)).setLayout(98, 377, 120, 56);
        privacyBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        privacyBtn.setClickListener(this);
        (onlinePlayBtn = new GameSprite(appContext, R.drawable.btn_onlineplay, 0)).setClickListener(this);
        (offlinePlayBtn = new GameSprite(appContext, R.drawable.btn_offlineplay, 0)).setClickListener(this);
        // When keys 150 and 151 are both non-zero, the two play buttons sit side by side at y 215;
        // otherwise they are stacked at x 98 with a weaker shake.
        if (IGT_GameActivity.gameValues.getInt(150) != 0 && IGT_GameActivity.gameValues.getInt(151) != 0) {
            onlinePlayBtn.setLayout(40, 215, 120, 60);
            onlinePlayBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
            onlinePlayBtn.setShaking(true, 8);
            offlinePlayBtn.setLayout(163, 215, 120, 60);
            offlinePlayBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
            offlinePlayBtn.setShaking(true, 8);
        } else {
            onlinePlayBtn.setLayout(98, 220, 120, 60);
            onlinePlayBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
            onlinePlayBtn.setShaking(true, 6);
            offlinePlayBtn.setLayout(98, 290, 120, 60);
            offlinePlayBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
            offlinePlayBtn.setShaking(true, 6);
        }
        (playBtn = new GameSprite(appContext, R.drawable.btn_play, 0, 2)).setLayout(100, 380, 120, 60);
        playBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        playBtn.setClickListener(this);
        playBtn.setShaking(true, 8);
        (statsBtn = new GameSprite(appContext, R.drawable.btn_stats, 0)).setLayout(15, 383, 62, 36);
        statsBtn.setClickListener(this);
        (moreGamesBtn = new GameSprite(appContext, R.drawable.btn_moregames, 0)).setLayout(280, 150, 41, 35);
        moreGamesBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        moreGamesBtn.setHighlighted();
        moreGamesBtn.setShaking(true, 8);
        moreGamesBtn.setClickListener(this);
        (achievementsBtn = new GameSprite(appContext, R.drawable.btn_achievements, 0)).setPosition(20, 290, 85);
        achievementsBtn.setClickListener(this);
        (mainLeaderboardBtn = new GameSprite(appContext, R.drawable.btn_mainleaderboard, 0)).setPosition(215, 290, 85);
        mainLeaderboardBtn.setClickListener(this);
        (aboutBtn = new GameSprite(appContext, R.drawable.btn_about, 0)).setPosition(50, 110, 50);
        aboutBtn.setClickListener(this);
        (helpBtn = new GameSprite(appContext, R.drawable.btn_help, 0)).setPosition(169, 373, 50);
        helpBtn.setClickListener(this);
        (settingBtn = new GameSprite(appContext, R.drawable.btn_setting, 0)).setPosition(100, 373, 50);
        settingBtn.setClickListener(this);
        (storeBtn = new GameSprite(appContext, R.drawable.btn_store, 0)).setLayout(240, 383, 62, 36);
        storeBtn.setClickListener(this);
        (nextLevelBtn = new GameSprite(appContext, R.drawable.btn_nextlevel, 0)).setLayout(110, 283, 95, 50);
        nextLevelBtn.setClickListener(this);
        (freezedEndBtn = new GameSprite(appContext, R.drawable.btn_freezed_end, 0)).setLayout(30, 400, 116, 64);
        freezedEndBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        freezedEndBtn.setClickListener(this);
        // Both names now refer to the same sprite.
        continueButton = freezedEndBtn;
        (otherChallengesBtn = new GameSprite(appContext, R.drawable.btn_otherchallenges, 0)).setLayout(30, 380, 116,
                64);
        otherChallengesBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        otherChallengesBtn.setClickListener(this);
        (freezedBtn = new GameSprite(appContext, R.drawable.btn_freezed, 0)).setLayout(130, 100, 145, 80);
        freezedBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        freezedBtn.setClickListener(this);
        (classicBtn = new GameSprite(appContext, R.drawable.btn_classic, 0)).setLayout(130, 190, 145, 80);
        classicBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        classicBtn.setClickListener(this);
        (timeAttackBtn = new GameSprite(appContext, R.drawable.btn_timeattack, 0)).setLayout(130, 280, 145, 80);
        timeAttackBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        timeAttackBtn.setClickListener(this);
        (tryAgainBtn = new GameSprite(appContext, R.drawable.btn_tryagain, 0)).setLayout(177, 380, 116, 64);
        tryAgainBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        tryAgainBtn.setClickListener(this);
        (onlineStatsBtn = new GameSprite(appContext, R.drawable.btn_stats_online, 0)).setLayout(52, 230, 100, 40);
        onlineStatsBtn.setClickListener(this);
        (offlineStatsBtn = new GameSprite(appContext, R.drawable.btn_stats_offline, 0)).setLayout(168, 230, 100, 40);
        offlineStatsBtn.setClickListener(this);
        (leaderboardBtn = new GameSprite(appContext, R.drawable.btn_leaderboard, 0)).setClickListener(this);
        (htpHelpBtn = new GameSprite(appContext, R.drawable.btn_htp_help, 0, 1)).setLayout(140, 85, 116, 64);
        htpHelpBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        htpHelpBtn.setClickListener(this);
        (helpPlayBtn = new GameSprite(appContext, R.drawable.btn_helpplay, 0)).setLayout(140, 160, 116, 65);
        helpPlayBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        helpPlayBtn.setClickListener(this);
        (helpPowerBtn = new GameSprite(appContext, R.drawable.btn_helppower, 0)).setLayout(140, 235, 116, 65);
        helpPowerBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        helpPowerBtn.setClickListener(this);
        (helpOnlineBtn = new GameSprite(appContext, R.drawable.btn_helponline, 0)).setLayout(140, 310, 116, 65);
        helpOnlineBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        helpOnlineBtn.setClickListener(this);
        (luckyWheelBtn = new GameSprite(appContext, R.drawable.btn_luckywheel, 0)).setClickListener(this);
        (rateItBtn = new GameSprite(appContext, R.drawable.btn_rateit, 0)).setLayout(216, 84, 90, 50);
        rateItBtn.setClickListener(this);
        (buyBtn = new GameSprite(appContext, R.drawable.btn_buy, 0)).setLayout(122, 255, 75, 42);
        buyBtn.setClickListener(this);
        (cancelBtn = new GameSprite(appContext, R.drawable.btn_cancel, 0)).setLayout(239, 150, 41, 41);
        cancelBtn.setClickListener(this);
        (plusBtn = new GameSprite(appContext, R.drawable.btn_plus, 0)).setLayout(293, 6, 25, 25);
        plusBtn.setClickListener(this);
        (todayTabBtn = new GameSprite(appContext, R.drawable.btn_today_tab, 0)).setLayout(0, 133, 100, 50);
        todayTabBtn.setClickListener(this);
        (weeklyTabBtn = new GameSprite(appContext, R.drawable.btn_weekly_tab, 0)).setLayout(110, 133, 100, 50);
        weeklyTabBtn.setClickListener(this);
        (allTimeTabBtn = new GameSprite(appContext, R.drawable.btn_alltime_tab, 0)).setLayout(220, 133, 100, 50);
        allTimeTabBtn.setClickListener(this);
        (offlineHead1 = new GameSprite(appContext, R.drawable.btn_offline_head, 0, 1)).setLayout(0, 133, 100, 50);
        offlineHead1.setClickListener(this);
        (offlineHead2 = new GameSprite(appContext, R.drawable.btn_offline_head, 0, 2)).setLayout(110, 133, 70, 50);
        offlineHead2.setClickListener(this);
        (offlineHead3 = new GameSprite(appContext, R.drawable.btn_offline_head, 0, 3)).setLayout(180, 133, 70, 50);
        offlineHead3.setClickListener(this);
        (offlineHead4 = new GameSprite(appContext, R.drawable.btn_offline_head, 0, 4)).setLayout(260, 133, 70, 50);
        offlineHead4.setClickListener(this);
        (soundToggle = new GameSprite(appContext, 0, 1)).setLayoutWithRect(205, 115, 90, 50, 0, 0, 1, 1);
        soundToggle.setChangeListener(this);
        // The toggle images mirror the stored settings. onChanged reads the state back from the
        // image id, so every change has to set the matching image.
        if (IGT_GameActivity.gameValues.getInt(134) == 1) {
            soundToggle.setSelected(true);
            soundToggle.setSourceRect(R.drawable.btn_on, 0, 0, 1, 1);
        } else {
            soundToggle.setSelected(false);
            soundToggle.setSourceRect(R.drawable.btn_off, 0, 0, 1, 1);
        }
        (autoRenewToggle = new GameSprite(appContext, 1, 1)).setLayoutWithRect(205, 180, 90, 50, 0, 0, 1, 1);
        autoRenewToggle.setChangeListener(this);
        if (IGT_GameActivity.gameValues.getInt(135) == 1) {
            autoRenewToggle.setSelected(true);
            autoRenewToggle.setSourceRect(R.drawable.btn_on, 0, 0, 1, 1);
        } else {
            autoRenewToggle.setSelected(false);
            autoRenewToggle.setSourceRect(R.drawable.btn_off, 0, 0, 1, 1);
        }
        (tickBtn = new GameSprite(appContext, R.drawable.btn_tick, 1)).setLayoutWithRect(68, 239, 22, 25, 0, 0, 0.5f,
                1);
        // Its image starts as the left half of btn_tick; onChanged switches it to the right half.
        tickBtn.setChangeListener(this);
        (backBtn = new GameSprite(appContext, R.drawable.btn_bwd, 0)).setPosition(15, 380, 60);
        backBtn.setClickListener(this);
        (resumeBtn = new GameSprite(appContext, R.drawable.btn_resume, 0)).setLayout(110, 187, 100, 50);
        resumeBtn.setClickListener(this);
        (mainMenuBtn = new GameSprite(appContext, R.drawable.btn_mainmenu, 0)).setClickListener(this);
        (nextGameBtn = new GameSprite(appContext, R.drawable.btn_nextgame, 0)).setClickListener(this);
        (exitBtn = new GameSprite(appContext, R.drawable.btn_exit, 0)).setLayout(115, 383, 74, 45);
        exitBtn.setClickListener(this);
        (exitGameBtn = new GameSprite(appContext, R.drawable.btn_exitgame, 0)).setLayout(2, 405, 74, 45);
        exitGameBtn.setClickListener(this);
        (optionsBtn = new GameSprite(appContext, R.drawable.btn_option, 0)).setLayout(245, 405, 74, 45);
        optionsBtn.setClickListener(this);
        (pauseBtn = new GameSprite(appContext, R.drawable.btn_pause, 0)).setLayout(1, 405, 74, 45);
        pauseBtn.setClickListener(this);
        (retryBtn = new GameSprite(appContext, R.drawable.btn_retry, 0)).setLayout(1, 405, 74, 45);
        retryBtn.setClickListener(this);
        (oneMinuteBtn = new GameSprite(appContext, R.drawable.btn_1minute, 0)).setLayout(140, 140, 116, 64);
        oneMinuteBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        oneMinuteBtn.setClickListener(this);
        (twoMinutesBtn = new GameSprite(appContext, R.drawable.btn_2minutes, 0)).setLayout(140, 210, 116, 64);
        twoMinutesBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        twoMinutesBtn.setClickListener(this);
        (fiveMinutesBtn = new GameSprite(appContext, R.drawable.btn_5minutes, 0)).setLayout(140, 285, 116, 64);
        fiveMinutesBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        fiveMinutesBtn.setClickListener(this);
        (beginnerBtn = new GameSprite(appContext, R.drawable.btn_beginner, 0)).setLayout(140, 90, 116, 65);
        beginnerBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        beginnerBtn.setClickListener(this);
        (proGamerBtn = new GameSprite(appContext, R.drawable.btn_progamer, 0)).setLayout(140, 160, 116, 65);
        proGamerBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        proGamerBtn.setClickListener(this);
        (expertBtn = new GameSprite(appContext, R.drawable.btn_expert, 0)).setLayout(140, 230, 116, 65);
        expertBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        expertBtn.setClickListener(this);
        (freeForAllBtn = new GameSprite(appContext, R.drawable.btn_freeforall, 0)).setLayout(140, 300, 116, 65);
        freeForAllBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        freeForAllBtn.setClickListener(this);
        (spinBtn = new GameSprite(appContext, R.drawable.btn_spin, 0)).setPosition(247, 378, 65);
        spinBtn.setClickListener(this);
        (swordBtn = new GameSprite(appContext, R.drawable.btn_sword, 0)).setPosition(130, 300, 60);
        swordBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        swordBtn.setClickListener(this);
        (tarzanBtn = new GameSprite(appContext, R.drawable.btn_tarzan, 0)).setPosition(130, 300, 60);
        tarzanBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        tarzanBtn.setClickListener(this);
        (squirrelBtn = new GameSprite(appContext, R.drawable.btn_squirrel, 0)).setPosition(60, 300, 60);
        squirrelBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        squirrelBtn.setClickListener(this);
        (monkeyBtn = new GameSprite(appContext, R.drawable.btn_monkey, 0)).setPosition(200, 300, 60);
        monkeyBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        monkeyBtn.setClickListener(this);
        (slicerBtn = new GameSprite(appContext, R.drawable.btn_slicer, 0)).setPosition(60, 300, 60);
        slicerBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        slicerBtn.setClickListener(this);
        (bottomSlicerBtn = new GameSprite(appContext, R.drawable.btn_slicer, 0)).setPosition(60, 300, 60);
        bottomSlicerBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        bottomSlicerBtn.setClickListener(this);
        (chimpBtn = new GameSprite(appContext, R.drawable.btn_chimp, 0)).setPosition(130, 300, 60);
        chimpBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
        chimpBtn.setClickListener(this);
        (juicerBtn = new GameSprite(appContext, R.drawable.btn_juicer, 0)).setPosition(200, 300, 60);
        juicerBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        juicerBtn.setClickListener(this);
        (basketBtn = new GameSprite(appContext, R.drawable.btn_basket, 0)).setPosition(200, 300, 60);
        basketBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
        basketBtn.setClickListener(this);
        (rateNowBtn = new GameSprite(appContext, R.drawable.btn_rate, 0)).setLayout(175, 268, 74, 45);
        rateNowBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        rateNowBtn.setClickListener(this);
        (laterBtn = new GameSprite(appContext, R.drawable.btn_later, 0)).setLayout(65, 268, 74, 45);
        laterBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        laterBtn.setClickListener(this);
        // Needs luckyWheelBtn, mainMenuBtn and nextGameBtn, so it can only run after they are
        // created above.
        layoutButtons();
        // Only draws when the screen state is already 1. Otherwise, when key 150 or 151 is 0, this
        // sets nothing here.
        drawPowerMenu();
    }

    /**
     * One-time setup before play. It builds decoding options, sounds, buttons, screens, fonts and
     * the wheel, restores equipped powers, and clears starting last so touches and the end of
     * loading wait for everything else.
     */
    public void init() {
        screenRenderer = new ScreenRenderer();
        touchDown = false;
        // Purgeable 16-bit bitmaps at full size with no density scaling, kept in bitmapOptions for
        // decoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmapOptions = options;
        options.inPurgeable = true;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDensity = 0;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Sounds and buttons come first because later setup and the first frames use them.
        initSounds();
        initButtons();
        ScreenRenderer.loadResources();
        LevelSelectScreen.initDrawer();
        LevelManager.init(IGT_GameActivity.currentView, appContext);
        ExitScreen.init(appContext, 260, 120, 270, 90, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight);
        levelSelect = new LevelSelectScreen(this, appContext);
        statsScreen = new StatsScreen(appContext);
        roomScreen = new RoomScreen(appContext);
        spinWheel = new SpinWheel();
        rateManager = new RateManager(appContext);
        purchaseMade = false;
        coinFrame = 0;
        skipTapHint = false;
        exitPending = false;
        randomSeed = 0;
        boostTimer = 0;
        boostRate = 0;
        powerCountdown = false;
        // Cleared and then reloaded from prefs; an empty name makes the play buttons ask for one.
        RoomScreen.playerName = null;
        RoomScreen.deviceId = 0;
        RoomScreen.playerName = IGT_GameActivity.prefs.getString("playerName", "");
        timerFont = Typeface.createFromAsset(appContext.getAssets(), "BRLNSR.TTF");
        georgiaFont = Typeface.createFromAsset(appContext.getAssets(), "georgia.ttf");
        countFont = Typeface.createFromAsset(appContext.getAssets(), "BRLNSR.TTF");
        comicFont = Typeface.createFromAsset(appContext.getAssets(), "ComicSans.ttf");
        (spinPlayer = MediaPlayer.create(appContext, R.raw.spin_sud_single)).setVolume(1.0f, 1.0f);
        // Slots are emptied before loadEquippedPowers, so only items with a purchase flag end up
        // equipped.
        topSlot = 25;
        middleSlot = 25;
        bottomSlot = 25;
        loadEquippedPowers();
        // Renewed flags never survive a restart, so no renewed stamp shows until powerSpinCheck
        // renews a slot again.
        IGT_GameActivity.gameValues.saveInt(138, 0);
        IGT_GameActivity.gameValues.saveInt(139, 0);
        IGT_GameActivity.gameValues.saveInt(140, 0);
        offlineMode = false;
        statsPopupOpen = false;
        tutorialPopupOpen = false;
        paused = false;
        // From here on, onTouchEvent accepts touches and mode 2 can hand over to the menu.
        starting = false;
        firstFrame = true;
        // When gameValues reports stored data, key 104 is set to 100, below both difficulty limits
        // checked in updateMenuButtons.
        if (IGT_GameActivity.gameValues.isExist()) {
            IGT_GameActivity.gameValues.saveInt(104, 100);
        }
    }

    /**
     * Registers this view for interstitial callbacks; the three callbacks below do nothing.
     */
    public void registerAdListener() {
        Ad_Handler.ad_ints_skip_setIgtAdListener(this);
    }

    /**
     * Loads every effect into the pool at priority 1 and keeps the returned ids for playSound.
     */
    public void initSounds() {
        // One stream on the music stream with default quality; the click sound is loaded first.
        buttonSound = (soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0)).load(appContext, R.raw.button_sud, 1);
        gemDisappearSound = soundPool.load(appContext, R.raw.gemdisappear_sud, 1);
        magicianSound = soundPool.load(appContext, R.raw.magician_sud, 1);
        witchSound = soundPool.load(appContext, R.raw.witch, 1);
        beepSound = soundPool.load(appContext, R.raw.beep_sud, 1);
        closingSound = soundPool.load(appContext, R.raw.closing_screen_sud, 1);
        superbSound = soundPool.load(appContext, R.raw.superb, 1);
        goodSound = soundPool.load(appContext, R.raw.good1, 1);
        fantasticSound = soundPool.load(appContext, R.raw.fantastic, 1);
        excellentSound = soundPool.load(appContext, R.raw.excellent, 1);
        incredibleSound = soundPool.load(appContext, R.raw.incredible1, 1);
        openingSound = soundPool.load(appContext, R.raw.opening_sud, 1);
        gemSwipedSound = soundPool.load(appContext, R.raw.gemswiped_sud, 1);
        gemFallSound = soundPool.load(appContext, R.raw.gemfall_sud, 1);
        scrSound = soundPool.load(appContext, R.raw.scr_sud, 1);
        chimpSound = soundPool.load(appContext, R.raw.chimp_sud, 1);
        juicerSound = soundPool.load(appContext, R.raw.juicer_sud, 1);
        basketSound = soundPool.load(appContext, R.raw.basket_sud, 1);
        swordSound = soundPool.load(appContext, R.raw.sword_sud, 1);
        soundPool.load(appContext, R.raw.witch, 1);
        squirrelSound = soundPool.load(appContext, R.raw.squirrel_sud, 1);
        slicerSound = soundPool.load(appContext, R.raw.slicer_sud, 1);
        tgSound = soundPool.load(appContext, R.raw.tg_sud, 1);
        swipeSpinSound = soundPool.load(appContext, R.raw.swipe_spin_sud, 1);
        spinSound = soundPool.load(appContext, R.raw.spin_sud_single, 1);
        coinSound = soundPool.load(appContext, R.raw.coin_sud, 1);
        eightGemSound = soundPool.load(appContext, R.raw.eightgem_sud, 1);
        soundPool.setVolume(spinSound, 0.5f, 0.5f);
        waterDropSound = soundPool.load(appContext, R.raw.waterdrop_sud, 1);
    }

    /**
     * Handles screen 3. A length button stores the minutes and then, online, goes to the
     * difficulty screen or, offline, to the power screen; back returns to the power screen online
     * or to mode select offline.
     */
    public void onTimeAttackClick(GameSprite sprite) {
        int id = sprite.getId();
        if (id != R.drawable.btn_bwd) {
            switch (id) {
                case R.drawable.btn_1minute:
                    IGT_GameActivity.timeAttackMinutes = 1;
                    selectedMinutes = 1;
                    // Online play goes to the difficulty screen 4; with fewer than 5 coins, the
                    // lowest entry cost, it also posts the noCoins dialog.
                    if (!offlineMode) {
                        timeAttackIndex = 0;
                        timeAttackLevel = 1;
                        ScreenRenderer.setScreen(4);
                        if (IGT_GameActivity.coinStore.getRemaining(100) < 5) {
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "noCoins");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    } else {
                        // Offline play goes straight to the power screen, with no choice row open
                        // (48), the marker allowed and used-up slots renewed or cleared.
                        ScreenRenderer.setLastScreen(48);
                        skipTapHint = false;
                        powerSpinCheck();
                        ScreenRenderer.setScreen(1);
                    }
                    break;
                case R.drawable.btn_2minutes:
                    IGT_GameActivity.timeAttackMinutes = 2;
                    selectedMinutes = 2;
                    if (!offlineMode) {
                        timeAttackIndex = 1;
                        timeAttackLevel = 2;
                        ScreenRenderer.setScreen(4);
                        if (IGT_GameActivity.coinStore.getRemaining(100) < 5) {
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "noCoins");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    } else {
                        ScreenRenderer.setLastScreen(48);
                        skipTapHint = false;
                        powerSpinCheck();
                        ScreenRenderer.setScreen(1);
                    }
                    break;
                case R.drawable.btn_5minutes:
                    IGT_GameActivity.timeAttackMinutes = 5;
                    selectedMinutes = 5;
                    if (!offlineMode) {
                        timeAttackIndex = 2;
                        timeAttackLevel = 3;
                        ScreenRenderer.setScreen(4);
                        if (IGT_GameActivity.coinStore.getRemaining(100) < 5) {
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "noCoins");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    } else {
                        ScreenRenderer.setLastScreen(48);
                        skipTapHint = false;
                        powerSpinCheck();
                        ScreenRenderer.setScreen(1);
                    }
                    break;
                default:
                    break;
            }
        } else if (!offlineMode) {
            // Back from online duration choice returns to the power screen the online play button
            // opened.
            ScreenRenderer.setLastScreen(48);
            skipTapHint = false;
            powerSpinCheck();
            ScreenRenderer.setScreen(1);
        } else {
            ScreenRenderer.setScreen(17);
        }
    }

    public RenderThread getThread() {
        return renderThread;
    }

    /**
     * Entry for every touch on the view. It maps the point, hands the event to overlays and the
     * wheel, then treats press, move and release separately for buttons, board input and
     * scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before init has finished are swallowed.
        if (starting) {
            return true;
        }
        // x and y are compared below against the same 320 by 480 layout numbers the buttons use;
        // dispatchTouch and levelSelect get the raw event coordinates instead.
        Point point = GeometryUtil.toScreenPoint(surfaceWidth, surfaceHeight, event);
        // Wakes the render thread if it is in a timed wait; a sleep it is interrupted in ends with
        // a printed exception.
        if (renderThread.getState() == Thread.State.TIMED_WAITING) {
            renderThread.interrupt();
        }
        int x = point.x;
        int y = point.y;
        // ExitScreen sees every menu-mode touch; the level list handles its own touches on screen
        // 18.
        if (mode == 0) {
            ExitScreen.onTouch(event);
            if (ScreenRenderer.getScreenState() == 18) {
                levelSelect.handleTouch((int) event.getX(), (int) event.getY(), x, y, event);
            }
        }
        if (ScreenRenderer.getScreenState() == 7) {
            spinWheel.onTouch(x, y, event);
        }
        int screen = ScreenRenderer.getScreenState();
        // A press stops a help fling (velocity -1), resets the scroll step and offers the press to
        // the buttons first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ScreenRenderer.helpScrollVelocity = -1.0f;
            scrollStep = 1.0f;
            touchConsumed = false;
            // The press goes out with action code 6 and the release with 5.
            dispatchTouch((int) event.getX(), (int) event.getY(), 6);
            // Name input area on the settings screen
            if (screen == 6 && x > 160 && x < 290 && y > 250 && y < 300) {
                message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                messageBundle.putString("decide", "nameChange");
                message.setData(messageBundle);
                ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
            }
            // A press that clicked a button goes no further, so it neither reaches the board nor
            // starts a scroll.
            if (touchConsumed) {
                return true;
            }
            touchDown = true;
            touchUp = false;
            if (mode == 1) {
                // In game mode a new touch is ignored in a freeze game (type 6) while the squirrel
                // power runs or once the game is over or won, or while LevelManager has an action
                // pending. Only the down event is filtered here; move and up events still go to
                // handlePoint.
                if (LevelManager.gameMode == 6 && LevelManager.squirrelActive) {
                    return true;
                }
                if (LevelManager.gameMode == 6 && LevelManager.frozen) {
                    return true;
                }
                if (LevelManager.state != 0) {
                    return true;
                }
                handlePoint(point);
            }
            if (mode == 0) {
                // Holding a finger on the about screen stops its automatic scroll.
                if (screen == 10) {
                    ScreenRenderer.aboutScrollPaused = true;
                }
                // Remembers where a drag on a help page started.
                if (screen == 14 || screen == 15 || screen == 16) {
                    lastTouchY = (int) event.getY();
                }
            }
        }
        // A move clears touchDown, goes to the board in game mode, and scrolls the about or help
        // page in menu mode.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchDown = false;
            if (mode == 1) {
                handlePoint(point);
            }
            int touchY;
            if (mode == 0) {
                touchY = (int) event.getY();
                // Moves of 2 px or less only pause the about scroll. Larger ones scroll by a fixed
                // amount per event, whatever their length.
                int diff = lastTouchY >= touchY ? lastTouchY - touchY : touchY - lastTouchY;
                if (diff <= 2) {
                    ScreenRenderer.aboutScrollPaused = true;
                } else {
                    // Dragging up moves the about text up by 4 and dragging down moves it down by
                    // 4.
                    if (screen == 10) {
                        if (lastTouchY > touchY) {
                            ScreenRenderer.aboutScrollY -= 4.0f;
                        } else {
                            ScreenRenderer.aboutScrollY += 4.0f;
                        }
                        float scroll = ScreenRenderer.aboutScrollY;
                        // Past -420 or 308 the about text jumps back to 308.
                        if (scroll < -420.0f || scroll > 308.0f) {
                            ScreenRenderer.aboutScrollY = 308.0f;
                        }
                    }
                    // Help pages scroll by 5 per move event. Going from y 300 to 290 sets
                    // scrollDown, a step of -5 and helpScrollY down by 5.
                    if (screen == 14 || screen == 15 || screen == 16) {
                        ScreenRenderer.aboutScrollPaused = false;
                        if (lastTouchY > touchY) {
                            scrollDown = true;
                            scrollStep = -5.0f;
                        } else {
                            scrollDown = false;
                            scrollStep = 5.0f;
                        }
                        ScreenRenderer.helpScrollY += scrollStep;
                    }
                }
            } else {
                // In game mode lastTouchY is reset to 0, so a scroll started later begins from
                // there.
                touchY = 0;
            }
            lastTouchY = touchY;
        }
        // A release goes to the buttons with code 5 and, in game mode, to the board.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUp = true;
            dispatchTouch((int) event.getX(), (int) event.getY(), 5);
            if (mode == 1) {
                handlePoint(point);
            }
            if (mode == 0) {
                if (screen == 10) {
                    ScreenRenderer.aboutScrollPaused = false;
                }
                if (screen == 14 || screen == 15 || screen == 16) {
                    // Releasing a help page starts a fling in the direction of the last move, at
                    // -7.5 or 7.5.
                    if (scrollDown) {
                        ScreenRenderer.helpScrollState = 0;
                        ScreenRenderer.helpScrollVelocity = -7.5f;
                    } else {
                        ScreenRenderer.helpScrollState = 1;
                        ScreenRenderer.helpScrollVelocity = 7.5f;
                    }
                }
                // With all slots empty and the rate prompt's slideProgress above 0, a release
                // inside the help band under the slots opens the help screen 13.
                if (screen == 1 && rateManager.slideProgress > 0.0f && x > 45 && x < 275 && y > 255 && y < 290
                        && topPower == 0 && middlePower == 0 && bottomPower == 0) {
                    ScreenRenderer.setScreen(13);
                }
            }
        }
        return true;
    }

    /**
     * Starts rendering when the surface appears. A thread asked to stop (running 2) is replaced,
     * because a Java thread cannot be started twice; a thread not yet started is started; a
     * missing one is created with running 1.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        IGT_GameActivity.isPaused = false;
        System.out.println("====Surface Created");
        RenderThread thread = renderThread;
        if (thread != null) {
            // The old thread keeps running 2, so its loop still ends, while the new thread takes
            // over the field.
            if (thread.running == 2) {
                // The old thread keeps running 2, so a loop that has not yet seen it still ends.
                (renderThread = new RenderThread(getHolder(), this)).start();
                System.out.println("====Surface Created Paused Resumed");
            } else {
                thread.start();
                System.out.println("====Surface Created Start");
            }
        } else {
            // The new thread is marked running (1) before it starts.
            RenderThread newThread = new RenderThread(surfaceHolder, this);
            renderThread = newThread;
            newThread.running = 1;
            newThread.start();
            System.out.println("====Surface Created Killed New Thread");
        }
    }

    /**
     * Only asks the render thread to stop and does not wait for it; stopThread is the call that
     * joins.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("====Surface Destroyed");
        renderThread.running = 2;
    }

    /**
     * Callers gate on key 134 themselves; onClick and onChanged check it before playing 12, the
     * button click. Every play uses priority 1, no loop and normal rate.
     */
    public static void playSound(int id) {
        // Ids with no case, such as 5, 20, 29, 30 or anything above 31, play nothing. The beep
        // plays at 0.75 volume and the spin at 0.5, the volume set for it at load; everything else
        // plays at full volume.
        switch (id) {
            case 0:
                soundPool.play(openingSound, 1, 1, 1, 0, 1);
                break;
            case 1:
                soundPool.play(gemDisappearSound, 1, 1, 1, 0, 1);
                break;
            case 2:
                soundPool.play(magicianSound, 1, 1, 1, 0, 1);
                break;
            case 3:
                soundPool.play(beepSound, 0.75f, 0.75f, 1, 0, 1);
                break;
            case 4:
                soundPool.play(witchSound, 1, 1, 1, 0, 1);
                break;
            case 6:
                soundPool.play(superbSound, 1, 1, 1, 0, 1);
                break;
            case 7:
                soundPool.play(goodSound, 1, 1, 1, 0, 1);
                break;
            case 8:
                soundPool.play(incredibleSound, 1, 1, 1, 0, 1);
                break;
            case 9:
                soundPool.play(fantasticSound, 1, 1, 1, 0, 1);
                break;
            case 10:
                soundPool.play(excellentSound, 1, 1, 1, 0, 1);
                break;
            case 11:
                soundPool.play(extraSound, 1, 1, 1, 0, 1);
                break;
            case 12:
                soundPool.play(buttonSound, 1, 1, 1, 0, 1);
                break;
            case 13:
                soundPool.play(closingSound, 1, 1, 1, 0, 1);
                break;
            case 14:
                soundPool.play(gemSwipedSound, 1, 1, 1, 0, 1);
                break;
            case 15:
                soundPool.play(gemFallSound, 1, 1, 1, 0, 1);
                break;
            case 16:
                soundPool.play(scrSound, 1, 1, 1, 0, 1);
                break;
            case 17:
                soundPool.play(chimpSound, 1, 1, 1, 0, 1);
                break;
            case 18:
                soundPool.play(swordSound, 1, 1, 1, 0, 1);
                break;
            case 19:
                soundPool.play(squirrelSound, 1, 1, 1, 0, 1);
                break;
            case 21:
                soundPool.play(tgSound, 1, 1, 1, 0, 1);
                break;
            case 22:
                soundPool.play(juicerSound, 1, 1, 1, 0, 1);
                break;
            case 23:
                soundPool.play(basketSound, 1, 1, 1, 0, 1);
                break;
            case 24:
                soundPool.play(swipeSpinSound, 1, 1, 1, 0, 1);
                break;
            case 25:
                soundPool.play(coinSound, 1, 1, 1, 0, 1);
                break;
            case 26:
                soundPool.play(eightGemSound, 1, 1, 1, 0, 1);
                break;
            case 27:
                soundPool.play(slicerSound, 1, 1, 1, 0, 1);
                break;
            case 28:
                soundPool.play(spinSound, 0.5f, 0.5f, 1, 0, 1);
                break;
            case 31:
                soundPool.play(waterDropSound, 1, 1, 1, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Hands a board touch to LevelManager on the touch thread. It raises inputPending and then
     * waits in 3 ms steps until the frame in progress has dropped drawing, so the board is not
     * changed mid-frame.
     */
    void handlePoint(Point point) {
        inputPending = true;
        // wait for the render thread to finish the current frame
        while (drawing) {
            try {
                Thread.sleep(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs with inputPending still raised, so drawFrame holds off the next frame until this
        // returns.
        LevelManager.handlePoint(point);
        inputPending = false;
    }

    /**
     * Handles screen 4. A difficulty saves its entry cost under key 103, sets difficulty, resets
     * the room and joins one; back returns to the duration screen 3.
     */
    public void onDifficultyClick(GameSprite sprite) {
        switch (sprite.getId()) {
            case R.drawable.btn_beginner:
                // startMatchedGame later takes this amount from the balance.
                IGT_GameActivity.gameValues.saveInt(103, 20);
                difficulty = 0;
                RoomScreen.resetState();
                RoomScreen.joinRoom();
                break;
            // Back from difficulty returns to the duration choice.
            case R.drawable.btn_bwd:
                ScreenRenderer.setScreen(3);
                break;
            case R.drawable.btn_expert:
                IGT_GameActivity.gameValues.saveInt(103, 40);
                difficulty = 2;
                RoomScreen.resetState();
                RoomScreen.joinRoom();
                break;
            case R.drawable.btn_freeforall:
                IGT_GameActivity.gameValues.saveInt(103, 5);
                difficulty = 3;
                RoomScreen.resetState();
                RoomScreen.joinRoom();
                break;
            case R.drawable.btn_progamer:
                IGT_GameActivity.gameValues.saveInt(103, 30);
                difficulty = 1;
                RoomScreen.resetState();
                RoomScreen.joinRoom();
                break;
            default:
                break;
        }
    }

    /**
     * Offers a press (6) or release (5) to the buttons of the current screen, with the same wait
     * on drawing as handlePoint, in 10 ms steps. Buttons not listed for the screen never see the
     * touch; enabled flags set during the frame decide which listed ones respond.
     */
    private void dispatchTouch(int x, int y, int action) {
        inputPending = true;
        while (drawing) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the rate prompt takes touches while it is shown
        if (rateManager.slideProgress <= 2.0f) {
            rateNowBtn.onTouch(x, y, action);
            laterBtn.onTouch(x, y, action);
            tickBtn.onTouch(x, y, action);
            inputPending = false;
            return;
        }
        // Menu mode routes by screen; game mode below sends the touch to the full set of in-game
        // buttons.
        if (getMode() == 0) {
            switch (ScreenRenderer.getScreenState()) {
                case 0:
                    // While MoreGamesPanel is visible, screen 0 gives no touches to its buttons.
                    if (!MoreGamesPanel.isVisible()) {
                        // An open popup takes the touch ahead of the menu buttons beneath it.
                        if (statsPopupOpen) {
                            offlineStatsBtn.onTouch(x, y, action);
                            onlineStatsBtn.onTouch(x, y, action);
                            backBtn.onTouch(x, y, action);
                            break;
                        }
                        if (tutorialPopupOpen) {
                            howToPlayBtn.onTouch(x, y, action);
                            backBtn.onTouch(x, y, action);
                            break;
                        }
                        onlinePlayBtn.onTouch(x, y, action);
                        offlinePlayBtn.onTouch(x, y, action);
                        moreGamesBtn.onTouch(x, y, action);
                        achievementsBtn.onTouch(x, y, action);
                        luckyWheelBtn.onTouch(x, y, action);
                        mainLeaderboardBtn.onTouch(x, y, action);
                        statsBtn.onTouch(x, y, action);
                        settingBtn.onTouch(x, y, action);
                        helpBtn.onTouch(x, y, action);
                        storeBtn.onTouch(x, y, action);
                    }
                    break;
                case 1:
                    spinBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    swordBtn.onTouch(x, y, action);
                    tarzanBtn.onTouch(x, y, action);
                    monkeyBtn.onTouch(x, y, action);
                    slicerBtn.onTouch(x, y, action);
                    bottomSlicerBtn.onTouch(x, y, action);
                    squirrelBtn.onTouch(x, y, action);
                    chimpBtn.onTouch(x, y, action);
                    juicerBtn.onTouch(x, y, action);
                    basketBtn.onTouch(x, y, action);
                    playBtn.onTouch(x, y, action);
                    for (int i = 1; i < 4; i++) {
                        questBtns[i].onTouch(x, y, action);
                    }
                    backBtn.onTouch(x, y, action);
                    break;
                case 3:
                    rateItBtn.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    oneMinuteBtn.onTouch(x, y, action);
                    twoMinutesBtn.onTouch(x, y, action);
                    fiveMinutesBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    break;
                case 4:
                    backBtn.onTouch(x, y, action);
                    beginnerBtn.onTouch(x, y, action);
                    proGamerBtn.onTouch(x, y, action);
                    expertBtn.onTouch(x, y, action);
                    freeForAllBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    break;
                case 5:
                    exitBtn.onTouch(x, y, action);
                    break;
                case 6:
                    backBtn.onTouch(x, y, action);
                    // The toggles receive only press and release codes; the back button gets the
                    // touch whatever the code.
                    if (action == 6) {
                        soundToggle.onTouch(x, y, action);
                        autoRenewToggle.onTouch(x, y, action);
                        break;
                    }
                    if (action == 5) {
                        soundToggle.onTouch(x, y, action);
                        autoRenewToggle.onTouch(x, y, action);
                    }
                    break;
                case 7:
                    buyBtn.onTouch(x, y, action);
                    cancelBtn.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    break;
                case 8:
                    luckyWheelBtn.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    for (int i = 1; i < 7; i++) {
                        getItBtns[i].onTouch(x, y, action);
                    }
                    break;
                case 9:
                    mainMenuBtn.onTouch(x, y, action);
                    nextGameBtn.onTouch(x, y, action);
                    leaderboardBtn.onTouch(x, y, action);
                    break;
                case 10:
                    // While the privacy policy is showing, the about screen's buttons get no
                    // touches.
                    if (!PrivacyPolicy.showing) {
                        backBtn.onTouch(x, y, action);
                        plusBtn.onTouch(x, y, action);
                        privacyBtn.onTouch(x, y, action);
                    }
                    break;
                case 11:
                    offlineHead1.onTouch(x, y, action);
                    offlineHead2.onTouch(x, y, action);
                    offlineHead3.onTouch(x, y, action);
                    offlineHead4.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    leaderboardBtn.onTouch(x, y, action);
                    break;
                case 12:
                    backBtn.onTouch(x, y, action);
                    todayTabBtn.onTouch(x, y, action);
                    weeklyTabBtn.onTouch(x, y, action);
                    allTimeTabBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    leaderboardBtn.onTouch(x, y, action);
                    break;
                case 13:
                    htpHelpBtn.onTouch(x, y, action);
                    helpPlayBtn.onTouch(x, y, action);
                    helpPowerBtn.onTouch(x, y, action);
                    helpOnlineBtn.onTouch(x, y, action);
                    aboutBtn.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    break;
                case 14:
                case 15:
                case 16:
                    backBtn.onTouch(x, y, action);
                    break;
                case 17:
                    classicBtn.onTouch(x, y, action);
                    timeAttackBtn.onTouch(x, y, action);
                    freezedBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    backBtn.onTouch(x, y, action);
                    break;
                case 18:
                    backBtn.onTouch(x, y, action);
                    plusBtn.onTouch(x, y, action);
                    break;
                default:
                    break;
            }
        } else if (getMode() == 1) {
            // In game mode every in-game button is offered the touch; their enabled state from
            // updateGameButtons decides which react.
            mainMenuBtn.onTouch(x, y, action);
            nextGameBtn.onTouch(x, y, action);
            nextLevelBtn.onTouch(x, y, action);
            soundToggle.onTouch(x, y, action);
            resumeBtn.onTouch(x, y, action);
            exitGameBtn.onTouch(x, y, action);
            optionsBtn.onTouch(x, y, action);
            pauseBtn.onTouch(x, y, action);
            // Retry takes touches only in a freeze game (type 6) while LevelManager's state is 0.
            if (LevelManager.gameMode == 6 && LevelManager.state == 0) {
                retryBtn.onTouch(x, y, action);
            }
            leaderboardBtn.onTouch(x, y, action);
            freezedEndBtn.onTouch(x, y, action);
            tryAgainBtn.onTouch(x, y, action);
            otherChallengesBtn.onTouch(x, y, action);
        }
        // Lets a waiting frame start again.
        inputPending = false;
    }

    /**
     * Draws one cell of the 8-cell water strip and advances it by 8 cells per second; the counter
     * resets to 0 once it reaches 7.
     */
    public static void drawWaterSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 8.0f;
        float frame = waterFrame;
        if (frame >= 0 && frame < 8.0f) {
            // frame 2.3 gives round(2.8) = 3, so u runs from 3/8 = 0.375 to 0.5.
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.spl_wmini, x, y, width, height, uStart, 0, uStart + 0.125f, 1, true);
        }
        if ((waterFrame += step) >= 7.0f) {
            waterFrame = 0;
        }
    }

    /**
     * Same 8-cell, 8 per second animation as drawWaterSprite, for the shield strip with its own
     * counter.
     */
    public static void drawShieldSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 8.0f;
        float frame = shieldFrame;
        if (frame >= 0 && frame < 8.0f) {
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.shield_static, x, y, width, height, uStart, 0, uStart + 0.125f, 1,
                    true);
        }
        if ((shieldFrame += step) >= 7.0f) {
            shieldFrame = 0;
        }
    }

    /**
     * Handles clicks on screen 0, reached from onClick after its shared handling: achievements,
     * help, wheel, leaderboards, more games, both play buttons, settings, stats and store.
     */
    public void onMainMenuClick(GameSprite sprite) {
        switch (sprite.getId()) {
            case R.drawable.btn_achievements:
                IGT_GameActivity.getGameServices().showAchievements();
                IGT_GameActivity.trackScreen("ACHIEVEMENTS");
                break;
            case R.drawable.btn_help:
                ScreenRenderer.setScreen(13);
                break;
            case R.drawable.btn_luckywheel:
                spinWheel.reset();
                ScreenRenderer.setScreen(7);
                break;
            case R.drawable.btn_mainleaderboard:
                IGT_GameActivity.getGameServices().showLeaderboards();
                IGT_GameActivity.trackScreen("LEADERBOARD");
                break;
            case R.drawable.btn_moregames:
                MoreGamesPanel.show();
                break;
            case R.drawable.btn_offlineplay:
                // Play needs key 150 to be 1; otherwise the click opens the tutorial popup
                // instead.
                if (IGT_GameActivity.gameValues.getInt(150) == 1) {
                    String name = IGT_GameActivity.prefs.getString("playerName", "");
                    // Key 102 is reset to 0 here. btn_nextlevel reads it into
                    // LevelManager.scoreOffset.
                    IGT_GameActivity.gameValues.saveInt(102, 0);
                    offlineMode = true;
                    // Without a saved player name, the name dialog is posted once
                    // (nameDialogAllowed is cleared) and the screen stays; after that, further
                    // clicks do nothing until the flag is allowed again.
                    if (name.equals("")) {
                        if (IGT_GameActivity.nameDialogAllowed) {
                            IGT_GameActivity.nameDialogAllowed = false;
                            ScreenRenderer.setLastScreen(48);
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "name");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                        break;
                    }
                    // With a name, offline play opens the mode select screen 17 with used-up slots
                    // renewed or cleared and the rate prompt checked.
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                    powerSpinCheck();
                    ScreenRenderer.setScreen(17);
                    rateManager.checkRatePrompt();
                    break;
                }
                // Also reached when key 150 is not 1: it shows the tutorial popup on the menu.
                tutorialPopupOpen = true;
                ScreenRenderer.setScreen(0);
                break;
            case R.drawable.btn_onlineplay:
                if (IGT_GameActivity.gameValues.getInt(150) == 1) {
                    String name = IGT_GameActivity.prefs.getString("playerName", "");
                    IGT_GameActivity.gameValues.saveInt(102, 0);
                    // Online play follows the same steps but opens the power screen 1 and resets
                    // the room state.
                    offlineMode = false;
                    if (name.equals("")) {
                        if (IGT_GameActivity.nameDialogAllowed) {
                            IGT_GameActivity.nameDialogAllowed = false;
                            ScreenRenderer.setLastScreen(48);
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "name");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                        break;
                    }
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                    powerSpinCheck();
                    ScreenRenderer.setScreen(1);
                    RoomScreen.resetState();
                    rateManager.checkRatePrompt();
                    break;
                }
                tutorialPopupOpen = true;
                ScreenRenderer.setScreen(0);
                break;
            case R.drawable.btn_setting:
                // Restores the settings layout of both toggles, since the pause panel moves
                // soundToggle.
                soundToggle.setLayoutWithRect(205, 115, 90, 50, 0, 0, 1, 1);
                autoRenewToggle.setLayoutWithRect(205, 180, 90, 50, 0, 0, 1, 1);
                ScreenRenderer.setScreen(6);
                break;
            case R.drawable.btn_stats:
                statsPopupOpen = true;
                // Moves the back button into the popup while it is open.
                backBtn.setPosition(130, 270, 60);
                ScreenRenderer.setScreen(0);
                break;
            case R.drawable.btn_store:
                ScreenRenderer.setScreen(8);
                // The wheel button moves to its store position.
                luckyWheelBtn.setPosition(220, 80, 100);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the store screen: getItBtns extra 1 to 6 request the three coin and three spin
     * products, and back and the wheel button leave the screen.
     */
    public void onStoreClick(GameSprite sprite) {
        // A purchase is requested only when billing is ready and the purchase manager exists;
        // otherwise the click does nothing and purchaseMade stays as it was.
        switch (sprite.extra) {
            case 1:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.coin5000");
                    purchaseMade = true;
                }
                break;
            case 2:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.coin12000");
                    purchaseMade = true;
                }
                break;
            case 3:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.coin20000");
                    purchaseMade = true;
                }
                break;
            case 4:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.spin50");
                    purchaseMade = true;
                }
                break;
            case 5:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.spin100");
                    purchaseMade = true;
                }
                break;
            case 6:
                if (IGT_GameActivity.billingReady && GameContextHolder.getActivity().iapManager != null) {
                    GameContextHolder.getActivity().iapManager.purchase("igt.swpfrlive.spin200");
                    purchaseMade = true;
                }
                break;
            default:
                break;
        }
        // onClick's first stage already changes screen for back on screen 8, so this branch is
        // reached only if onStoreClick is called another way.
        if (sprite.getId() == R.drawable.btn_bwd) {
            ScreenRenderer.setScreen(0);
        }
        if (sprite.getId() == R.drawable.btn_luckywheel) {
            spinWheel.reset();
            ScreenRenderer.setScreen(7);
        }
    }

    /**
     * Handles the power screen: slot buttons open a choice row or sell back an unused power,
     * choice buttons buy into the open row's slot, play starts the game, and back leaves.
     */
    public void onPowerClick(GameSprite sprite) {
        int lastScreen = ScreenRenderer.getLastScreen();
        // The slot buttons share btn_quest and differ by extra: 1 bottom, 2 middle, 3 top.
        if (sprite.getId() == R.drawable.btn_quest) {
            int index = sprite.extra;
            // Opening the bottom row sets lastScreen 47, which drawBonusHints and
            // drawTapChooseHint read.
            if (index == 1) {
                System.gc();
                ScreenRenderer.setLastScreen(47);
                // Restores the play button's frame and its zoom-in slide whenever a row opens.
                playBtn.setLayout(100, 380, 120, 60);
                playBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
                if (bottomSlot != 25) {
                    // A fully charged power can be sold back
                    if (IGT_GameActivity.coinStore.getDefault(bottomSlot) == IGT_GameActivity.coinStore
                            .getRemaining(bottomSlot)) {
                        // An equipped power with every use left is sold back: the countdown runs
                        // from its cost, coinStore.finish settles it against item 100, and the
                        // slot and its remembered choice and renewed flag are cleared.
                        boostTimer = IGT_GameActivity.coinStore.getCost(bottomSlot);
                        boostRate = IGT_GameActivity.coinStore.getCost(bottomSlot);
                        IGT_GameActivity.coinStore.finish(bottomSlot, 100);
                        IGT_GameActivity.gameValues.saveInt(107, 25);
                        IGT_GameActivity.gameValues.saveInt(140, 0);
                        bottomSlot = 25;
                        powerCountdown = true;
                        skipTapHint = true;
                    } else {
                        // A partly used power cannot be sold. The powerChange dialog is posted
                        // once while powerDialogAllowed is set.
                        skipTapHint = false;
                        if (IGT_GameActivity.powerDialogAllowed) {
                            IGT_GameActivity.powerDialogAllowed = false;
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "powerChange");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    }
                } else {
                    // An empty bottom slot with fewer than 50 coins posts the noCoins dialog; the
                    // marker is hidden either way.
                    if (IGT_GameActivity.coinStore.getRemaining(100) < 50) {
                        message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                        messageBundle.putString("decide", "noCoins");
                        message.setData(messageBundle);
                        ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                    }
                    skipTapHint = true;
                }
            } else if (index == 2) {
                // Middle row: same steps with lastScreen 46 and a 40-coin threshold.
                System.gc();
                ScreenRenderer.setLastScreen(46);
                playBtn.setLayout(100, 380, 120, 60);
                playBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
                if (middleSlot != 25) {
                    if (IGT_GameActivity.coinStore.getDefault(middleSlot) == IGT_GameActivity.coinStore
                            .getRemaining(middleSlot)) {
                        boostTimer = IGT_GameActivity.coinStore.getCost(middleSlot);
                        boostRate = IGT_GameActivity.coinStore.getCost(middleSlot);
                        IGT_GameActivity.coinStore.finish(middleSlot, 100);
                        IGT_GameActivity.gameValues.saveInt(106, 25);
                        IGT_GameActivity.gameValues.saveInt(139, 0);
                        middleSlot = 25;
                        powerCountdown = true;
                        skipTapHint = true;
                    } else {
                        skipTapHint = false;
                        if (IGT_GameActivity.powerDialogAllowed) {
                            IGT_GameActivity.powerDialogAllowed = false;
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "powerChange");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    }
                } else {
                    if (IGT_GameActivity.coinStore.getRemaining(100) < 40) {
                        message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                        messageBundle.putString("decide", "noCoins");
                        message.setData(messageBundle);
                        ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                    }
                    skipTapHint = true;
                }
            } else if (index == 3) {
                // Top row: same steps with lastScreen 45 and a 20-coin threshold.
                System.gc();
                ScreenRenderer.setLastScreen(45);
                playBtn.setLayout(100, 380, 120, 60);
                playBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
                if (topSlot != 25) {
                    if (IGT_GameActivity.coinStore.getDefault(topSlot) == IGT_GameActivity.coinStore
                            .getRemaining(topSlot)) {
                        boostTimer = IGT_GameActivity.coinStore.getCost(topSlot);
                        boostRate = IGT_GameActivity.coinStore.getCost(topSlot);
                        IGT_GameActivity.coinStore.finish(topSlot, 100);
                        IGT_GameActivity.gameValues.saveInt(105, 25);
                        IGT_GameActivity.gameValues.saveInt(138, 0);
                        topSlot = 25;
                        powerCountdown = true;
                        skipTapHint = true;
                    } else {
                        skipTapHint = false;
                        if (IGT_GameActivity.powerDialogAllowed) {
                            IGT_GameActivity.powerDialogAllowed = false;
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "powerChange");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                    }
                } else {
                    if (IGT_GameActivity.coinStore.getRemaining(100) < 20) {
                        message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                        messageBundle.putString("decide", "noCoins");
                        message.setData(messageBundle);
                        ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                    }
                    skipTapHint = true;
                }
            }
        }
        // Runs for every click on this screen, including slot buttons, which match none of the
        // cases below.
        switch (sprite.getId()) {
            // Each choice button acts only when its row is open: it fills the slot, buys the item
            // with the balance item 100, remembers the choice, starts the coin countdown and
            // closes the row (48).
            case R.drawable.btn_basket:
                if (lastScreen == 47) {
                    bottomPower = 32;
                    bottomSlot = 10;
                    IGT_GameActivity.coinStore.buy(10, 100);
                    IGT_GameActivity.gameValues.saveInt(107, 10);
                    boostTimer = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            // Back goes to the main menu online and to mode select offline.
            case R.drawable.btn_bwd:
                if (!offlineMode) {
                    ScreenRenderer.setScreen(0);
                    break;
                }
                ScreenRenderer.setScreen(17);
                break;
            case R.drawable.btn_chimp:
                if (lastScreen == 45) {
                    topPower = 30;
                    topSlot = 16;
                    IGT_GameActivity.coinStore.buy(16, 100);
                    IGT_GameActivity.gameValues.saveInt(105, 16);
                    boostTimer = IGT_GameActivity.coinStore.getCost(topSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(topSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            case R.drawable.btn_juicer:
                if (lastScreen == 46) {
                    middlePower = 31;
                    middleSlot = 13;
                    IGT_GameActivity.coinStore.buy(13, 100);
                    IGT_GameActivity.gameValues.saveInt(106, 13);
                    boostTimer = IGT_GameActivity.coinStore.getCost(middleSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(middleSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            case R.drawable.btn_monkey:
                if (lastScreen == 45) {
                    topPower = 25;
                    topSlot = 17;
                    IGT_GameActivity.coinStore.buy(17, 100);
                    IGT_GameActivity.gameValues.saveInt(105, 17);
                    boostTimer = IGT_GameActivity.coinStore.getCost(topSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(topSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            // Online play picks a duration next; offline play starts a level of the game type that
            // LevelManager reports.
            case R.drawable.btn_play: {
                if (!offlineMode) {
                    ScreenRenderer.setScreen(3);
                    break;
                }
                // A saved game of that type is looked up under its own saved-state key (classic,
                // or time attack by 1, 2 or 5 minutes); startLevel asks before overwriting a
                // non-zero slot.
                int gameMode = LevelManager.getGameMode();
                if (gameMode == 5) {
                    IGT_GameActivity.savedGameSlot = IGT_GameActivity.savedStatePrefs
                            .getInt("SwipedFruitsLivev1.0.0_cl_gamestate", 0);
                }
                if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 1) {
                    IGT_GameActivity.savedGameSlot = IGT_GameActivity.savedStatePrefs
                            .getInt("SwipedFruitsLivev1.0.0_ta1_gamestate", 0);
                }
                if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 2) {
                    IGT_GameActivity.savedGameSlot = IGT_GameActivity.savedStatePrefs
                            .getInt("SwipedFruitsLivev1.0.0_ta2_gamestate", 0);
                }
                if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 5) {
                    IGT_GameActivity.savedGameSlot = IGT_GameActivity.savedStatePrefs
                            .getInt("SwipedFruitsLivev1.0.0_ta5_gamestate", 0);
                }
                // Freeze games (type 6) never resume a saved slot.
                if (gameMode == 6) {
                    IGT_GameActivity.savedGameSlot = 0;
                }
                // Renewed flags are cleared once play starts, so the stamps do not show on the
                // next visit.
                if (IGT_GameActivity.gameValues.getInt(138) == 1) {
                    IGT_GameActivity.gameValues.saveInt(138, 0);
                }
                if (IGT_GameActivity.gameValues.getInt(139) == 1) {
                    IGT_GameActivity.gameValues.saveInt(139, 0);
                }
                if (IGT_GameActivity.gameValues.getInt(140) == 1) {
                    IGT_GameActivity.gameValues.saveInt(140, 0);
                }
                startLevel(gameMode);
                break;
            }
            // btn_slicer is shared: lastScreen 47 fills the bottom slot with item 11, and
            // lastScreen 46 the middle slot with item 15.
            case R.drawable.btn_slicer:
                if (lastScreen == 47) {
                    bottomPower = 26;
                    bottomSlot = 11;
                    IGT_GameActivity.coinStore.buy(11, 100);
                    IGT_GameActivity.gameValues.saveInt(107, 11);
                    boostTimer = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                    break;
                }
                if (lastScreen == 46) {
                    middlePower = 26;
                    middleSlot = 15;
                    IGT_GameActivity.coinStore.buy(15, 100);
                    IGT_GameActivity.gameValues.saveInt(106, 15);
                    boostTimer = IGT_GameActivity.coinStore.getCost(middleSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(middleSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            case R.drawable.btn_squirrel:
                if (lastScreen == 45) {
                    topPower = 29;
                    topSlot = 18;
                    IGT_GameActivity.coinStore.buy(18, 100);
                    IGT_GameActivity.gameValues.saveInt(105, 18);
                    boostTimer = IGT_GameActivity.coinStore.getCost(topSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(topSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            case R.drawable.btn_sword:
                if (lastScreen == 46) {
                    middlePower = 28;
                    middleSlot = 14;
                    IGT_GameActivity.coinStore.buy(14, 100);
                    IGT_GameActivity.gameValues.saveInt(106, 14);
                    boostTimer = IGT_GameActivity.coinStore.getCost(middleSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(middleSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            case R.drawable.btn_tarzan:
                if (lastScreen == 47) {
                    bottomPower = 27;
                    bottomSlot = 12;
                    IGT_GameActivity.coinStore.buy(12, 100);
                    IGT_GameActivity.gameValues.saveInt(107, 12);
                    boostTimer = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    boostRate = IGT_GameActivity.coinStore.getCost(bottomSlot);
                    powerCountdown = true;
                    ScreenRenderer.setLastScreen(48);
                    skipTapHint = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the wheel, main menu and next game buttons back in their menu positions after other
     * screens have moved them.
     */
    public void layoutButtons() {
        luckyWheelBtn.setPosition(115, 290, 90);
        mainMenuBtn.setLayout(40, 383, 95, 50);
        nextGameBtn.setLayout(180, 383, 95, 50);
    }

    /**
     * 8-cell blade strip at 8 cells per second; the middle (15) and bottom (11) slots both draw it
     * and share bladeFrame.
     */
    public static void drawBladeSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 8.0f;
        float frame = bladeFrame;
        if (frame >= 0 && frame < 8.0f) {
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.blade_normal, x, y, width, height, uStart, 0, uStart + 0.125f, 1, true);
        }
        if ((bladeFrame += step) >= 7.0f) {
            bladeFrame = 0;
        }
    }

    /**
     * 8-cell squirrel strip at 8 cells per second, wrapping at 7.
     */
    public static void drawSquirrelSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 8.0f;
        float frame = squirrelFrame;
        if (frame >= 0 && frame < 8.0f) {
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.squirrel_hori, x, y, width, height, uStart, 0, uStart + 0.125f, 1,
                    true);
        }
        if ((squirrelFrame += step) >= 7.0f) {
            squirrelFrame = 0;
        }
    }

    /**
     * 4-cell monkey strip at 4 cells per second; frame 1.6 gives round(2.1) = 2, so u runs from
     * 0.5 to 0.75, and the counter resets at 3.
     */
    public static void drawMonkeySprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 4.0f;
        float frame = monkeyFrame;
        if (frame >= 0 && frame < 4.0f) {
            float uStart = Math.round(frame + 0.5f) / 4.0f;
            bitmapCache.drawRegion(R.drawable.monkey_static, x, y, width, height, uStart, 0, uStart + 0.25f, 1, true);
        }
        if ((monkeyFrame += step) >= 3.0f) {
            monkeyFrame = 0;
        }
    }

    /**
     * Asks the render thread to stop and blocks until it has ended, retrying if the wait is
     * interrupted. It must not run on the render thread itself, since a thread joining itself
     * waits forever.
     */
    public void stopThread() {
        boolean retry = true;
        while (retry) {
            try {
                renderThread.running = 2;
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Logger.getLogger(GameView.class.getName()).log(Level.WARNING, "Destroy Thread func Catch", e);
            }
        }
    }

    /**
     * Stores the surface size for touch mapping and the first frame's BitmapCache setup.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Draws one frame: it takes the time, waits out any touch in progress, draws by mode, then
     * updates slide timing and fps.
     */
    protected void drawFrame(Canvas frameCanvas) {
        canvas = frameCanvas;
        // The first call resets the timing fields so the first frame delta is near 0, and builds
        // bitmapCache for this canvas and surface size.
        if (!initialized) {
            // first frame: reset timers and create the bitmap cache for this canvas
            long currentTime = System.currentTimeMillis();
            now = currentTime;
            lastFrameTime = currentTime;
            lastFpsTime = currentTime;
            frameCount = 0;
            fps = 0.0;
            (bitmapCache = new BitmapCache(this, false)).setCanvas(frameCanvas);
            bitmapCache.setScreenSize(surfaceWidth, surfaceHeight);
            initialized = true;
        }
        // now is taken before the handshake, so a wait for a touch is counted into the next
        // frame's step.
        now = System.currentTimeMillis();
        currentTimeMillis = now;
        // The render side of the handshake with handlePoint and dispatchTouch. The render thread
        // raises drawing and then waits out any touch in progress, with drawing lowered while it
        // waits, so that the touch goes first. The touch side raises inputPending and waits while
        // drawing is up. This keeps LevelManager and the button flags from changing halfway
        // through a frame. Both flags are volatile statics polled every few milliseconds, so each
        // side has to raise its own flag before it looks at the other's.
        drawing = true;
        while (inputPending) {
            drawing = false;
            try {
                Thread.sleep(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            drawing = true;
        }
        switch (mode) {
            // Loading hands over to the menus once init has finished and the loading screen is
            // loaded; the handover frame itself draws nothing.
            case 2:
                if (!starting && loadingScreen.loaded) {
                    setMode(0);
                } else {
                    loadingScreen.draw(frameCanvas);
                    if (!introSent) {
                        introSent = true;
                        // Sent at most once while loading.
                        IGT_GameActivity.messageHandler.sendEmptyMessage(1);
                    }
                }
                break;
            // In game mode LevelManager is always updated with the frame times, but the board is
            // not drawn while a dialog shows.
            case 1:
                LevelManager.updateFrame(now, lastFrameTime);
                if (!IGT_GameActivity.dialogShowing) {
                    LevelManager.renderFrame();
                }
                updateGameButtons();
                break;
            // Menu mode draws the current screen, the exit overlay and the extras of particular
            // screens, then the coin bar, buttons, popups and rate prompt in that stacking order.
            case 0:
                // If the dialog handler does not exist yet, firstFrame stays true and the loaded
                // message is tried again next frame.
                if (firstFrame && ((IGT_GameActivity) appContext).getDialogHandler() != null) {
                    message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                    messageBundle.putString("decide", "loaded");
                    message.setData(messageBundle);
                    ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                    firstFrame = false;
                }
                screenRenderer.drawCurrentScreen();
                ExitScreen.draw(ScreenRenderer.getScreenState(), frameCanvas, bitmapCache);
                // Energy is refilled once per menu frame with the wall clock in seconds.
                updateEnergy(System.currentTimeMillis() / 1000L);
                // The room view updates on screens 9 and 5.
                if (ScreenRenderer.getScreenState() == 9 || ScreenRenderer.getScreenState() == 5) {
                    roomScreen.update();
                }
                if (ScreenRenderer.getScreenState() == 18) {
                    levelSelect.draw(frameCanvas);
                }
                if (ScreenRenderer.getScreenState() == 7) {
                    spinWheel.draw();
                }
                if (ScreenRenderer.getScreenState() == 12 || ScreenRenderer.getScreenState() == 11) {
                    statsScreen.drawStats();
                }
                if (ScreenRenderer.getScreenState() == 4) {
                    enableDifficultyButtons();
                }
                // On the store screen the arrow hint shows while item 101 is not 0.
                if (ScreenRenderer.getScreenState() == 8) {
                    if (IGT_GameActivity.coinStore.getRemaining(101) != 0) {
                        drawArrowHint();
                    }
                    if (purchaseMade && GameContextHolder.getActivity().iapManager.isAvailable()) {
                        Ad_Handler.ad_all_InApp_Hide();
                    }
                }
                // The coin bar is left off the main menu and screens 19, 5, 9 and 6.
                if (ScreenRenderer.getScreenState() != 0 && ScreenRenderer.getScreenState() != 19
                        && ScreenRenderer.getScreenState() != 5 && ScreenRenderer.getScreenState() != 9
                        && ScreenRenderer.getScreenState() != 6) {
                    drawCoinBar();
                }
                // Buttons come after the screen art; the power screen follows because
                // drawBonusHints re-enables choices that this call disables.
                updateMenuButtons();
                if (ScreenRenderer.getScreenState() == 1) {
                    drawPowerScreen();
                }
                // Popups are drawn after the menu buttons so the dimming covers them; the popup's
                // own buttons are enabled and drawn on top.
                if (ScreenRenderer.getScreenState() == 0) {
                    if (statsPopupOpen) {
                        bitmapCache.fillRect(0, 0, scaleX(320), scaleY(480), 210);
                        bitmapCache.drawImage(R.drawable.bg_spinalert, 25, 195, 270, 106, true);
                        bitmapCache.drawImage(R.drawable.title_hd, 10, 0, 266, 101, true);
                        bitmapCache.drawImage(R.drawable.live_img, 220, 78, 45, 12, true);
                        onlineStatsBtn.setEnabled(true);
                        offlineStatsBtn.setEnabled(true);
                        backBtn.setEnabled(true);
                        offlineStatsBtn.draw(frameCanvas);
                        onlineStatsBtn.draw(frameCanvas);
                        backBtn.draw(frameCanvas);
                    } else if (tutorialPopupOpen) {
                        bitmapCache.fillRect(0, scaleY(80), scaleX(320), scaleY(420), 210);
                        bitmapCache.drawImage(R.drawable.bg_spinalert, 25, 195, 270, 106, true);
                        bitmapCache.drawImage(R.drawable.title_hd, 10, 0, 300, 120, true);
                        bitmapCache.drawImage(R.drawable.live_img, 230, 93, 50, 15, true);
                        howToPlayBtn.setEnabled(true);
                        backBtn.setEnabled(true);
                        howToPlayBtn.draw(frameCanvas);
                        backBtn.draw(frameCanvas);
                    }
                }
                RateManager manager = rateManager;
                // The rate prompt is drawn last, above everything else in the frame.
                if (manager.askPending) {
                    manager.drawRatePrompt(frameCanvas);
                }
                break;
            default:
                break;
        }
        // drawing drops before SlideTransition and updateFps run. A touch waiting in handlePoint
        // or dispatchTouch may therefore go ahead while these two still update the timing statics.
        drawing = false;
        // SlideTransition is given this frame's length, measured against lastFrameTime before
        // updateFps moves it to now.
        SlideTransition.setFrameDuration(System.currentTimeMillis() - lastFrameTime);
        updateFps();
    }

    // Refills one energy point every 8 hours, up to 5
    public static void updateEnergy(long nowSeconds) {
        // At 5 or more the stamp keeps moving to now, so time spent full earns nothing.
        if (IGT_GameActivity.coinStore.getRemaining(101) >= 5) {
            IGT_GameActivity.gameValues.saveLong(132, nowSeconds);
            return;
        }
        // The divisions are on whole numbers, so periods is a count of whole 8-hour periods.
        long elapsed = nowSeconds - IGT_GameActivity.gameValues.getInt(132);
        float periods = elapsed / 28800L;
        float remainder = elapsed % 28800L;
        // A negative elapsed time (clock set back) counts as no time, and the stamp resets to now
        // below.
        if (elapsed < 0L) {
            periods = 0;
            remainder = 0;
        }
        // Five or more periods add 5 and stamp now, dropping the remainder; 1 to 4 add that many
        // and keep the remainder.
        if (periods >= 1.0f) {
            long stamp = !(periods >= 5.0f) ? nowSeconds - (long) remainder : nowSeconds;
            float gained = periods >= 5.0f ? 5.0f : periods;
            IGT_GameActivity.coinStore.addRemaining(101, (int) gained);
            IGT_GameActivity.gameValues.saveLong(132, stamp);
        } else if (periods == 0 && remainder == 0) {
            IGT_GameActivity.gameValues.saveLong(132, nowSeconds);
        }
    }

    /**
     * Draws the store hint text and an arrow whose head steps 1.7 px per frame, not per unit of
     * time, from 145 until past 185, about 24 frames per sweep.
     */
    public void drawArrowHint() {
        arrowXPos += 1.7f;
        bitmapCache.drawSlice(R.drawable.head_txt_hd, 10, 105, 135, 35, 0, 0.87f, 0.45f, 1, true);
        bitmapCache.drawSlice(R.drawable.arrow, 135, 110, 90, 28, 0.3f, 0, 1, 1, true);
        bitmapCache.drawSlice(R.drawable.arrow, arrowXPos, 110, 33, 28, 0, 0, 0.3f, 1, true);
        if (arrowXPos > 185) {
            arrowXPos = 145;
        }
    }

    /**
     * Button click entry in three stages: shared handling by drawable id, then by menu screen,
     * then by game action, with the mode and screen read again before each stage. A click that
     * changes the screen in the first stage is passed to the new screen's handler.
     */
    @Override
    public void onClick(GameSprite sprite) {
        // Tells onTouchEvent that this press hit a button.
        touchConsumed = true;
        System.gc();
        if (IGT_GameActivity.gameValues.getInt(134) == 1) {
            playSound(12);
        }
        // First stage: clicks whose effect does not depend on the menu screen.
        switch (sprite.getId()) {
            case R.drawable.btn_bwd: {
                // Back first restores the menu layout of the wheel, main menu and next game
                // buttons.
                layoutButtons();
                int currentMode = getMode();
                int screen = ScreenRenderer.getScreenState();
                if (currentMode == 0) {
                    // Leaving these screens through back calls the activity's onScreenChange.
                    if (screen == 10 || screen == 7 || screen == 6 || screen == 12 || screen == 11 || screen == 13
                            || screen == 8 || screen == 17 || screen == 1 || screen == 4 || screen == 18
                            || screen == 3) {
                        IGT_GameActivity.onScreenChange();
                    }
                    // These screens return to the main menu here and the level list returns to
                    // mode select; the remaining back cases are handled by the second stage's
                    // per-screen handlers.
                    if (screen == 7 || screen == 6 || screen == 12 || screen == 11 || screen == 8 || screen == 17) {
                        ScreenRenderer.setScreen(0);
                    }
                    if (screen == 18) {
                        ScreenRenderer.setScreen(17);
                    }
                    if (screen == 0) {
                        statsPopupOpen = false;
                        tutorialPopupOpen = false;
                        backBtn.setPosition(15, 380, 60);
                        ScreenRenderer.setScreen(0);
                    }
                }
                break;
            }
            case R.drawable.btn_exit:
                ScreenRenderer.setScreen(4);
                break;
            case R.drawable.btn_htp:
                // The tutorial popup starts tutorial game type 7 only when key 150 is 0.
                if (IGT_GameActivity.gameValues.getInt(150) == 0) {
                    LevelManager.tutorialRunning = true;
                    randomSeed = (int) (Math.random() * 1000.0 % 500.0);
                    LevelManager.startGame(7);
                    LevelManager.prepareLevel(true);
                    setMode(1);
                    LevelManager.setState(0);
                    tutorialPopupOpen = false;
                }
                break;
            // Picks the leaderboard from the stats screens (12 shows all; 11 uses the selected
            // offline tier), from the end screen 9 by selectedMinutes, or in a game from its type
            // and length.
            case R.drawable.btn_leaderboard:
                if (ScreenRenderer.getScreenState() == 12) {
                    IGT_GameActivity.getGameServices().showLeaderboards();
                }
                if (ScreenRenderer.getScreenState() == 11) {
                    if (StatsScreen.offlineTier1) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Classic));
                    }
                    if (StatsScreen.offlineTier2) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min1));
                    }
                    if (StatsScreen.offlineTier3) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min2));
                    }
                    if (StatsScreen.offlineTier4) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min5));
                    }
                } else if (ScreenRenderer.getScreenState() == 9) {
                    int minutes = selectedMinutes;
                    if (minutes == 1) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min1));
                    } else if (minutes == 2) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min2));
                    } else if (minutes == 5) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min5));
                    }
                }
                // Type 5 shows Classic, type 6 FreezedFruits, and type 4 the board matching the
                // time-attack minutes.
                if (getMode() == 1) {
                    int type = LevelManager.gameMode;
                    if (type == 5) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Classic));
                    } else if (type == 6) {
                        IGT_GameActivity.getGameServices()
                                .showLeaderboard(appContext.getString(R.string.FreezedFruits));
                    } else if (type == 4 && IGT_GameActivity.getTimeAttackMinutes() == 1) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min1));
                    } else if (LevelManager.gameMode == 4 && IGT_GameActivity.getTimeAttackMinutes() == 2) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min2));
                    } else if (LevelManager.gameMode == 4 && IGT_GameActivity.getTimeAttackMinutes() == 5) {
                        IGT_GameActivity.getGameServices().showLeaderboard(appContext.getString(R.string.Time_Min5));
                    }
                }
                IGT_GameActivity.trackScreen("LEADERBOARD");
                break;
            // Leaves the game for the main menu: it resets the room, switches to menu mode and
            // frees the board and background bitmaps.
            case R.drawable.btn_mainmenu: {
                IGT_GameActivity.onScreenChange();
                RoomScreen.resetState();
                LevelManager.menuOpen = false;
                setMode(0);
                ScreenRenderer.setScreen(0);
                LevelManager.setState(0);
                // The bitmaps are recycled and nulled together, since drawing a recycled bitmap
                // throws.
                Bitmap board = LevelManager.boardBitmap;
                if (board != null) {
                    board.recycle();
                    LevelManager.boardBitmap = null;
                }
                Bitmap background = LevelManager.backgroundBitmap;
                if (background != null) {
                    background.recycle();
                    LevelManager.backgroundBitmap = null;
                }
                powerSpinCheck();
                IGT_GameActivity.trackScreen("MAINMENU");
                break;
            }
            // Same cleanup as main menu; then online play returns to the duration screen 3 for a
            // new match and offline play to mode select 17.
            case R.drawable.btn_nextgame: {
                IGT_GameActivity.onScreenChange();
                LevelManager.menuOpen = false;
                Bitmap board = LevelManager.boardBitmap;
                if (board != null) {
                    board.recycle();
                    LevelManager.boardBitmap = null;
                }
                Bitmap background = LevelManager.backgroundBitmap;
                if (background != null) {
                    background.recycle();
                    LevelManager.backgroundBitmap = null;
                }
                powerSpinCheck();
                setMode(0);
                if (!offlineMode) {
                    RoomScreen.resetState();
                    ScreenRenderer.setScreen(3);
                    break;
                }
                ScreenRenderer.setScreen(17);
                break;
            }
            case R.drawable.btn_plus:
                luckyWheelBtn.setPosition(220, 80, 100);
                ScreenRenderer.setScreen(8);
                break;
            case R.drawable.btn_privacypolicy:
                PrivacyPolicy.show();
                break;
            // Opens the app's store page; if starting it fails, messageHandler gets 10 with a
            // network or 11 without one. dontshow is set either way.
            case R.drawable.btn_rateit: {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + GameContextHolder.getContext().getPackageName()));
                    GameContextHolder.getContext().startActivity(intent);
                } catch (Exception e) {
                    if (IGT_GameActivity.isNetworkAvailable(GameContextHolder.getContext())) {
                        IGT_GameActivity.messageHandler.sendEmptyMessage(10);
                    } else {
                        IGT_GameActivity.messageHandler.sendEmptyMessage(11);
                    }
                }
                RateManager.prefsEditor.putBoolean("dontshow", true);
                RateManager.prefsEditor.commit();
                break;
            }
            // Marks the wheel's spin end at now before resetting it.
            case R.drawable.btn_spin: {
                SpinWheel wheel = spinWheel;
                wheel.spinEndTime = now;
                wheel.reset();
                ScreenRenderer.setScreen(7);
                break;
            }
            case R.drawable.btn_stats_offline:
                backBtn.setPosition(15, 380, 60);
                StatsScreen.selectOfflineTab(1);
                ScreenRenderer.setScreen(11);
                statsPopupOpen = false;
                break;
            case R.drawable.btn_stats_online:
                StatsScreen.startTodayMode();
                backBtn.setPosition(15, 380, 60);
                ScreenRenderer.setScreen(12);
                statsPopupOpen = false;
                break;
            default:
                break;
        }
        // Second stage, menu mode only, by the screen as it is now.
        if (getMode() == 0) {
            int screen = ScreenRenderer.getScreenState();
            switch (screen) {
                case 0:
                    onMainMenuClick(sprite);
                    break;
                case 1:
                    onPowerClick(sprite);
                    break;
                case 3:
                    onTimeAttackClick(sprite);
                    break;
                case 4:
                    onDifficultyClick(sprite);
                    break;
                // Wheel screen: buy opens the store and clears outOfSpins, and cancel only clears
                // it.
                case 7:
                    switch (sprite.getId()) {
                        case R.drawable.btn_buy:
                            luckyWheelBtn.setPosition(220, 80, 100);
                            ScreenRenderer.setScreen(8);
                            spinWheel.outOfSpins = false;
                            break;
                        case R.drawable.btn_bwd:
                            ScreenRenderer.setScreen(0);
                            break;
                        case R.drawable.btn_cancel:
                            spinWheel.outOfSpins = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    onStoreClick(sprite);
                    break;
                case 10:
                    if (sprite.getId() == R.drawable.btn_bwd) {
                        ScreenRenderer.setScreen(13);
                    }
                    break;
                // Offline stats headers select their tab through extra 1 to 4.
                case 11: {
                    int index = sprite.extra;
                    if (index == 1) {
                        StatsScreen.selectOfflineTab(1);
                    } else if (index == 2) {
                        StatsScreen.selectOfflineTab(2);
                    } else if (index == 3) {
                        StatsScreen.selectOfflineTab(3);
                    } else if (index == 4) {
                        StatsScreen.selectOfflineTab(4);
                    } else if (index == R.drawable.btn_bwd) {
                        ScreenRenderer.setScreen(0);
                    }
                    break;
                }
                case 12:
                    switch (sprite.getId()) {
                        case R.drawable.btn_alltime_tab:
                            StatsScreen.todaySelected = false;
                            StatsScreen.weeklySelected = false;
                            StatsScreen.allTimeSelected = true;
                            break;
                        case R.drawable.btn_bwd:
                            ScreenRenderer.setScreen(0);
                            break;
                        case R.drawable.btn_today_tab:
                            StatsScreen.todaySelected = true;
                            StatsScreen.weeklySelected = false;
                            StatsScreen.allTimeSelected = false;
                            break;
                        case R.drawable.btn_weekly_tab:
                            StatsScreen.todaySelected = false;
                            StatsScreen.weeklySelected = true;
                            StatsScreen.allTimeSelected = false;
                            break;
                        default:
                            break;
                    }
                    break;
                // Help screen: about and the three help pages, back to the menu, and the tutorial
                // start.
                case 13:
                    switch (sprite.getId()) {
                        case R.drawable.btn_about:
                            // The about text restarts unpaused from 408.
                            ScreenRenderer.aboutScrollPaused = false;
                            ScreenRenderer.aboutScrollY = 408.0f;
                            ScreenRenderer.setScreen(10);
                            break;
                        case R.drawable.btn_bwd:
                            ScreenRenderer.setScreen(0);
                            break;
                        case R.drawable.btn_helponline:
                            ScreenRenderer.helpPage = 3;
                            ScreenRenderer.helpScrollY = 37.0f;
                            ScreenRenderer.setScreen(16);
                            break;
                        case R.drawable.btn_helpplay:
                            ScreenRenderer.helpPage = 1;
                            ScreenRenderer.helpScrollY = 37.0f;
                            ScreenRenderer.setScreen(14);
                            break;
                        case R.drawable.btn_helppower:
                            ScreenRenderer.helpPage = 2;
                            ScreenRenderer.helpScrollY = 37.0f;
                            ScreenRenderer.setScreen(15);
                            break;
                        case R.drawable.btn_htp_help:
                            LevelManager.tutorialRunning = true;
                            randomSeed = (int) (Math.random() * 1000.0 % 500.0);
                            LevelManager.startGame(7);
                            LevelManager.prepareLevel(true);
                            setMode(1);
                            LevelManager.setState(0);
                            tutorialPopupOpen = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                case 15:
                case 16:
                    if (sprite.getId() == R.drawable.btn_bwd) {
                        ScreenRenderer.setScreen(13);
                    }
                    break;
                case 17:
                    onModeSelectClick(sprite);
                    break;
                default:
                    break;
            }
        }
        // Third stage, game mode only; the option, pause and retry cases return early when
        // blocked.
        if (getMode() == 1) {
            switch (sprite.getId()) {
                case R.drawable.btn_exitgame:
                    // With key 150 at 0 exit returns straight to the menu; otherwise it
                    // disconnects, sets exitPending and shows the exit panel in state 1 with its
                    // buttons in their bottom positions.
                    if (IGT_GameActivity.gameValues.getInt(150) == 0) {
                        setMode(0);
                        ScreenRenderer.setScreen(0);
                        break;
                    }
                    RoomScreen.disconnect();
                    exitPending = true;
                    LevelManager.setState(1);
                    mainMenuBtn.setLayout(40, 383, 95, 50);
                    nextGameBtn.setLayout(180, 383, 95, 50);
                    break;
                // Both freeze end buttons return to the refreshed level list in menu mode.
                case R.drawable.btn_freezed_end:
                case R.drawable.btn_otherchallenges:
                    IGT_GameActivity.onScreenChange();
                    levelSelect.refresh();
                    setMode(0);
                    ScreenRenderer.setScreen(18);
                    break;
                case R.drawable.btn_nextlevel:
                    LevelManager.scoreOffset = IGT_GameActivity.gameValues.getInt(102);
                    setMode(1);
                    LevelManager.setState(0);
                    LevelManager.startLevel(false);
                    LevelManager.drawScoreBoard(true); // the new level's fruit sheets
                    nextLevelBtn.setEnabled(false);
                    break;
                // The pause panel stacks resume and main menu at x 105 and moves the sound toggle
                // below them.
                case R.drawable.btn_option:
                    // no options while the board is animating
                    if (!boardBusy) {
                        resumeBtn.setLayout(105, 124, 100, 50);
                        mainMenuBtn.setLayout(105, 200, 100, 50);
                        soundToggle.setLayoutWithRect(175, 280, 100, 50, 0, 0, 1, 1);
                        LevelManager.pausePanelOpen = true;
                        LevelManager.setPaused(true);
                        refreshLevelState();
                        break;
                    }
                    // Returning skips the rate-prompt checks below.
                    return;
                // Pause shows only resume, at (105, 124), and sets paused.
                case R.drawable.btn_pause:
                    if (!boardBusy) {
                        resumeBtn.setLayout(105, 124, 100, 50);
                        LevelManager.pausePanelOpen = true;
                        paused = true;
                        LevelManager.setPaused(true);
                        refreshLevelState();
                        break;
                    }
                    return;
                case R.drawable.btn_resume: {
                    // Resume restarts the current game mode through startGame and syncs
                    // LevelManager.soundEnabled with key 134.
                    int gameMode = LevelManager.getGameMode();
                    LevelManager.setState(0);
                    LevelManager.pausePanelOpen = false;
                    paused = false;
                    if (IGT_GameActivity.gameValues.getInt(134) == 1) {
                        LevelManager.soundEnabled = true;
                    } else {
                        LevelManager.soundEnabled = false;
                    }
                    LevelManager.startGame(gameMode);
                    LevelManager.dialogOpen = false;
                    LevelManager.boardLocked = false;
                    break;
                }
                // Retry opens a confirmation dialog only in a freeze game at state 0.
                // dialogShowing stops drawFrame from drawing the board meanwhile.
                case R.drawable.btn_retry:
                    if (!retryLocked && !LevelManager.boardLocked) {
                        if (LevelManager.gameMode == 6 && LevelManager.state == 0) {
                            retryBtn.setEnabled(false);
                            IGT_GameActivity.dialogShowing = true;
                            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
                            messageBundle.putString("decide", "retryAlert");
                            message.setData(messageBundle);
                            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
                        }
                        break;
                    }
                    return;
                // Try again starts a new freeze game with a fresh seed.
                case R.drawable.btn_tryagain:
                    randomSeed = (int) (Math.random() * 1000.0 % 500.0);
                    LevelManager.startGame(6);
                    LevelManager.prepareLevel(true);
                    setMode(1);
                    LevelManager.setState(0);
                    break;
                default:
                    break;
            }
        }
        // The rate prompt buttons work in any mode. Rate opens the store page, dismisses the
        // prompt and sets dontshow.
        if (sprite.getId() == R.drawable.btn_rate) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + GameContextHolder.getContext().getPackageName()));
                GameContextHolder.getContext().startActivity(intent);
            } catch (Exception e) {
                if (IGT_GameActivity.isNetworkAvailable(GameContextHolder.getContext())) {
                    IGT_GameActivity.messageHandler.sendEmptyMessage(10);
                } else {
                    IGT_GameActivity.messageHandler.sendEmptyMessage(11);
                }
            }
            rateManager.dismiss();
            RateManager.prefsEditor.putBoolean("dontshow", true);
            RateManager.prefsEditor.commit();
        }
        // Later dismisses the prompt and saves the current time as RateTime.
        if (sprite.getId() == R.drawable.btn_later) {
            rateManager.dismiss();
            RateManager.prefsEditor.putLong("RateTime", System.currentTimeMillis());
            RateManager.prefsEditor.commit();
        }
        // btn_cancel is also the spin screen's cancel button, so that click dismisses the rate
        // prompt as well.
        if (sprite.getId() == R.drawable.btn_cancel) {
            rateManager.dismiss();
        }
    }

    /**
     * 8-cell witch strip at 8 cells per second, wrapping at 7.
     */
    public static void drawWitchSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 8.0f;
        float frame = witchFrame;
        if (frame >= 0 && frame < 8.0f) {
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.splwitchman, x, y, width, height, uStart, 0, uStart + 0.125f, 1, true);
        }
        if ((witchFrame += step) >= 7.0f) {
            witchFrame = 0;
        }
    }

    /**
     * Handles mode select 17. Classic starts type 5 and opens the power screen, freeze opens the
     * level list, and time attack starts type 4 and opens the duration screen; btn_play later
     * reads LevelManager.getGameMode().
     */
    public void onModeSelectClick(GameSprite sprite) {
        int id = sprite.getId();
        if (id == R.drawable.btn_classic) {
            LevelManager.startGame(5);
            ScreenRenderer.setLastScreen(48);
            skipTapHint = false;
            powerSpinCheck();
            ScreenRenderer.setScreen(1);
        } else if (id == R.drawable.btn_freezed) {
            levelSelect.refresh();
            ScreenRenderer.setScreen(18);
        } else if (id == R.drawable.btn_timeattack) {
            LevelManager.startGame(4);
            ScreenRenderer.setScreen(3);
        }
    }

    /**
     * Glass strip of 8 cells stepped at 4 cells per second and reset at 7.
     */
    public static void drawGlassSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 4.0f;
        float frame = glassFrame;
        if (frame >= 0 && frame < 8.0f) {
            float uStart = Math.round(frame + 0.5f) / 8.0f;
            bitmapCache.drawRegion(R.drawable.filledglass, x, y, width, height, uStart, 0, uStart + 0.125f, 1, true);
        }
        if ((glassFrame += step) >= 7.0f) {
            glassFrame = 0;
        }
    }

    /**
     * Starts a level of the given game type, or, when savedGameSlot is non-zero, stays in menu
     * mode and posts the alert dialog with the type under the key alert.
     */
    public static void startLevel(int level) {
        exitPending = false;
        paused = false;
        if (IGT_GameActivity.savedGameSlot == 0) {
            randomSeed = (int) (Math.random() * 1000 % 500);
            LevelManager.startGame(level);
            // prepareLevel gets the inverse of the activity's isResuming flag.
            LevelManager.prepareLevel(!IGT_GameActivity.isResuming);
            setMode(1);
            LevelManager.setState(0);
        } else {
            // a saved game exists, ask before starting over
            setMode(0);
            message = ((IGT_GameActivity) appContext).getDialogHandler().obtainMessage();
            messageBundle.putString("decide", "alert");
            messageBundle.putInt("alert", level);
            message.setData(messageBundle);
            ((IGT_GameActivity) appContext).getDialogHandler().sendMessage(message);
        }
    }

    /**
     * Handles toggle changes. The sprite's current image id gives its present state, and the
     * toggle is flipped to the other image while key 134 (index 0) or 135 (index 1) is saved to
     * match.
     */
    @Override
    public void onChanged(GameSprite sprite, boolean checked, int index) {
        int id = sprite.getId();
        // The click sound checks key 134 before it changes, so turning sound on is silent and
        // turning it off clicks.
        if (IGT_GameActivity.gameValues.getInt(134) == 1) {
            playSound(12);
        }
        if (id == R.drawable.btn_off) {
            if (index == 0) {
                soundToggle.setSourceRect(R.drawable.btn_on, 0, 0, 1, 1);
                IGT_GameActivity.gameValues.saveInt(134, 1);
            }
            if (index == 1) {
                autoRenewToggle.setSourceRect(R.drawable.btn_on, 0, 0, 1, 1);
                IGT_GameActivity.gameValues.saveInt(135, 1);
            }
        } else if (id == R.drawable.btn_on) {
            if (index == 0) {
                IGT_GameActivity.gameValues.saveInt(134, 0);
                soundToggle.setSourceRect(R.drawable.btn_off, 0, 0, 1, 1);
            }
            if (index == 1) {
                IGT_GameActivity.gameValues.saveInt(135, 0);
                autoRenewToggle.setSourceRect(R.drawable.btn_off, 0, 0, 1, 1);
            }
        } else if (id == R.drawable.btn_tick) {
            // Ticking shows the right half of the tick image, dismisses the rate prompt and sets
            // dontshow.
            tickBtn.setSourceRect(R.drawable.btn_tick, 0.5f, 0, 1, 1);
            rateManager.dismiss();
            RateManager.prefsEditor.putBoolean("dontshow", true);
            RateManager.prefsEditor.commit();
        }
    }

    /**
     * 4-cell basket strip at 2 cells per second, wrapping at 3.
     */
    public static void drawBasketSprite(int x, int y, int width, int height) {
        float step = (now - lastFrameTime) / 1000.0f * 2.0f;
        float frame = basketFrame;
        if (frame >= 0 && frame < 4.0f) {
            float uStart = Math.round(frame + 0.5f) / 4.0f;
            bitmapCache.drawRegion(R.drawable.basket_hd, x, y, width, height, uStart, 0, uStart + 0.25f, 1, true);
        }
        if ((basketFrame += step) >= 3.0f) {
            basketFrame = 0;
        }
    }

    /**
     * Interstitial callbacks registered through registerAdListener; they have no effect here.
     */
    @Override
    public void IntsAdClosed() {
    }

    @Override
    public void IntsAdDisplayed() {
    }

    @Override
    public void IntsBgScrStart() {
    }

    /**
     * Size changes are not handled here; setSurfaceSize supplies the surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
