package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Shared game state kept in static fields, so every method here reads and writes the same board,
 * chain and flags.
 */
public class LevelManager {
    public static Renderer renderer;
    public static long frameTime;
    public static int hintIndex;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean levelComplete;
    public static boolean levelFailed;
    private static int longChain;
    public static boolean dialogShown;
    public static boolean menuShown;
    public static boolean shuffling;
    public static boolean tutorialShown;
    public static boolean settingsShown;
    public static int chainLength;
    public static boolean swapping;
    public static int score;
    public static int chainsCleared;
    public static int touchRow;
    public static int touchCol;
    public static int levelChainsCleared;
    public static int cellX;
    public static int goalType;
    static Bitmap backgroundBitmap;
    public static int cellY;
    public static boolean specialInChain;
    static Bitmap boardBitmap;
    public static int pointerX;
    public static boolean goalMode;
    public static int pointerY;
    public static long startTime;
    public static long pauseTime;
    static Context context;
    public static boolean dragging;
    public static boolean soundOn;
    public static int inputState;
    public static long clearTime;
    static int specialRow;
    public static int gameMode;
    static int specialCol;
    public static boolean falling;
    static int chainDone;
    public static int chainType;
    public static float targetX;
    public static int chainSpecial;
    public static float targetY;
    public static boolean exploding;
    public static boolean sliding;
    public static boolean chainCleared;
    public static boolean bonusShown;
    public static boolean rewardShown;
    public static boolean loading;
    static int levelNumber;
    static int[] columnHeights;
    static Effect[] effects;
    static BoardCell[][] cells;
    static BoardCell[][] shadowCells;
    static int[][] frameIndices;
    public static FloodCell[][] floodCells;
    static Hint[] hints;
    public static int selectedLevel;
    public static boolean clearing;
    public static int smallPowerUps;
    public static int mediumPowerUps;
    public static int largePowerUps;
    public static int movesLeft;
    public static int movesUsed;
    public static String statusText;
    public static String levelText;
    /**
     * Chain path as [row, col] pairs. The reset loops clear 70 slots to -1, and chainLength counts
     * the slots in use.
     */
    public static int[][] chain;
    public static int lastRow;
    public static int lastCol;
    static int floodCount;
    static int floodRow;
    static int floodCol;
    public static long hintTime;
    public static boolean hintActive;

    // Picks the power-up left behind by a chain of the given length.
    public static void spawnPowerUp(int row, int col, int length) {
        int level = levelNumber - 1;
        // In game mode 6 the tier table below is skipped. Only a chain of 12 or more leaves the
        // current level's special type.
        if (gameMode == 6) {
            if (length >= 12) {
                shadowCells[row][col].special = Levels.levels[Levels.currentLevel].specialType;
                shadowCells[row][col].required = 3;
            }
        } else if (length >= 8 && length < 12) {
            if (Game.smallPowerUpState != 25) {
                shadowCells[row][col].special = Game.smallPowerUp;
                shadowCells[row][col].required = 3;
                smallPowerUps++;
            }
        } else if (length >= 12 && length < 16) {
            if (Game.mediumPowerUpState != 25) {
                shadowCells[row][col].special = Game.mediumPowerUp;
                shadowCells[row][col].required = 3;
                mediumPowerUps++;
            } else if (Game.smallPowerUpState != 25) {
                shadowCells[row][col].special = Game.smallPowerUp;
                shadowCells[row][col].required = 3;
                smallPowerUps++;
            }
        } else if (length >= 16) {
            if (Game.largePowerUpState != 25) {
                shadowCells[row][col].special = Game.largePowerUp;
                shadowCells[row][col].required = 3;
                largePowerUps++;
            } else if (Game.mediumPowerUpState != 25) {
                shadowCells[row][col].special = Game.mediumPowerUp;
                shadowCells[row][col].required = 3;
                mediumPowerUps++;
            } else if (Game.smallPowerUpState != 25) {
                shadowCells[row][col].special = Game.smallPowerUp;
                shadowCells[row][col].required = 3;
                smallPowerUps++;
            }
        }
    }

    // Adds a cell to the current chain; special types are 25..32.
    static boolean extendChain(int row, int col) {
        BoardCell[][] board = cells;
        // A plain cell of the chain's type is appended only while the swipe is still active.
        if (board[row][col].type == chainType && board[row][col].special != 26 && board[row][col].special != 27 && board[row][col].special != 25
                && board[row][col].special != 28 && board[row][col].special != 29 && board[row][col].special != 30 && board[row][col].special != 31
                && board[row][col].special != 32 && !Game.swipeEnded) {
            int[][] path = chain;
            int index = chainLength;
            path[index][0] = row;
            path[index][1] = col;
            if (soundOn) {
                Game.playSound(14);
            }
            chainLength++;
            lastRow = row;
            lastCol = col;
        } else {
            BoardCell[][] board2 = cells;
            // A cell without a special whose own type is one of 25..32 joins the chain whatever
            // chainType is, and marks specialInChain.
            if (board2[row][col].special != 26 && board2[row][col].special != 27 && board2[row][col].special != 25 && board2[row][col].special != 28
                    && board2[row][col].special != 29 && board2[row][col].special != 30 && board2[row][col].special != 32
                    && board2[row][col].special != 31 && (board2[row][col].type == 27 || board2[row][col].type == 25
                    || board2[row][col].type == 28 || board2[row][col].type == 30 || board2[row][col].type == 31
                    || board2[row][col].type == 32 || board2[row][col].type == 26 || board2[row][col].type == 29)) {
                specialInChain = true;
                specialRow = row;
                specialCol = col;
                int index = chainLength;
                // The cell is appended either way. It returns false once the chain already held
                // required + 1 or more cells, so with required 3, a chain of 4 or more.
                if (index >= cells[row][col].required + 1) {
                    int[][] path = chain;
                    path[index][0] = row;
                    path[index][1] = col;
                    chainLength = index + 1;
                    lastRow = row;
                    lastCol = col;
                    if (soundOn) {
                        Game.playSound(14);
                    }
                    return false;
                }
                int[][] path = chain;
                path[index][0] = row;
                path[index][1] = col;
                chainLength = index + 1;
                lastRow = row;
                lastCol = col;
                if (soundOn) {
                    Game.playSound(14);
                }
            } else {
                BoardCell[][] board3 = cells;
                // The only remaining case that joins is a cell of the chain's type that carries a
                // special. Anything else is rejected and the chain is left unchanged.
                if (board3[row][col].type != chainType || board3[row][col].special != 26 && board3[row][col].special != 27 && board3[row][col].special != 25
                        && board3[row][col].special != 28 && board3[row][col].special != 29 && board3[row][col].special != 30
                        && board3[row][col].special != 32 && board3[row][col].special != 31) {
                    return false;
                }
                specialInChain = true;
                specialRow = row;
                specialCol = col;
                int[][] path = chain;
                int index = chainLength;
                path[index][0] = row;
                path[index][1] = col;
                chainLength = index + 1;
                lastRow = row;
                lastCol = col;
                if (soundOn) {
                    Game.playSound(14);
                }
            }
        }
        return true;
    }

    private static void touchCell(int row, int col) {
        int x = cellX = col * 40;
        // Cells are 40 px square and the board starts 80 px from the top. Row 2, col 3 has its
        // corner at (120, 160).
        int y = cellY = row * 40 + 80;
        int px = pointerX = (int) targetX;
        int py = pointerY = (int) targetY;
        touchRow = row;
        touchCol = col;
        cells[row][col].touched = true;
        if ((px > x || py > y) && (pointerX > cellX || pointerY < cellY) && (pointerX < cellX || pointerY > cellY) && pointerX >= cellX) {
            int currentY = pointerY;
            int currentCellY = cellY;
        }
        dragging = false;
    }

    public static void showHint() {
        // Flood state is rebuilt from the live board so that visited and selected flags from an
        // earlier fill cannot cut the search short.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                FloodCell[][] grid = floodCells;
                grid[row][col].type = cells[row][col].type;
                grid[row][col].visited = false;
                grid[row][col].selected = false;
            }
        }
        for (int index = 0; index < 70; index++) {
            int[][] path = chain;
            path[index][0] = -1;
            path[index][1] = -1;
        }
        chainLength = 0;
        floodCount = 0;
        // chainLength and floodCount must be zero first. floodFill treats floodCount 0 as its
        // first match.
        resetHint();
        Hint[] list = hints;
        int current = hintIndex;
        floodFill(list[current].type, list[current].row, list[current].col);
        // hintTime is taken from Game.gameTime, not frameTime.
        hintTime = Game.gameTime;
        hintActive = true;
    }

    // Distance between a cell's current position and its destination.
    private static void computeDistance(int row, int col) {
        BoardCell[][] board = cells;
        float destX = board[row][col].destX;
        float destY = board[row][col].destY;
        float x = board[row][col].x;
        float y = board[row][col].y;
        float dx = x - destX;
        float dy = y - destY;
        // Straight-line length. An offset of (30, 40) gives 50.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        cells[row][col].distance = distance;
    }

    // Marks every neighbour of the given type, recursively, as part of the chain.
    public static void floodFill(int type, int row, int col) {
        // Scans the 3x3 block around (row, col), diagonals and the centre included. The byte casts
        // leave the values -1..8 used here unchanged.
        int r = row - 1;
        while (true) {
            r = (byte) r;
            if (r > row + 1) {
                return;
            }
            int c = col - 1;
            while (true) {
                c = (byte) c;
                if (c > col + 1) {
                    break;
                }
                if (r >= 0 && c >= 0 && r < 8 && c < 8) {
                    FloodCell[][] grid = floodCells;
                    if (grid[r][c].type == type && !grid[r][c].visited) {
                        // Only the first match of a fill resets chainLength. Later startChain
                        // calls then keep adding to it.
                        if (floodCount == 0) {
                            Game.floodStarted = true;
                            chainLength = 0;
                        } else {
                            Game.floodStarted = false;
                        }
                        Game.swipeEnded = false;
                        FloodCell[][] grid2 = floodCells;
                        grid2[r][c].selected = true;
                        // visited is set before recursing so a cell is never entered twice. This
                        // bounds the recursion at 64 cells.
                        grid2[r][c].visited = true;
                        startChain(r, c);
                        floodCount++;
                        floodFill(floodCells[r][c].type, r, c);
                        // This runs after the recursive call returns, so it ends up holding the
                        // last match found around the starting cell.
                        floodRow = r;
                        floodCol = c;
                    } else {
                        // Cells of another type are marked visited too, so later neighbours skip
                        // them without a type check.
                        floodCells[r][c].visited = true;
                    }
                }
                c++;
            }
            r++;
        }
    }

    // Sends the cells of a chain of at least five towards its last cell.
    public static void clearChain(int count) {
        // Chains shorter than five leave the board untouched.
        if (count < 5) {
            return;
        }
        int next;
        for (int index = 0; index < count; index = next) {
            int[][] path = chain;
            int row = path[index][0];
            int col = path[index][1];
            next = index + 1;
            // Only the last chain entry decides the target. Earlier entries just step the loop.
            if (next == count) {
                // Finds the topmost cell in the last entry's column whose type is 25..32, or -1 if
                // there is none.
                int blockRow = 0;
                while (true) {
                    if (blockRow >= 8) {
                        blockRow = -1;
                        break;
                    }
                    BoardCell[][] board = cells;
                    if (board[blockRow][col].type == 29 || board[blockRow][col].type == 25 || board[blockRow][col].type == 26 || board[blockRow][col].type == 27
                            || board[blockRow][col].type == 30 || board[blockRow][col].type == 31 || board[blockRow][col].type == 32
                            || board[blockRow][col].type == 28) {
                        break;
                    }
                    blockRow++;
                }
                // When that cell lies above the last entry, the chain cells in the column below it
                // are counted, the last entry included. A special on the row that many steps up
                // aborts the whole clear: nothing is moved and clearTime keeps its old value.
                if (blockRow != -1 && blockRow < chain[index][0]) {
                    // Lowering index here does not change the loop. next was already set to count,
                    // so the loop ends after this pass.
                    index--;
                    int below = 1;
                    for (; index >= 0; index--) {
                        int[][] earlier = chain;
                        if (blockRow < earlier[index][0] && col == earlier[index][1]) {
                            below++;
                        }
                    }
                    int landingRow = row - below;
                    if (isOnBoard(landingRow, col)) {
                        BoardCell[][] board = cells;
                        if (board[landingRow][col].special == 26 || board[landingRow][col].special == 25 || board[landingRow][col].special == 27
                                || board[landingRow][col].special == 29 || board[landingRow][col].special == 28 || board[landingRow][col].special == 30
                                || board[landingRow][col].special == 32 || board[landingRow][col].special == 31) {
                            return;
                        }
                    }
                }
                // Centre of the last cell. Row 3, col 2 gives (100, 220).
                targetX = col * 40 + 20;
                targetY = row * 40 + 80 + 20;
                chainsCleared++;
                levelChainsCleared++;
            }
        }
        clearTime = frameTime;
        for (int index = 0; index < count; index++) {
            int[][] path = chain;
            int row = path[index][0];
            int col = path[index][1];
            BoardCell[][] board = cells;
            // Every chain cell becomes type 33 and is hidden. It starts at its own centre and
            // moves toward the last cell's corner at (targetX - 20, targetY - 20).
            board[row][col].type = 33;
            float x = board[row][col].baseX = col * 40 + 20;
            float y = board[row][col].baseY = row * 40 + 80 + 20;
            board[row][col].x = x;
            board[row][col].y = y;
            board[row][col].moving = true;
            board[row][col].destX = targetX - 20.0F;
            board[row][col].destY = targetY - 20.0F;
            board[row][col].visible = false;
            board[row][col].size = 40.0F;
            computeDistance(row, col);
        }
        clearing = true;
        chainCleared = true;
    }

    // Ends a finished swipe, then starts a new chain at the touched cell.
    static void startChain(int row, int col) {
        // Touches are ignored while any overlay, animation or board change is active, or while
        // inputState is non-zero.
        if (!paused && !exploding && !sliding && !loading && !rewardShown && !bonusShown && !levelComplete && !menuShown && !levelFailed && !dialogShown && !gameOver && !shuffling && !tutorialShown && !clearing && !falling && !swapping
                && !settingsShown) {
            if (inputState != 0) {
                return;
            }
            // A pending popup uses up this touch to start its animation instead of a chain.
            if (Popup.state == 0 && !goalMode && Game.popupPending) {
                Popup.progress = 0.0F;
                Popup.state = 3;
                return;
            }
            if (chainLength > 2) {
                longChain = 1;
            }
            // The finished swipe is resolved before the chain is wiped below, so it is still in
            // place when processChain runs.
            if (Game.swipeEnded) {
                int length = chainLength;
                if (length > 1) {
                    if (specialInChain && !goalMode) {
                        BoardCell[][] board = cells;
                        int sRow = specialRow;
                        BoardCell[] boardRow = board[sRow];
                        int sCol = specialCol;
                        // A chain that reaches the special's required length uses a move.
                        if (length >= boardRow[sCol].required && (board[sRow][sCol].special == 26 || board[sRow][sCol].special == 27
                                || board[sRow][sCol].special == 25 || board[sRow][sCol].special == 28 || board[sRow][sCol].special == 29
                                || board[sRow][sCol].special == 30 || board[sRow][sCol].special == 32 || board[sRow][sCol].special == 31)) {
                            chainDone = 1;
                            movesLeft--;
                            movesUsed++;
                            processChain();
                        } else {
                            int currentLength = chainLength;
                            BoardCell[][] board2 = cells;
                            int sRow2 = specialRow;
                            BoardCell[] boardRow2 = board2[sRow2];
                            int sCol2 = specialCol;
                            // A chain shorter than required is still processed but uses no move.
                            if (currentLength < boardRow2[sCol2].required && (board2[sRow2][sCol2].special == 26 || board2[sRow2][sCol2].special == 27
                                    || board2[sRow2][sCol2].special == 25 || board2[sRow2][sCol2].special == 28 || board2[sRow2][sCol2].special == 29
                                    || board2[sRow2][sCol2].special == 30 || board2[sRow2][sCol2].special == 32 || board2[sRow2][sCol2].special == 31)) {
                                chainDone = 1;
                                specialInChain = false;
                                processChain();
                            } else {
                                specialInChain = false;
                            }
                        }
                    } else {
                        boolean inGoalMode = goalMode;
                        if (!inGoalMode) {
                            chainDone = 1;
                            processChain();
                            movesLeft--;
                            movesUsed++;
                        } else if (inGoalMode) {
                            int goalLength;
                            // In goal mode the chain must reach the length for goalType. Types
                            // outside 0..6 need 0, so any chain of two or more counts. Goal-mode
                            // chains never change the move counts.
                            switch (goalType) {
                                case 0:
                                    goalLength = 5;
                                    break;
                                case 1:
                                    goalLength = 8;
                                    break;
                                case 2:
                                case 4:
                                case 6:
                                    goalLength = 3;
                                    break;
                                case 3:
                                    goalLength = 12;
                                    break;
                                case 5:
                                    goalLength = 16;
                                    break;
                                default:
                                    goalLength = 0;
                                    break;
                            }
                            if (chainLength >= goalLength) {
                                chainDone = 1;
                                processChain();
                            }
                        }
                    }
                } else if (length <= 1) {
                    specialInChain = false;
                }
                Game.swipeEnded = false;
                chainLength = 0;
            }
            // An off-board touch only resolves the previous swipe.
            if (row >= 0 && row < 8 && col >= 0 && col < 8) {
                if (floodCount == 0) {
                    chainLength = 0;
                }
                for (int index = 0; index < 70; index++) {
                    int[][] path = chain;
                    path[index][0] = -1;
                    path[index][1] = -1;
                }
                BoardCell[][] board = cells;
                chainType = board[row][col].type;
                chainSpecial = board[row][col].special;
                // In game mode 6 a cell locked at level 3 or higher cannot start a chain. The
                // chain has already been cleared and chainType set by this point.
                if (gameMode == 6 && board[row][col].locked && board[row][col].lockLevel >= 3) {
                    return;
                }
                Game.floodStarted = false;
                // The path is rebuilt from all flood-selected cells in row-major order, not in the
                // order they were swiped. count is not copied into chainLength.
                int count = 0;
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        if (floodCells[r][c].selected) {
                            int[][] path = chain;
                            path[count][0] = r;
                            path[count][1] = c;
                            count++;
                        }
                    }
                }
                lastRow = row;
                lastCol = col;
                // A chainSpecial of -1 means the starting cell has no special.
                if (chainSpecial != -1) {
                    specialRow = row;
                    specialCol = col;
                    specialInChain = true;
                }
                chainLength++;
                if (soundOn) {
                    Game.playSound(14);
                }
            }
        }
    }
}
