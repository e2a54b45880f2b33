package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

public class LevelManager {

    // Class variables
    // ********************************************************************************
    public static BitmapCache renderer;

    static Context context;
    static Bitmap backgroundBitmap;
    static Bitmap overlayBitmap;

    public static int pieceCount;
    public static boolean animating4;

    public static int moveMode;
    public static boolean movingForward;
    public static int animStep;
    public static float animProgress2;
    public static float swipeProgress;

    public static int blockedCount;
    public static int matchedCount;
    public static int cellCount2;
    static int[] columnHeights;
    public static int currentLine;

    static GameState[][] cells;
    public static int[] cellIds;
    static int[] fruitTypes;
    public static int[][] layoutA;
    public static int[][] layoutB;
    public static int[][] layoutC;
    public static int[][] layoutD;
    public static int[][] layoutE;
    public static int[][] layoutF;
    public static int[][] frozenMap;
    public static int[][] patternA;
    public static int[][] patternB;
    public static int[][] patternC;
    public static int[][] patternD;
    public static int[][] blockedCells;

    public static long lastMoveTime;
    public static boolean boardDirty3;
    public static boolean blastActive;
    static int[] spriteIds;
    public static float barWidth;
    public static float barHeight;
    public static float hudWidth;
    public static float juicyHeight;
    public static float animX;
    public static float targetY2;
    public static float cursorX;
    public static float cursorY;
    public static int animTop;
    public static boolean gameOver;
    public static float boardX2;
    public static float boardY2;

    public static long frameStartTime;
    public static long lastFrameTime3;
    static SwipeState[] fruitPool;
    public static long lastPulse;
    public static float cupX;

    static SwipeState[] bombPool;
    static float[][] directionTable;
    static float[][] trailDirections;

    public static long currentTime;
    public static BitmapAtlas[][] tiles;

    // Sets up the board for the given how-to-play step
    private static void initLevel(int level) {
        // Cases 2, 4 and 6 only switch extra cells to active and leave every other cell field as
        // the case before it set them. Running one of them on its own gives a different board.
        switch (level) {
            case 0:

                renderer.loadBitmap(R.drawable.htp_text, 220.0f, 464.0f, false);

                int scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;

                        cells[x2][y2].hidden = false;
                        cells[x2][y2].idle = false;

                        cells[x2][y2].offset = 0;
                        cells[x2][y2].mode = fruitTypes[patternC[x2][y2]];
                        // The layout lists are walked in step with the loops, x2 first, then y2.
                        // An entry only matches if every earlier entry comes before it in that
                        // order; an entry out of order is never reached. After the last entry
                        // matches, scrollObj stays on it. An empty layout throws on its first
                        // index.
                        if (x2 == layoutA[scrollObj][0] && y2 == layoutA[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutA.length - 1)
                                scrollObj++;
                        }
                    }
                }
                break;

            case 1:
                GameView.rowA = 18;
                GameView.colA = 29;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].mode = fruitTypes[patternA[x2][y2]];
                        if (x2 == layoutB[scrollObj][0] && y2 == layoutB[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutB.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].fog = false;

                        // Every cell starts 280 units to the left of its target and slides right;
                        // posY and toY are equal, so there is no vertical movement. For example,
                        // y2 = 0 goes from -280 to 0, and y2 = 7 goes from 0 to 280.
                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].fromX = cells[x2][y2].posX;
                        cells[x2][y2].fromY = cells[x2][y2].posY;
                        cells[x2][y2].toX = y2 * 40;
                        cells[x2][y2].toY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].isConfirmed = true;

                    }
                }

                break;

            case 2:

                GameView.rowA = 25;
                GameView.colA = 0;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        if (x2 == layoutC[scrollObj][0] && y2 == layoutC[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutC.length - 1)
                                scrollObj++;
                        }
                    }
                }
                break;

            case 3:

                GameView.rowB = 15;
                GameView.colB = 26;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].mode = fruitTypes[patternD[x2][y2]];
                        if (x2 == layoutF[scrollObj][0] && y2 == layoutF[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutF.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].fog = false;

                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].fromX = cells[x2][y2].posX;
                        cells[x2][y2].fromY = cells[x2][y2].posY;
                        cells[x2][y2].toX = y2 * 40;
                        cells[x2][y2].toY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].isConfirmed = true;

                    }
                }

                break;

            case 4:

                GameView.rowB = 25;
                GameView.colB = 0;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        if (x2 == frozenMap[scrollObj][0] && y2 == frozenMap[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < frozenMap.length - 1)
                                scrollObj++;
                        }
                    }
                }
                break;

            case 5:

                GameView.rowC = 12;
                GameView.colC = 27;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].mode = fruitTypes[patternB[x2][y2]];
                        if (x2 == layoutD[scrollObj][0] && y2 == layoutD[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutD.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].fog = false;

                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].fromX = cells[x2][y2].posX;
                        cells[x2][y2].fromY = cells[x2][y2].posY;
                        cells[x2][y2].toX = y2 * 40;
                        cells[x2][y2].toY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].isConfirmed = true;

                    }
                }

                break;

            case 6:

                GameView.rowC = 25;
                GameView.colC = 0;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        if (x2 == layoutE[scrollObj][0] && y2 == layoutE[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutE.length - 1)
                                scrollObj++;
                        }
                    }
                }
                break;

            case 7:
                animating4 = false;

                break;

            case 8:
                animating4 = false;
                setPaused2(false);

                // Flag 150 is set only on the first run through this step. That run goes to screen
                // 0; every later run goes to screen 13.
                if (IGT_GameActivity.gameValues.getFlag(150) == 1) {
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(13);
                } else {
                    IGT_GameActivity.gameValues.setFlag(150, 1);
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(0);
                }

                break;

            default:
                break;

        }
    }

    // Clears the row (moveMode 0) or the column (moveMode 1) through the given cell
    private static void eraseActiveTargetTable(int column, int index, int row,
                                               int mode, boolean processInput) {
        // If processInput is set, the method returns before changing any state. In both branches
        // the first cell index is the screen row (y = index * 40 + 80) and the second index is the
        // screen column (x = row * 40).
        if (moveMode == 0) {
            if (processInput) {
                return;
            }
            boardDirty3 = true;
            gameOver = true;
            cells[index][row].previousMode = cells[index][row].mode;
            cells[index][row].mode = -1;
            swipeProgress = 0;
            cells[index][row].stage = 15;

            cupX = row * 40;
            targetY2 = index * 40 + 80;
            boardX2 = cupX;
            boardY2 = targetY2;
            // animTop is one cell above the cleared cell. For example, index 2 gives targetY2 =
            // 160 and animTop = 120.
            animTop = (int) (targetY2 - 40.0f);
            animX = 0;
            moveMode = 0;
            lastPulse = lastMoveTime = System.currentTimeMillis();

            // Wraps to 7 when the cleared cell is in the first column; otherwise it is the column
            // before it.
            if (row == 0)
                currentLine = 7;
            else
                currentLine = row - 1;

            for (int i = 0; i < 8; i++) {
                boolean excluded = false;
                // This test only runs while blockedCount is above zero. A cell is then left out of
                // cellCount2 if it is in blockedCells or its mode is already negative. That
                // includes the centre cell, which was set to -1 above.
                for (int i2 = 0; i2 < blockedCount; i2++)
                    if (blockedCells[i2][0] == index && blockedCells[i2][1] == i
                            || cells[index][i].mode < 0)
                        excluded = true;
                if (excluded == false)
                    cellCount2++;

                cells[index][i].fade = 0;
                cells[index][i].pulse = false;
                cells[index][i].isConfirmed = true;
                cells[index][i].active = false;
                cells[index][i].arrow = false;
                cells[index][i].arrow = false;
                cells[index][i].fog = false;
                cells[index][i].shimmer = false;
                cells[index][i].flicker = true;
                cells[index][i].active = false;
                cells[index][i].arrow = false;
                cells[index][i].chainIndex = -1;

                // pieceCount always rises by 8 per call, whether or not any cell was blocked.
                pieceCount++;
            }
        } else {
            if (processInput) {
                return;
            }
            boardDirty3 = true;
            gameOver = true;
            cells[index][row].previousMode = cells[index][row].mode;
            cells[index][row].mode = -1;
            cells[index][row].flicker = true;
            swipeProgress = 0;

            cupX = row * 40;
            targetY2 = index * 40 + 80;
            boardX2 = cupX;
            boardY2 = targetY2;
            animTop = (int) (targetY2 - 40.0f);
            animX = 0;
            moveMode = 1;
            lastPulse = lastMoveTime = System.currentTimeMillis();

            // Same wrap as the row case, but based on index. Index 0 gives 7.
            if (index == 0)
                currentLine = 7;
            else
                currentLine = index - 1;

            for (int i = 0; i < 8; i++) {
                boolean excluded = false;
                for (int i2 = 0; i2 < blockedCount; i2++)
                    if (blockedCells[i2][0] == i && blockedCells[i2][1] == row
                            || cells[i][row].mode < 0)
                        excluded = true;
                if (excluded == false)
                    cellCount2++;

                cells[i][row].fade = 0;
                cells[i][row].pulse = false;
                cells[i][row].isConfirmed = true;
                cells[i][row].active = false;
                cells[i][row].arrow = false;
                cells[i][row].arrow = false;
                cells[i][row].fog = false;
                cells[i][row].shimmer = false;
                cells[i][row].chainIndex = -1;

                pieceCount++;
            }
        }
    }

    // Clears the 3x3 area around the given cell
    private static void eraseBlastZone(int index, int column, int y, int type,
                                       boolean idle) {
        if (idle) {
            return;
        }

        // The centre is given mode -1 before the loop. This means the loop's negative-mode test
        // skips it for cellCount2 whenever blockedCount is above zero.
        cells[column][y].previousMode = cells[column][y].mode;
        cells[column][y].mode = -1; // Remove original tile
        cells[column][y].chainIndex = -1;
        cells[column][y].stage = 15;
        cells[column][y].glow = 0;

        animX = 0;
        cursorX = y * 40;
        cursorY = column * 40 + 80;
        boardX2 = cursorX;
        boardY2 = cursorY;
        animTop = (int) (cursorY - 40.0f);

        frameStartTime = System.currentTimeMillis();
        lastFrameTime3 = System.currentTimeMillis();

        // Cells off the board are skipped. An interior cell processes 9 cells, an edge cell 6 and
        // a corner cell 4, and pieceCount rises by the same number.
        for (int i = column - 1; i <= column + 1; i++) {
            for (int i2 = y - 1; i2 <= y + 1; i2++) {
                if (i < 0 || i > 7 || i2 < 0 || i2 > 7) {
                    continue;
                }

                boolean isBlocked = false;
                for (int i3 = 0; i3 < blockedCount; i3++) {
                    if (blockedCells[i3][0] == i
                            && blockedCells[i3][1] == i2
                            || cells[i][i2].mode < 0)
                        isBlocked = true;
                }
                if (isBlocked == false)
                    cellCount2++;

                cells[i][i2].active = false;
                cells[i][i2].fog = false;
                cells[i][i2].flicker = true;
                cells[i][i2].isConfirmed = true;
                cells[i][i2].shimmer = false;

                cells[i][i2].posX = i2 * 40;
                cells[i][i2].posY = i * 40 + 80;
                cells[i][i2].fromX = cells[i][i2].posX;
                cells[i][i2].fromY = cells[i][i2].posY;
                // Pieces fly toward the middle of the blasted cell, half of the 40-unit cell past
                // its corner. The centre cell's own distance is sqrt(20² + 20²) ≈ 28.3, and a
                // diagonal neighbour's is sqrt(60² + 60²) ≈ 84.9.
                cells[i][i2].toX = cursorX + 20.0f;
                cells[i][i2].toY = cursorY + 20.0f;

                float deltaX = cells[i][i2].fromX - cells[i][i2].toX;
                float deltaY = cells[i][i2].fromY - cells[i][i2].toY;
                float distanceFromCenter = (float) Math
                        .sqrt(deltaX * deltaX + deltaY * deltaY);
                cells[i][i2].distance = distanceFromCenter;

                pieceCount++;
            }

        }

        blastActive = true;
        boardDirty3 = true;

    }

    // Finds, for each of the four diagonals through a cell, the cell where it reaches the board edge
    public static void computeDiagonals(int x, int y) {
        // Fills cellIds[0..7] as four (x, y) pairs: up-left, up-right, down-left, down-right. If
        // the start cell already lies on the edge in a direction, that loop does not run and the
        // pair keeps its old value. Example: (3, 5) gives (0, 2), (1, 7), (7, 1), (5, 7).
        int x2 = x;
        int y2 = y;

        while (x2 > 0 && y2 > 0) {
            x2--;
            y2--;
            // Only the step that reaches row 0 or 7, or column 0 or 7, is recorded, so the pair
            // holds the last cell on the diagonal.
            if (x2 == 0 || y2 == 0) {
                cellIds[0] = x2;
                cellIds[1] = y2;
            }
        }

        x2 = x;
        y2 = y;

        while (x2 > 0 && y2 < 7) {
            x2--;
            y2++;
            if (x2 == 0 || y2 == 7) {
                cellIds[2] = x2;
                cellIds[3] = y2;
            }
        }

        x2 = x;
        y2 = y;

        while (x2 < 7 && y2 > 0) {
            x2++;
            y2--;
            if (x2 == 7 || y2 == 0) {
                cellIds[4] = x2;
                cellIds[5] = y2;
            }
        }

        x2 = x;
        y2 = y;

        while (x2 < 7 && y2 < 7) {
            x2++;
            y2++;
            if (x2 == 7 || y2 == 7) {
                cellIds[6] = x2;
                cellIds[7] = y2;
            }
        }
    }

    static void resetScroll(int nextLevel) {
        animStep = nextLevel;
        movingForward = true;
        animProgress2 = 0;

        barHeight = 50;
        barWidth = 200;
        hudWidth = 170;

        juicyHeight = 100;

    }

    private static void drawTargetTrophy(int textX, int textY, int iconX, int iconY) {
        int target = 0;
        int state = 2;
        // Stops at the highest target still above the matched count; 3 if none is
        while (true) {
            if (state < 0) {
                state = 3;
                break;
            }
            target = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].targets[state];
            // The comparison is strict, so a target exactly equal to matchedCount counts as
            // reached.
            if (target > matchedCount)
                break;
            state--;
        }

        // State 3, meaning no target is above matchedCount, has no case, so nothing is drawn. Each
        // other state draws a different horizontal band of trophy_hd. Example: targets {300, 200,
        // 100} with matchedCount 150 stop at index 1.
        switch (state) {
            case 0:
                renderer.drawSlice(R.drawable.trophy_hd,
                        iconX, iconY, 35, 35, 0, 0, .218f,
                        1, true);
                // Draw the "Target" label
                renderer.drawText(
                        "Target",
                        250,
                        22,
                        10,
                        0xffFFFF00,
                        GameView.typeface);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.typeface);
                break;
            case 1:
                renderer.drawSlice(R.drawable.trophy_hd,
                        iconX, iconY, 35, 35, .25f, 0, .47f,
                        1, true);
                // Draw the "Target" label
                renderer.drawText(
                        "Target",
                        250,
                        22,
                        10,
                        0xffFFFF00,
                        GameView.typeface);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.typeface);
                break;
            case 2:
                renderer.drawSlice(R.drawable.trophy_hd,
                        iconX, iconY, 35, 35, .52f, 0, .72f,
                        1, true);
                // Draw the "Target" label
                renderer.drawText(
                        "Target",
                        250,
                        22,
                        10,
                        0xffFFFF00,
                        GameView.typeface);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.typeface);
                break;


        }

    }

    static void sliceCell(int index, int x, int y) {
        // Coordinates off the 8x8 board are ignored without any effect.
        if (x < 0 || x > 7 || y < 0 || y > 7){
            return;
        }

        cells[x][y].glowing = true;
        cells[x][y].gravity = 0.0f;
        cells[x][y].timer = currentTime;

        // The drawable id goes in as spawnTrails' first argument, and this method's index goes in
        // as the second.
        spawnTrails(R.drawable.sliced_hd, index,
                cells[x][y].posX, cells[x][y].posY);
    }

    static void spawnSparks(int index, float x, float y, int texture) {
        // Emits up to 8 sparks, one per directionTable row; count records which row. Needs at
        // least 8 rows in directionTable and at least 300 entries in fruitPool.
        for (int i = 0; i < 8; i++) {
            int ourKey = -1;
            // First free slot wins. When all 300 are active, the remaining sparks are not emitted,
            // so fewer than 8 may appear.
            for (int i2 = 0; i2 < 300; i2++) {
                if (fruitPool[i2].active == false) {
                    ourKey = i2;
                    break;
                }
            }

            if (ourKey < 0)
                break;

            fruitPool[ourKey].active = true;
            fruitPool[ourKey].index = index;
            fruitPool[ourKey].count = i;
            // The texture argument is kept in scale.
            fruitPool[ourKey].scale = texture;

            fruitPool[ourKey].position[0] = x + 20;
            fruitPool[ourKey].position[1] = y - 20;
            fruitPool[ourKey].position[2] = 0;

            fruitPool[ourKey].direction[0] = directionTable[i][0];
            fruitPool[ourKey].direction[1] = directionTable[i][1];
            fruitPool[ourKey].direction[2] = 0;

            fruitPool[ourKey].startX = .4f;
            fruitPool[ourKey].startY = .8f;
            fruitPool[ourKey].quat[0] = 0;
            fruitPool[ourKey].quat[1] = 1;
            fruitPool[ourKey].quat[2] = .2f;
            fruitPool[ourKey].quat[3] = 1;

            float mag2 = (float) Math.sqrt(fruitPool[ourKey].direction[0]
                    * fruitPool[ourKey].direction[0] + fruitPool[ourKey].direction[1]
                    * fruitPool[ourKey].direction[1]);
            // A zero direction is left as it is, avoiding a division by zero. Any other direction
            // becomes unit length; for example, (3, 4) becomes (0.6, 0.8).
            if (mag2 > 0) {
                fruitPool[ourKey].direction[0] = fruitPool[ourKey].direction[0] / mag2;
                fruitPool[ourKey].direction[1] = fruitPool[ourKey].direction[1] / mag2;

            }
        }
    }

    static void spawnTrails(int index, int effect, float x, float y) {
        // Emits up to 2 trails, using trailDirections rows 0 and 1, from bombPool. The pool scan
        // and the normalising follow spawnSparks.
        for (int i = 0; i < 2; i++) {
            int ourKey = -1;
            for (int i2 = 0; i2 < 300; i2++) {
                if (bombPool[i2].active == false) {
                    ourKey = i2;
                    break;
                }
            }

            if (ourKey < 0)
                break;

            bombPool[ourKey].active = true;
            bombPool[ourKey].index = index;
            bombPool[ourKey].level = effect;
            bombPool[ourKey].count = i;
            bombPool[ourKey].scale = 130;

            bombPool[ourKey].position[0] = x + 20;
            bombPool[ourKey].position[1] = y - 20;
            bombPool[ourKey].position[2] = 0;

            bombPool[ourKey].direction[0] = trailDirections[i][0];
            bombPool[ourKey].direction[1] = trailDirections[i][1];
            bombPool[ourKey].direction[2] = 0;

            bombPool[ourKey].startX = .4f;
            bombPool[ourKey].startY = .8f;
            bombPool[ourKey].quat[0] = 0;
            bombPool[ourKey].quat[1] = 1;
            bombPool[ourKey].quat[2] = .2f;
            bombPool[ourKey].quat[3] = 1;

            float mag2 = (float) Math.sqrt(bombPool[ourKey].direction[0]
                    * bombPool[ourKey].direction[0] + bombPool[ourKey].direction[1]
                    * bombPool[ourKey].direction[1]);
            if (mag2 > 0) {
                bombPool[ourKey].direction[0] = bombPool[ourKey].direction[0] / mag2;
                bombPool[ourKey].direction[1] = bombPool[ourKey].direction[1] / mag2;

            }
        }
    }

    public static void drawRegion(int type, float x, float y, float width,
                                  float height) {
        // Draws only the first eighth of the sprite's width, u from 0 to .125.
        renderer.drawSlice(spriteIds[type], x, y, width, height, 0.0f,
                0.0f, .125f, 1, true);
    }

    public static void drawBackground(boolean overlay) {
        if (overlay == false) {

            // Only the background is checked for null; the overlay bitmap is drawn as it is.
            if (backgroundBitmap != null) {
                renderer.drawBitmapAtXY(backgroundBitmap, 0, 0);

            }

        } else
            renderer.drawBitmapAtXY(overlayBitmap, 0, 0);
    }
}
