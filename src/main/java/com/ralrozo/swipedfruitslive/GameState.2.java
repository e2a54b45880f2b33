package com.ralrozo.an.swipedfruitslive;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Holds the state of the round being played in static fields, so only one round exists at a time.
 * init expects cells, shadowCells and markMap to be 8x8, bonusFruits to have at least 5 entries,
 * fruitTypes at least 8, and swapPoints at least 2x2.
 */
public class GameState {
    static int timeLeft;
    public static long lastMoveTime;
    public static DrawCanvas renderer;
    private static String messageText;
    public static int levelBonus;
    public static long currentTime;
    private static String subMessageText;
    public static int levelSeconds;
    public static long lastTime;
    public static int timerPercent;
    public static boolean timeUp;
    private static Resources resources;
    public static int barValue;
    public static long lastHintTime;
    private static GameView activity;
    public static int barMax;
    public static HudState hudState;
    public static boolean boardReady;
    public static boolean hintActive;
    public static int moveCount;
    public static boolean shuffleActive;
    public static int cellCount;
    public static boolean bombActive;
    public static boolean lightningActive;
    static long lastTickTime;
    public static boolean freezeActive;
    public static boolean swapping;
    public static boolean pauseMenuOpen;
    public static boolean helpOpen;
    public static int matchCount;
    public static int comboCount;
    public static int specialCount;
    public static boolean cascading;
    public static int bombCount;
    public static boolean gameStarted;
    public static int iceCount;
    public static int cascadeCount;
    public static int bonusCount;
    public static int waveCount;
    public static int swapCount;
    public static boolean levelComplete;
    public static float shakeOffset;
    public static boolean tutorialActive;
    public static int tutorialStep;
    static Bitmap backgroundBitmap;
    public static boolean dragging;
    static Bitmap overlayBitmap;
    public static int effectIndex;
    public static boolean tutorialMode;
    static BitmapFactory.Options bitmapOptions;
    public static int effectLimit;
    public static boolean gamePaused;
    public static boolean acceptInput;
    public static int gridOffset;
    public static boolean soundEnabled;
    public static int state;
    public static int gameMode;
    public static boolean boardLocked;
    public static int selectedIndex;
    public static boolean noMovesLeft;
    public static boolean levelFailed;
    public static long lastFrameTime;
    static int bonusSeconds;
    public static int bonusPoints;
    public static float progress;
    public static int frameCounter;
    public static boolean roundOver;
    public static float pointerY;
    public static boolean comboActive;
    public static float pointerX;
    public static boolean effectActive;
    public static boolean touchDown;
    public static boolean backgroundLoaded;
    public static boolean touchMoved;
    public static boolean scorePopup;
    public static float pointerScale;
    static int backgroundIndex;
    public static boolean gameOverShown;
    public static long levelStartTime;
    static int curLevel;
    public static long lastScoreTime;
    static int[] backgroundIds;
    static UltiBounds[] bonusFruits;
    static BoardCell[][] cells;
    static BoardCell[][] shadowCells;
    static LevelConfig[] levels;
    static int[][] markMap;
    public static GridTile[][] tileGrid;
    static int[] spriteIds;
    public static int selectedCount;
    static int[][] fruitTable;
    static int[] fruitTypes;
    static int levelIndex;
    public static float[] columnOffsets;
    public static boolean[] columnFlags;
    public static int[][] swapPoints;
    public static boolean hintShown;
    public static boolean hintPending;
    public static int hintTimer;
    public static int challengeLimit;
    public static boolean bonusRound;
    public static int bonusRoundStep;
    public static long bonusStartTime;
    public static float tutorialFade;
    public static int[][] scoreGrid;
    public static long dialogTimer;
    public static int challengePhase;
    public static int targetScore;

    // Resets timers, counters and the board for a new round and prepares the background.
    static void init(boolean restart) {
        currentTime = System.currentTimeMillis();
        levelBonus = 100;
        // levelBonus comes from the level before the increment. For example, curLevel 3 gives a
        // bonus of 130 and the next level is 4. Modes 4 and 6 overwrite curLevel further down.
        int level = curLevel;
        levelBonus = level * 10 + 100;
        curLevel = level + 1;
        levelComplete = false;
        moveCount = 0;
        bonusPoints = 0;
        bonusStartTime = 0L;
        gameMode = getGameMode();

        // Use timer value from menu to set level time
        bonusSeconds = IGT_GameActivity.getCurrentCode() * 60;
        hudState.animationStep = 0;
        hintShown = false;
        hintPending = false;
        tutorialActive = false;
        hintTimer = 0;
        messageText = "";
        subMessageText = "";
        shakeOffset = 0.0F;
        // Only the first 5 bonus slots are released.
        for (int i1 = 0; i1 < 5; i1++) {
            bonusFruits[i1].inUse = false;
        }
        clearEffects();
        if (gameMode == 5) {
            timeLeft = levelSeconds;
            timerPercent = 100;
        }
        if (gameMode == 6) {
            // Challenge mode replaces the incremented level with the number of the level picked on
            // the select screen.
            curLevel = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].levelNumber;
            timeLeft = levelSeconds;
            timerPercent = 100;
            IGT_GameActivity.gameValues.setValue(102, 0);
            if (LevelSelectScreen.currentLevel == 0) {
                challengePhase = 1;
                dialogTimer = 0L;
            }
        }
        bonusRound = false;
        bonusRoundStep = 0;
        GameView.refreshBoard = true;
        // Mode 4 maps the menu option to a fixed level, which sets how far the level-table walk
        // below goes. For example, timeOption 2 gives curLevel 6, so the level values come from
        // levels[5]. Options not listed keep the incremented level.
        if (gameMode == 4) {
            if (GameView.timedSurvival) {
                if (GameView.timeOption == 1) {
                    curLevel = 5;
                }
                if (GameView.timeOption == 2) {
                    curLevel = 6;
                }
                if (GameView.timeOption == 5) {
                    curLevel = 7;
                }
            } else {
                if (GameView.movesOption == 0) {
                    curLevel = 8;
                }
                if (GameView.movesOption == 1) {
                    curLevel = 12;
                }
                if (GameView.movesOption == 2) {
                    curLevel = 16;
                }
                if (GameView.movesOption == 3) {
                    curLevel = 6;
                }
            }
            // In mode 4 the clock starts from the menu value, not from the level table.
            timeLeft = bonusSeconds;
            timerPercent = 100;
        }
        clearBonuses();
        effectIndex = 0;
        effectLimit = 9;
        barValue = 0;
        barMax = 80;
        matchCount = 0;
        comboCount = 0;
        specialCount = 0;
        bombCount = 0;
        cascadeCount = 0;
        bonusCount = 0;
        swapCount = 0;
        iceCount = 0;
        // -1 in selectedIndex and swapPoints means nothing is selected and no swap pair is set.
        selectedIndex = -1;
        swapPoints[0][0] = -1;
        swapPoints[0][1] = -1;
        swapPoints[1][0] = -1;
        swapPoints[1][1] = -1;
        pointerX = 100.0F;
        pointerY = 80.0F;
        pointerScale = 1.0F;

        if (IGT_GameActivity.gameValues.getValue(134) == 1) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }

        // Walk the level table up to the current level; past level 20 the target keeps growing.
        for (int allLevels = 0; allLevels < curLevel; allLevels++) {
            if (allLevels >= 20) {
                targetScore = levels[19].targetScore + (curLevel - 20) * 1000;
                break;
            }
            targetScore = levels[allLevels].targetScore;
            levelSeconds = levels[allLevels].timeSeconds;
            cellCount = levels[allLevels].fruitKinds;
            levelIndex = allLevels;
        }

        int tableRow;
        // Modes 4 and 5 cycle through rows 0, 1 and 2 by level; for example, curLevel 5 gives row
        // 1. Other modes use row 0 and leave backgroundIndex as it was.
        if (gameMode != 5 && gameMode != 4) {
            tableRow = 0;
        } else {
            backgroundIndex = (curLevel - 1) % 3;
            tableRow = (curLevel - 1) % 3;
        }
        if (gameMode == 6) {
            tableRow = LevelSelectScreen.currentLevel % 3;
            backgroundIndex = tableRow;
        }

        // -1 marks a fruit slot that has not been picked yet.
        for (int i1 = 0; i1 < 8; i1++) {
            fruitTypes[i1] = -1;
        }

        // Pick random unused fruit types from the table row
        int picked = 0;
        // Each slot gets a value from the first cellCount entries of the table row that no other
        // slot holds. The retry loop only ends if those entries include cellCount distinct values,
        // so cellCount must not exceed the number of distinct values there, nor 8. A cellCount of
        // 0 leaves every slot at -1.
        for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
            if (fruitTypes[cellIndex] < 0) {
                while (true) {
                    int lN = nextPositiveRandom() % cellCount;
                    int nextVal = fruitTable[tableRow][lN];
                    boolean wasUsed = false;
                    for (int nIndex = 0; nIndex < cellCount; nIndex++) {
                        if (fruitTypes[nIndex] == nextVal) {
                            wasUsed = true;
                            break;
                        }
                    }
                    if (!wasUsed) {
                        fruitTypes[cellIndex] = nextVal;
                        if (picked < 5) {
                            int previousLevel = curLevel - 1;
                            picked++;
                        }
                        break;
                    }
                }
            }
        }

        progress = 0.0F;
        dragging = false;
        touchDown = false;
        touchMoved = false;
        acceptInput = true;
        boardLocked = false;
        timeUp = false;
        gameOverShown = false;
        levelFailed = false;
        pauseMenuOpen = false;
        helpOpen = false;
        comboActive = false;
        effectActive = false;
        bombActive = false;
        lightningActive = false;
        shuffleActive = false;
        hintActive = false;
        freezeActive = false;
        swapping = false;
        cascading = false;
        scorePopup = false;
        noMovesLeft = false;

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                cell.frameCount = 8;
                cell.frame = -1.0F;
                cell.targetX = 0.0F;
                cell.targetY = 0.0F;
                cell.posX = 0.0F;
                cell.posY = 0.0F;
                cell.dx = 0;
                cell.dy = 0;
                cell.selected = false;
                // For a non-negative random value this gives 2 to 8.
                cell.nextFruit = nextPositiveRandom() % 7 + 2;
                cell.matched = false;
                cell.exploding = false;
                cell.exploded = false;
                cell.combo = 0;
                cell.special = false;
                cell.hit = false;
                cell.moving = false;
                cell.lastTime = 0.0;
                cell.points = 0;
                cell.frozen = false;
                cell.cracking = false;
                cell.countdown = 2;
                cell.atStart = false;
                cell.linkIndex = -1;
                cell.locked = false;
                cell.bonus = false;
                cell.visited = false;
                markMap[r][c] = -1;
            }
        }

        // Choose where the fruits fly in from
        int layout = (int) (Math.random() * 1000.0 % 5.0);
        if (!tutorialMode) {
            fillRandomBoard();
        } else {
            tutorialActive = false;
            tutorialStep = 0;
            tutorialFade = 0.0F;
            loadTutorialStep(0);
        }

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                cell.moving = true;
                // Cells sit on a 40 px grid whose top starts at y = 80, offset by 20 to the cell
                // centre. Row 2, column 3 targets (140, 180).
                cell.targetX = c * 40 + 20;
                cell.targetY = r * 40 + 80 + 20;
                // The start points (0, 80), (160, 240) and (320, 400) are the top-left corner,
                // centre and bottom-right corner of the 320 x 320 board area.
                if (layout == 0) {
                    cell.posX = 0.0F;
                    cell.posY = 80.0F;
                    cell.startX = 0.0F;
                    cell.startY = 80.0F;
                } else if (layout == 1) {
                    cell.posX = 160.0F;
                    cell.posY = 240.0F;
                    cell.startX = 160.0F;
                    cell.startY = 240.0F;
                } else if (layout == 2) {
                    cell.posX = 320.0F;
                    cell.posY = 400.0F;
                    cell.startX = 320.0F;
                    cell.startY = 400.0F;
                } else if (layout == 3) {
                    // Here each cell draws its own start point, so the fruits arrive from several
                    // points at once.
                    int corner = (int) (Math.random() * 1000.0 % 3.0);
                    if (corner == 0) {
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                        cell.startX = 0.0F;
                        cell.startY = 80.0F;
                    } else if (corner == 1) {
                        cell.posX = 160.0F;
                        cell.posY = 240.0F;
                        cell.startX = 160.0F;
                        cell.startY = 240.0F;
                    } else if (corner == 2) {
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                        cell.startX = 320.0F;
                        cell.startY = 400.0F;
                    }
                } else if (layout == 4) {
                    int corner = (int) (Math.random() * 1000.0 % 2.0);
                    if (corner == 0) {
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                        cell.startX = 0.0F;
                        cell.startY = 80.0F;
                    } else if (corner == 1) {
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                        cell.startX = 320.0F;
                        cell.startY = 400.0F;
                    }
                } else if (layout == 5) {
                    int corner = (int) (Math.random() * 1000.0 % 4.0);
                    if (corner == 0) {
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                        cell.startX = 0.0F;
                        cell.startY = 80.0F;
                    } else if (corner == 1) {
                        cell.posX = 320.0F;
                        cell.posY = 80.0F;
                        cell.startX = 320.0F;
                        cell.startY = 80.0F;
                    } else if (corner == 2) {
                        cell.posX = 0.0F;
                        cell.posY = 400.0F;
                        cell.startX = 0.0F;
                        cell.startY = 400.0F;
                    } else if (corner == 3) {
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                        cell.startX = 320.0F;
                        cell.startY = 400.0F;
                    }
                }
                // This is the straight-line flight length. A cell starting at (0, 80) with target
                // (20, 100) has a distance of sqrt(800), about 28.3.
                float deltaX = cell.startX - cell.targetX;
                float deltaY = cell.startY - cell.targetY;
                cell.distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            }
        }

        if (gameMode == 6) {
            targetScore = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].targetScores[0];
            challengeLimit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].limit;
            if (curLevel <= 20) {
                setupChallenge(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].firstGoal,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].secondGoal,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].thirdGoal);
            } else {
                setupChallenge(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].firstGoal,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].secondGoal,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].thirdGoal);
            }
        }

        levelStartTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        // These four timestamps use the time read at the start of init. levelStartTime and
        // lastFrameTime read the clock again, so the two groups can differ by the time init took.
        long startTime = currentTime;
        lastScoreTime = startTime;
        lastMoveTime = startTime;
        lastHintTime = startTime;
        lastTickTime = startTime;
        moveCount = 0;
        frameCounter = 0;

        // The background is decoded and scaled to the view size only while the field is null.
        // Later rounds reuse the cached bitmap, so a new backgroundIndex only shows after
        // backgroundBitmap is cleared.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(resources, backgroundIds[backgroundIndex], bitmapOptions);
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, activity.getWidth(), activity.getHeight(),
                    true);
            backgroundLoaded = true;
        }
        // The score tabs are drawn into the cached background itself, so every non-tutorial init
        // draws them onto it again.
        Canvas canvas = new Canvas(backgroundBitmap);
        if (!tutorialMode) {
            renderer.drawImage(canvas, R.drawable.score_tab, -2.0F, 0.0F, 100.0F, 85.0F, 0.0F, 0.0F, 0.27F, 1.0F,
                    true);
            renderer.drawImage(canvas, R.drawable.score_tab, 149.0F, 0.0F, 162.0F, 85.0F, 0.27F, 0.0F, 0.75F, 1.0F,
                    true);
        }
        // The overlay is copied once, after the tabs have first been drawn onto the background.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(backgroundBitmap);
        }
        // Set last, once the board, targets and bitmaps are ready.
        boardReady = true;
    }

    // Animates and draws the cells of type 25.
    static void updateTimedCells() {
        // Advances 8 frames per 800 ms of time elapsed since lastTime. For example, 50 ms advances
        // 0.5 frame. The speed comes from the static lastTime, not from cell.lastTime.
        float xSpeed = (currentTime - lastTime) / 800.0F * 8.0F;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                if (cell.type == 25) {
                    cell.frameCount = 8;
                    cell.lastTime = currentTime;
                    if (cell.frame >= 0.0F && cell.frame < cell.frameCount) {
                        // Rounds the frame up to pick a strip. For example, frame 2.3 gives strip
                        // 3, which covers 0.375 to 0.5 of the sheet width.
                        float frameIndex = Math.round(cell.frame + 0.5F);
                        float i = frameIndex / cell.frameCount;
                        float i2 = i + 1.0F / cell.frameCount;
                        renderer.drawImage(spriteIds[cell.type], cell.posX - 5.0F, cell.posY - 10.0F, 50.0F, 50.0F, i,
                                0.0F, i2, 1.0F, true);
                    }
                    cell.frame = cell.frame + xSpeed;
                    cell.lastTime = currentTime;
                    // A clock that goes backwards gives a negative step, so the frame is clamped
                    // to 0.
                    if (cell.frame < 0.0F) {
                        cell.frame = 0.0F;
                    }
                    // This animation wraps to 0 at frameCount - 2, which is 6.
                    if (cell.frame >= cell.frameCount - 2) {
                        cell.frame = 0.0F;
                        cell.lastTime = currentTime;
                    }
                }
            }
        }
    }

    public static void setState(int newState) {
        state = newState;
    }

    // Animates and draws the special cells together with their counters.
    static void drawSpecialCells() {
        float xSpeed = (currentTime - lastTime) / 800.0F * 8.0F;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                // Types 21 and 27 are stored as 27, and 22 and 28 as 28, and the change stays on
                // the cell. Type 26 is left as it is.
                if (cell.type == 27 || cell.type == 21 || cell.type == 26 || cell.type == 28 || cell.type == 22) {
                    cell.frameCount = 8;
                    if (cell.type != 27 && cell.type != 21) {
                        if (cell.type == 26) {
                            cell.type = 26;
                        } else if (cell.type == 22 || cell.type == 28) {
                            cell.type = 28;
                        }
                    } else {
                        cell.type = 27;
                    }
                    cell.lastTime = currentTime;
                    if (cell.frame >= 0.0F && cell.frame < cell.frameCount) {
                        // Adding 0.5 and truncating rounds a non-negative frame to the nearest
                        // strip. For example, frame 3.6 gives strip 4, which covers 0.5 to 0.625
                        // of the width.
                        float i = (float) (int) ((double) cell.frame + 0.5) / cell.frameCount;
                        float i2 = (float) ((double) i + 1.0 / cell.frameCount);
                        float px;
                        float py;
                        // A cell still marked atStart is drawn at its start point instead of its
                        // current position.
                        if (cell.atStart) {
                            px = cell.startX;
                            py = cell.startY;
                        } else {
                            px = cell.posX;
                            py = cell.posY;
                        }
                        renderer.drawImage(spriteIds[cell.type], px - 5.0F, py - 10.0F, 50.0F, 50.0F, i, 0.0F, i2,
                                1.0F, true);
                        // The countdown number is drawn 40 px below the sprite's anchor.
                        renderer.drawText("" + cell.countdown, (int) px, (int) py + 40, 14, -256, GameView.textFont);
                    }
                    cell.frame = cell.frame + xSpeed;
                    cell.lastTime = currentTime;
                    if (cell.frame < 0.0F) {
                        cell.frame = 0.0F;
                    }
                    // This animation wraps to 0 at frameCount - 1, which is 7.
                    if (cell.frame >= cell.frameCount - 1) {
                        cell.frame = 0.0F;
                        cell.lastTime = currentTime;
                    }
                }
            }
        }
    }

    // Cracks one layer of thick ice on the four neighbours of the given cell.
    static void crackNeighbourIce(int row, int col) {
        // Coordinates outside the 8x8 board do nothing. Only the four side neighbours are checked,
        // never the diagonals.
        if (row >= 0 && row <= 7 && col >= 0 && col <= 7) {
            int right = col + 1;
            if (right < 8) {
                BoardCell cell = cells[row][right];
                // Only ice of level 3 or more loses a layer, so one call lowers a neighbour by at
                // most one and never below 2. shadowCells is lowered along with cells so the two
                // keep the same level.
                if (cell.iceLevel >= 3) {
                    cell.cracking = true;
                    cell.crackFrame = 0.0F;
                    cell.crackTime = currentTime;
                    shadowCells[row][right].iceLevel--;
                    cell.iceLevel--;
                    cell.iceHit = true;
                    addEffect(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int left = col - 1;
            if (left >= 0) {
                BoardCell cell = cells[row][left];
                if (cell.iceLevel >= 3) {
                    cell.cracking = true;
                    cell.crackFrame = 0.0F;
                    cell.crackTime = currentTime;
                    shadowCells[row][left].iceLevel--;
                    cell.iceLevel--;
                    cell.iceHit = true;
                    addEffect(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int below = row + 1;
            if (below < 8) {
                BoardCell cell = cells[below][col];
                if (cell.iceLevel >= 3) {
                    cell.cracking = true;
                    cell.crackFrame = 0.0F;
                    cell.crackTime = currentTime;
                    shadowCells[below][col].iceLevel--;
                    cell.iceLevel--;
                    cell.iceHit = true;
                    addEffect(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int above = row - 1;
            if (above >= 0) {
                BoardCell cell = cells[above][col];
                if (cell.iceLevel >= 3) {
                    cell.cracking = true;
                    cell.crackFrame = 0.0F;
                    cell.crackTime = currentTime;
                    shadowCells[above][col].iceLevel--;
                    cell.iceLevel--;
                    cell.iceHit = true;
                    addEffect(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
        }
    }
}
