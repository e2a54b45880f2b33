package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;

/**
 * Game state held in static fields. update() runs once per frame for timers, win and loss, while
 * moveAndDraw() moves the slicing arrow and draws its effects.
 */
public class LevelManager {
    static int remainingSeconds;
    public static long deadline;
    public static BitmapCache renderer;
    public static long startTime;
    public static int stageCounter;
    public static long currentTime;
    public static int delaySeconds;
    public static long lastTime;
    public static boolean isPaused;
    public static HudState effects;
    public static boolean paused;
    public static boolean bonusActive;
    public static boolean hintShown;
    public static boolean busy;
    private static int chainFlag;
    public static boolean animating3;
    static long lastActionTime;
    public static boolean showBonus;
    public static boolean gameOver;
    public static boolean dialogOpen;
    public static boolean boardLocked;
    public static int bombsUsed;
    public static boolean cascading;
    public static boolean animating;
    public static boolean boardReady;
    public static int selectedType;
    public static int comboCount;
    public static int selRow;
    public static int selCol;
    public static int animTick;
    static Bitmap backgroundBitmap;
    public static int cellPixelY;
    static Bitmap overlayBitmap;
    public static int bonusTimer2;
    public static int idleTicks;
    public static int maxMoves;
    public static float fallSpeed;
    public static float arrowSize;
    public static long pausedDuration;
    public static boolean hintVisible;
    public static boolean comboActive;
    public static boolean soundEnabled;
    public static long freezeStartTime;
    public static int gameMode2;
    public static boolean boardStable;
    public static int animStep;
    public static boolean animating5;
    public static boolean frozenCursor;
    static int bonusSeconds;
    static int swipeCounter;
    public static float fallSpeed2;
    public static float cursorX;
    public static float cursorY;
    public static int lives2;
    public static boolean frozen;
    public static boolean menuOpen;
    public static boolean hasMoved;
    public static boolean boardResetPending;
    static int animFrame;
    public static boolean boardResetDone;
    public static long lastPauseTime;
    static int[] frameIndices;

    //game field
    static BoardCell[][] cells;
    static int[][] tileMap;
    public static TileSprite[][] tiles;
    static int[] spriteIds;
    public static int tileCount;
    public static boolean blocked[];
    public static float blockY[];
    public static int levelScores[];
    public static int[] scoreTable;
    public static boolean blockedB;
    public static boolean dialogOpen2;
    public static int moveCount;
    public static int matchedCount;
    public static int freezesLeft;
    public static boolean bonusRound;
    public static int highScore;
    public static int scoreOffset;

    /** Per-frame update of the timers and the board state.
     * @param time current time in milliseconds
     * @param previousTime time of the previous frame
     */
    static void update(long time, long previousTime) {

        currentTime = time;
        lastTime = previousTime;

        //after 7 seconds without action the flag counts up once
        if(time - lastActionTime > 7 * 1000) {
            // The flag rises only while it is at most zero, so from zero it reaches 1 and stops
            // there.
            if(chainFlag <= 0) {
                //only when not paused, frozen or in a menu
                if(!paused && !frozen && !menuOpen) chainFlag++;
            }
        }

        // Timer and board logic run only with no dialog open and the board unlocked; otherwise
        // only the else branch below shifts startTime.
        if(!dialogOpen && !boardLocked) {
            if(comboActive) {
                if(gameMode2 == 4) {
                    // The extra 1000 ms keeps the first shown second from dropping at once: with
                    // bonusSeconds 60 and a 16 ms frame, (61000 - 16) / 1000 is 60, while without
                    // it (60000 - 16) / 1000 would already be 59.
                    startTime = currentTime + bonusSeconds * 1000 + 1000L;
                    remainingSeconds = bonusSeconds;
                } else startTime = currentTime + delaySeconds * 1000 + 1000L;
                comboActive = false;
            }

            if(isPaused) {
                // While isPaused, startTime is pinned remainingSeconds ahead of now, so the
                // countdown does not advance.
                startTime = currentTime + remainingSeconds * 1000;
            }

            // Winning a mode 5 level means the score above scoreOffset reaching highScore. The
            // freeze waits until no animation, dialog or effect is running; the condition stays
            // true, so the check simply repeats on later frames.
            if(gameMode2 == 5 && maxMoves == 9 && lives2 > 0) {
                if(IGT_GameActivity.gameValues.getValue(102) - scoreOffset >= highScore) {
                    if(!GameView.bonusTriggered) GameView.bonusTriggered = true;
                    if(!hasMoved) {
                        if(!boardResetPending) {
                            if(!hintShown) {
                                if(!busy) {
                                    if(!animating3) {
                                        if(!bonusActive) {
                                            if(!gameOver) {
                                                if(!animating5) {
                                                    if(!cascading) {
                                                        if(!showBonus) {
                                                            if(!blockedB) {
                                                                if(!dialogOpen2) {
                                                                    if(effects.state == 0) {
                                                                        bombsUsed = remainingSeconds;
                                                                        // The frozen guard makes the cell scatter and sound
                                                                        // happen once per win, not once per frame.
                                                                        if(!frozen && !menuOpen) {
                                                                            for(int row = 0; row < 8; row++) {
                                                                                for (int col = 0; col < 8; col++) {
                                                                                    cells[row][col].normX = 175;
                                                                                    cells[row][col].normY = 220;
                                                                                    // Cell centres on a 40-pixel grid below an 80-pixel
                                                                                    // top band, e.g. col 3 gives x 140 and row 0 gives y
                                                                                    // 100.
                                                                                    cells[row][col].posX = (col * 40 + 20);
                                                                                    cells[row][col].posY = (row * 40 + 80 + 20);
                                                                                    cells[row][col].rotation = cells[row][col].posX;
                                                                                    cells[row][col].speed = cells[row][col].posY;
                                                                                    cells[row][col].checked = true;
                                                                                    cells[row][col].toggled = false;
                                                                                    // For a non-negative random value this gives 2 to 8.
                                                                                    cells[row][col].columns = (nextPositiveRandom() % (7) + 2);
                                                                                    cells[row][col].wobbling = false;
                                                                                    cells[row][col].dragging = false;
                                                                                    cells[row][col].exploded = false;
                                                                                    cells[row][col].num = 0;
                                                                                    cells[row][col].active = false;
                                                                                    cells[row][col].zoomed = false;
                                                                                    cells[row][col].frozen = false;
                                                                                    cells[row][col].frozen = false;
                                                                                    cells[row][col].glowing = false;
                                                                                }
                                                                            }
                                                                            if(soundEnabled) GameView.playSound(13);
                                                                            frozen = true;
                                                                            freezeStartTime = currentTime;
                                                                            hasMoved = false;
                                                                            boardResetPending = false;
                                                                            boardResetDone = false;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Mode 6 is won when no freezes remain, the score is positive and matchedCount equals
            // the level target. The same state below the target only sets bonusRound.
            if(gameMode2 == 6 && maxMoves == 9 && lives2 > 0) {
                if(freezesLeft <= 0 && IGT_GameActivity.gameValues.getValue(102) > 0 && LevelSelectScreen.levels_mod[LevelSelectScreen.currentLevel].target == matchedCount) {
                    bonusRound = false;
                    if(!GameView.bonusTriggered) GameView.bonusTriggered = true;
                    if(!hasMoved) {
                        if(!boardResetPending) {
                            if(!hintShown) {
                                if(!busy) {
                                    if(!animating3) {
                                        if(!bonusActive) {
                                            if(!gameOver) {
                                                if(!animating5) {
                                                    if(!cascading) {
                                                        if(!showBonus) {
                                                            if(!blockedB) {
                                                                if(!dialogOpen2) {
                                                                    if(effects.state == 0) {
                                                                        remainingSeconds = 0;
                                                                        bombsUsed = 0;
                                                                        if(!frozen && !menuOpen) {
                                                                            frozen = true;
                                                                            freezeStartTime = currentTime;
                                                                            hasMoved = false;
                                                                            boardResetPending = false;
                                                                            boardResetDone = false;
                                                                            bonusRound = false;
                                                                            for(int row = 0; row < 8; row++) {
                                                                                for (int col = 0; col < 8; col++) {
                                                                                    cells[row][col].normX = 175;
                                                                                    cells[row][col].normY = 220;
                                                                                    cells[row][col].posX = (col * 40 + 20);
                                                                                    cells[row][col].posY = (row * 40 + 80 + 20);
                                                                                    cells[row][col].rotation = cells[row][col].posX;
                                                                                    cells[row][col].speed = cells[row][col].posY;
                                                                                    cells[row][col].checked = true;
                                                                                    cells[row][col].toggled = false;
                                                                                    cells[row][col].columns = (nextPositiveRandom() % (7) + 2);
                                                                                    cells[row][col].wobbling = false;
                                                                                    cells[row][col].dragging = false;
                                                                                    cells[row][col].exploded = false;
                                                                                    cells[row][col].num = 0;
                                                                                    cells[row][col].active = false;
                                                                                    cells[row][col].zoomed = false;
                                                                                    cells[row][col].frozen = false;
                                                                                    cells[row][col].frozen = false;
                                                                                    cells[row][col].glowing = false;
                                                                                    cells[row][col].rows = 2;
                                                                                }
                                                                            }
                                                                            if(soundEnabled) GameView.playSound(13);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if(freezesLeft <= 0 && IGT_GameActivity.gameValues.getValue(102) > 0 && matchedCount < LevelSelectScreen.levels_mod[LevelSelectScreen.currentLevel].target) {
                    bonusRound = true;
                }
            }

            // While play is blocked, lastPauseTime follows the clock and deadline sits one
            // millisecond before it.
            if(boardLocked || dialogOpen || menuOpen || paused || frozen) {
                deadline = (lastPauseTime = currentTime) - 1;
                // The sound setting is reread from stored value 134 while play is blocked, so a
                // change made in a menu applies on resume.
                soundEnabled = IGT_GameActivity.gameValues.getValue(134) == 1;
            }

            // This runs after the blocking-state assignment above, so when frozenCursor is false
            // this value replaces the one set there in the same frame.
            if(!frozenCursor) {
                // Whole seconds of play with paused time removed, e.g. currentTime 125000 and
                // pausedDuration 5000 give 120.
                long remainingTime = (currentTime - pausedDuration) / 1000;
                deadline = remainingTime;
            }

            if(maxMoves == 9) {
                if (!hasMoved && !boardResetPending && !hintShown && !busy && !animating3 && !bonusActive && !gameOver && !showBonus && !cascading && !animating5 && !blockedB && !dialogOpen2) {
                    // Integer division truncates toward zero, so this test only passes once
                    // startTime is a full second or more behind: -999 / 1000 is 0, but -1000 /
                    // 1000 is -1.
                    if (gameMode2 == 4 && maxMoves == 9 && (startTime - currentTime) / 1000 < 0) {
                        lives2 = 0;
                    }
                    // Unlike mode 4, this uses <= 0, so the level ends as soon as less than one
                    // second remains: 999 / 1000 is already 0.
                    if (gameMode2 == 5 && ((startTime - currentTime) / 1000 <= 0) && IGT_GameActivity.gameValues.getValue(102) - scoreOffset < highScore) {
                        lives2 = 0;
                    }
                    // In mode 6 the game is lost when moves run out while freezes remain.
                    if (gameMode2 == 6 && moveCount <= 0 && freezesLeft > 0) {
                        lives2 = 0;
                    }
                }
                // Loss handling runs once, because it sets frozen, and only when no animation or
                // dialog is in progress.
                if (lives2 <= 0 && !frozen && !menuOpen && !hasMoved && !boardResetPending && !hintShown && !busy && !animating3 && !bonusActive && !gameOver && !showBonus && !cascading && !animating5 && !blockedB) {
                    frozen = true;
                    freezeStartTime = currentTime;
                    hasMoved = false;
                    boardResetPending = false;
                    boardResetDone = false;
                    // Mode 6 ends without saving the game state.
                    if (gameMode2 != 6) saveGameState();
                    // The value is 0, 1 or 2. 0 sends every cell to one point, 1 sends each cell
                    // to a random corner, and 2 sends each cell to the left or right edge at its
                    // own row height.
                    int defeatAnim = (int) (Math.random() * 1000) % 3;
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            cells[row][col].posX = (col * 40 + 20);
                            cells[row][col].posY = (row * 40 + 80 + 20);
                            cells[row][col].rotation = cells[row][col].posX;
                            cells[row][col].speed = cells[row][col].posY;
                            if (defeatAnim == 0) {
                                cells[row][col].normX = 175;
                                cells[row][col].normY = 220;
                            } else if (defeatAnim == 1) {
                                // The four choices are the board's corners: x 0 or 320 and y 80 or
                                // 400. The board is 8 cells of 40 pixels starting at y 80.
                                int r1 = (int) (Math.random() * 1000) % 4;
                                if (r1 == 0) {
                                    cells[row][col].normX = 0;
                                    cells[row][col].normY = 80;
                                } else if (r1 == 1) {
                                    cells[row][col].normX = 320;
                                    cells[row][col].normY = 80;
                                } else if (r1 == 2) {
                                    cells[row][col].normX = 0;
                                    cells[row][col].normY = 400;
                                } else if (r1 == 3) {
                                    cells[row][col].normX = 320;
                                    cells[row][col].normY = 400;
                                }
                            } else if (defeatAnim == 2) {
                                int r = (int) (Math.random() * 1000) % 2;
                                if (r == 0) {
                                    cells[row][col].normX = 0;
                                    cells[row][col].normY = 80 + row * 40;
                                } else if (r == 1) {
                                    cells[row][col].normX = 320;
                                    cells[row][col].normY = 80 + row * 40;
                                }
                            } else if (defeatAnim == 3) {
                                int r1 = (int) (Math.random() * 1000) % 4;
                                if (r1 == 0) {
                                    cells[row][col].normX = 0;
                                    cells[row][col].normY = 80;
                                } else if (r1 == 1) {
                                    cells[row][col].normX = 320;
                                    cells[row][col].normY = 400;
                                } else if (r1 == 1) {
                                    cells[row][col].normX = 0;
                                    cells[row][col].normY = 400;
                                } else if (r1 == 1) {
                                    cells[row][col].normX = 320;
                                    cells[row][col].normY = 80;
                                }
                            }
                            cells[row][col].checked = true;
                            cells[row][col].idle = false;
                            cells[row][col].toggled = false;
                            cells[row][col].columns = (nextPositiveRandom() % (7) + 2);
                            cells[row][col].wobbling = false;
                            cells[row][col].dragging = false;
                            cells[row][col].exploded = false;
                            cells[row][col].num = 0;
                            cells[row][col].active = false;
                            cells[row][col].zoomed = false;
                            cells[row][col].glowing = false;
                            cells[row][col].rows = 2;
                            updateDistance(row, col);
                        }
                    }
                    if (soundEnabled) GameView.playSound(13);
                }
                if (lives2 > 0 && !hasMoved && !menuOpen && !boardResetPending && !frozen && !boardResetDone && boardStable) {
                    boardStable = false;
                }
                // The menu closes and the result is shown once animStep has dropped below zero.
                if (animStep < 0 && menuOpen) {
                    menuOpen = false;
                    showResult();
                }
                // Timers advance only during live play, not while frozen or in a menu.
                if (!frozen && !menuOpen) {
                    updateTimers();
                }
                int n = maxMoves;
            }
        } else {
            startTime = currentTime + remainingSeconds;
        }

        //keep the timer reset while paused, frozen or in a menu
        if(menuOpen || paused || frozen) {
            if(gameMode2 == 4) startTime = currentTime + bonusSeconds * 1000 + 1000L;
            else startTime = currentTime + delaySeconds * 1000 + 1000L;
        }

        // The tick counter advances every frame, even while a dialog is open or the board is
        // locked.
        tickCounter();
    }

    /**
     * Moves the arrow toward the target cell, slices the cell on arrival, draws the slice and
     * arrow frames, and ends the pass when no cells of selectedType remain.
     */
    public static void moveAndDraw(){
        float time = 0;
        float c;

        time = currentTime - lastTime;
        // Pixels to move this frame, scaled by frame time so speed does not depend on frame rate,
        // e.g. a 16 ms frame gives 16 / 5 * 4.2 = 13.44.
        float speed = time / 5.0f * 4.2f;

        // While a pass is active, the nearest cell is chosen again each frame as the new target.
        if(hintVisible) {
            selectNearestCell();
            updateDirection();
        }

        //grow the arrow while the cursor is past half of its way, shrink it before
        float dis = (float) Math.sqrt((bonusTimer2 - animTick) * (bonusTimer2 - animTick) + (idleTicks - cellPixelY) * (idleTicks - cellPixelY));
        float distEdge = (float) Math.sqrt((cursorX - animTick) * (cursorX - animTick) + (cursorY - cellPixelY) * (cursorY - cellPixelY));
        if(distEdge >= dis / 2) arrowSize += 0.5f;
        else arrowSize -= 0.5f;
        if(arrowSize < 50) arrowSize = 50f;
        else if(arrowSize > 90) arrowSize = 90f;
        float lenCursor = (float) Math.sqrt((float) (bonusTimer2 - animTick) * (bonusTimer2 - animTick) + (float) (idleTicks - cellPixelY) * (idleTicks - cellPixelY));

        // Steps speed pixels along the unit vector from the start point toward the target.
        cursorX = (float) (cursorX + (double) (animTick - bonusTimer2) / lenCursor * speed);
        cursorY = (float) (cursorY + (double) (cellPixelY - idleTicks) / lenCursor * speed);

        //stop at the target instead of passing it
        if(bonusTimer2 < animTick) {
            if(cursorX > animTick) {
                cursorX = animTick;
                cursorY = cellPixelY;
            }
        } else {
            if(cursorX < animTick) {
                cursorX = animTick;
                cursorY = cellPixelY;
            }
        }
        if (idleTicks < cellPixelY) {
            if (cursorY > cellPixelY) {
                cursorY = cellPixelY;
                cursorY = cellPixelY;
            }
        } else {
            if (cursorY < cellPixelY) {
                cursorY = cellPixelY;
                cursorY = cellPixelY;
            }
        }

        // On arrival the cell's type moves from bonus into depth, and bonus -1 marks the cell as
        // cleared for the counts below.
        if(cursorX == animTick && cursorY == cellPixelY) {
            cells[selRow][selCol].depth = cells[selRow][selCol].bonus;
            cells[selRow][selCol].bonus = -1;
            cells[selRow][selCol].mode = -1;
            cells[selRow][selCol].stage = 15;
            sliceCell(cells[selRow][selCol].depth, selRow, selCol);
            if(soundEnabled) {
                GameView.playSound(27);
            }

            // Only cells marked killed spawn the extra effect.
            if(cells[selRow][selCol].killed) spawnEffect(selRow, selCol);

            cells[selRow][selCol].size = 40;
            cells[selRow][selCol].idle = true;
            cells[selRow][selCol].checked = true;
            hintVisible = true;
            // One cell of the current pass has been sliced.
            comboCount--;
        }


        //slice animation on the cleared cells and under the cursor, four frames per sheet row
        float oneFrameOf16 = fallSpeed;
        // fallSpeed rises by 0.3 each call and wraps to 0 after 15, so one slice cycle spans about
        // 50 calls. Frames 0 to 15 map onto a 4 by 4 sheet, e.g. frame 6 uses the row from v 0.25
        // to 0.5 with u 0.5.
        if(oneFrameOf16 < 16) {
            int frame = (int) (oneFrameOf16 + 0.3f);
            float cu = frame / 4.0f;
            float cv;
            float cq;
            float cw;
            cv = 0f; cw = 0.25f;
            cq = animTick + 0.25f;
            cu = frame / 4.0f;
            if(frame >= 4) {cv = 0.25f; cw = 0.5f; cq = animTick + 0.25f; cu = (frame - 4) / 4.0f;}
            if(frame >= 8) {cv = 0.5f; cw = 0.75f; cq = animTick + 0.25f; cu = (frame - 8) / 4.0f;}
            if(frame >= 12) {cv = 0.75f; cw = 1; cq = animTick + 0.25f; cu = (frame - 12) / 4.0f;}

            for(int col = 0; col < 8; col++) {
                for(int row = 0; row < 8; row++) {
                    if(cells[col][row].idle) {
                        // Cells that still hold a type are skipped; only cleared cells get the
                        // slice animation.
                        if(cells[col][row].bonus >= 0) continue;
                        if(cells[col][row].depth >= 0 && cells[col][row].size >= 0) {
                            cells[col][row].size = 0;
                            cells[col][row].rotation += 0.5;
                            cells[col][row].speed += 0.5;
                            renderer.drawSlice(spriteIds[24], cells[col][row].posX, cells[col][row].posY, 40, 40, cu, cv, cq, cw, true);
                            if(gameMode2 == 6) destroyIceAround(col, row);
                            drawRegion(cells[col][row].depth, cells[col][row].rotation, cells[col][row].speed, cells[col][row].size, cells[col][row].size);
                        }
                    }
                }
            }
            renderer.drawSlice(spriteIds[24], cursorX - 5, cursorY + 5, 100, 100, cu, cv, cq, cw, false);
            fallSpeed += 0.3f;
            if(fallSpeed > 15) fallSpeed = 0;
        }

        //draw the arrow with its current animation frame
        c = fallSpeed2 / 8;
        renderer.drawSlice(spriteIds[20], cursorX, cursorY, arrowSize, arrowSize, c, 0, c + 0.125f, 1, false);

        // Counts the cells still holding the selected type; cleared cells have bonus -1.
        int count = 0;
        for(int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if(cells[col][row].bonus == selectedType) count++;
            }
        }
        // With no cells of the selected type left, two phases follow. The else branch first sends
        // the arrow toward x 360, past the 320-pixel board, at its current height, and sets
        // boardReady. The first branch only runs after hintVisible is set again.
        if(count == 0) {
            if(boardReady && hintVisible) {
                animating = false;
                cascading = false;
                hintVisible = false;
                for(int col = 0; col < 8; col++) {
                    for (int row = 0; row < 8; row++) {
                        // checked is cleared on every cell before the tiles drop, so the next pass
                        // starts from unchecked cells.
                        if(cells[col][row].checked) cells[col][row].checked = false;
                    }
                }
                dropTiles();
                resetBoard2();
                swipeCounter = 0;
            } else {
                bonusTimer2 = (int) cursorX;
                idleTicks = (int) cursorY;
                // 360 lies beyond the right edge of the board (8 cells of 40 pixels), so the arrow
                // leaves the board horizontally because cellPixelY equals the start y.
                animTick = 360;
                cellPixelY = (int) cursorY;
                boardReady = true;
                hintVisible = false;
                updateDirection();
                comboCount = 0;
            }
        }
    }
}
