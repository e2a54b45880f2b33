package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Random;
import app.itemstore.SlideTransition;

/**
 * Holds the state of one game as static fields, so a new game must reset every field that the
 * previous game changed. The board is walked as 8 rows of 8 cells.
 */
public class LevelManager {

    static int remainingSeconds;
    public static long deadline;  //level timer
    public static BitmapCache renderer;
    public static long startTime;
    public static int cellCount;
    public static long currentTime;
    public static int delaySeconds;
    public static long lastTime;
    public static boolean isPaused;
    public static int boardX;
    public static int boardY;
    public static long frameDuration;
    public static int timeOffset;
    public static boolean showBonus;
    public static int count;
    public static boolean animating5;
    public static boolean animating2;
    public static boolean animating3;
    public static boolean exitDialogShown;
    public static int blockedCount;
    public static boolean frozen;
    public static int bestChainLength;
    public static int bestLevelScore;
    public static int chainLevel;
    public static int chainCount;
    static Bitmap backgroundBitmap;
    public static boolean hasMoved;
    static Bitmap overlayBitmap;
    public static int pieceCount;
    public static int bonusTimer;
    public static int maxMoves;
    public static long timestamp;
    public static float fallSpeed;
    static Context context;
    public static float arrowSize;
    public static long pausedDuration;
    public static boolean comboActive;
    public static boolean soundEnabled;
    public static int gameMode2;
    public static boolean boardStable;
    public static boolean animating4;
    public static boolean pauseApplied;
    public static float fallSpeed2;
    static Random random;
    public static int lives2;
    public static boolean dialogOpen;
    public static boolean hintActive;
    public static boolean menuOpen;
    public static boolean bitmapReady;
    public static boolean boardResetPending;
    static int moveCount;
    public static boolean dialogOpen2;
    static SwipeState[] fruitPool;
    static SwipeState[] bombPool;
    static int timerSeconds;
    public static long startTime2;
    static int[] columnHeights;
    static GameState[][] cells;
    static int[][] frameIndices;
    public static SlotState[][] tiles;
    static int[] spriteIds;
    public static int bonusTotal;
    public static int bonusCount;
    public static int bombCount;
    public static int fruitCount3;
    public static boolean frozenCursor;
    public static int matchedCount;
    public static int missCount;
    public static int freezesLeft;
    public static boolean fastMode;
    static float accelY;
    public static int scoreOffset;

    /**
     * restore picks which startLevel overload runs. The score board is drawn only when the
     * activity is not resuming, and isResuming is always cleared before the method returns.
     */
    public static void newGame(boolean restore) {
        initLevels();

        IGT_GameActivity.dataManager.setInt(102, 0);

        backgroundBitmap = null;
        overlayBitmap = null;
        bonusTotal = 0;
        scoreOffset = 0;
        bestChainLength = 0;

        fastMode = false;

        // Seeding from GameView.randomSeed means the same seed gives the same random sequence in
        // each new game.
        random = new Random(GameView.randomSeed);

        if (IGT_GameActivity.dataManager.getInt(134) == 1) {
            soundEnabled = true;

        } else {
            soundEnabled = false;
        }

        freezesLeft = 1;
        matchedCount = 0;
        missCount = 0;
        count = 5; //return to 5 on game start
        timerSeconds = 0;
        lives2 = 3;
        hasMoved = false;
        menuOpen = false;
        boardResetPending = false;
        comboActive = true;
        boardStable = false;
        isPaused = false;
        dialogOpen2 = false;
        bitmapReady = false;
        showBonus = false;
        animating5 = false;
        exitDialogShown = false;
        animating3 = false;
        animating2 = false;
        animating4 = false;
        busy = false;
        frozen = false;

        frameDuration = 60L;
        bestLevelScore = 0;
        chainLevel = 0;
        chainCount = 0;
        fallSpeed2 = 0.0f;
        pieceCount = 0;

        cellCount = 100;
        delaySeconds = 30;
        remainingSeconds = 30;
        maxMoves = 9;
        boardX = 0;
        boardY = 80;
        blockedCount = 0;
        moveCount = 0;
        frozenCursor = true;

        // deactivate all pooled fruits and bombs
        for (int i = 0; i < 300; i++) {
            // fruitPool and bombPool must each hold at least 300 entries that are already
            // allocated.
            fruitPool[i].active = false;
            bombPool[i].active = false;
        }

        bonusCount = 0;
        bombCount = 0;
        fruitCount3 = 0;
        accelY = 0.0f;

        // startTime is set before startLevel runs, so the level starts counting from this moment.
        startTime = System.currentTimeMillis();

        // In normal mode the limit drops by one on every even playCount from 2 up. The limit > 5
        // test means this path never takes it below 5. For example, limit 7 with playCount 2, then
        // 4, gives 6, then 5, and it stays at 5 after that.
        if (!LevelSelectScreen.levels[LevelSelectScreen.currentLevel].hardMode) {
            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].playCount >= 2 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].playCount % 2 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit - 1;
            }
        } else {
            // In hard mode the step depends on difficulty: 0 steps every 3rd play, 1 every 4th and
            // 2 every 5th. Unlike normal mode, a playCount of 0 also passes the modulo test. Any
            // other difficulty value never lowers the limit.
            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].difficulty == 0.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].playCount % 3 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit - 1;
            }

            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].difficulty == 1.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].playCount % 4 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit - 1;
            }

            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].difficulty == 2.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].playCount % 5 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit - 1;
            }
        }

        if (!restore) {
            startLevel();

        } else {
            // Only mode 6 restores through startLevel(true).
            if (gameMode2 == 6) {
                startLevel(true);
            } else {
                startLevel(false);
            }
        }

        if (!IGT_GameActivity.isResuming) {
            drawScoreBoard(restore);
        } else {
            if (soundEnabled) {
                GameView.playSound(0);
            }
        }

        IGT_GameActivity.isResuming = false;

        GameView.pauseMenuOpen = false;

        // Setting 151 from 0 to 1 lets the slider block below run on the same call as well as
        // later ones.
        if (IGT_GameActivity.dataManager.getInt(150) == 1 && IGT_GameActivity.dataManager.getInt(151) == 0) {
            IGT_GameActivity.dataManager.setInt(151, 1);
        }

        if (IGT_GameActivity.dataManager.getInt(150) == 1 && IGT_GameActivity.dataManager.getInt(151) == 1) {

            GameView.leftSlider.setBounds(40, 215, 120, 60);
            GameView.leftSlider.setDirection(SlideTransition.SlideDirection.LEFT_IN);
            GameView.leftSlider.setAnimated(true, 8);

            GameView.rightSlider.setBounds(163, 215, 120, 60);
            GameView.rightSlider.setDirection(SlideTransition.SlideDirection.RIGHT_IN);
            GameView.rightSlider.setAnimated(true, 8);

        }

        GameView.infoButton.setEnabled(false);
    }

    /**
     * Animates cell types 30 to 32 from a sheet of 8 columns by 2 rows. frameCount is forced to 16
     * on every call.
     */
    public static void drawBubbles() {
        float bubbleFrameRate = 8;
        // Advances 8 frames per 800 ms of elapsed time, which is 10 frames a second. For example,
        // a 100 ms gap between currentTime and lastTime adds 1 frame.
        float frameRate = ((float) (currentTime - lastTime) / 800f) * bubbleFrameRate;

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (cells[y][x].type == 30 ||
                        cells[y][x].type == 31 || cells[y][x].type == 32) {

                    if (cells[y][x].type == 30) {
                        cells[y][x].type = 30;
                    } else if (cells[y][x].type == 31) {
                        cells[y][x].type = 31;
                    } else if (cells[y][x].type == 32) {
                        cells[y][x].type = 32;
                    }

                    cells[y][x].frameCount = 16;
                    cells[y][x].locked = false;

                    cells[y][x].frameTime = currentTime;

                    float drawX, drawY;

                    // A moving cell is drawn at its move position rather than its resting
                    // position.
                    if (cells[y][x].moving) {
                        drawX = cells[y][x].moveX;
                        drawY = cells[y][x].moveY;
                    } else {
                        drawX = cells[y][x].posX;
                        drawY = cells[y][x].posY;
                    }

                    float col = (int) (cells[y][x].frame);

                    if (cells[y][x].frame >= 0 && cells[y][x].frame <= 16) {
                        float u0 = col / 8f;              // Texture U1
                        float v0 = 0f;              // Texture V1
                        float u1 = u0 + 1f / 8f;    // Texture U2
                        float v1 = 0.5f;              // Texture V2

                        // Frames 8 to 15 come from the lower half of the sheet. For example, frame
                        // 11 gives u0 = 3/8 and v0 = 0.5.
                        if (cells[y][x].frame >= 8) // row 2
                        {
                            u0 = (col - 8f) / 8f; // Texture U1
                            v0 = 0.5f;             // Texture V1
                            u1 = u0 + 1f / 8f;   // Texture U2
                            v1 = 1.0f;             // Texture V2
                        }

                        if (cells[y][x].type != 32) {

                            renderer.drawImage(
                                    spriteIds[cells[y][x].type],
                                    drawX,
                                    drawY, // Destination X, Y
                                    40f, 40f, // Destination Width, Height
                                    u0, v0, u1, v1,
                                    true
                            );

                        } else {

                            // Type 32 always shows the first quarter of its sheet, whatever the
                            // frame is.
                            renderer.drawImage(
                                    spriteIds[cells[y][x].type],
                                    drawX,
                                    drawY, // Destination X, Y
                                    40f, 40f, // Destination Width, Height
                                    0f, 0f, 1f / 4f, 1f, // Texture coordinates
                                    true
                            );

                        }
                    }

                    renderer.drawText("" + cells[y][x].id,
                            (int) (drawX),
                            (int) (drawY) + 40,
                            14, Color.YELLOW, GameView.textPaint);

                    // The frame advances after drawing, so this call shows the frame reached on
                    // the previous call.
                    float increase = frameRate;
                    cells[y][x].frame = cells[y][x].frame + increase;

                    // Wrapping sets the frame to 0 and drops any overshoot past the end.
                    if (cells[y][x].frame >= (cells[y][x].frameCount) || cells[y][x].frame < 0) {
                        cells[y][x].frame = 0;
                    }
                }
            }
        }
    }

    /**
     * The early return happens only when all four flags are set together.
     */
    static void setPaused(boolean pause) {

        if (dialogOpen && hintActive && menuOpen && pauseApplied) {
            return;
        }

        if (pause) {
            // pausedDuration stores how far currentTime is past the deadline when play is paused.
            pausedDuration = currentTime - deadline;
            deadline = currentTime - pausedDuration;
            startTime2 = currentTime - pausedDuration;

            isPaused = true;
            pauseApplied = true;
            GameView.pauseButton.setEnabled(false);
            GameView.menuButton.setEnabled(false);
        } else {
            pauseApplied = false;
            isPaused = false;
            // Moves the deadline forward by the time spent paused, so the gap is the same as when
            // pausing. For example, deadline 1000 and a pause at 5000 give a gap of 4000. Resuming
            // at 9000 then sets the deadline to 5000.
            deadline = currentTime - pausedDuration;

            // Only mode 4 rebuilds startTime2, and it uses timeOffset instead of the paused gap.
            if (gameMode2 == 4) {
                startTime2 = currentTime - timeOffset;
            }
            GameView.pauseButton.setEnabled(true);
            GameView.menuButton.setEnabled(true);
        }
    }

    /**
     * Animates type 29 cells across a single row of 8 frames, 1/8 of the width each. The speed is
     * the same 10 frames a second as in drawBubbles.
     */
    static void drawSpinningCells() {
        float bubbleFrameRate = 8;
        float frameRate = ((float) (currentTime - lastTime) / 800f) * bubbleFrameRate;

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (cells[y][x].type == 29) {
                    cells[y][x].frameCount = 8;
                    cells[y][x].frameTime = currentTime;

                    if (cells[y][x].frame >= 0 && cells[y][x].frame < (cells[y][x].frameCount)) {
                        // Adding 0.5 before the int cast rounds the frame to the nearest whole
                        // frame.
                        int curFrame = (int) (cells[y][x].frame + 0.5f);
                        float col = (int) curFrame;

                        float u0 = col / cells[y][x].frameCount;              // Texture U1
                        float v0 = 0f;              // Texture V1
                        float u1 = u0 + 1f / cells[y][x].frameCount;    // Texture U2
                        float v1 = 1.0f;         // Texture V2

                        float drawX, drawY;

                        if (cells[y][x].moving) {
                            drawX = cells[y][x].moveX;
                            drawY = cells[y][x].moveY;
                        } else {
                            drawX = cells[y][x].posX;
                            drawY = cells[y][x].posY;
                        }

                        // The sprite is drawn at 50 by 50 and shifted 5 left and 10 up. This lets
                        // it spill past the 40 by 40 cell, mostly upward.
                        renderer.drawImage(
                                spriteIds[cells[y][x].type],
                                drawX - 5f,
                                drawY - 10f, // Destination X, Y
                                50f, 50f, // Destination Width, Height
                                u0, v0, u1, v1,
                                true
                        );
                    }

                    cells[y][x].frame += frameRate;
                    cells[y][x].frameTime = currentTime;

                    {
                        if (cells[y][x].frame < 0) { cells[y][x].frame = 0; }

                        // The frame wraps once it passes 7.
                        if (cells[y][x].frame > 7) {
                            cells[y][x].frame = 0;
                            cells[y][x].frameTime = currentTime;
                        }
                    }
                }
            }
        }
    }

    public static void setMode(int mode) {
        gameMode2 = mode;
    }

    /**
     * Animates type 25 cells, using the same timing and the same single-row layout as
     * drawSpinningCells.
     */
    static void drawPulsingCells() {
        float bubbleFrameRate = 8;
        float frameRate = ((float) (currentTime - lastTime) / 800f) * bubbleFrameRate;

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (cells[y][x].type == 25) {
                    cells[y][x].frameCount = 8;
                    cells[y][x].frameTime = currentTime;

                    if (cells[y][x].frame >= 0 && cells[y][x].frame < cells[y][x].frameCount) {
                        int curFrame = Math.round(cells[y][x].frame + 0.5f);
                        float col = (int) curFrame;
                        float u0 = col / cells[y][x].frameCount;              // Texture U1
                        float v0 = 0f;              // Texture V1
                        float u1 = u0 + 1f / cells[y][x].frameCount;    // Texture U2
                        float v1 = 1.0f;         // Texture V2

                        // These cells are always drawn at their resting position, even while they
                        // are moving.
                        renderer.drawImage(
                                spriteIds[cells[y][x].type],
                                cells[y][x].posX - 5f,
                                cells[y][x].posY - 10f, // Destination X, Y
                                50f, 50f, // Destination Width, Height
                                u0, v0, u1, v1,
                                true
                        );

                        renderer.drawText(
                                "" + cells[y][x].id,
                                (int) (cells[y][x].posX),
                                (int) (cells[y][x].posY) + 40,
                                14, Color.YELLOW, GameView.textPaint);
                    }

                    cells[y][x].frame += frameRate;
                    cells[y][x].frameTime = currentTime;

                    {
                        if (cells[y][x].frame < 0) {
                            cells[y][x].frame = 0;
                        }

                        // The frame wraps at frameCount - 2, which is 6, before it reaches the
                        // last frames of the strip.
                        if (cells[y][x].frame >= (cells[y][x].frameCount - 2)) {
                            cells[y][x].frame = 0;
                            cells[y][x].frameTime = currentTime;
                        }
                    }
                }
            }
        }
    }
}
