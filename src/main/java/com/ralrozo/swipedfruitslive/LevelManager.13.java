package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

// Board state and per-frame level logic.
public class LevelManager {
    static Context context;
    public static DrawCanvas renderer;
    static Bitmap backgroundBitmap;
    static Bitmap overlayBitmap;

    // 8x8 grid state, tiles and timers.
    static int[] spriteIds;
    static BoardCell[][] cells;
    public static TileSprite[][] tiles;
    public static long currentTime;
    public static long lastTime;
    public static long startTime2;
    public static long frameStartTime;
    public static long lastFrameTime3;
    public static long lastFrameTime4;
    public static long deadline;
    public static long pausedDuration;
    static int remainingSeconds;

    // Animation and spawn control.
    public static int pieceCount;
    public static int blockedCount;
    public static int cellCount2;
    static int moveCount;
    public static int count;
    public static boolean cellsMoving;
    public static boolean hasMoved;
    public static boolean boardResetPending;
    public static boolean showBonus;
    public static boolean finishing;

    // Layout loading: number of placed cells and the current layer.
    public static int layoutCellCount;
    public static int layerIndex;

    // Scoring.
    public static int baseScore;
    public static int scoreOffset;
    static float[] bonusMultipliers;        // per-tier bonus multipliers
    public static float fallSpeed2;
    public static int gameMode2;
    static int levelNumber;
    public static int scoreTable[];
    public static float animX;
    public static float cursorX, cursorY;
    public static float targetY2;
    public static int animTop;
    public static boolean menuOpen;

    // Bonus label shown after adding a bonus.
    private static int overlayMask;
    private static String label;
    private static String hintText;
    public static boolean frozen;
    public static boolean bonusDisabled;
    public static int blockedCells[][];
    public static boolean hintShown;
    public static boolean boardDirty3;
    public static boolean isPaused;
    public static boolean frozenCursor;
    public static boolean soundEnabled;
    public static int scoreDelta;

    // Layouts per level, as "row~col~row~col..." lists, one set per layer.
    public static String layer1Layout0;
    public static String layer1Layout1;
    public static String layer1Layout2;
    public static String layer1Layout3;
    public static String layer1Layout4;
    public static String layer1Layout5;
    public static String layer1Layout6;
    public static String layer1Layout7;
    public static String layer1Layout8;
    public static String layer1Layout9;
    public static String layer1Layout10;
    public static String layer1Layout11;
    public static String layer1Layout12;
    public static String layer1Layout13;
    public static String layer1Layout14;
    public static String layer1Layout15;
    public static String layer1Layout16;
    public static String layer1Layout17;
    public static String layer1Layout18;
    public static String layer1Layout19;
    public static String layer1Layout20;
    public static String layer2Layout0;
    public static String layer2Layout1;
    public static String layer2Layout2;
    public static String layer2Layout3;
    public static String layer2Layout4;
    public static String layer2Layout5;
    public static String layer2Layout6;
    public static String layer2Layout7;
    public static String layer2Layout8;
    public static String layer2Layout9;
    public static String layer2Layout10;
    public static String layer2Layout11;
    public static String layer2Layout12;
    public static String layer2Layout13;
    public static String layer2Layout14;
    public static String layer2Layout15;
    public static String layer2Layout16;
    public static String layer2Layout17;
    public static String layer2Layout18;
    public static String layer2Layout19;
    public static String layer2Layout20;
    public static String layer3Layout0;
    public static String layer3Layout1;
    public static String layer3Layout2;
    public static String layer3Layout3;
    public static String layer3Layout4;
    public static String layer3Layout5;
    public static String layer3Layout6;
    public static String layer3Layout7;
    public static String layer3Layout8;
    public static String layer3Layout9;
    public static String layer3Layout10;
    public static String layer3Layout11;
    public static String layer3Layout12;
    public static String layer3Layout13;
    public static String layer3Layout14;
    public static String layer3Layout15;
    public static String layer3Layout16;
    public static String layer3Layout17;
    public static String layer3Layout19;
    public static String layer3Layout20;
    public static String layer3Layout18;

    /** Marks the cells of up to three layout layers on the board. */
    private static void loadLayout(int firstLayout, int secondLayout, int thirdLayout) {
        // Starts at -1 so the first non-empty layer gets index 0, which drives the intro timing.
        layerIndex = -1;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Every cell is cleared first, so cells not listed in any layer end up absent.
                cells[row][col].present = false;
                cells[row][col].layer = 0;
            }
        }
        String[] firstCells;
        switch (firstLayout) {
            case 0:
                firstCells = layer1Layout0.split("~");
                break;
            case 1:
                firstCells = layer1Layout1.split("~");
                break;
            case 2:
                firstCells = layer1Layout2.split("~");
                break;
            case 3:
                firstCells = layer1Layout3.split("~");
                break;
            case 4:
                firstCells = layer1Layout4.split("~");
                break;
            case 5:
                firstCells = layer1Layout5.split("~");
                break;
            case 6:
                firstCells = layer1Layout6.split("~");
                break;
            case 7:
                firstCells = layer1Layout7.split("~");
                break;
            case 8:
                firstCells = layer1Layout8.split("~");
                break;
            case 9:
                firstCells = layer1Layout9.split("~");
                break;
            case 10:
                firstCells = layer1Layout10.split("~");
                break;
            case 11:
                firstCells = layer1Layout11.split("~");
                break;
            case 12:
                firstCells = layer1Layout12.split("~");
                break;
            case 13:
                firstCells = layer1Layout13.split("~");
                break;
            case 14:
                firstCells = layer1Layout14.split("~");
                break;
            case 15:
                firstCells = layer1Layout15.split("~");
                break;
            case 16:
                firstCells = layer1Layout16.split("~");
                break;
            case 17:
                firstCells = layer1Layout17.split("~");
                break;
            case 18:
                firstCells = layer1Layout18.split("~");
                break;
            case 19:
                firstCells = layer1Layout19.split("~");
                break;
            case 20:
                firstCells = layer1Layout20.split("~");
                break;
            default:
                // Numbers outside 0..20 fall back to layout 1, not 0; the other two layers do the
                // same.
                firstCells = layer1Layout1.split("~");
                break;
        }
        String[] secondCells;
        switch (secondLayout) {
            case 0:
                secondCells = layer2Layout0.split("~");
                break;
            case 1:
                secondCells = layer2Layout1.split("~");
                break;
            case 2:
                secondCells = layer2Layout2.split("~");
                break;
            case 3:
                secondCells = layer2Layout3.split("~");
                break;
            case 4:
                secondCells = layer2Layout4.split("~");
                break;
            case 5:
                secondCells = layer2Layout5.split("~");
                break;
            case 6:
                secondCells = layer2Layout6.split("~");
                break;
            case 7:
                secondCells = layer2Layout7.split("~");
                break;
            case 8:
                secondCells = layer2Layout8.split("~");
                break;
            case 9:
                secondCells = layer2Layout9.split("~");
                break;
            case 10:
                secondCells = layer2Layout10.split("~");
                break;
            case 11:
                secondCells = layer2Layout11.split("~");
                break;
            case 12:
                secondCells = layer2Layout12.split("~");
                break;
            case 13:
                secondCells = layer2Layout13.split("~");
                break;
            case 14:
                secondCells = layer2Layout14.split("~");
                break;
            case 15:
                secondCells = layer2Layout15.split("~");
                break;
            case 16:
                secondCells = layer2Layout16.split("~");
                break;
            case 17:
                secondCells = layer2Layout17.split("~");
                break;
            case 18:
                secondCells = layer2Layout18.split("~");
                break;
            case 19:
                secondCells = layer2Layout19.split("~");
                break;
            case 20:
                secondCells = layer2Layout20.split("~");
                break;
            default:
                secondCells = layer2Layout1.split("~");
                break;
        }
        String[] thirdCells;
        switch (thirdLayout) {
            case 0:
                thirdCells = layer3Layout0.split("~");
                break;
            case 1:
                thirdCells = layer3Layout1.split("~");
                break;
            case 2:
                thirdCells = layer3Layout2.split("~");
                break;
            case 3:
                thirdCells = layer3Layout3.split("~");
                break;
            case 4:
                thirdCells = layer3Layout4.split("~");
                break;
            case 5:
                thirdCells = layer3Layout5.split("~");
                break;
            case 6:
                thirdCells = layer3Layout6.split("~");
                break;
            case 7:
                thirdCells = layer3Layout7.split("~");
                break;
            case 8:
                thirdCells = layer3Layout8.split("~");
                break;
            case 9:
                thirdCells = layer3Layout9.split("~");
                break;
            case 10:
                thirdCells = layer3Layout10.split("~");
                break;
            case 11:
                thirdCells = layer3Layout11.split("~");
                break;
            case 12:
                thirdCells = layer3Layout12.split("~");
                break;
            case 13:
                thirdCells = layer3Layout13.split("~");
                break;
            case 14:
                thirdCells = layer3Layout14.split("~");
                break;
            case 15:
                thirdCells = layer3Layout15.split("~");
                break;
            case 16:
                thirdCells = layer3Layout16.split("~");
                break;
            case 17:
                thirdCells = layer3Layout17.split("~");
                break;
            case 18:
                thirdCells = layer3Layout18.split("~");
                break;
            case 19:
                thirdCells = layer3Layout19.split("~");
                break;
            case 20:
                thirdCells = layer3Layout20.split("~");
                break;
            default:
                thirdCells = layer3Layout1.split("~");
                break;
        }
        // Each layer is a list of row/col pairs.
        if (firstCells.length % 2 == 0 && firstCells.length >= 2) {
            layerIndex++;
            for (int i = 0; i < firstCells.length; i++) {
                int row = Integer.parseInt(firstCells[i]);
                // Consumes the col token, so each pass reads one row/col pair.
                i++;
                int col = Integer.parseInt(firstCells[i]);
                cells[row][col].present = true;
                cells[row][col].layer = 1;
                // Cell (row 2, col 3) lands at (120, 160); the board starts 80 pixels down.
                cells[row][col].layoutX = col * 40;
                cells[row][col].layoutY = row * 40 + 80;
                cells[row][col].introOffset = -50.0f;
                // Layer indexes 0, 1 and 2 give steps 1, 21 and 41.
                cells[row][col].introStep = layerIndex * 20 + 1;
                // A random 0..499 ms plus 700 per layer, so the second layer starts after
                // 700..1199 ms.
                cells[row][col].introDelay = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
        if (secondCells.length % 2 == 0 && secondCells.length >= 2) {
            layerIndex++;
            for (int i = 0; i < secondCells.length; i++) {
                int row = Integer.parseInt(secondCells[i]);
                i++;
                int col = Integer.parseInt(secondCells[i]);
                // Later layers overwrite the layer and timing of cells already set;
                // layoutCellCount only grows for cells not yet present.
                if (!cells[row][col].present) {
                    layoutCellCount++;
                }
                cells[row][col].present = true;
                cells[row][col].layer = 2;
                cells[row][col].layoutX = col * 40;
                cells[row][col].layoutY = row * 40 + 80;
                cells[row][col].introOffset = -50.0f;
                cells[row][col].introStep = layerIndex * 20 + 1;
                cells[row][col].introDelay = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
        if (thirdCells.length % 2 == 0 && thirdCells.length >= 2) {
            layerIndex++;
            for (int i = 0; i < thirdCells.length; i++) {
                int row = Integer.parseInt(thirdCells[i]);
                i++;
                int col = Integer.parseInt(thirdCells[i]);
                if (!cells[row][col].present) {
                    layoutCellCount++;
                }
                cells[row][col].present = true;
                cells[row][col].layer = 3;
                cells[row][col].layoutX = col * 40;
                cells[row][col].layoutY = row * 40 + 80;
                cells[row][col].introOffset = -50.0f;
                cells[row][col].introStep = layerIndex * 20 + 1;
                cells[row][col].introDelay = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
        // This replaces the count built above with the first layer's pair count: 12 tokens give 6.
        layoutCellCount = firstCells.length / 2;
    }

    private static void initCell(int seed, int row, int col, int amount, boolean skip) {
        if (skip) {
            return;
        }
        // The cleared id is kept in depth before bonus is reset.
        cells[row][col].depth = cells[row][col].bonus;
        cells[row][col].bonus = -1;
        cells[row][col].mode = -1;
        cells[row][col].stage = 15;
        cells[row][col].score = 0;
        fallSpeed2 = 0.0f;
        // Top-left pixel of the cell; row 2, col 3 gives (120, 160).
        cursorX = col * 40;
        cursorY = (row * 40) + 80;
        animX = cursorX;
        targetY2 = cursorY;
        animTop = (int) (cursorY - 40.0f);
        frameStartTime = System.currentTimeMillis();
        lastFrameTime3 = System.currentTimeMillis();
        // Neighbours of the cell, without three of its corners.
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                // The last clause tests c == col + 2, which this loop never reaches, so the area
                // is the 3x3 block minus its top-left, bottom-left and top-right corners; the
                // centre and bottom-right stay in. The bounds keep r and c within 0..7.
                if ((r != row - 1 || c != col - 1) && ((r != row + 1 || c != col - 1) && ((r != row - 1 || c != col + 1) && ((r != row + 1 || c != col + 2) && r >= 0 && r <= 7 && c >= 0 && c <= 7)))) {
                    boolean blocked = false;
                    for (int k = 0; k < blockedCount; k++) {
                        // The bonus < 0 test sits inside the blocked-list loop, so it only applies
                        // when blockedCount is above zero. Either way the cell is still reset and
                        // counted in pieceCount below; only cellCount2 skips it.
                        if ((blockedCells[k][0] == r && blockedCells[k][1] == c) || cells[r][c].bonus < 0) {
                            blocked = true;
                        }
                    }
                    if (!blocked) {
                        cellCount2++;
                    }
                    cells[r][c].active = false;
                    cells[r][c].toggled = false;
                    cells[r][c].idle = true;
                    cells[r][c].checked = true;
                    cells[r][c].frozen = false;
                    cells[r][c].posX = c * 40;
                    cells[r][c].posY = (r * 40) + 80;
                    cells[r][c].rotation = cells[r][c].posX;
                    cells[r][c].speed = cells[r][c].posY;
                    // Every piece moves toward the centre of the initiating cell, 20 pixels in
                    // from its corner. For the right-hand neighbour dx is 20 and dy is -20, so
                    // travel is about 28.3.
                    cells[r][c].normX = cursorX + 20.0f;
                    cells[r][c].normY = cursorY + 20.0f;
                    float dx = cells[r][c].rotation - cells[r][c].normX;
                    float dy = cells[r][c].speed - cells[r][c].normY;
                    cells[r][c].travel = (float) Math.sqrt((dx * dx) + (dy * dy));
                    pieceCount++;
                }
            }
        }
        showBonus = true;
        boardDirty3 = true;
    }

    static void setPaused2(boolean pause) {
        // With all four flags set, pause and resume are both ignored.
        if (frozen && menuOpen && hasMoved && frozenCursor) {
            return;
        }
        if (pause) {
            bonusDisabled = true;
            // Pause stores how far currentTime is past deadline; the line below leaves deadline at
            // its old value.
            pausedDuration = currentTime - deadline;
            deadline = currentTime - pausedDuration;
            lastFrameTime4 = currentTime - pausedDuration;
            isPaused = true;
            frozenCursor = true;
            GameView.primaryControl.setEnabled(false);
            GameView.secondaryControl.setEnabled(false);
        } else {
            bonusDisabled = false;
            frozenCursor = false;
            isPaused = false;
            // Rebuilding deadline from the stored offset pushes it forward by the paused time. A
            // deadline of 1000 paused at 4000 gives an offset of 3000, and resuming at 9000 sets
            // deadline to 6000.
            deadline = currentTime - pausedDuration;
            // Mode 4 restarts from count, mode 5 keeps the value set at pause, and other modes use
            // remainingSeconds.
            if (gameMode2 == 4) {
                lastFrameTime4 = currentTime - count;
            } else if (gameMode2 != 5) {
                lastFrameTime4 = currentTime - remainingSeconds;
            }
            GameView.primaryControl.setEnabled(true);
            GameView.secondaryControl.setEnabled(true);
        }
    }

    static void addBonus(int level) {
        // Mode 7 never gets a bonus.
        if (gameMode2 == 7) {
            return;
        }
        // Previous total plus the level-weighted bonus.
        int score = IGT_GameActivity.gameValues.getInt(102);
        int prevLevel = levelNumber - 1;
        float bMultiplier = 0.0f;
        // Levels 2, 3, 4-5, 6-7, 8-9, 10-11, 12-14 and above 14 map to entries 0..7, so
        // bonusMultipliers needs eight entries. Level 1 or lower keeps a multiplier of 0 and adds
        // nothing.
        if (level == 2) {
            bMultiplier = bonusMultipliers[0];
        }
        if (level == 3) {
            bMultiplier = bonusMultipliers[1];
        }
        if (level == 4 || level == 5) {
            bMultiplier = bonusMultipliers[2];
        }
        if (level == 6 || level == 7) {
            bMultiplier = bonusMultipliers[3];
        }
        if (level == 8 || level == 9) {
            bMultiplier = bonusMultipliers[4];
        }
        if (level == 10 || level == 11) {
            bMultiplier = bonusMultipliers[5];
        }
        if (level >= 12 && level <= 14) {
            bMultiplier = bonusMultipliers[6];
        }
        if (level > 14) {
            bMultiplier = bonusMultipliers[7];
        }

        // baseScore 100 at level 6 with a multiplier of 1.5 gives 900.
        float tempBonus = baseScore * level * bMultiplier;
        // Zero or positive multipliers show the label in yellow, negative ones in red, as ARGB
        // ints.
        if (bMultiplier >= 0.0f) {
            overlayMask = -256; // 0xFFFFFF00 as int
            label = ((int) tempBonus) + "";
            hintText = bMultiplier + "x";
        } else {
            overlayMask = -65536; // 0xFFFF0000 as int
            label = ((int) tempBonus) + "";
            hintText = bMultiplier + "x";
        }
        // The sum is truncated toward zero.
        score = (int) ((score + tempBonus));
        // scoreDelta is taken before the clamp below, so it uses the possibly negative total, and
        // it is floored at 0 itself.
        scoreDelta = score - scoreOffset;
        if (scoreDelta < 0) {
            scoreDelta = 0;
        }
        if (score < 0) {
            score = 0;
        }
        // The stored total never goes below 0.
        IGT_GameActivity.gameValues.setInt(102, score);
    }

    /** Advance the level each frame. */
    static void updateGame2() {
        float frameDelta = currentTime - lastTime;
        boolean allSettled = true;
        // fallSpeed2 is a frame index into a sheet of 8 columns, each 0.125 wide. Frames 0..7 use
        // the top half and 8..15 the bottom half; frame 3 maps to u 0.375..0.5.
        if (fallSpeed2 <= 16) {
            float u1 = fallSpeed2 / 8.0f;
            float v1 = u1 + 0.125f;
            float v = 0.0f;
            float u2 = 0;
            float v2 = 0;
            // The first time frame 7 is reached, the sprite holds there and the cells start
            // moving. finishing stops this from re-arming until it is cleared at the end of the
            // level.
            if (fallSpeed2 >= 7.0f && !finishing) {
                fallSpeed2 = 7.0f;
                cellsMoving = true;
                finishing = true;
            }
            if (fallSpeed2 >= 7.0f && !cellsMoving) {
                // For example, frame 12 maps to u 0.5..0.625 in the lower row.
                u1 = (fallSpeed2 - 8.0f) / 8.0f;
                v1 = u1 + 0.125f;
                u2 = 0.5f;
                v2 = 1;
            } else {
                u2 = v;
                v2 = 0.5f;
            }
            // Drawn 64x64, 12 pixels left of and 24 pixels above the cell corner.
            renderer.drawSlice(spriteIds[18], cursorX - 12.0f, cursorY - 24.0f, 64.0f, 64.0f, u1, u2, v1, v2, true);
            if (!cellsMoving) {
                // Advances at least one frame per call. 16 ms gives round(f + 0.82) = f + 1, and
                // 50 ms gives round(f + 1.5) = f + 2.
                fallSpeed2 = Math.round(fallSpeed2 + 0.5f + (frameDelta / 50.0f));
                if (fallSpeed2 > 16) {
                    fallSpeed2 = 16;
                }
            }
        }

        // boardDirty3 is set once per initCell, so the sound plays once per clear.
        if (soundEnabled && boardDirty3) {
            GameView.playSound(2);
            boardDirty3 = false;
        }

        // One pixel per 10 ms: 16 ms gives 1.6, and anything from 40 ms up gives 4.
        float fallOffset = 1.0f * frameDelta / 10.0f;
        if (fallOffset > 4) {
            fallOffset = 4; // cap the step size
        }

        if (cellsMoving) {
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked && cells[i][j].bonus >= 0) {
                        float prevPosX = cells[i][j].normX;
                        float prevPosY = cells[i][j].normY;
                        float srcX = cells[i][j].normX;
                        float srcY = cells[i][j].normY;
                        float dx = cells[i][j].rotation - srcX;
                        float dy = cells[i][j].speed - srcY;
                        float initialDist = (float) Math.sqrt(dx * dx + dy * dy);
                        dx = cells[i][j].normX - cells[i][j].posX;
                        dy = cells[i][j].normY - cells[i][j].posY;
                        float totalDist = (float) Math.sqrt(dx * dx + dy * dy);
                        dx = cells[i][j].normX - cells[i][j].posX;
                        dy = cells[i][j].normY - cells[i][j].posY;
                        // Steps by fallOffset pixels along the fixed start-to-target direction,
                        // not the direction from the current position.
                        cells[i][j].rotation = cells[i][j].rotation + (dx / totalDist) * fallOffset;
                        cells[i][j].speed = cells[i][j].speed + (dy / totalDist) * fallOffset;
                        // A lastX of 0 marks a cell not yet moved; the first frame seeds it with
                        // the full distance.
                        if (cells[i][j].lastX == 0) {
                            cells[i][j].lastX = totalDist; // remember starting distance
                        }
                        float shrinkRate; // cell size
                        // If the distance grew since the last frame, the cell has passed its
                        // target; size 1 then ends it below.
                        if (initialDist <= cells[i][j].lastX) {
                            // Size follows 40 * sin(remaining / total * 90 degrees), with 3.14
                            // standing for pi: 40 at the start, about 28 halfway, near 0 at the
                            // target.
                            shrinkRate = (float) (40.0 * Math.sin((double) initialDist * 90.0 / totalDist * 3.14 / 180.0));
                        } else {
                            shrinkRate = 1;
                        }
                        cells[i][j].size = shrinkRate;
                        // Under 2 pixels the cell is done. Size resets to 40, ids 0..14 are kept
                        // as depth, and bonus and mode become -1, so the outer test skips the cell
                        // from then on.
                        if (cells[i][j].size < 2) {
                            cells[i][j].size = 40;
                            if (cells[i][j].bonus >= 0 && cells[i][j].bonus < 15) {
                                cells[i][j].depth = cells[i][j].bonus;
                            }
                            if (cells[i][j].killed) {
                                spawnEffect(i, j);
                            }
                            cells[i][j].bonus = -1;
                            cells[i][j].mode = -1;
                        } else {
                            cells[i][j].lastX = initialDist; // remember current distance
                            int bonusId = cells[i][j].bonus;
                            // Ids 25..32 move and shrink but are not drawn.
                            if (bonusId != 25 && bonusId != 27 && bonusId != 29 && bonusId != 28 && bonusId != 30 && bonusId != 26 && bonusId != 31 && bonusId != 32) {
                                // A cell whose position did not change this frame is dropped from
                                // the set.
                                if (cells[i][j].rotation == prevPosX && cells[i][j].speed == prevPosY) {
                                    cells[i][j].checked = false;
                                }
                                if (gameMode2 == 6) {
                                    destroyIceAround(i, j);
                                }
                                drawRegion(cells[i][j].bonus, cells[i][j].rotation, cells[i][j].speed, cells[i][j].size, cells[i][j].size);
                            }
                        }
                        // Any cell still in the set keeps the animation running; allSettled stays
                        // true only when none are left.
                        allSettled = false;
                    }
                }
            }
            if (allSettled) {
                // Moving on to frame 8 switches the sprite to its lower row.
                cellsMoving = false;
                fallSpeed2 = fallSpeed2 + 1;
            }
        } else {
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked && cells[i][j].bonus >= 0) {
                        if (gameMode2 == 6) {
                            destroyIceAround(i, j);
                        }
                        // At rest, pieces draw at their grid spot at 38 pixels.
                        drawRegion(cells[i][j].bonus, cells[i][j].posX, cells[i][j].posY, 38, 38);
                    }
                }
            }
        }

        // allSettled is also true when nothing is moving, so this runs once the sprite reaches
        // frame 15 after the cells have settled.
        if (allSettled && fallSpeed2 >= 15) {
            boardResetPending = false;
            hintShown = false;
            // Leftover cells are cleared the same way initCell clears its centre, so bonus is -1
            // before dropTiles runs.
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked) {
                        cells[i][j].lastX = 0;
                        cells[i][j].checked = false;
                        cells[i][j].idle = false;
                        cells[i][j].depth = cells[i][j].bonus;
                        cells[i][j].bonus = -1;
                        cells[i][j].mode = -1;
                        cells[i][j].stage = 15;
                    }
                }
            }
            // Lets the next clear trigger the frame-7 hold again.
            finishing = false;
            dropTiles();
            resetBoard2();
            addScore(cellCount2, 25);
        }
    }

}
