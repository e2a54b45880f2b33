package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * All state is static and shared, and the loops walk an 8 by 8 grid of cells indexed
 * [row][column].
 */
public class LevelManager {
    static Context context;
    public static int pieceCount;
    static GameState[][] cells;
    public static SlotState[][] tiles;
    public static boolean soundEnabled;
    static int moveCount;
    public static boolean busy;
    public static int gameMode2;
    public static int state;
    public static boolean overlayMode;
    public static int[] scoreTable;
    public static float cursorX;
    public static float cursorY;
    public static boolean bonusActive;
    public static float animX;
    public static int animTop;
    public static BitmapCache renderer;
    public static boolean burstFinished;
    /**
     * Each entry is a [row, column] pair. startSlide2 reads the first blockedCount entries and
     * animateSpecialCells the first pathLength.
     */
    public static int[][] blockedCells;
    public static int blockedCount;
    public static int pathLength;
    public static float targetY2;
    static float dragX;
    static float dragY;
    static int[] spriteIds;
    public static long startTime2;
    static Bitmap backgroundBitmap;
    static Bitmap overlayBitmap;
    static boolean hasTarget;
    public static boolean bonusDisabled;
    static float animProgress;
    static float sweepLength;
    /**
     * startSlide2 adds to this count and the slide animations pass it to addScore.
     */
    public static int cellCount2;
    /**
     * This is the sprite frame counter: startSlide2 sets it to 0 and the slide animations advance
     * it up to 7.
     */
    public static float fallSpeed2;
    public static long currentTime;
    public static long lastTime;
    public static boolean cellsMoving;
    public static boolean finishing;
    public static boolean boardResetPending;
    public static boolean boardDirty3;
    static boolean boardDirty;
    public static boolean blockedB;

    /**
     * This advances one frame of the slide started by startSlide2. It plays the sprite at the
     * cursor and flies the marked cells toward it; when both are done it clears the cells, calls
     * dropTiles and resetBoard2, and scores cellCount2 with 31.
     */
    static void runDropAnimation() {
        long deltaTime = LevelManager.currentTime - LevelManager.lastTime;
        boolean animating = false;
        if (fallSpeed2 <= 8) {
            // This is an eight-frame sprite strip showing frame round(fallSpeed2); for example,
            // 2.6 gives u from 0.375 to 0.5.
            float frameStart = Math.round(fallSpeed2) / (float) 8;
            float frameEnd = frameStart + 0.125f;
            // Once the sprite reaches frame 1 the cells start flying. finishing keeps this from
            // firing again, and the counter is pinned at 1.0 so later frames count from a whole
            // number.
            if (fallSpeed2 >= 1.0f && !finishing) {
                fallSpeed2 = 1.0f;
                cellsMoving = true;
                finishing = true;
            }
            renderer.drawFrame(spriteIds[35], cursorX - 12, cursorY + 20, 64, 64, frameStart, 0.0f, frameEnd, 1.0f, true);
            fallSpeed2 += .1f;
            // The counter is held at 7 so the last frame stays on screen, since the fallSpeed2 <=
            // 8 test keeps drawing it. With steps of 0.1 it takes about 10 calls to reach frame 1
            // and 60 more to reach 7.
            if (fallSpeed2 > 7) {
                fallSpeed2 = 7;
            }
        }
        // boardDirty3 is set by startSlide2 and cleared here, so this call happens once per slide.
        if (soundEnabled && boardDirty3) {
            GameView.freezeCountdown(22);
            boardDirty3 = false;
        }
        float speed = deltaTime / 10.0f;

        // At 10 ms per pixel a 25 ms frame moves cells 2.5 px. Anything over 40 ms is held to 4
        // px, so a stalled frame does not make a long jump.
        if (speed > 4) {
            speed = 4;
        }
        if (cellsMoving) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked && cells[y][x].bonus >= 0) {
                        float cx2 = cells[y][x].normX;
                        float cy2 = cells[y][x].normY;
                        float px = cells[y][x].normX;
                        float py = cells[y][x].normY;
                        float cx1 = cells[y][x].rotation;
                        float cy1 = cells[y][x].speed;
                        float cfx = cx1 - cx2;
                        float cfy = cy1 - cy2;
                        float cdis = (float) Math.sqrt(cfx * cfx + cfy * cfy);
                        float nx1 = cells[y][x].normX;
                        float ny1 = cells[y][x].normY;
                        float nx2 = cells[y][x].posX;
                        float ny2 = cells[y][x].posY;
                        float dx = nx2 - nx1;
                        float dy = ny2 - ny1;
                        float distance = (float) (Math.sqrt(dx * dx + dy * dy));
                        // This is a unit vector from the start cell toward the target. For cells
                        // placed by startSlide2, distance is at least about 21.2, because the
                        // target sits 15 px right of and below the chosen cell's corner.
                        float incX = (cells[y][x].normX - cells[y][x].posX) / distance;
                        float incY = (cells[y][x].normY - cells[y][x].posY) / distance;
                        cells[y][x].rotation += incX * speed;
                        cells[y][x].speed += incY * speed;
                        if (cells[y][x].lastX == 0) {
                            cells[y][x].lastX = distance;
                        }
                        float scale;
                        // cdis is measured before this frame's step, and lastX holds the previous
                        // one. A cell that overshoots its target sees cdis grow, gets scale 1, and
                        // ends at the size check below.
                        if (cdis <= cells[y][x].lastX) {
                            // The sine argument is in degrees, with 3.14 for pi. At the start cdis
                            // equals distance and the size is 40; halfway it is 40 * sin(45°),
                            // about 28; it falls below 2 near cdis/distance of 0.03.
                            scale = (float) (40 * Math.sin(90.0 * cdis / distance * 3.14 / 180));
                        } else {
                            scale = 1;
                        }
                        cells[y][x].size = scale;
                        // Below 2 the cell has arrived. Size is restored, a bonus under 15 is kept
                        // in depth, and bonus -1 drops the cell out of the loop test on later
                        // calls.
                        if (cells[y][x].size < 2.0f) {
                            cells[y][x].size = 40;
                            if (cells[y][x].bonus < 0 || cells[y][x].bonus >= 15) {
                            } else {
                                cells[y][x].depth = cells[y][x].bonus;
                            }
                            if (cells[y][x].killed) {
                                spawnEffect(y, x);
                            }
                            cells[y][x].bonus = -1;
                            cells[y][x].mode = -1;
                        } else {
                            cells[y][x].lastX = cdis;

                            int bp = cells[y][x].bonus;
                            // Bonus values 25 to 32 still move and shrink but are not drawn while
                            // in flight.
                            if (bp == 25 || bp == 27 || bp == 29 || bp == 28 || bp == 30 || bp == 26 || bp == 31 || bp == 32) {
                            } else {
                                if (cells[y][x].rotation == px && cells[y][x].speed == py) {
                                    cells[y][x].checked = false;
                                }
                                if (gameMode2 == 6) {
                                    destroyIceAround(y, x);
                                }
                                drawRegion(cells[y][x].bonus, cells[y][x].rotation, cells[y][x].speed, cells[y][x].size, cells[y][x].size);
                            }
                        }
                        animating = true;
                    }
                }
            }
            if (!animating) {
                cellsMoving = false;
            }
        } else {
            // Cells are drawn in place; this does not hold back the end of the animation.
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {

                    if (cells[y][x].checked && cells[y][x].bonus >= 0) {
                        if (gameMode2 == 6) {
                            destroyIceAround(y, x);
                        }
                        drawRegion(cells[y][x].bonus, cells[y][x].posX, cells[y][x].posY, 38, 38);
                    }
                }
            }
        }
        // The finish needs the flight to be over and the sprite to be on its last frame. Before
        // cellsMoving starts, animating is false but fallSpeed2 is still below 7.
        if (!animating && fallSpeed2 >= 7) {
            boardResetPending = false;
            busy = false;

            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked) {

                        cells[y][x].lastX = 0;
                        cells[y][x].idle = false;
                        cells[y][x].checked = false;
                        // This copies bonus into depth without the 0 to 14 range check used in
                        // flight.
                        cells[y][x].depth = cells[y][x].bonus;
                        cells[y][x].bonus = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }

            finishing = false;
            // dropTiles, resetBoard2 and addScore run only after every checked cell has been
            // cleared above.
            dropTiles();
            resetBoard2();
            addScore(cellCount2, 31);
        }
    }

    /**
     * This runs the same sequence as runDropAnimation with sprite 34 and a 0.16 step, about 7
     * calls to frame 1 and 38 more to frame 7. It clears bonusDisabled instead of busy and scores
     * with 30.
     */
    static void runSettleAnimation() {
        long deltaTime = LevelManager.currentTime - LevelManager.lastTime;
        boolean animating = false;
        if (fallSpeed2 <= 8) {
            float frameStart = Math.round(fallSpeed2) / (float) 8;
            float frameEnd = frameStart + 0.125f;
            if (fallSpeed2 >= 1.0f && !finishing) {
                fallSpeed2 = 1.0f;
                cellsMoving = true;
                finishing = true;
            }
            renderer.drawFrame(spriteIds[34], cursorX - 10.0f, cursorY - 15, 64, 64, frameStart, 0.0f, frameEnd, 1.0f, true);
            fallSpeed2 += .16f;
            if (fallSpeed2 > 7) {
                fallSpeed2 = 7;
            }
        }
        if (soundEnabled && boardDirty3) {
            GameView.freezeCountdown(17);
            boardDirty3 = false;
        }
        float speed = deltaTime / 10.0f;

        if (speed > 4) {
            speed = 4;
        }
        if (cellsMoving) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked && cells[y][x].bonus >= 0) {
                        float cx2 = cells[y][x].normX;
                        float cy2 = cells[y][x].normY;
                        float px = cells[y][x].normX;
                        float py = cells[y][x].normY;
                        float cx1 = cells[y][x].rotation;
                        float cy1 = cells[y][x].speed;
                        float cfx = cx1 - cx2;
                        float cfy = cy1 - cy2;
                        float cdis = (float) Math.sqrt(cfx * cfx + cfy * cfy);
                        float nx1 = cells[y][x].normX;
                        float ny1 = cells[y][x].normY;
                        float nx2 = cells[y][x].posX;
                        float ny2 = cells[y][x].posY;
                        float dx = nx2 - nx1;
                        float dy = ny2 - ny1;
                        float distance = (float) (Math.sqrt(dx * dx + dy * dy));
                        float incX = (cells[y][x].normX - cells[y][x].posX) / distance;
                        float incY = (cells[y][x].normY - cells[y][x].posY) / distance;
                        cells[y][x].rotation += incX * speed;
                        cells[y][x].speed += incY * speed;
                        if (cells[y][x].lastX == 0) {
                            cells[y][x].lastX = distance;
                        }
                        float scale;
                        if (cdis <= cells[y][x].lastX) {
                            scale = (float) (40 * Math.sin(90.0 * cdis / distance * 3.14 / 180));
                        } else {
                            scale = 1;
                        }
                        cells[y][x].size = scale;
                        if (cells[y][x].size < 2.0f) {
                            cells[y][x].size = 40;
                            if (cells[y][x].bonus < 0 || cells[y][x].bonus >= 15) {
                            } else {
                                cells[y][x].depth = cells[y][x].bonus;
                            }
                            if (cells[y][x].killed) {
                                spawnEffect(y, x);
                            }
                            cells[y][x].bonus = -1;
                            cells[y][x].mode = -1;
                        } else {
                            cells[y][x].lastX = cdis;
                            int bp = cells[y][x].bonus;
                            if (bp == 25 || bp == 27 || bp == 29 || bp == 28 || bp == 30 || bp == 26 || bp == 31 || bp == 32) {
                            } else {
                                if (cells[y][x].rotation == px && cells[y][x].speed == py) {
                                    cells[y][x].checked = false;
                                }
                                if (gameMode2 == 6) {
                                    destroyIceAround(y, x);
                                }
                                drawRegion(cells[y][x].bonus, cells[y][x].rotation, cells[y][x].speed, cells[y][x].size, cells[y][x].size);
                            }
                        }
                        animating = true;
                    }
                }
            }
            if (!animating) {
                cellsMoving = false;
            }
        } else {
            // Cells are drawn in place; this does not hold back the end of the animation.
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {

                    if (cells[y][x].checked && cells[y][x].bonus >= 0) {
                        if (gameMode2 == 6) {
                            destroyIceAround(y, x);
                        }
                        drawRegion(cells[y][x].bonus, cells[y][x].posX, cells[y][x].posY, 38, 38);
                    }
                }
            }
        }
        if (!animating && fallSpeed2 >= 7) {
            boardResetPending = false;
            bonusDisabled = false;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked) {
                        cells[y][x].idle = false;
                        cells[y][x].lastX = 0;
                        cells[y][x].checked = false;
                        cells[y][x].depth = cells[y][x].bonus;
                        cells[y][x].bonus = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }

            finishing = false;
            dropTiles();
            resetBoard2();
            addScore(cellCount2, 30);
        }
    }

    /**
     * This marks the 16 cells of the chosen cell's row and column to fly to a point 15 px inside
     * it. For example, row 2, column 3 gives cursor (120, 160) and target (135, 175). With skip
     * set it returns having changed nothing.
     */
    private static void startSlide2(int sourceRow, int row, int column, int sourceColumn, boolean skip) {
        int n;
        int x, y;
        if (skip) {
            return;
        }
        fallSpeed2 = 0;

        // Cells are 40 px square and the board starts 80 px down.
        cursorX = column * 40;

        cursorY = row * 40 + 80;

        animX = cursorX;
        animTop = (int) (cursorY - 40);

        targetY2 = row * 40 + 80;

        dragX = column * 40;

        dragY = row * 40 + 80;

        hasTarget = true;
        int steps = 1;
        boardDirty3 = true;
        sweepLength = 0;
        animProgress = 0;
        bonusActive = true;
        // The chosen cell's bonus is moved to depth before the loop, so it reads as -1 when the
        // loop reaches it.
        cells[row][column].depth = cells[row][column].bonus;
        cells[row][column].bonus = -1;
        cells[row][column].mode = -1;
        cells[row][column].stage = 15;
        if (steps != 0) {
            // First the whole row, then the whole column of the chosen cell.
            for (n = 0; n < 16; n++) {
                // Here x is the row and y the column, the reverse of the other methods.
                if (n < 8) {
                    x = row;
                    y = n;
                } else {
                    x = n - 8;
                    y = column;
                }
                boolean blocked = false;
                // With blockedCount 0 no cell counts as blocked, so all 16 visits add to
                // cellCount2. The chosen cell lies on both lines and is visited twice.
                for (int q = 0; q < blockedCount; q++) {
                    if (blockedCells[q][0] == x && blockedCells[q][1] == y) {
                        blocked = true;
                    } else {
                        if (cells[x][y].bonus < 0) {
                            blocked = true;
                        }
                    }
                }
                if (!blocked) {
                    cellCount2 = cellCount2 + (1);
                }
                cells[x][y].normX = cursorX + 15;
                cells[x][y].normY = cursorY + 15;
                boardDirty = true;
                cells[x][y].active = false;
                cells[x][y].toggled = false;
                cells[x][y].idle = true;
                cells[x][y].checked = true;
                cells[x][y].frozen = false;
                // The start position is the cell's own top-left pixel; rotation and speed then
                // carry the current position during flight.
                cells[x][y].posX = y * 40;
                cells[x][y].posY = x * 40 + 80;
                cells[x][y].rotation = cells[x][y].posX;
                cells[x][y].speed = cells[x][y].posY;
                cells[x][y].mode = -1;
                float ax = cells[x][y].normX;
                float ay = cells[x][y].normY;
                float dx = cells[x][y].rotation;
                float dy = cells[x][y].speed;
                float cx = dx - ax;
                float cy = dy - ay;
                cells[x][y].travelDistance = (float) (Math.sqrt(cx * cx + cy * cy));
                pieceCount = pieceCount + (1);
            }
        }
    }


    /**
     * This flies the checked cells with bonus 33 toward their target with a looping sprite. Once
     * blockedB is set and none remain, it clears the marked cells and assigns the last path entry.
     */
    public static void animateSpecialCells() {
        long deltaTime = LevelManager.currentTime - LevelManager.lastTime;
        float adjustedSpeed = deltaTime / 20.0f;
        float effectiveSpeed = 12;
        // The step is 0.6 px per ms, so 20 ms gives 12 and 25 ms gives 15. Above 15, as at 30 ms,
        // the step falls back to 12, not 15.
        float newSpeed = adjustedSpeed * 12;
        if (newSpeed > 15) {
        } else {
            effectiveSpeed = newSpeed;
        }

        boolean animating = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {

                if (cells[y][x].checked && cells[y][x].bonus == 33) {
                    // The frame is rounded to nearest, and endX steps by 0.3 and wraps to 0 at 7,
                    // so frames 0 to 7 show.
                    int frame = (int) (cells[y][x].endX + .5f);
                    float coordIn = frame / (float) 8;
                    float coordOut = coordIn + 0.125f;
                    cells[y][x].endX += .3f;
                    if (cells[y][x].endX >= 7) {
                        cells[y][x].endX = 0;
                    }
                    float cx1 = cells[y][x].normX;
                    float cy1 = cells[y][x].normY;
                    float cx2 = cells[y][x].rotation;
                    float cy2 = cells[y][x].speed;
                    float cfx = cx2 - cx1;
                    float cfy = cy2 - cy1;
                    float cdis = (float) Math.sqrt(cfx * cfx + cfy * cfy);
                    float nx1 = cells[y][x].normX;
                    float ny1 = cells[y][x].normY;
                    float nx2 = cells[y][x].posX;
                    float ny2 = cells[y][x].posY;
                    float dx = nx2 - nx1;
                    float dy = ny2 - ny1;
                    float distance = (float) (Math.sqrt(dx * dx + dy * dy));
                    float dx2 = cells[y][x].normX;
                    float dy2 = cells[y][x].normY;
                    float dx3 = cells[y][x].posX;
                    float dy3 = cells[y][x].posY;
                    double incX = (double) (dx2 - dx3) / distance;
                    double incY = (double) (dy2 - dy3) / distance;
                    cells[y][x].rotation += incX * effectiveSpeed;
                    cells[y][x].speed += incY * effectiveSpeed;
                    // Here lastX starts at the current distance, not the full path length.
                    if (cells[y][x].lastX == 0) {
                        cells[y][x].lastX = cdis;
                    }
                    if (soundEnabled && boardDirty3) {
                        GameView.freezeCountdown(26);
                        boardDirty3 = false;
                    }
                    float c;
                    if (cdis <= cells[y][x].lastX) {
                        c = (float) (40 * Math.sin(90.0 * cdis / distance * 3.14 / 180));
                    } else {
                        c = 1;
                    }
                    // size changes to 20 only once c drops below 20; until then it keeps its
                    // previous value. A c below 2 ends the flight.
                    if (c < 20) {
                        cells[y][x].size = 20;
                    }
                    if (c < 2.0f) {
                        cells[y][x].size = 40;
                        if (cells[y][x].bonus < 0 || cells[y][x].bonus >= 15) {
                        } else {
                            cells[y][x].depth = cells[y][x].bonus;
                        }
                        cells[y][x].bonus = -1;
                        cells[y][x].mode = -1;
                    } else {
                        cells[y][x].lastX = cdis;
                        renderer.drawFrame(spriteIds[cells[y][x].bonus], cells[y][x].rotation, cells[y][x].speed, cells[y][x].size, cells[y][x].size, coordIn, 0.0f, coordOut, 1.0f, false);
                    }
                    animating = true;
                }
            }
        }

        if (blockedB && !animating) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {

                    if (cells[y][x].checked) {
                        cells[y][x].checked = false;
                        cells[y][x].lastX = 0;
                        if (cells[y][x].bonus < 0 || cells[y][x].bonus >= 15) {
                        } else {
                            cells[y][x].depth = cells[y][x].bonus;
                        }
                        cells[y][x].bonus = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }
            blockedB = false;
            burstFinished = true;
            // dropTiles and resetBoard2 run before the assignment below.
            dropTiles();
            resetBoard2();
            // Only the last entry of the path is assigned.
            for (int q = 0; q < pathLength; ) {
                // px and py are read before q advances, so on the last pass they hold entry
                // pathLength - 1 and q equals pathLength. With pathLength 0 nothing is assigned.
                int px = blockedCells[q][0];
                int py = blockedCells[q][1];
                q = q + (1);
                if (q == pathLength) {
                    if (overlayMode) {
                        assignOverlay(px, py, q);
                    } else {
                        assignSprite(px, py, q);
                    }
                }
            }
        }
    }
}
