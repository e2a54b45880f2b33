package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;

/**
 * Controls the gameplay of the game.
 */

public class LevelManager {
    public static int selRow, selCol;
    public static boolean cascading;

    //particle effects
    static SwipeState[] fruitPool;
    static SwipeState[] bombPool;
    static float accelX;

    //board state
    public static int animStep;
    public static boolean movingForward;
    public static float animProgress2;
    public static float barWidth, barHeight;

    //grid
    public static final int CELL_SIZE = 40;
    /**
     * Board width, used for centering messages and for the particle bounds.
     */
    public static final int BOARD_PX = 320;
    public static final int BOARD_TOP = 80;
    public static final int BOMB_SIZE = 40;
    public static final int DEFAULT_CELL_SIZE = 40;
    public static final int SPRITE_SIZE = 38;

    public static int freezesLeft2;

    //grid data
    public static int fruitCount;
    static BoardCell[][] cells;
    public static TileSprite[][] tiles;
    public static BitmapCache renderer;
    public final static int FRUIT_TYPES = 8;

    public static int blockedCount;
    public static long lastTime;
    public static long currentTime;
    public static long lastFrameTime;
    public static long lastBoardUpdate;
    public static final int STATE_BLOCKED = 0;
    public static final int STATE_FROZEN = 1;
    public static final int STATE_STICKY = 2;

    public static final int MODE_CHALLENGE = 4;
    public static final int MODE_TOURNAMENT = 5;
    public static final int MODE_BONUS = 6;

    public static boolean soundEnabled;
    public static boolean paused;

    static LevelConfig[] levels;
    static int levelIndex;
    static int state;

    public static int levelNumber;

    public static String[] highScoreNames;

    public static long[] highScoreTimes;
    public static int[] durations;
    public static boolean bonusRunning;
    public static long bonusStartTime;

    public static float blockY[];
    public static float targetY[];
    public static boolean bonusRound;

    public static int spawnCount;
    static int[] spriteIds;
    static int[] fruitTypes;
    public static boolean boardReady;
    /**
     * Each entry is {first index, second index}. A negative first value marks an unused slot.
     */
    public static int[][] blockedCells;
    public static int bonusCounter;
    public static int bonusCellCount;
    public static int comboCount;
    public static boolean frozen;
    public static boolean bonusAccepted;
    public static long lastMoveTime;
    public static float hudWidth;
    public static int moveCount;
    public static float juicyHeight;
    static int[][] frameIndices;
    public static int gameMode2;
    static Bitmap backgroundBitmap;
    public static long bonusBaseTime;
    public static long lastBonusMillis;
    public static long frameStartTime;



    /**
     * Draws the highlight frame over every cell listed in blockedCells and
     * animates the fruit sprite inside it. The first listed cell is the
     * reference whose animation frame all other cells follow.
     */
    static void drawCellHighlights() {
        // Frames advance 8 per second. After 50 ms, projectY is 0.4 of a frame.
        float elapsed = (currentTime - lastTime) / 1000f;
        float speed = 8f;
        float projectY = elapsed * speed;
        int referenceCol = 0, referenceRow = 0;
        float referenceProgress = 0f;
        for (int idx = 0; idx < blockedCount; idx++) {
            if (blockedCells[idx][0] < 0) continue;
            // Lock reference cell to the first block so subsequent
            // blocks follow its animation frame.
            if (idx == 0) {
                referenceCol = blockedCells[0][0];
                referenceRow = blockedCells[0][1];
            }
            int col = blockedCells[idx][0];
            int row = blockedCells[idx][1];
            // The first index is vertical, offset by BOARD_TOP, and the second is horizontal. Cell
            // (2,3) gives drawX 160 and drawY 120. The frame is drawn 2 px outside the cell on
            // every side, 44 px wide.
            int drawX = col * CELL_SIZE + BOARD_TOP;
            int drawY = row * CELL_SIZE + 0;
            cells[col][row].highlighted = true;
            switch (state) {
                // Each state uses its own quarter of sheet 17: blocked 0.25-0.5, sticky 0.5-0.75,
                // frozen 0.75-1.
                case STATE_BLOCKED:
                    renderer.drawSlice(spriteIds[17], drawY - 2, drawX - 2, BOMB_SIZE + 4, BOMB_SIZE + 4, 0.25f, 0f, 0.5f, 1f, true);
                    break;
                case STATE_FROZEN:
                    renderer.drawSlice(spriteIds[17], drawY - 2, drawX - 2, BOMB_SIZE + 4, BOMB_SIZE + 4, 0.75f, 0f, 1f, 1f, true);
                    break;
                case STATE_STICKY:
                    renderer.drawSlice(spriteIds[17], drawY - 2, drawX - 2, BOMB_SIZE + 4, BOMB_SIZE + 4, 0.5f, 0f, 0.75f, 1f, true);
                    break;
            }
            // A bonus outside 0..15 skips the fruit sprite and also the frame advance and wrap
            // below. Such a cell keeps its frame and only gets the highlight.
            if (cells[col][row].bonus < 0 || cells[col][row].bonus > 15) continue;

            // Only cells whose animation frame is in range and that hold
            // no special item get their fruit frame drawn.
            if (cells[col][row].endX >= 0 && cells[col][row].endX < cells[col][row].fruitType &&
                    cells[col][row].bonus != 25 &&
                    cells[col][row].bonus != 26 &&
                    cells[col][row].bonus != 28 &&
                    cells[col][row].bonus != 30 &&
                    cells[col][row].bonus != 31 &&
                    cells[col][row].bonus != 32 &&
                    cells[col][row].bonus != 27 &&
                    cells[col][row].bonus != 29) {
                // The sheet is treated as 8 frames, each 1/8 of its width. Frame 3 uses u from
                // 0.375 to 0.5.
                cells[col][row].fruitType = 8;
                if (idx == 0) {
                    // Rounds the reference frame to the nearest whole frame, so the slice starts
                    // on a frame edge. If the first cell is skipped, the progress stays 0 and
                    // every cell draws frame 0.
                    referenceProgress = (int) (cells[referenceCol][referenceRow].endX + 0.5f);
                }
                float uvLeft = referenceProgress / cells[col][row].fruitType;
                float uvRight = (float) ((double) uvLeft + 1.0 / cells[col][row].fruitType);
                Thread.yield();
                // --- Draw the sprite slice for this cell ---
                if (cells[col][row].bonus >= 0 && cells[col][row].bonus < 15) {
                    int sprite = cells[col][row].bonus >= 0 ? cells[col][row].bonus :
                            (cells[col][row].depth > 0 ? cells[col][row].depth : 0);
                    if (sprite < 0) sprite = 0;
                    renderer.drawSlice(spriteIds[sprite], drawY + 1, drawX + 1,
                            (float) SPRITE_SIZE, (float) SPRITE_SIZE,
                            uvLeft, 0f, uvRight, 1f, false);
                }
            }
            // Only the reference cell's frame moves forward. The other cells draw with the
            // reference frame and change their own endX only through the wrap.
            if (idx == 0) cells[referenceCol][referenceRow].endX += projectY;
            cells[col][row].phase = currentTime;
            // Wrap the animation frame back to the start.
            if (cells[col][row].endX >= cells[col][row].fruitType - 1 || cells[col][row].endX < 0) {
                cells[col][row].endX = 0;
            }
        }
    }
    //
    /**
     * Moves and draws the particles of the bomb pool and fades out
     * glowing cells.
     */
    static void updateParticles() {
        if (frozen) return;
        float elapsed = (float) (currentTime - lastTime);
        // Glow steps run at 16 per 600 ms. A 30 ms frame adds 0.8, so a glow that reaches 8 steps
        // ends after about 300 ms.
        float stepRate = elapsed / 600 * 8 * 2;
        final float steps = 8;
        // Spin angle of the particles, wrapped at 360 degrees.
        accelX += 2;
        if (accelX > 360) {
            accelX = 0;
        }
        // bombPool must hold at least 300 entries.
        for (int i = 0; i < 300; i++) {
            if (bombPool[i].active) {
                // The sheet has 16 frames, each 1/16 (0.0625) of its width, and count selects the
                // left edge.
                float progress = ((float) bombPool[i].count / 16f);
                float uvLeft = progress + 0.0625f;
                float rot = bombPool[i].scale * DEFAULT_CELL_SIZE;
                if (progress > 16) {
                    progress = 0;
                }
                // Draw the particle frame, rotated by the shared spin angle.
                renderer.drawSliceRotated(bombPool[i].kind, bombPool[i].pos[0],
                        bombPool[i].pos[1], rot, rot, progress, 0f,
                        uvLeft, 1f, true, (i * 5) + accelX);


                // vel holds a unit direction and accel holds the speed. After the normalization
                // below, accel is the length of the updated velocity.
                bombPool[i].pos[0] += (bombPool[i].vel[0] * (elapsed / 1000)) * bombPool[i].accel;
                bombPool[i].pos[1] += (bombPool[i].vel[1] * (elapsed / 1000)) * bombPool[i].accel;

                bombPool[i].vel[0] *= bombPool[i].accel;
                // Each frame adds a pull toward larger y, in proportion to the speed and the frame
                // time.
                bombPool[i].vel[1] = (bombPool[i].vel[1] * (bombPool[i].accel)) + ((bombPool[i].accel * (elapsed / 1000)) * 3f);
                float magnitude = (float) Math.sqrt(bombPool[i].vel[0] * bombPool[i].vel[0] + bombPool[i].vel[1] * bombPool[i].vel[1]);
                if (magnitude > 0) {
                    bombPool[i].accel = magnitude;
                    bombPool[i].vel[0] = bombPool[i].vel[0] / magnitude;
                    bombPool[i].vel[1] = bombPool[i].vel[1] / magnitude;
                }
                // Grows about 1.6 times per frame, capped at the particle's speed field.
                bombPool[i].scale *= (1.6f + ((elapsed / 1000) / 4));
                if (bombPool[i].scale > bombPool[i].speed) {
                    bombPool[i].scale = bombPool[i].speed;
                }
                // Particles end once they leave the 320 x 480 area.
                if (bombPool[i].pos[0] < 0 || bombPool[i].pos[0] > 320 ||
                        bombPool[i].pos[1] < 0 || bombPool[i].pos[1] > 480) {
                    bombPool[i].active = false;
                }
            }
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (cells[col][row].glowing) {
                    cells[col][row].gravity = cells[col][row].gravity + stepRate;
                    cells[col][row].toggled = false;
                    if (cells[col][row].gravity >= steps) {
                        cells[col][row].glowing = false;
                    }
                }
            }
        }
    }
    //
    /**
     * Grows and shrinks the current message sprite (row animStep of the
     * sheet, or the juicy image for 10) and plays its sound once it is
     * fully grown.
     */
    static void updateBarAnimation() {
        if (animStep < 0) return;
        // One unit per 20 ms: a 30 ms frame gives 1.5. The cap of 4 keeps a slow frame from moving
        // the progress more than 0.6.
        float tips = (currentTime - lastTime) / 200f * 10;
        if (tips > 4) tips = 4;
        float ratio = tips * 0.15f;
        // Growing is four times faster than shrinking: width +7 against -1.75 per unit.
        if (movingForward) {
            animProgress2 += ratio;
            barWidth += tips * 7f;
            barHeight += tips * 1.6f;
            hudWidth += tips * 7f;
            juicyHeight += tips * 1.6f;
        } else {
            animProgress2 -= ratio;
            barWidth -= tips * 1.75f;
            barHeight -= tips * 0.4f;
            hudWidth -= tips * 1.75f;
            juicyHeight -= tips * 0.4f;
        }
        // Once fully shrunk, animStep -1 stops the animation. In a bonus round, the first finished
        // message starts the bonus clock.
        if (!movingForward && animProgress2 <= 0f) {
            movingForward = true;
            animStep = -1;
            animProgress2  = 0f;
            if (bonusRound) {
                if (bonusCounter == 0) {
                    lastBonusMillis  = GameView.currentTimeMillis;
                    bonusCounter = 1;
                }
            }
        }
        // At progress 1.6 the sound for animStep 0-4 plays once, and the direction flips to
        // shrinking.
        if (movingForward && animProgress2 >= 1.6f) {
            if (soundEnabled) {
                switch (animStep) {
                    case 0:
                        GameView.playSound(7);
                        break;
                    case 1:
                        GameView.playSound(6);
                        break;
                    case 2:
                        GameView.playSound(9);
                        break;
                    case 3:
                        GameView.playSound(10);
                        break;
                    case 4:
                        GameView.playSound(8);
                        break;
                }
            }
            movingForward = false;
        }
        // The sheet has 9 rows, each 1/9 of its height. animStep % 9 picks the row. The sprite is
        // centered on (160, 240).
        float selProg = (animStep % 9) * 0.11111111f;
        float uvLeft = selProg + 0.11111111f;
        // 10 is the juice bar animation.
        if (animStep != 10) {
            renderer.drawSlice(spriteIds[16], (BOARD_PX / 2) - (barWidth / 2), 240 - (barHeight / 2), barWidth, barHeight, 0f, selProg, 1f, uvLeft, true);

        } else {
            renderer.drawSlice(R.drawable.juicy, (BOARD_PX / 2) - (hudWidth / 2), 240 - (juicyHeight / 2), hudWidth, juicyHeight, 0f, 0f, 1f, 1f, true);

        }
    }
    //
    /**
     * Drops the cells of the bonus board into place in a staggered order;
     * ends once all of them have landed.
     */
    public static void updateBonus() {
        if (bonusRunning) {
            if (ScreenRenderer.slidePhase >= 4) {
                if (gameMode2 == MODE_BONUS) {
                    // This fixed column order staggers the drop. Rows are walked from the bottom
                    // (7) up.
                    int[] colOrder = {5, 1, 4, 7, 6, 2, 0, 3};
                    // Set only while zero, so it marks the first frame of the drop.
                    if (bonusStartTime == 0) {
                        bonusStartTime = currentTime;
                    }
                    // Only cells already at rest when the pass starts are counted, so a cell that
                    // lands now is counted on the next call.
                    int settled = 0;
                    for (int row = 7; row >= 0; row--) {
                        for (int i = 0; i < 8; i++) {
                            int col = colOrder[i];
                            if (cells[row][col].visible) {
                                // cellIndex is each cell's start delay in ms after bonusStartTime.
                                if (currentTime >= cells[row][col].cellIndex + bonusStartTime) {
                                    if (cells[row][col].minY >= cells[row][col].tiltX) {
                                        settled++;
                                    } else {
                                        float delta = (float) (currentTime - lastTime);
                                        // Falling speeds up: scaleX gains 0.1 per ms, and the move
                                        // is scaleX * ms * 0.05, clamped at tiltX.
                                        cells[row][col].scaleX = cells[row][col].scaleX + (delta * 0.1f);
                                        float boost = cells[row][col].scaleX * delta * 0.05f;
                                        cells[row][col].minY = cells[row][col].minY + (boost);
                                        if (cells[row][col].minY >= cells[row][col].tiltX) {
                                            cells[row][col].minY = cells[row][col].tiltX;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only visible cells are counted, so bonusCellCount must equal the number of
                    // visible cells for the drop to end.
                    if (settled == bonusCellCount) {
                        bonusRunning = false;
                    }
                }
            }
        }
    }

    public static int getGameMode() {
        return gameMode2;
    }

    public static int getLevel() {
        return levelNumber;
    }

    /**
     * Loads high scores from persistent storage for the given game mode.
     * Maps each score entry (fields separated by ~) into parallel arrays.
     */
    public static void loadScores() {
        // Five entries per mode. Challenge reads texts 11-15, 21-25 or 31-35 for badge 1, 2 or 5.
        // Any other badge leaves the arrays unchanged. Tournament reads 1-5 and bonus reads 41-45.
        final int gameMode = getGameMode();
        switch (gameMode) {
            case 4: {
                if (IGT_GameActivity.badge == 1) {
                    for (int i = 11; i < 16; i++) {
                        // Each entry is "name~time~duration". Fewer than three fields throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                        // NumberFormatException. The arrays need at least five slots.
                        String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                        highScoreNames[i - 11] = scoreData[0];
                        highScoreTimes[i - 11] = Long.parseLong(scoreData[1]);
                        durations[i - 11] = Integer.parseInt(scoreData[2]);
                    }
                } else if (IGT_GameActivity.badge == 2) {
                    for (int i = 21; i < 26; i++) {
                        String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                        highScoreNames[i - 21] = scoreData[0];
                        highScoreTimes[i - 21] = Long.parseLong(scoreData[1]);
                        durations[i - 21] = Integer.parseInt(scoreData[2]);
                    }
                } else if (IGT_GameActivity.badge == 5) {
                    for (int i = 31; i < 36; i++) {
                        String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                        highScoreNames[i - 31] = scoreData[0];
                        highScoreTimes[i - 31] = Long.parseLong(scoreData[1]);
                        durations[i - 31] = Integer.parseInt(scoreData[2]);
                    }
                }
                break;
            }
            case 5: {
                for (int i = 0; i < 5; i++) {
                    String[] scoreData = IGT_GameActivity.gameValues.getText(i + 1).split("~");
                    highScoreNames[i] = scoreData[0];
                    highScoreTimes[i] = Long.parseLong(scoreData[1]);
                    durations[i] = Integer.parseInt(scoreData[2]);
                }
                break;
            }
            case 6: {
                for (int i = 41; i < 46; i++) {
                    String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                    highScoreNames[i - 41] = scoreData[0];
                    highScoreTimes[i - 41] = Long.parseLong(scoreData[1]);
                    durations[i - 41] = Integer.parseInt(scoreData[2]);
                }
                break;
            }
        }
    }

    /**
     * Randomizes the board with fruit types weighted by level difficulty.
     * <p/>
     * First pass: fill every cell with a random fruit using weighted probabilities
     * (some fruits appear more often than others).
     * <p/>
     * Second pass: check horizontal triples and break them by replacing the third
     * fruit with another weighted random pick. Only replaces if all three match.
     * <p/>
     * Third pass: same anti-match logic, but for vertical runs.
     * <p/>
     * Fourth pass: fill every cell with a new weighted fruit again.
     */
    static void shuffleCells() {
        // Only the first fruitCount weights count toward the total, so a roll can only land on one
        // of those fruits.
        int totalWeight = 0;
        for (int i = 0; i < fruitCount; i++) {
            totalWeight += levels[levelIndex].fruitWeights[i];
        }

        // First pass: fill every cell with a random weighted fruit.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Weighted pick: the roll falls in 0..totalWeight-1, and the first fruit whose
                // running weight sum passes the roll wins. With weights {3,1,2}, rolls 0-2 give
                // fruit 0, roll 3 gives fruit 1, and rolls 4-5 give fruit 2. totalWeight must be
                // above zero, or the modulo throws ArithmeticException. The pick also relies on
                // the roll not being negative.
                int roll = nextPositiveRandom() % totalWeight;
                int fruitIndex = 0;
                int cumulative = 0;
                for (; fruitIndex < 8; fruitIndex++) {
                    cumulative += levels[levelIndex].fruitWeights[fruitIndex];
                    if (cumulative > roll) {
                        break;
                    }
                }
                cells[row][col].bonus = fruitTypes[fruitIndex];
                cells[row][col].posX = col * CELL_SIZE;
                cells[row][col].posY = (row * CELL_SIZE) + BOARD_TOP;
            }
        }

        // Second pass: scan horizontal runs for matching trios and replace
        // the third fruit.
        for (int row = 0; row < 8; row++) {
            int col = 0;
            // Stops at 6 so that col + 2 stays within the eight cells.
            while (col < 6) {
                int anchor = cells[row][col].bonus;
                // Breaks at the first mismatch, so a fruit is replaced only when three cells in a
                // row are equal.
                for (int scan = col + 1; scan <= col + 2; scan++) {
                    if (anchor != cells[row][scan].bonus) {
                        break;
                    }
                    if (anchor == cells[row][scan].bonus && scan == col + 2) {
                        int roll = nextPositiveRandom() % totalWeight;
                        int fruitIndex = 0;
                        int cumulative = 0;
                        for (; fruitIndex < 8; fruitIndex++) {
                            cumulative += levels[levelIndex].fruitWeights[fruitIndex];
                            if (cumulative > roll) {
                                break;
                            }
                        }
                        cells[row][scan].bonus = fruitTypes[fruitIndex];
                    }
                }
                col = col + 1;
            }
        }

        // Third pass: scan vertical runs for matching trios and replace
        // the third fruit.
        for (int row = 0; row < 8; row++) {
            int col = 0;
            while (col < 6) {
                // The indices are swapped here, so the runs are checked along the first array
                // index.
                int anchor = cells[col][row].bonus;
                for (int scan = col + 1; scan <= col + 2; scan++) {
                    if (anchor != cells[scan][row].bonus) {
                        break;
                    }
                    if (anchor == cells[scan][row].bonus && scan == col + 2) {
                        int roll = nextPositiveRandom() % totalWeight;
                        int fruitIndex = 0;
                        int cumulative = 0;
                        for (; fruitIndex < 8; fruitIndex++) {
                            cumulative += levels[levelIndex].fruitWeights[fruitIndex];
                            if (cumulative > roll) {
                                break;
                            }
                        }
                        cells[scan][row].bonus = fruitTypes[fruitIndex];
                    }
                }
                col = col + 1;
            }
        }

        // Fourth pass: pick a new weighted fruit for every cell and put
        // it back into its grid slot.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int roll = nextPositiveRandom() % totalWeight;
                int fruitIndex = 0;
                int cumulative = 0;
                for (; fruitIndex < 8; fruitIndex++) {
                    cumulative += levels[levelIndex].fruitWeights[fruitIndex];
                    if (cumulative > roll) {
                        break;
                    }
                }
                cells[row][col].bonus = fruitTypes[fruitIndex];
                cells[row][col].posX = col * CELL_SIZE;
                cells[row][col].posY = (row * CELL_SIZE) + BOARD_TOP;
            }
        }
    }
    //

    private static void tickCounter() {
        // Counts down by one per call that passes the time check and plays sound 15 each time. It
        // stops at zero.
        if (freezesLeft2 <= 0) {
            return;
        }
        // Times are whole milliseconds, so this passes whenever at least 1 ms has gone by.
        if (currentTime - lastFrameTime > 0.05) {
            lastFrameTime = currentTime;
            freezesLeft2 = freezesLeft2 - 1;
            if (soundEnabled) {
                GameView.playSound(15);
            }
        }
    }

    /**
     * Moves the cells toward their targets and draws them; once all are at
     * rest after a reset, sets up a new board.
     */
    static void updateCells() {
        float elapsed = (float) (currentTime - lastTime);
        // 0.35 px per ms, capped at 10: a 20 ms frame moves 7 px.
        float stepX = elapsed / 10f * 3.5f;
        if (stepX > 10) stepX = 10;

        // Clears every particle each call, so fruitPool and bombPool both need at least 300
        // entries.
        for (int i = 0; i < 300; i++) {
            if (fruitPool[i].active) {
                fruitPool[i].active = false;
            }

            if (bombPool[i].active) {
                bombPool[i].active = false;
            }

        }
        boolean allAtRest = true;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (cells[row][col].checked) {
                    float ox = cells[row][col].normX;
                    float oy = cells[row][col].normY;
                    float px = cells[row][col].posX;
                    float py = cells[row][col].posY;
                    float diffX = px - ox;
                    float diffY = py - oy;
                    // A moving cell needs posX/posY to differ from normX/normY. A zero path length
                    // divides to NaN.
                    float fullPathLen = (float) Math.sqrt((diffX * diffX) + (diffY * diffY));
                    cells[row][col].rotation += (cells[row][col].normX - cells[row][col].posX) / fullPathLen * stepX;
                    cells[row][col].speed += (cells[row][col].normY - cells[row][col].posY) / fullPathLen * stepX;
                    float cx = cells[row][col].rotation;
                    float cy = cells[row][col].speed;
                    float traveledX = cx - cells[row][col].normX;
                    float traveledY = cy - cells[row][col].normY;
                    float traveled = (float) Math.sqrt((traveledX * traveledX) + (traveledY * traveledY));
                    float diff = cells[row][col].targetRadius - traveled;
                    // Size follows a cosine of the share of the path travelled.
                    float newSize = (float) Math.cos((traveled * 90f / fullPathLen * 3.14f / 180f)) * CELL_SIZE;
                    if (newSize > 40) newSize = DEFAULT_CELL_SIZE;
                    cells[row][col].size = (int) newSize;
                    if ((diff >= cells[row][col].targetRadius - 5 && diff <= cells[row][col].targetRadius + 5) || diff < 0) {
                        cells[row][col].size = DEFAULT_CELL_SIZE;
                        cells[row][col].checked = false;
                    }
                    // Any cell still moving blocks the reset below until a later frame.
                    allAtRest = false;
                }
                // The minus 20 is half a cell, so the sprite is centered on the cell's point.
                drawRegion(cells[row][col].bonus, cells[row][col].rotation - 20, cells[row][col].speed - 20, cells[row][col].size - 2, cells[row][col].size - 2);

            }
        }

        if (currentTime - frameStartTime > 0.001) {
            frameStartTime = System.currentTimeMillis();
        }
        // The board is rebuilt only when it is paused and nothing moves. bonusRunning then lets
        // updateBonus run.
        if (paused && allAtRest) {
            paused = false;
            bonusRunning = true;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    cells[row][col].toggled = false;
                    int r = (nextPositiveRandom() % 7);
                    // With a roll of 0..6, the variant is 2..8.
                    cells[row][col].variant = r + 2;
                    cells[row][col].wobbling = false;
                    cells[row][col].normX = 0;
                    cells[row][col].normY = 0;
                    cells[row][col].posX = col * CELL_SIZE;
                    cells[row][col].posY = (row * CELL_SIZE) + BOARD_TOP;
                    cells[row][col].combo = 0;
                    cells[row][col].depth = 0;
                    cells[row][col].dragging = false;
                    cells[row][col].exploded = false;
                    cells[row][col].num = 0;
                    cells[row][col].endX = -1;
                    cells[row][col].zoomed = false;
                    cells[row][col].fruitType = FRUIT_TYPES;
                    cells[row][col].phase = 0.0;
                    cells[row][col].kind = 0;
                    cells[row][col].bounced = false;
                    cells[row][col].checked = false;
                    cells[row][col].hidden = false;
                }
            }
            ScreenRenderer.resetSlideAnimation();
            // Only these three modes save the state after a rebuild.
            switch (gameMode2) {
                case MODE_CHALLENGE:
                case MODE_TOURNAMENT:
                case MODE_BONUS:
                    saveGameState2();
                    break;
            }
        }

        lastBoardUpdate = currentTime;
    }

}
