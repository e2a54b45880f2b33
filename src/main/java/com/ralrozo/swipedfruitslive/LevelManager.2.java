package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

// Per-frame board update and drawing logic: swipe resolution, the falling-fruit and cup animations,
// and the main game update. The other members of this class are declared elsewhere.
public class LevelManager {
    static int score;
    public static BitmapCache renderer;
    public static int combo;
    public static long currentTime;
    public static int baseScore;
    public static long lastTime;
    public static int animTick;
    public static int bonusTicks;
    private static GameView activity;
    public static int bonusTimer;
    public static SpinWheel effects;
    public static boolean paused;
    public static boolean bonusActive;
    public static int remainingSeconds;
    public static boolean hintShown;
    public static int delaySeconds;
    public static boolean busy;
    public static boolean animating2;
    public static boolean animating3;
    public static float cursorX;
    public static boolean showBonus;
    static boolean boardDirty;
    public static boolean gameOver;
    public static float arrowSize;
    public static float coinRotation;
    public static float fallSpeed;
    public static float cupLeft;
    static SharedPreferences.Editor prefsEditor;
    public static long lastMoveTime;
    public static int blockedCount;
    public static float cupTop;
    public static long lastPulse;
    public static float cupWidth;
    public static int cellCount;
    public static int bombsUsed;
    public static int pathLength;
    public static float cupHeight;
    public static boolean cascading;
    public static int bestChainLength;
    public static boolean bonusAccepted;
    public static int chainLength;
    public static int baseY;
    public static boolean animating4;
    public static int boardX;
    static Bitmap boardBitmap;
    public static int cellPixelY;
    public static boolean hasSelection;
    static Bitmap overlayBitmap;
    public static int cupX;
    public static int pieceCount;
    public static boolean bonusDisabled;
    public static int idleTicks;
    public static long startTime;
    public static float coinAngle;
    public static long lastFrameTime;
    static Context context;
    public static float scrollY;
    public static boolean soundOn;
    public static int moveCount;
    public static int state;
    public static long chainStartTime;
    static int pathStartRow;
    public static int gameMode2;
    static int pathStartCol;
    public static boolean animating5;
    public static boolean frozenCursor;
    static int pendingCount;
    public static float boardScale;
    public static int lives2;
    public static float targetY2;
    public static boolean frozen;
    public static float animX;
    public static boolean menuOpen;
    public static int animTop;
    public static boolean hasMoved;
    public static boolean boardResetPending;
    public static boolean allFruitsIdle;
    static int levelIndex;
    public static boolean dialogOpen2;
    static SwipeState[] fruitPool;
    static SwipeState[] bombPool;
    static int levelNumber;
    public static long lastFrameTime4;
    static int[] columnHeights;
    static ColumnInfo[] effects2;
    static GameState[][] cells;
    static GameState[][] shadowCells;
    static Sprite[] sprites;
    static int[][] frameIndices;
    public static SlotState[][] tiles;
    static int[] fruitTypes;
    public static int scoreTarget;
    public static int timeLeft;
    static int[] spriteIds;
    static int frameCounter;
    public static float[] blockX;
    public static float[] blockY;
    public static int[] scoreTable;
    public static int[] colorIndexes;
    public static boolean animating;
    public static boolean blockedB;
    public static int pathLength2;
    public static boolean exitDialogShown;
    public static boolean bonusRound;
    public static int bonusCounter;
    public static long lastBonusMillis;
    public static String statusText;
    public static int[][] blockedCells;
    static int floodRow;
    static int difficulty;
    public static long lastHelpMillis;
    public static boolean initialized;

    /**
     * Shows the cup for the star count of the selected level and the swipe target for the next
     * tier, sliding the large cup into place.
     */
    private static void drawCup() {
        float levelKind = LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].stars;
        if (LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].stars == 3) {
            // Width and height both use scaleX so the glow stays square.
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            // cup_hd holds three cups side by side; 3 stars uses the right third, 2 the middle and
            // 1 the left.
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0.66f, 0, 0.99f, 1, true);

        } else if (LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].stars == 2) {
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0.33f, 0, 0.66f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].swipeTargets[2] + " Swipes to get ", 30, 310, 18, Color.WHITE, GameView.mainFont);
            // The small icon shows the cup of the next tier, matching the swipe target in the
            // text.
            renderer.drawSlice(R.drawable.cup_hd, (float) 248, (float) 280, (float) 50, (float) 50, 0.66f, 0, 0.99f, 1, true);
        } else if (LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].stars == 1) {
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0, 0, 0.33f, 1, true);
            renderer.drawSlice(R.drawable.cup_hd, (float) 248, (float) 280, (float) 50, (float) 50, 0.33f, 0, 0.66f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].swipeTargets[1] + " Swipes to get ", 30, 310, 18, Color.WHITE, GameView.mainFont);

        } else {
            // With no stars only the first tier is shown, with swipeTargets[0].
            renderer.drawSlice(R.drawable.cup_hd, (float) 125, (float) 255, (float) 70, (float) 70, 0, 0, 0.33f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.selectedLevel].swipeTargets[0] + " Swipes to get ", 55, 238, 18, Color.WHITE, GameView.mainFont);
        }
        // shrink the cup toward its resting size while sliding it into place
        cupWidth -= 1.5 * 15;
        cupHeight -= 1.5 * 15;

        // Moves 15 pixels right and down per frame; the clamps below stop it at 96, 165 and a size
        // of 128, so a 200-pixel cup reaches 128 in four frames.
        cupLeft += 15;
        cupTop += 15;
        if (cupWidth <= 128)
            cupWidth = 128;

        if (cupHeight <= 128)
            cupHeight = 128;


        if (cupLeft >= 96)
            cupLeft = 96;

        if (cupTop >= 165)
            cupTop = 165;

        // Turns 2 degrees per frame and wraps to 0 past 360; the draw calls use the whole-degree
        // value.
        coinRotation += 2;
        if (coinRotation > 360)
            coinRotation = 0;
    }

    /**
     * Applies the finished swipe to the board and returns true, or false on the first entry with a
     * negative row or column; entries handled before that keep their changes.
     */
    static boolean resolveSwipe() {
        // The path start is copied before the fields are zeroed, because the selection branch
        // below still needs it to find the start cell.
        int startRow = pathStartRow;
        int startCol = pathStartCol;
        pathStartRow = 0;
        pathStartCol = 0;
        // Marks are cleared on both grids so the next swipe starts with no marked cells in either.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                cells[r][c].marked = false;
                shadowCells[r][c].marked = false;
            }
        }
        pathLength2 = blockedCount;
        pathLength = blockedCount;
        // Without a selection, every cell on the path is cleared; with one, only the start cell is
        // acted on through moveTowards.
        if (!hasSelection) {
            for (int i = 0; i < blockedCount; i++) {
                int row = blockedCells[i][0];
                int col = blockedCells[i][1];

                if (row >= 0 && col >= 0) {
                    int oldBonus = cells[row][col].bonus;
                    // The old bonus moves into depth, because animateFallingFruits draws depth
                    // once bonus is negative, so the fruit stays visible while it flies off.
                    cells[row][col].depth = cells[row][col].bonus;
                    cells[row][col].bonus = -1;
                    cells[row][col].mode = -1;
                    cells[row][col].stage = 15;
                    cells[row][col].idle = true;
                    if (cells[row][col].killed)
                        spawnEffect(row, col);
                    pieceCount++;
                    // In mode 6 a path longer than two cells destroys ice around each cell, a path
                    // of exactly two only damages neighbours, and a single cell touches no ice.
                    if (blockedCount > 2 && gameMode2 == 6) {
                        destroyIceAround(row, col);
                    } else if (blockedCount == 2 && gameMode2 == 6) {
                        damageNeighbours(row, col);
                    }
                } else {
                    return false;
                }
            }
            // Needs at least one entry, since count - 1 indexes the last cell; with zero entries
            // the array access throws.
            int count = blockedCount;
            // The popup is placed over the last cell in 40-pixel cells below an 80-pixel header:
            // row 3, col 5 gives animX 200, targetY2 200 and animTop 160, one cell higher.
            animX = blockedCells[count - 1][1] * 40;
            animTop = 80 + blockedCells[count - 1][0] * 40;
            targetY2 = animTop;
            animTop = (int) (animTop - 40);
            if (gameMode2 == 6) {
                // Mode 6 rewards only paths of 12 or more, with no progress check.
                if (count >= 12) {
                    finishPath(count);
                }
            } else if (bonusDisabled) {
                // In the tutorial, paths of 8 or more finish unless all three tutorial progress
                // values have reached 25.
                if (count >= 8 && !(GameView.tutorialChainProgress3 == 25 && GameView.tutorialChainProgress2 == 25 && GameView.tutorialChainProgress1 == 25))
                    finishPath(blockedCount);

            } else if (count >= 8 && count < 12) {
                if (GameView.chainProgress8 != 25)
                    finishPath(blockedCount);

            } else if (count >= 12 && count < 16) {
                if (GameView.chainProgress12 != 25 || GameView.chainProgress8 != 25)
                    finishPath(blockedCount);

            } else if (count >= 16) {
                if (GameView.chainProgress16 != 25 || GameView.chainProgress12 != 25 || GameView.chainProgress8 != 25)
                    finishPath(blockedCount);
            }
            chainLength = blockedCount;
            addBonus(chainLength);
            // While special cells animate, tiles are only moved back into place; otherwise they
            // drop and the board is reset.
            if (!animating) {
                dropTiles();
                resetBoard2();
            } else {
                resetTilePositions();
            }
            return true;
        } else {
            // Set before moveTowards so updateGame runs the falling or tile update instead of
            // normal swipe input on later frames.
            boardResetPending = true;
            chainLength = blockedCount;

            moveTowards(cells[startRow][startCol].bonus, startRow, startCol, cells[startRow][startCol].mode);
            for (int i = 0; i < blockedCount; i++) {
                int row = blockedCells[i][0];
                int col = blockedCells[i][1];
                if (row >= 0 && col >= 0) {
                    if (cells[row][col].killed)
                        spawnEffect(row, col);

                } else {
                    return false;
                }
            }
            if (gameMode2 == 6) {
                destroyIceAround(startRow, startCol);
            }
            hasSelection = false;
            return true;
        }
    }


    /**
     * Writes 0 to the saved-state key of the current mode; in mode 4, a badge other than 1, 2 or 5
     * matches no key, so only the exit flag is written.
     */
    static void saveGameState() {
        if (gameMode2 == 5)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_cl_gamestate", 0);
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 1)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta1_gamestate", 0);
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 2)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta2_gamestate", 0);
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 5)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta5_gamestate", 0);
        else if (gameMode2 == 6)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_fg_gamestate", 0);
        prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 0);
        // commit writes synchronously, so both values are stored before this returns.
        prefsEditor.commit();

    }

    static void animateFallingFruits() {
        // Step size is 4 pixels per 20 ms of frame time, capped at 10: a 20 ms frame moves 4
        // pixels, a 50 ms frame or longer moves 10.
        float dt = 4 * ((currentTime - lastTime) / 20f);
        if (dt > 10)
            dt = 10;
        // Every entry of both pools is switched off on each frame of this animation, so both
        // arrays must hold at least 300 entries.
        for (int i = 0; i < 300; i++) {
            if (fruitPool[i].active)
                fruitPool[i].active = false;
            if (bombPool[i].active)
                bombPool[i].active = false;
        }
        // Stays true only if no cell is still moving; it lets the end block below run once
        // everything has landed.
        boolean t = true;
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].checked) {
                    if (i >= 0 && j >= 0 && i <= 7 && j <= 7) {
                        float vx = cells[i][j].targetX;
                        float vy = cells[i][j].targetY;
                        float dpx = cells[i][j].posX;
                        float dpy = cells[i][j].posY;
                        // Distance still left to the target; the next distance is the full length
                        // from start to target.
                        float distance = (float) Math.sqrt((dpx - vx) * (dpx - vx) + (dpy - vy) * (dpy - vy));
                        float destDis = cells[i][j].targetDistance - distance;
                        float dVx = cells[i][j].targetX;
                        float dVy = cells[i][j].targetY;
                        float dVpx = cells[i][j].startX;
                        float dVpy = cells[i][j].startY;
                        float destDistance = (float) Math.sqrt((dVpx - dVx) * (dVpx - dVx) + (dVpy - dVy) * (dVpy - dVy));

                        float dfpx = cells[i][j].targetX - cells[i][j].startX;
                        float dfpy = cells[i][j].targetY - cells[i][j].startY;

                        // Moves dt pixels along the unit direction from start to target, so speed
                        // does not depend on path length.
                        cells[i][j].posX += dfpx / destDistance * dt;
                        cells[i][j].posY += dfpy / destDistance * dt;

                        // the fruit shrinks to nothing as it nears its target
                        float rad = (float) Math.sin((distance * 90 / destDistance) * 3.14f / 180f);


                        float size = rad * 40;
                        if (size < 2) {
                            size = 0;
                        }
                        cells[i][j].size = (int) size;
                        // Equivalent to distance < 10: the fruit stops and hides once it is within
                        // 10 pixels of its target.
                        if (destDis > cells[i][j].targetDistance - 10) {
                            cells[i][j].size = 0;
                            cells[i][j].checked = false;
                        }
                        t = false;
                    }


                }
                // Bonus values 25 to 32 are drawn by their own index; negative values and the
                // other values of 16 and up are drawn from depth instead.
                if (cells[i][j].bonus == 25 || cells[i][j].bonus == 27 || cells[i][j].bonus == 28 || cells[i][j].bonus == 30 || cells[i][j].bonus == 31 || cells[i][j].bonus == 32 || cells[i][j].bonus == 26
                        || cells[i][j].bonus == 29) {
                    drawRegion(cells[i][j].bonus, cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size);
                    if (cells[i][j].visible && gameMode2 == 6)
                        drawIceCube(cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size, i, j);

                } else {

                    if (cells[i][j].bonus < 0 || cells[i][j].bonus >= 16) {
                        drawRegion(cells[i][j].depth, cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size);
                        if (cells[i][j].visible && gameMode2 == 6)
                            drawIceCube(cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size, i, j);
                    } else {
                        drawRegion(cells[i][j].bonus, cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size);
                        if (cells[i][j].visible && gameMode2 == 6)
                            drawIceCube(cells[i][j].posX - 20, cells[i][j].posY - 10, cells[i][j].size, cells[i][j].size, i, j);

                    }
                }
            }
        // Ends when all fruits have landed or, whichever comes first, 2.5 s after chainStartTime.
        if (frozen && t || currentTime - chainStartTime > 2500) {
            if (gameMode2 == 6) {
                if (lives2 <= 0) {
                    resetScroll(8);
                }
            } else {
                if (lives2 <= 0) {
                    resetScroll(5);
                } else {
                    resetScroll(6);
                }
            }
            menuOpen = true;

            int bonusExtra = 0;
            // Reward is bombsUsed * 100 * levelNumber, for example 3 bombs on level 4 adds 1200 to
            // the stored value 102.
            bestChainLength = bombsUsed * 100 * levelNumber;
            bonusExtra = bonusExtra + bestChainLength;
            // Clearing frozen stops updateGame from calling this method again, so the reward is
            // added only once.
            frozen = false;
            IGT_GameActivity.gameValues.saveInt(102, IGT_GameActivity.gameValues.getInt2(102) + (int) bonusExtra);

        }

        lastFrameTime4 = currentTime;


    }

    /**
     * Per-frame driver: state 0 is play, 1 and 2 show a screen with the menu flags set in 2, and 3
     * leaves the game once the screen is no longer ready.
     */
    public static void updateGame() {
        switch (state) {
            case 0:
                // Any open overlay or running animation marks the board busy for GameView.
                if (paused || frozen || menuOpen || hasMoved || boardResetPending || dialogOpen2 || bonusActive || hintShown || busy || showBonus || animating3 || boardDirty || gameOver || animating || cascading || animating5
                        || animating2) {
                    GameView.boardBusy = true;
                } else {
                    GameView.boardBusy = false;
                }
                redrawBoard();
                drawBackground(false);
                drawLevelHud();
                // The stored value 102 is submitted on every frame in play.
                IGT_GameActivity.networkData.submitScore(IGT_GameActivity.gameValues.getInt2(102));
                IGT_GameActivity.networkData.updateAchievements(IGT_GameActivity.gameValues.getInt2(102));

                if (!paused && !frozen && !menuOpen && !boardResetPending && !bonusDisabled && !animating) {
                    drawCellHighlights();
                    drawChallengeResult();
                }
                if (frozen)
                    animateFallingFruits();
                // Highlights are cleared after drawing, so whatever sets them must do so again
                // each frame.
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        cells[i][j].highlighted = false;
                    }
                }
                if (!paused && !frozen && !menuOpen) {
                    if (hasMoved && !boardResetPending)
                        updateFallingFruit();
                    else if (boardResetPending && pendingCount > 0)
                        animateFalling();
                    else if (boardResetPending && pendingCount == 0)
                        updateTiles();
                    if (animating)
                        animateSpecialCells();
                    if (blockedB)
                        drawBlade();

                    effects.drawScoreTab();

                    for (int i = 0; i < 5; i++)
                        if (effects2[i].active)
                            updateCoin(i);

                    updateTimedCells();
                    drawPulsingCells();
                    drawSpecialCells();
                    drawSpinningCells();
                    drawBubbles();
                    drawGridSprites();

                    animateCoins();
                    if (gameMode2 == 6)
                        drawIceCubes();
                }

                if (hintShown)
                    updateGame2();
                if (busy)
                    runDropAnimation();

                if (showBonus)
                    runSettleAnimation();

                if (gameOver)
                    updateFrame();

                if (animating3)
                    updateBoard();
                if (bonusActive) {
                    drawLightSweep();
                    updateAnimations2();
                }
                if (animating5)
                    animateKnives();
                if (cascading && !bonusAccepted) {
                    highlightMatches();
                } else if (cascading && bonusAccepted) {
                    moveAndDraw();
                }
                if (paused && !frozen && !menuOpen && !boardResetPending)
                    updateCells();

                updateBonus();

                updateAnimations();
                if (bonusDisabled) {
                    setPaused2(true);
                    drawFruitGrid();

                    if (animating4)
                        animateSpawn();
                    renderer.drawImage(R.drawable.howtoplayswipedhead_hd, 64, 5, 192, 76, true);
                    drawHint();
                    drawCellHighlights();
                    drawHandHint();
                    drawGridSprites();
                }
                if (!paused && !frozen && !menuOpen && !boardResetPending && !bonusDisabled && !animating)
                    drawChallengeResult();

                updateParticles();
                drawScrollingText();

                if (!bonusDisabled) {
                    drawTouchHints();
                }
                // The hint slides in with the game paused; the pause is lifted in the same frame
                // once slidePhase reaches 4.
                if (ScreenRenderer.slidePhase < 4 && !paused && GameView.screenReady && !bonusDisabled && !allFruitsIdle) {
                    ScreenRenderer.drawSlideAnimation(R.drawable.gamehint_hd, 1);
                    drawEndScreen();
                    setPaused(true);
                    if (ScreenRenderer.slidePhase >= 4) {
                        setPaused(false);
                    }
                }
                // The bonus round runs one step every 600 ms: step 1 calls resetScroll(10), step 2
                // resets the board, and the counter then passes 2 so nothing more happens.
                if ((GameView.currentTimeMillis - lastBonusMillis) >= 600 && bonusRound) {
                    if (bonusCounter > 0 && bonusCounter <= 2) {
                        if (bonusCounter == 1)
                            resetScroll(10);
                        if (bonusCounter == 2)
                            resetBoard();
                        bonusCounter++;
                        lastBonusMillis = currentTime;
                    }
                }
                // After 400 ms a single simulated touch is sent to (floodRow, difficulty);
                // clearing initialized keeps it from repeating.
                if ((GameView.currentTimeMillis - lastHelpMillis) >= 400 && bonusRound && initialized) {
                    GameView.simulatedTouch = true;
                    onCellTouched(floodRow, difficulty);
                    initialized = false;
                }
                break;
            case 1:
                GameView.boardBusy = false;
                drawBackground(true);
                drawScreen();
                break;
            case 2:
                menuOpen = true;
                frozenCursor = true;
                drawScreen();
                updateParticles();
                break;

            case 3:
                if (!GameView.screenReady) {
                    RoomScreen.saveHighScores();
                    activity.onGameOver();
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(9);
                    updateHighScores();
                    RoomScreen.lastUpdate = currentTime;
                } else {
                    if (gameMode2 != 6) {
                        // Button bounds are set only on the first frame after the exit dialog is
                        // flagged.
                        if (exitDialogShown == true) {
                            GameView.leftButton.setBounds(20, 400, 95, 50);
                            GameView.rightButton.setBounds(200, 400, 95, 50);
                            exitDialogShown = false;
                            updateFrame2();
                        }
                        drawHighScores();
                    }
                    drawScreen();
                }
                break;

            default:
                break;
        }
    }

}
