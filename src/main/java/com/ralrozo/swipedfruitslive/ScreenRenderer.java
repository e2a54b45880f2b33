/*
 * Draws the background, header art and a few animated overlays for whichever screen is selected by
 * one shared static screen number, using a static BitmapCache. loadResources must run first: it
 * sets the drawer and loads every bitmap the draw methods use. drawCurrentScreen is then called
 * per frame and picks a private draw method through a switch on screenState, which setScreen
 * changes. Help scrolling, about scrolling, the live label blink and the spin angle all advance by
 * the frame's elapsed milliseconds, GameView.currentTimeMillis minus GameView.lastFrameTime.
 * Scroll and slide state sits in static fields, so every instance and any other class share it.
 */
package com.ralrozo.swipedfruitslive;

import android.graphics.Color;
import app.itemstore.SlideTransition;

public class ScreenRenderer {
    /**
     * Vertical position of the about text; starts at 308 in loadResources, drops every frame
     * unless paused, and wraps to 408 once below -400.
     */
    public static float aboutScrollY;
    static boolean aboutScrollPaused;
    /**
     * A negative value leaves the help page still; 0 means the velocity is negative and climbs to
     * zero, 1 means it is positive and falls to zero.
     */
    static int helpScrollState;
    /**
     * Pixels added to helpScrollY each frame while helpScrollState is 0 or 1.
     */
    static float helpScrollVelocity;
    static float helpScrollY;
    /**
     * Values 1 to 3 pick the help image; any other value draws the help frame with no page.
     */
    public static int helpPage;
    private static int lastScreen;
    /**
     * Null until loadResources runs.
     */
    public static BitmapCache drawer;

    /**
     * With the 780 in drawAboutScroll, the about text moves 780 px per 15000 ms; a 16 ms frame
     * moves it 16 / 15000 * 780 = 0.832 px.
     */
    private float aboutSwipeRange = 15000.0f;
    /**
     * Help deceleration per frame is elapsed / 200 * 0.5, so a 16 ms frame changes the velocity by
     * 0.04.
     */
    private float helpSwipeRange = 200.0f;
    private float helpScrollDamping = 0.5f;
    /**
     * Radians, starting at a quarter turn, advanced by updateSpinAngle.
     */
    private float spinAngle = 1.5707964f;
    /**
     * Bottom texture coordinate of the live label slice during a blink; it grows 0.02 per frame,
     * so a reveal takes 50 frames.
     */
    public float liveBlinkPhase = 0.0f;
    /**
     * Time the last blink ended; the next starts 5000 ms later.
     */
    public long liveBlinkTime = 0L;
    private static int screenState;
    /**
     * Grows 0.1 per drawSlideAnimation call and is capped at 1, so a phase lasts ten calls.
     */
    public static float slideTime;
    public static String[] rankNames = new String[5];
    /**
     * Phase 0 slides in and holds at slideTime 1; phases 1 to 3 slide out and then set 4, and 4 or
     * more stops all drawing.
     */
    public static int slidePhase;
    public static float slideX;
    float barHeight = 50.0f;
    private String playerName;

    /**
     * Reads IGT_GameActivity.prefs, so that must be ready before construction; setScreen(0) resets
     * the static screen and slide state shared by all instances.
     */
    public ScreenRenderer() {
        setScreen(0);
        ScreenRenderer.helpPage = 0;
        this.playerName = IGT_GameActivity.prefs.getString("playerName", "");
        // The first live label blink therefore starts 5 s after construction.
        this.liveBlinkTime = GameView.currentTimeMillis;
    }

    /**
     * Only screen 1 changes anything: it lays out the play button and gives it a zoom-in slide.
     */
    public static void startScreenTransition(int nextScreen) {
        if (nextScreen == 1) {
            GameView.playBtn.setLayout(100, 315, 120, 60);
            GameView.playBtn.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
        }
    }

    /**
     * Each screen change also restarts the slide animation at phase 0 with slideTime 0.
     */
    public static void setScreen(int screen) {
        ScreenRenderer.screenState = screen;
        ScreenRenderer.startScreenTransition(screen);
        ScreenRenderer.resetSlideAnimation();
    }

    public static void setLastScreen(int lastScreenIn) {
        ScreenRenderer.lastScreen = lastScreenIn;
    }

    private void drawPlainBackground() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
    }

    private void drawHeaderBackground() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.bg_time_bottom, 0.0f, 305.0f, 320.0f, 175.0f, false);
        drawer.drawSlice(R.drawable.head_txt_hd, 10.0f, 7.0f, 80.0f, 30.0f, 0.52f, 0.0f, 0.75f, 0.15f, true);
    }

    private void drawHelpScreen() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        // Elapsed milliseconds times 0.5 / 200; a 16 ms frame gives 0.04.
        final float helpScrollSpeed = (GameView.currentTimeMillis - GameView.lastFrameTime) / helpSwipeRange * helpScrollDamping;
        if (ScreenRenderer.helpScrollState >= 0) {
            if (ScreenRenderer.helpScrollState == 0) {
                // Velocity moves up to zero; from -0.12 at 16 ms frames it goes -0.08, -0.04, 0,
                // and at zero the state turns idle.
                ScreenRenderer.helpScrollVelocity += helpScrollSpeed;
                if (ScreenRenderer.helpScrollVelocity >= 0.0f) {
                    ScreenRenderer.helpScrollState = -1;
                    ScreenRenderer.helpScrollVelocity = 0.0f;
                }
            }
            if (ScreenRenderer.helpScrollState == 1) {
                ScreenRenderer.helpScrollVelocity -= helpScrollSpeed;
                if (ScreenRenderer.helpScrollVelocity <= 0.0f) {
                    ScreenRenderer.helpScrollState = -1;
                    ScreenRenderer.helpScrollVelocity = 0.0f;
                }
            }
            // Runs in the same frame that zeroes the velocity, so the last step adds nothing.
            ScreenRenderer.helpScrollY += ScreenRenderer.helpScrollVelocity;
        }
        // keep the help page within its scrollable range
        if (ScreenRenderer.helpScrollY > 37.0f) {
            // The clamp runs even when idle, so values set on helpScrollY from elsewhere are
            // limited to -578 to 37 too.
            ScreenRenderer.helpScrollY = 37.0f;
        }
        if (ScreenRenderer.helpScrollY < -578.0f) {
            ScreenRenderer.helpScrollY = -578.0f;
        }
        if (ScreenRenderer.helpPage == 1) {
            drawer.drawImage(R.drawable.help_gameplay, 0.0f, (int)ScreenRenderer.helpScrollY, 320.0f, 1024.0f, true);
        }
        if (ScreenRenderer.helpPage == 2) {
            drawer.drawImage(R.drawable.help_gempower, 0.0f, (int)ScreenRenderer.helpScrollY, 320.0f, 1024.0f, true);
        }
        if (ScreenRenderer.helpPage == 3) {
            drawer.drawImage(R.drawable.help_onlineplay, 0.0f, (int)ScreenRenderer.helpScrollY, 320.0f, 1024.0f, true);
        }
        // The header and footer strips are drawn after the page so they cover its scrolled top and
        // bottom.
        drawer.drawSlice(R.drawable.bg_time, 0.0f, -5.0f, 320.0f, 72.0f, 0.0f, 0.0f, 1.0f, 0.14f, false);
        drawer.drawSlice(R.drawable.bg_time_bottom, 0.0f, 384.0f, 320.0f, 175.0f, 0.0f, 0.0f, 1.0f, 1.0f, false);
    }

    private void drawSpinCounter() {
        // Seconds since the timestamp kept under game value 132, taken as epoch seconds.
        final long nextSpinDelta = System.currentTimeMillis() / 1000L - IGT_GameActivity.gameValues.getInt(132);
        // seconds left of the 8-hour wait
        final long waitSeconds = 28800L - (int)nextSpinDelta;
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.coin_bg_flip, -3.0f, 1.0f, 120.0f, 40.0f, true);
        drawer.drawImage(R.drawable.coin_bg_flip, -3.0f, 34.0f, 120.0f, 40.0f, true);

        // At 5 or more remaining for id 101 the timer gives way to "Full".
        if (IGT_GameActivity.coinStore.getRemaining(101) >= 5) {
            drawer.drawText("Full", 30, 58, 18, Color.YELLOW, GameView.comicFont);
        }
        else {
            // Splits the wait into hours, minutes and seconds; 3725 seconds prints 01 : 02 : 05.
            drawer.drawText(String.format("" + "%02d : %02d : %02d", (int) (waitSeconds / 3600L), (int) (waitSeconds / 60L) % 60, (int) (waitSeconds % 60L)), 8, 58, 20, Color.YELLOW, GameView.comicFont);
        }
        drawer.drawText("Spins", 10, 24, 20, Color.YELLOW, GameView.comicFont);
        drawer.drawText("" + IGT_GameActivity.coinStore.getRemaining(101), 63, 24, 20, Color.YELLOW, GameView.countFont);
    }

    private void drawMainMenu() {
        drawer.drawImage(R.drawable.bg_mainmenu, 0.0f, 0.0f, 320.0f, 480.0f, false);
        // The title is hidden while the stats or tutorial popup is open.
        if (!GameView.statsPopupOpen && !GameView.tutorialPopupOpen) {
            drawer.drawImage(R.drawable.title_hd, 10.0f, 0.0f, 266.0f, 101.0f, true);
        }
        // After 5000 ms the label is drawn with its slice bottom rising from 0 to 1, revealing it
        // from the top down; the timer then restarts.
        if (GameView.currentTimeMillis - liveBlinkTime >= 5000L) {
            liveBlinkPhase += 0.02f;
            drawer.drawSlice(R.drawable.live_img, 220.0f, 78.0f, 45.0f, 12.0f, 0.0f, 0.0f, 1.0f, liveBlinkPhase, true);
            if (liveBlinkPhase >= 1.0f) {
                liveBlinkTime = GameView.currentTimeMillis;
                liveBlinkPhase = 0.0f;
            }
        }
        else {
            drawer.drawSlice(R.drawable.live_img, 220.0f, 78.0f, 45.0f, 12.0f, 0.0f, 0.0f, 1.0f, 1.0f, true);
        }
        // Advances spinAngle by this frame's elapsed time.
        updateSpinAngle(48.0f, 45.0f, 80.0f);
    }

    private void drawTitleScreen() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.bg_time_bottom, 0.0f, 305.0f, 320.0f, 175.0f, false);
        drawer.drawSlice(R.drawable.head_txt_hd, 125.0f, 38.0f, 70.0f, 23.0f, 0.75f, 0.75f, 1.0f, 0.86f, true);
    }

    private void drawOfflineScreen() {
        drawer.drawImage(R.drawable.bg_offline, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawSlice(R.drawable.head_txt_hd, 1.0f, 4.0f, 183.0f, 30.0f, 0.49f, 0.88f, 1.0f, 1.0f, true);
    }

    private void drawStatsScreen() {
        drawer.drawImage(R.drawable.bg_stats, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawSlice(R.drawable.head_txt_hd, 1.0f, 4.0f, 170.0f, 28.0f, 0.34f, 0.37f, 0.81f, 0.48f, true);
    }

    private void drawPowerScreen() {
        drawer.drawImage(R.drawable.bg_power, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawSlice(R.drawable.head_txt_hd, 100.0f, 42.0f, 130.0f, 28.0f, 0.0f, 0.15f, 0.49f, 0.25f, true);
    }

    private void drawRoomInfoScreen() {
        drawer.drawImage(R.drawable.bg_roominfo, 0.0f, 0.0f, 320.0f, 480.0f, false);
    }

    private void drawCrownScreen() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.bg_time_bottom, 0.0f, 305.0f, 320.0f, 175.0f, false);
        drawer.drawImage(R.drawable.coin_bg_flip, -2.0f, 1.0f, 120.0f, 40.0f, false);
        // Game value 104 picks a row of the crown image: below 200 the top third, 200 to 399 the
        // middle, 400 and up the bottom; 250 uses v 0.33 to 0.66.
        if (IGT_GameActivity.gameValues.getInt(104) < 200) {
            drawer.drawSlice(R.drawable.crown_txt, 12.0f, 5.0f, 30.0f, 25.0f, 0.0f, 0.0f, 0.35f, 0.33f, true);
        }
        if (IGT_GameActivity.gameValues.getInt(104) >= 200 && IGT_GameActivity.gameValues.getInt(104) < 400) {
            drawer.drawSlice(R.drawable.crown_txt, 12.0f, 5.0f, 30.0f, 25.0f, 0.0f, 0.33f, 0.35f, 0.66f, true);
        }
        if (IGT_GameActivity.gameValues.getInt(104) >= 400) {
            drawer.drawSlice(R.drawable.crown_txt, 12.0f, 5.0f, 30.0f, 25.0f, 0.0f, 0.66f, 0.35f, 0.99f, true);
        }
        drawer.drawText("" + IGT_GameActivity.gameValues.getInt(104), 45, 24, 20, Color.YELLOW, GameView.countFont);
        drawer.drawImage(R.drawable.crown_txt, 40.0f, 130.0f, 80.0f, 80.0f, true);
        // Minutes 1, 2 and 5 each pick a header strip; any other value draws no header.
        if (GameView.selectedMinutes == 1) {
            drawer.drawSlice(R.drawable.head_txt_hd, 110.0f, 44.0f, 110.0f, 22.0f, 0.0f, 0.4f, 0.34f, 0.50f, false);
        }
        if (GameView.selectedMinutes == 2) {
            drawer.drawSlice(R.drawable.head_txt_hd, 103.0f, 44.0f, 125.0f, 22.0f, 0.0f, 0.52f, 0.35f, 0.62f, false);
        }
        if (GameView.selectedMinutes == 5) {
            drawer.drawSlice(R.drawable.head_txt_hd, 103.0f, 44.0f, 125.0f, 22.0f, 0.0f, 0.64f, 0.35f, 0.74f, false);
        }
    }

    private void drawNameScreen() {
        // Re-read every frame so a new name shows without a new instance.
        playerName = IGT_GameActivity.prefs.getString("playerName", "");
        drawer.drawImage(R.drawable.bg_about, 0.0f, 0.0f, 320.0f, 480.0f, false);

        drawer.drawSlice(R.drawable.head_txt_hd, 105.0f, 11.0f, 100.0f, 20.0f, 0.68f, 0.15f, 1.0f, 0.24f, true);
        drawer.drawSlice(R.drawable.roomsta_txt_hd, 50.0f, 125.0f, 125.0f, 27.0f, 0.03f, 0.78f, 0.53f, 0.98f, true);
        drawer.drawSlice(R.drawable.roomsta_txt_hd, 50.0f, 188.0f, 145.0f, 27.0f, 0.43f, 0.19f, 1.0f, 0.40f, true);
        drawer.drawSlice(R.drawable.roomsta_txt_hd, 50.0f, 260.0f, 91.0f, 27.0f, 0.58f, 0.78f, 0.94f, 0.98f, true);

        drawer.drawImage(R.drawable.rename_box, 150.0f, 250.0f, 150.0f, 46.0f, true);
        drawer.drawText("" + playerName, 175, 280, 25, Color.rgb(214, 166, 0), GameView.comicFont);
    }

    private void drawRateScreen() {
        drawer.drawImage(R.drawable.bg_time, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.bg_time_bottom, 0.0f, 305.0f, 320.0f, 175.0f, false);

        drawer.drawSlice(R.drawable.head_txt_hd, 95.0f, 38.0f, 128.0f, 30.0f, 0.0f, 0.25f, 0.42f, 0.37f, true);
        drawer.drawImage(R.drawable.rateit_txt, 5.0f, 85.0f, 256.0f, 46.0f, true);
    }

    public static int getScreenState() {
        return ScreenRenderer.screenState;
    }

    public static int getLastScreen() {
        return ScreenRenderer.lastScreen;
    }

    /**
     * Must run before any draw method, because it sets the static drawer they all use.
     */
    public static void loadResources() {
        // The cache comes from GameView, so it must exist before this call.
        ScreenRenderer.drawer = GameView.getBitmapCache();
        // Set only here, so reopening the about screen continues the text from where it was.
        ScreenRenderer.aboutScrollY = 308.0f;
        drawer.loadBitmap(R.drawable.bg_time, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.bg_about, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.coin_bg, 120.0f, 40.0f, true);
        drawer.loadBitmap(R.drawable.glow_coin, 256.0f, 256.0f, true);
        drawer.loadGridBitmap(R.drawable.coinbox, 8, 1, 50, 50, true);
        drawer.loadBitmap(R.drawable.s_coin, 512.0f, 32.0f, true);
        drawer.loadBitmap(R.drawable.roomsta_txt_hd, 256.0f, 256.0f, true);
        drawer.loadBitmap(R.drawable.head_txt_hd, 366.0f, 256.0f, true);
        drawer.loadBitmap(R.drawable.bg_mainmenu, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.live_img, 106.0f, 21.0f, true);
        drawer.loadBitmap(R.drawable.title_hd, 266.0f, 101.0f, true);
        drawer.loadBitmap(R.drawable.bg_spinalert, 270.0f, 106.0f, true);
        drawer.loadBitmap(R.drawable.bg_time_bottom, 320.0f, 175.0f, true);
        drawer.loadGridBitmap(R.drawable.blade_normal, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.spl_wmini, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.splwitchman, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.shield_static, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.spl_squirrel, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.monkey_static, 4, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.emptyglass, 8, 1, 60, 60, true);
        drawer.loadGridBitmap(R.drawable.basket_hd, 4, 1, 60, 60, true);

        drawer.loadBitmap(R.drawable.score_tab, 342.0f, 85.0f, true);
        drawer.loadBitmap(R.drawable.hand, 64.0f, 128.0f, true);
        drawer.loadBitmap(R.drawable.howtoplayswipedhead_hd, 256.0f, 102.0f, true);
        drawer.loadBitmap(R.drawable.gamehint_hd, 308.0f, 160.0f, true);
        drawer.loadBitmap(R.drawable.swipedfruitlive_br, 202.0f, 66.0f, true);
        drawer.loadBitmap(R.drawable.exit_screen, 320.0f, 152.0f, false);
        drawer.loadBitmap(R.drawable.crosspromo_bg, 190.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.bg_store, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.store_text, 128.0f, 256.0f, true);
        drawer.loadBitmap(R.drawable.adfree_txt, 256.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.arrow, 256.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.bg_stats, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.btn_alltime_tab, 320.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.btn_today_tab, 320.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.btn_weekly_tab, 320.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.gamestats_txt_hd, 256.0f, 128.0f, true);
        drawer.loadBitmap(R.drawable.score_title, 320.0f, 40.0f, true);
        drawer.loadBitmap(R.drawable.bg_offline, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.gamestats_txt_hd, 256.0f, 128.0f, true);
        drawer.loadBitmap(R.drawable.btn_offline_head, 320.0f, 186.0f, true);
        drawer.loadBitmap(R.drawable.coin_bg_flip, 110.0f, 45.0f, true);
        drawer.loadBitmap(R.drawable.fortunewheel, 320.0f, 320.0F, true);
        drawer.loadBitmap(R.drawable.pointer, 64.0f, 128.0f, true);
        drawer.loadBitmap(R.drawable.gaincoin_frame, 166.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.aero, 128.0f, 128.0f, true);

        drawer.loadGridBitmap(R.drawable.number_hd, 1, 16, 66, 32, true);
        drawer.loadBitmap(R.drawable.tooslow_txt, 128.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.sw_abouttext_hd, 256.0f, 512.0f, false);
        drawer.loadBitmap(R.drawable.help_gameplay, 320.0f, 1024.0f, false);
        drawer.loadBitmap(R.drawable.help_gempower, 320.0f, 1024.0f, false);
        drawer.loadBitmap(R.drawable.help_onlineplay, 320.0f, 1024.0f, false);

        drawer.loadBitmap(R.drawable.rename_box, 130.0f, 50.0f, true);

        drawer.loadBitmap(R.drawable.bg_power, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.renewed_img, 100.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.taphere, 106.0f, 90.0f, true);
        drawer.loadBitmap(R.drawable.taptochoose, 164.0f, 70.0f, true);
        drawer.loadBitmap(R.drawable.power_desc, 300.0f, 256.0f, true);
        drawer.loadBitmap(R.drawable.gempair_head, 100.0f, 150.0f, true);
        drawer.loadBitmap(R.drawable.count_hd, 92.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.bg_power_back, 90.0f, 90.0f, true);
        drawer.loadBitmap(R.drawable.rateit_txt, 256.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.crown_txt, 100.0f, 95.0f, true);

        drawer.loadBitmap(R.drawable.bg_roominfo, 320.0f, 480.0f, false);
        drawer.loadBitmap(R.drawable.joiningroom_txt_hd, 150.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.joinroomhead_hd, 320.0f, 230.0f, true);
        drawer.loadBitmap(R.drawable.starttext, 128.0f, 64.0f, true);
        drawer.loadBitmap(R.drawable.gatheringresults_txt, 150.0f, 50.0f, true);
        drawer.loadBitmap(R.drawable.trophy_hd, 256.0f, 64.0f, true);

        drawer.loadGridBitmap(R.drawable.power_of_day_hd, 8, 1, 40, 40, true);
        drawer.loadBitmap(R.drawable.bg_rate, 308.0f, 160.0f, true);

        // Rank labels are null until this runs.
        ScreenRenderer.rankNames[0] = "Beginner";
        ScreenRenderer.rankNames[1] = "Pro Gamer";
        ScreenRenderer.rankNames[2] = "Expert";
        ScreenRenderer.rankNames[3] = "Master Swiper";
        ScreenRenderer.rankNames[4] = "Legendary Wizard";
    }

    /**
     * Puts the slide animation back at phase 0, slideTime 0.
     */
    public static void resetSlideAnimation() {
        ScreenRenderer.slideTime = 0.0f;
        ScreenRenderer.slidePhase = 0;
    }

    private void drawAboutScroll() {
        drawer.drawImage(R.drawable.bg_about, 0.0f, 0.0f, 320.0f, 480.0f, false);
        // drawCurrentScreen calls this only for screen 10, so through it the text part always
        // runs.
        if (ScreenRenderer.screenState == 10) {
            final float textScrollSpeed = (GameView.currentTimeMillis - GameView.lastFrameTime) / aboutSwipeRange * 780f;
            if (!ScreenRenderer.aboutScrollPaused) {
                ScreenRenderer.aboutScrollY -= textScrollSpeed;
            }
            // Once the text has left the top by 400 px it restarts at 408, lower on screen.
            if (ScreenRenderer.aboutScrollY < -400.0f) {
                ScreenRenderer.aboutScrollY = 408.0f;
            }
            drawer.drawImage(R.drawable.sw_abouttext_hd, 32.0f, (int)ScreenRenderer.aboutScrollY, 256.0f, 512.0f, true);
            // Top and bottom strips of the background are redrawn over the text to mask it.
            drawer.drawSlice(R.drawable.bg_about, 0.0f, 0.0f, 320.0f, 100.0f, 0.0f, 0.0f, 1.0f, 0.208f, true);
            drawer.drawSlice(R.drawable.bg_about, 0.0f, 400.0f, 320.0f, 100.0f, 0.0f, 0.834f, 1.0f, 1.0f, true);
            drawer.drawSlice(R.drawable.head_txt_hd, 10.0f, 8.0f, 90.0f, 28.0f, 0.74f, 0.24f, 1.0f, 0.37f, true);
        }
    }

    /**
     * Screen 2 and any number not listed draw nothing.
     */
    public void drawCurrentScreen() {
        switch (ScreenRenderer.screenState) {
            case 0: {
                drawMainMenu();
                break;
            }
            case 4: {
                drawCrownScreen();
                break;
            }
            case 10: {
                drawAboutScroll();
                break;
            }
            case 6: {
                drawNameScreen();
                break;
            }
            case 17: {
                drawTitleScreen();
                break;
            }
            case 11: {
                drawOfflineScreen();
                break;
            }
            case 12: {
                drawStatsScreen();
                break;
            }
            // All three help screens share one drawer; the image is chosen by helpPage, not by
            // screen number.
            case 14:
            case 15:
            case 16: {
                drawHelpScreen();
                break;
            }
            case 8: {
                drawStoreScreen();
                break;
            }
            case 7: {
                drawSpinCounter();
                break;
            }
            case 3: {
                drawRateScreen();
                break;
            }
            case 13: {
                drawHeaderBackground();
                break;
            }
            case 5:
            case 9: {
                drawRoomInfoScreen();
                break;
            }
            case 1: {
                drawPowerScreen();
                break;
            }
            case 18: {
                drawPlainBackground();
                break;
            }
        }
    }

    public void drawStoreScreen() {
        drawer.drawImage(R.drawable.bg_store, 0.0f, 0.0f, 320.0f, 480.0f, false);
        drawer.drawImage(R.drawable.store_text, 20.0f, 150.0f, 128.0f, 256.0f, true);
        drawer.drawSlice(R.drawable.head_txt_hd, 10.0f, 8.0f, 80.0f, 30.0f, 0.73f, 0.0f, 1.0f, 0.15f, true);
        // The ad-free banner shows only while ads are not removed; GameContextHolder must hold the
        // activity.
        if (!GameContextHolder.getActivity().iapManager.isAdFree()) {
            drawer.drawImage(R.drawable.adfree_txt, 6.0f, 45.0f, 256.0f, 64.0f, true);
        }
    }

    public static void drawSlideAnimation(final int stringId, final int promoId) {
        // Phase 4 or more ends the animation; only resetSlideAnimation, directly or through
        // setScreen, starts it again.
        if (ScreenRenderer.slidePhase >= 4) {
            return;
        }
        ScreenRenderer.slideTime += 0.1f;
        if (ScreenRenderer.slidePhase == 0) {
            if (ScreenRenderer.slideTime > 1.0f) {
                ScreenRenderer.slideTime = 1.0f;
            }
            // Phase 0 clamps slideTime to 1 but never changes phase, so the image stays where the
            // easing leaves it.
            ScreenRenderer.slideX = LevelManager.soundManager.easeOutBack(ScreenRenderer.slideTime, -320.0f, 6.0f, 1.0f, 1.7f);
        }
        if (ScreenRenderer.slidePhase == 1) {
            if (ScreenRenderer.slideTime > 1.0f) {
                ScreenRenderer.slideTime = 1.0f;
                // The phase ends here, but this call still draws at the clamped slideTime of 1.
                ScreenRenderer.slidePhase = 4;
            }
            ScreenRenderer.slideX = LevelManager.soundManager.easeInBack(ScreenRenderer.slideTime, 6.0f, 330.0f, 1.0f, 1.7f);
        }
        if (ScreenRenderer.slidePhase == 2) {
            if (ScreenRenderer.slideTime > 1.0f) {
                ScreenRenderer.slideTime = 1.0f;
                ScreenRenderer.slidePhase = 4;
            }
            ScreenRenderer.slideX = LevelManager.soundManager.easeInBack(ScreenRenderer.slideTime, 6.0f, 330.0f, 1.0f, 1.7f);
        }
        if (ScreenRenderer.slidePhase == 3) {
            if (ScreenRenderer.slideTime > 1.0f) {
                ScreenRenderer.slideTime = 1.0f;
                ScreenRenderer.slidePhase = 4;
            }
            ScreenRenderer.slideX = LevelManager.soundManager.easeInBack(ScreenRenderer.slideTime, 6.0f, 330.0f, 1.0f, 1.7f);
        }
        // The whole game area is filled before the sliding image is drawn over it.
        drawer.fillRect(0.0f, 0.0f, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight, 100);
        drawer.drawImage(stringId, ScreenRenderer.slideX, 160.0f, 308.0f, 160.0f, true);
    }

    public void updateSpinAngle(final float x, final float y, final float z) {
        // Elapsed ms / 400 * 4, that is ms / 100 radians; a 16 ms frame adds 0.16.
        final float spinSpeed = (GameView.currentTimeMillis - GameView.lastFrameTime) / 400.0f * 4.0f;
        final float angleSin = (float)Math.sin(this.spinAngle);
        // The sine uses the angle before this frame's step and the cosine the angle after it,
        // because the += runs inside the call.
        final float angleCos = (float)Math.cos(this.spinAngle += spinSpeed);
    }
}
