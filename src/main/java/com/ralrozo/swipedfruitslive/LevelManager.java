package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import app.itemstore.SlideTransition;
import java.util.Collections;
import java.util.Random;

/**
 * Shared game state and the board layout tables used by the levels.
 */
public class LevelManager {

    /**
     * These eight tables all hold 4 entries. Any code that walks them with one shared index
     * depends on their lengths staying equal.
     */
    public static boolean[] knifeStopped = new boolean[4];
    public static float[] knifeX = new float[4];
    public static float[] knifeY = new float[4];
    public static float[] targetX = new float[4];
    public static float[] targetY = new float[4];
    public static int[] colorIndexes = new int[4];
    public static int[] scoreTable = new int[4];
    public static boolean[] cellDone = new boolean[4];
    public static int[] cellIds = new int[8];
    public static int[][] gridTypes = new int[2][2];
    public static boolean animating = false;
    public static boolean blockedB = false;
    public static int pathLength = 0;
    public static int bonusCount = 0;
    public static int bombCount = 0;
    public static int topPowerCount = 0;
    /**
     * These three tables each hold 10 entries. Keep their lengths equal if they are read together
     * by index.
     */
    public static String[] highScoreNames = new String[10];
    public static long[] highScoreTimes = new long[10];
    public static int[] durations = new int[10];
    public static boolean exitDialogShown = true;
    public static int swipesLeft = 0;
    public static int matchedCount = 0;
    public static int missCount = 0;
    public static int freezesLeft = 1;
    public static int shakeFrames = 0;
    public static boolean bonusRound = false;
    public static int bonusCounter = 0;
    public static long lastBonusMillis = 0l;
    public static long bonusStartTime = 0;
    public static float handPathProgress = 0.0f;
    /**
     * Each row is a pair of board coordinates. Every value in these layouts falls within 0 to 7,
     * inside the 8x8 grids.
     */
    public static int[][] layoutA = new int[][]{{1, 4}, {2, 4}, {3, 5}, {4, 6}, {5, 6}};
    public static int[][] layoutB = new int[][]{{0, 3}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 6}, {7, 6}};
    public static int[][] layoutC = new int[][]{{5, 6}, {6, 6}, {7, 6}};
    public static int[][] layoutD = new int[][]{{0, 3}, {0, 4}, {0, 5}, {0, 6}, {1, 7}, {2, 7}, {3, 7}, {4, 3}, {4, 7}, {5, 3},
        {5, 7}, {6, 3}, {6, 7}, {7, 4}, {7, 5}, {7, 6}};
    public static int[][] layoutE = new int[][]{{4, 3}, {4, 4}, {4, 5}};
    public static int[][] layoutF = new int[][]{{0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 6}, {2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 3}, {6, 4},
        {6, 5}};
    public static int[][] frozenMap = new int[][]{{6, 3}, {6, 4}, {6, 5}};
    /**
     * These pattern tables are 8 rows of 8 values each, and every value lies between 0 and 4.
     * Changing a row length would break any 8x8 walk over them.
     */
    public static int[][] patternA = new int[][]{
        {2, 1, 4, 3, 2, 1, 3, 0},
        {0, 4, 0, 3, 0, 4, 0, 1},
        {2, 3, 1, 3, 1, 2, 4, 2},
        {1, 2, 4, 2, 3, 2, 4, 1},
        {3, 1, 0, 2, 0, 3, 4, 0},
        {0, 4, 2, 3, 2, 1, 3, 2},
        {4, 3, 0, 3, 4, 0, 3, 1},
        {3, 2, 1, 4, 1, 2, 3, 2}
    };
    public static int[][] patternB = new int[][]{
        {3, 1, 2, 1, 1, 1, 1, 0},
        {0, 4, 0, 3, 0, 3, 0, 1},
        {2, 3, 1, 0, 4, 2, 4, 1},
        {1, 2, 4, 2, 3, 3, 2, 1},
        {4, 2, 0, 1, 4, 1, 0, 1},
        {0, 3, 4, 1, 3, 0, 3, 1},
        {4, 0, 2, 1, 2, 4, 0, 1},
        {2, 1, 3, 2, 1, 1, 1, 3}
    };
    public static int[][] patternC = new int[][]{
        {1, 4, 2, 1, 3, 1, 2, 0},
        {0, 4, 3, 2, 0, 3, 1, 4},
        {2, 3, 1, 4, 0, 3, 1, 2},
        {1, 2, 4, 2, 2, 0, 1, 3},
        {3, 4, 3, 1, 1, 3, 0, 4},
        {0, 1, 3, 4, 3, 2, 0, 2},
        {2, 3, 4, 1, 2, 4, 1, 4},
        {2, 1, 3, 2, 0, 1, 2, 3}
    };
    public static int[][] patternD = new int[][]{
        {3, 4, 1, 1, 1, 1, 0, 0},
        {0, 4, 0, 3, 0, 3, 1, 3},
        {2, 3, 1, 0, 4, 2, 1, 2},
        {1, 2, 4, 2, 3, 2, 1, 4},
        {3, 4, 2, 3, 0, 4, 1, 0},
        {0, 3, 0, 2, 2, 2, 1, 4},
        {4, 0, 4, 1, 1, 1, 0, 0},
        {2, 1, 4, 3, 0, 3, 4, 3}
    };
    // Board cell lists: pairs of numbers separated by '~'
    public static String dataA = "";
    /**
     * Each string lists cells as '~'-separated numbers read in pairs. For example, dataX splits
     * into 8 tokens, giving the pairs (3,3), (3,4), (4,3) and (4,4). The values shown run 0 to 7,
     * matching the 8x8 board arrays below.
     */
    public static String dataB = "2~2~2~3~2~4~2~5~3~2~3~3~3~4~3~5~4~2~4~3~4~4~4~5~5~2~5~3~5~4~5~5";
    public static String dataC = "1~1~1~2~2~1~2~2~3~1~3~2~4~1~4~2~5~1~5~2~6~1~6~2~1~5~1~6~2~5~2~6~3~5~3~6~4~5~4~6~5~5~5~6~6~5~6~6";
    public static String dataD = "1~3~2~3~3~3~4~3~5~3~6~3~1~4~2~4~3~4~4~4~5~4~6~4~3~1~3~2~3~3~3~4~3~5~3~6~4~1~4~2~4~3~4~4~4~5~4~6";
    public static String dataE = "1~0~2~0~3~0~4~0~5~0~6~0~2~1~3~1~4~1~5~1~3~2~4~2~3~5~4~5~2~6~3~6~4~6~5~6~1~7~2~7~3~7~4~7~5~7~6~7";
    public static String dataF = "1~0~1~1~1~2~1~3~1~4~2~0~2~1~2~2~2~3~2~4~3~3~3~4~4~3~4~4~5~3~5~4~5~5~5~6~5~7~6~3~6~4~6~5~6~6~6~7~1~5~1~6~1~7~2~5~2~6~2~7~5~0~5~1~5~2~6~0~6~1~6~2";
    /**
     * String.split("~") on an empty string returns one empty token, not zero tokens. Any empty
     * entry here therefore needs its own check before its tokens are parsed as numbers.
     */
    public static String dataG = "";
    /**
     * This matches dataE character for character. The two are separate literals, so editing one
     * leaves the other as it is.
     */
    public static String dataH = "1~0~2~0~3~0~4~0~5~0~6~0~2~1~3~1~4~1~5~1~3~2~4~2~3~5~4~5~2~6~3~6~4~6~5~6~1~7~2~7~3~7~4~7~5~7~6~7";
    public static String dataI = "1~1~1~2~1~3~1~4~1~5~1~6~1~7~2~1~2~2~2~3~2~4~2~5~2~6~2~7~3~1~3~2~4~1~4~2~5~1~5~2~5~3~5~4~5~5~5~6~5~7~6~1~6~2~6~3~6~4~6~5~6~6~6~7~1~0~2~0~3~0~4~0~5~0~6~0";
    public static String dataJ = "0~0~0~1~1~0~1~1~2~0~2~1~5~0~5~1~6~0~6~1~7~0~7~1~0~6~0~7~1~6~1~7~2~6~2~7~5~6~5~7~6~6~6~7~7~6~7~7~3~3~3~4~4~3~4~4";
    public static String dataK = "0~0~1~0~2~0~5~1~6~1~7~1~0~2~1~2~2~2~5~3~6~3~7~3~0~4~1~4~2~4~5~5~6~5~7~5~0~6~1~6~2~6~5~7~6~7~7~7";
    public static String dataL = "0~3~0~4~1~3~1~4~2~2~2~3~2~4~2~5~3~0~3~1~3~2~3~5~3~6~3~7~4~0~4~1~4~2~4~5~4~6~4~7~5~2~5~3~5~4~5~5~6~3~6~4~7~3~7~4~0~0~0~7~7~0~7~7";
    public static String dataM = "0~0~0~1~0~2~1~0~1~1~1~2~2~5~2~6~2~7~3~5~3~6~3~7~4~0~4~1~4~2~5~0~5~1~5~2~6~5~6~6~6~7~7~5~7~6~7~7~5~5~5~6~5~7~1~5~1~6~1~7~2~0~2~1~2~2~6~0~6~1~6~2";
    public static String dataN = "1~0~1~1~1~2~1~3~1~4~1~5~1~6~1~7~2~0~2~1~2~2~2~3~2~4~2~5~2~6~2~7~3~0~3~7~4~0~3~3~4~3~3~4~4~4~4~7~5~0~5~1~5~2~5~3~5~4~5~5~5~6~5~7~6~0~6~1~6~2~6~3~6~4~6~5~6~6~6~7~0~0~0~7~7~0~7~7";
    public static String dataO = "0~3~0~4~1~3~1~4~6~3~6~4~7~3~7~4";
    public static String dataP = "0~0~0~1~1~0~1~1~2~2~3~3~4~4~5~5~6~6~7~7~6~0~6~1~7~0~7~1~6~1~5~2~4~3~3~4~2~5~1~6~0~7~0~6~1~7~7~6~6~7~2~3~2~4~5~3~5~4";
    public static String dataQ = "0~6~1~5~2~4~3~3~4~2~5~1~6~0~1~7~2~6~3~5~4~4~5~3~6~2~7~1";
    public static String dataR = "2~0~3~0~4~0~5~0~5~1~5~2~5~3~4~3~3~3~2~3~2~2~2~1~2~7~2~6~2~5~2~4~3~4~4~4~5~4~5~5~5~6~5~7~3~7~4~7";
    public static String dataS = "0~3~0~4~1~3~1~4~2~3~2~4~3~3~3~4~4~3~4~4~5~0~6~0~7~0~5~2~6~2~7~2~5~5~6~5~7~5~5~7~6~7~7~7~2~1~2~2~2~5~2~6~3~6~4~6~3~1~4~1~0~0~0~1~1~0~1~1~1~6~1~7~0~6~0~7~0~0~7~0";
    public static String dataT = "0~0~0~1~0~2~0~3~0~4~0~5~0~6~0~7~1~0~1~1~1~6~1~7~2~0~2~1~2~6~2~7~3~0~3~1~3~3~3~4~3~6~3~7~4~0~4~1~4~3~4~4~4~6~4~7~5~0~5~1~5~6~5~7~6~0~6~1~6~6~6~7~7~0~7~1~7~2~7~3~7~4~7~5~7~6~7~7";
    public static String dataU = "0~0~0~1~1~0~1~1~3~0~3~1~4~0~4~1~6~0~6~1~7~0~7~1~0~3~0~4~1~3~1~4~3~3~3~4~4~3~4~4~6~3~6~4~7~3~7~4~0~6~0~7~1~6~1~7~3~6~3~7~4~6~4~7~6~6~6~7~7~6~7~7~2~2~2~5~5~2~5~5";
    public static String dataV = "";
    public static String dataW = "2~2~2~3~2~4~2~5~3~2~3~5~4~2~4~5~5~2~5~3~5~4~5~5";
    public static String dataX = "3~3~3~4~4~3~4~4";
    public static String dataY = "0~3~0~4~1~3~1~4~2~2~2~3~2~4~2~5~3~2~3~5~4~2~4~5~5~2~5~3~5~4~5~5~6~3~6~4~7~3~7~4";
    public static String dataZ = "1~1~2~2~3~3~4~4~5~5~6~6~1~6~2~5~3~4~4~3~5~2~6~1";
    public static String dataAA = "0~2~1~2~2~2~2~1~2~0~0~5~1~5~2~5~2~6~2~7~5~0~5~1~5~2~6~2~7~2~5~7~5~6~5~5~6~5~7~5";
    public static String dataAB = "0~0~1~0~2~0~2~1~2~2~3~2~4~2~5~2~5~1~5~0~6~0~7~0~0~7~1~7~2~7~2~6~2~5~3~5~4~5~5~5~5~6~5~7~6~7~7~7";
    public static String dataAC = "1~0~2~0~3~0~4~0~5~0~6~0~1~1~6~1~1~6~6~6~1~7~2~7~3~7~4~7~5~7~6~7~1~2~1~5~6~2~6~5";
    public static String dataAD = "3~0~4~0~3~1~2~2~4~1~5~2~1~3~1~4~2~5~3~6~3~7~4~6~4~7~5~5~6~4~6~3~0~3~0~4~7~3~7~4";
    public static String dataAE = "5~3~5~4~6~3~6~4";
    public static String dataAF = "6~0~6~1~6~2~6~3~6~4~6~5~6~6~6~7~5~1~5~2~5~3~5~4~5~5~5~6~4~2~4~3~4~4~4~5~3~3~3~4";
    public static String dataAG = "0~0~0~1~1~0~6~0~7~0~7~1~0~6~0~7~1~7~7~6~7~7~6~7";
    public static String dataAH = "0~2~1~2~1~3~1~4~1~5~0~5~6~2~6~3~6~4~6~5~7~2~7~5";
    public static String dataAI = "0~3~1~3~2~3~3~3~4~3~5~3~6~3~7~3~0~4~1~4~2~4~3~4~4~4~5~4~6~4~7~4";
    /**
     * This is identical to dataAB. Each must be edited on its own.
     */
    public static String dataAJ = "0~0~1~0~2~0~2~1~2~2~3~2~4~2~5~2~5~1~5~0~6~0~7~0~0~7~1~7~2~7~2~6~2~5~3~5~4~5~5~5~5~6~5~7~6~7~7~7";
    public static String dataAK = "0~0~1~0~2~0~3~1~2~2~1~2~0~2~0~5~1~5~2~5~3~6~2~7~1~7~0~7~7~0~6~0~5~0~4~1~5~2~6~2~7~2~7~5~6~5~5~5~4~6~5~7~6~7~7~7~2~1~5~1~2~6~5~6";
    public static String dataAL = "1~1~1~2~2~1~2~2~1~5~1~6~2~5~2~6";
    public static String dataAM = "2~1~2~2~2~3~2~4~2~5~2~6~5~1~5~2~5~3~5~4~5~5~5~6";
    public static String dataAN = "4~1~5~1~4~6~5~6";
    public static String dataAO = "";
    public static String dataAP = "2~2~2~5~5~2~5~5";
    public static String dataAQ = "";
    public static String dataAR = "3~3~3~4~4~3~4~4~2~3~2~2~2~4~2~5~5~3~5~2~5~4~5~5";
    public static String dataAS = "1~1~1~2~2~1~1~5~1~6~2~6~5~6~6~6~6~5~6~1~5~1~6~2";
    public static String dataAT = "1~1~2~1~3~1~4~1~5~1~6~1~1~6~2~6~3~6~4~6~5~6~6~6";
    public static String dataAU = "1~3~1~4~2~3~2~4~5~3~5~4~6~3~6~4~3~2~3~1~4~2~4~1~3~5~3~6~4~5~4~6~2~2~2~5~5~5~5~2";
    public static String dataAV = "7~0~7~1~7~2~7~3~7~4~7~5~7~6~7~7~5~1~5~2~5~3~5~4~5~5~5~6~3~2~3~3~3~4~3~5~1~3~1~4";
    public static String dataAW = "3~0~3~1~3~2~3~3~3~4~3~5~3~6~3~7~4~0~4~1~4~2~4~3~4~4~4~5~4~6~4~7";
    public static String dataAX = "3~1~4~1~5~1~6~1~7~1~3~6~4~6~5~6~6~6~7~6~2~2~1~3~1~4~2~5~2~3~2~4~3~2~3~3~3~4~3~5";
    public static String dataAY = "4~0~5~0~6~0~7~0~7~1~7~2~7~3~7~4~7~5~7~6~7~7~6~7~5~7~4~7~3~2~4~2~5~2~5~3~5~4~5~5~4~5~3~5";
    public static String dataAZ = "3~0~4~0~5~0~6~0~7~0~4~1~5~1~6~1~7~1~5~2~6~2~7~2~6~3~7~3~6~4~7~4~5~5~6~5~7~5~4~6~5~6~6~6~7~6~3~7~4~7~5~7~6~7~7~7";
    public static String dataBA = "0~0~0~1~0~2~0~2~0~3~0~4~0~5~0~6~0~7~1~0~2~0~3~0~4~0~5~0~6~0~7~0~1~7~2~7~3~7~4~7~5~7~6~7~7~7~7~1~7~2~7~3~7~4~7~5~7~6";
    public static String dataBB = "2~2~2~3~2~4~2~5~5~2~5~3~5~4~5~5";
    public static String dataBC = "7~0~7~2~7~4~7~6~6~1~6~3~6~5~6~7~5~0~5~2~5~4~5~6~4~1~4~3~4~5~4~7";
    public static String dataBD = "3~0~3~1~3~2~4~0~4~1~4~2~3~5~3~6~3~7~4~5~4~6~4~7";
    public static String dataBE = "1~3~1~4~2~2~3~1~4~1~5~2~6~3~6~4~5~5~4~6~3~6~2~5~3~2~3~3~3~4~3~5~4~2~4~3~4~4~4~5";
    /**
     * This is identical to dataAW.
     */
    public static String dataBF = "3~0~3~1~3~2~3~3~3~4~3~5~3~6~3~7~4~0~4~1~4~2~4~3~4~4~4~5~4~6~4~7";
    public static String dataBG = "0~7~1~6~2~5~3~4~4~3~5~2~6~1~7~0";
    /**
     * This is identical to dataAT.
     */
    public static String dataBH = "1~1~2~1~3~1~4~1~5~1~6~1~1~6~2~6~3~6~4~6~5~6~6~6";
    public static String dataBI = "3~0~3~1~3~3~3~4~3~6~3~7~4~0~4~1~4~3~4~4~4~6~4~7";
    /**
     * This is identical to dataBB.
     */
    public static String dataBJ = "2~2~2~3~2~4~2~5~5~2~5~3~5~4~5~5";
    public static String dataBK = "0~1~1~1~2~2~2~1~2~0~0~6~1~6~2~5~2~6~2~7~5~0~5~1~5~2~6~1~7~1~5~5~5~6~5~7~6~6~7~6";
    private static int textColor = -256;
    public static int highScore = 0;
    public static int scoreOffset = 0;
    public static int difficulty = 0;
    public static int bonusScore = 0;
    public static int movesUsed = 0;
    public static long lastHelpMillis = 0l;
    public static long lastTouchMillis = 0l;
    public static boolean initialized = false;
    public static boolean paused = false;
    /**
     * There are eight steps, rising from -0.2 to 4.0. Only the first one is negative.
     */
    static float[] bonusMultipliers = new float[]{-0.2f, 0.5f, 1.0f, 1.5f, 1.8f, 2.3f, 3.0f, 4.0f};
    static float maxHeight = 40.0f;
    static float shakeAmount = 0.0f;
    static float dropOffset = 0.0f;
    static float animationTime = 0.0f;
    private static int frameCounter = 0;
    /**
     * This table has room for at most 70 coordinate pairs. Writing a 71st pair would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int[][] pathCells = new int[70][2];
    static int touchX = 0;
    static int touchY = 0;
    static int touchState = 0;
    static int[] columnHeights = new int[3];
    /**
     * Java fills object arrays with null. Every slot in this array, and in cells, shadowCells,
     * levels, tiles and fruitGroups, stays null until something assigns it.
     */
    static CellEffect[] flyingCoins = new CellEffect[5];
    /**
     * These 8x8 grids match the 0 to 7 coordinate range used by the layout tables and cell
     * strings.
     */
    static BoardCell[][] cells = new BoardCell[8][8];
    static BoardCell[][] shadowCells = new BoardCell[8][8];
    /**
     * This table has 20 slots, indexed 0 to 19, while levelIndex starts at 1.
     */
    static Quad[] levels = new Quad[20];
    static int[][] frameIndices = new int[8][8];
    public static SlotState[][] tiles = new SlotState[8][8];
    static ScoreEntry[] fruitGroups = new ScoreEntry[8];
    static int[] spriteIds = new int[49];
    public static int score = 0;
    public static int combo = 0;
    public static int bonusTotal = 0;
    static int[][] spawnTable = new int[3][13];
    static int[] fruitTypes = new int[9];
    static int levelIndex = 1;
    static float glowSize = 14.0f;
    static int glowAlpha = 255;
    static float accelX = 0.0f;
    static float accelY = 0.0f;
    public static boolean cellsMoving = false;
    public static boolean finishing = false;
    public static boolean settling = false;
    public static boolean settleStarted = false;
    /**
     * Both preference handles start as null. Calling a method on either one before it is assigned
     * throws NullPointerException.
     */
    static SharedPreferences gamePrefs = null;
    static SharedPreferences scorePrefs = null;
    /**
     * This key starts as null and has no value until it is assigned.
     */
    static String levelKey = null;

    // Per-frame board update and drawing logic: swipe resolution, the falling-fruit and cup animations,
    // and the main game update.

    public static BitmapCache renderer;
    public static long currentTime;
    public static int baseScore;
    public static long lastTime;
    public static int bladeTargetX;
    public static int bonusTicks;
    private static GameView activity;
    public static int bonusTimer;
    public static SpinWheel scoreTab;
    public static boolean miniWitchActive;
    public static int remainingSeconds;
    public static boolean wizardActive;
    public static int delaySeconds;
    public static boolean glassActive;
    public static boolean coinFlying;
    public static boolean basketActive;
    public static float cursorX;
    public static boolean monkeyActive;
    static boolean beamsShown;
    public static boolean squirrelActive;
    public static float arrowSize;
    public static float coinRotation;
    public static float spriteFrame;
    public static float cupLeft;
    static SharedPreferences.Editor prefsEditor;
    public static long lastMoveTime;
    public static int pathCellCount;
    public static float cupTop;
    public static long lastPulse;
    public static float cupWidth;
    public static int cellCount;
    public static int bombsUsed;
    public static float cupHeight;
    public static boolean bladeActive;
    public static int bestChainLength;
    public static boolean bonusAccepted;
    public static int chainLength;
    public static int baseY;
    public static boolean tutorialSliding;
    public static int boardX;
    static Bitmap boardBitmap;
    public static int bladeTargetY;
    public static boolean hasSelection;
    static Bitmap overlayBitmap;
    public static int pieceCount;
    public static boolean tutorialRunning;
    public static int bladeStartY;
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
    public static int gameMode;
    static int pathStartCol;
    public static boolean knivesActive;
    public static boolean frozenCursor;
    static int pendingCount;
    public static float boardScale;
    public static int livesLeft;
    public static float popupY;
    public static boolean frozen;
    public static float animX;
    public static boolean menuOpen;
    public static int animTop;
    public static boolean hasMoved;
    public static boolean boardResetPending;
    public static boolean allFruitsIdle;
    public static boolean pausePanelOpen;
    static IceCell[] sparkPool;
    static IceCell[] trailPool;
    static int levelNumber;
    public static long countUpStart;
    public static int scoreTarget;
    public static int timeLeft;
    public static int pathLength2;
    public static String statusText;
    static int floodRow;

    /**
     * Shows the cup for the star count of the selected level and the swipe target for the next
     * tier, sliding the large cup into place.
     */
    private static void drawCup() {
        float levelKind = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX;
        if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 3) {
            // Width and height both use scaleX so the glow stays square.
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            // cup_hd holds three cups side by side; 3 stars uses the right third, 2 the middle and
            // 1 the left.
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0.66f, 0, 0.99f, 1, true);

        } else if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 2) {
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0.33f, 0, 0.66f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[2] + " Swipes to get ", 30, 310, 18, Color.WHITE, GameView.georgiaFont);
            // The small icon shows the cup of the next tier, matching the swipe target in the
            // text.
            renderer.drawSlice(R.drawable.cup_hd, (float) 248, (float) 280, (float) 50, (float) 50, 0.66f, 0, 0.99f, 1, true);
        } else if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 1) {
            renderer.drawSubRotated(R.drawable.glow_coin, GameView.scaleX(85), GameView.scaleY(150), GameView.scaleX(150), GameView.scaleX(150), 0, 0, 1, 1, (float) ((int) coinRotation));
            renderer.drawSlice(R.drawable.cup_hd, (float) cupLeft, (float) cupTop, (float) cupWidth, (float) cupHeight, 0, 0, 0.33f, 1, true);
            renderer.drawSlice(R.drawable.cup_hd, (float) 248, (float) 280, (float) 50, (float) 50, 0.33f, 0, 0.66f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[1] + " Swipes to get ", 30, 310, 18, Color.WHITE, GameView.georgiaFont);

        } else {
            // With no stars only the first tier is shown, with swipeTargets[0].
            renderer.drawSlice(R.drawable.cup_hd, (float) 125, (float) 255, (float) 70, (float) 70, 0, 0, 0.33f, 1, true);
            renderer.drawText("Complete in " + LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[0] + " Swipes to get ", 55, 238, 18, Color.WHITE, GameView.georgiaFont);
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
        pathLength2 = pathCellCount;
        pathLength = pathCellCount;
        // Without a selection, every cell on the path is cleared; with one, only the start cell is
        // acted on through moveTowards.
        if (!hasSelection) {
            for (int i = 0; i < pathCellCount; i++) {
                int row = pathCells[i][0];
                int col = pathCells[i][1];

                if (row >= 0 && col >= 0) {
                    int oldBonus = cells[row][col].piece;
                    // The old piece moves into depth, because animateFallingFruits draws depth
                    // once piece is negative, so the fruit stays visible while it flies off.
                    cells[row][col].depth = cells[row][col].piece;
                    cells[row][col].piece = -1;
                    cells[row][col].mode = -1;
                    cells[row][col].stage = 15;
                    cells[row][col].idle = true;
                    if (cells[row][col].killed)
                        spawnEffect(row, col);
                    pieceCount++;
                    // In mode 6 a path longer than two cells destroys ice around each cell, a path
                    // of exactly two only damages neighbours, and a single cell touches no ice.
                    if (pathCellCount > 2 && gameMode == 6) {
                        destroyIceAround(row, col);
                    } else if (pathCellCount == 2 && gameMode == 6) {
                        damageNeighbours(row, col);
                    }
                } else {
                    return false;
                }
            }
            // Needs at least one entry, since count - 1 indexes the last cell; with zero entries
            // the array access throws.
            int count = pathCellCount;
            // The popup is placed over the last cell in 40-pixel cells below an 80-pixel header:
            // row 3, col 5 gives animX 200, popupY 200 and animTop 160, one cell higher.
            animX = pathCells[count - 1][1] * 40;
            animTop = 80 + pathCells[count - 1][0] * 40;
            popupY = animTop;
            animTop = (int) (animTop - 40);
            if (gameMode == 6) {
                // Mode 6 rewards only paths of 12 or more, with no progress check.
                if (count >= 12) {
                    finishPath(count);
                }
            } else if (tutorialRunning) {
                // In the tutorial, paths of 8 or more finish unless all three tutorial progress
                // values have reached 25.
                if (count >= 8 && !(GameView.topSlot == 25 && GameView.middleSlot == 25 && GameView.bottomSlot == 25))
                    finishPath(pathCellCount);

            } else if (count >= 8 && count < 12) {
                if (GameView.bottomSlot != 25)
                    finishPath(pathCellCount);

            } else if (count >= 12 && count < 16) {
                if (GameView.middleSlot != 25 || GameView.bottomSlot != 25)
                    finishPath(pathCellCount);

            } else if (count >= 16) {
                if (GameView.topSlot != 25 || GameView.middleSlot != 25 || GameView.bottomSlot != 25)
                    finishPath(pathCellCount);
            }
            chainLength = pathCellCount;
            addBonus(chainLength);
            // While special cells animate, tiles are only moved back into place; otherwise they
            // drop and the board is reset.
            if (!animating) {
                dropTiles();
                refillBoard();
            } else {
                resetTilePositions();
            }
            return true;
        } else {
            // Set before moveTowards so updateGame runs the falling or tile update instead of
            // normal swipe input on later frames.
            boardResetPending = true;
            chainLength = pathCellCount;

            moveTowards(cells[startRow][startCol].piece, startRow, startCol, cells[startRow][startCol].mode);
            for (int i = 0; i < pathCellCount; i++) {
                int row = pathCells[i][0];
                int col = pathCells[i][1];
                if (row >= 0 && col >= 0) {
                    if (cells[row][col].killed)
                        spawnEffect(row, col);

                } else {
                    return false;
                }
            }
            if (gameMode == 6) {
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
    static void clearSavedGame() {
        if (gameMode == 5)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_cl_gamestate", 0);
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 1)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta1_gamestate", 0);
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 2)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta2_gamestate", 0);
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 5)
            prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta5_gamestate", 0);
        else if (gameMode == 6)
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
            if (sparkPool[i].active)
                sparkPool[i].active = false;
            if (trailPool[i].active)
                trailPool[i].active = false;
        }
        // Stays true only if no cell is still moving; it lets the end block below run once
        // everything has landed.
        boolean t = true;
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].checked) {
                    if (i >= 0 && j >= 0 && i <= 7 && j <= 7) {
                        float vx = cells[i][j].normX;
                        float vy = cells[i][j].normY;
                        float dpx = cells[i][j].flightX;
                        float dpy = cells[i][j].flightY;
                        // Distance still left to the target; the next distance is the full length
                        // from start to target.
                        float distance = (float) Math.sqrt((dpx - vx) * (dpx - vx) + (dpy - vy) * (dpy - vy));
                        float destDis = cells[i][j].distance - distance;
                        float dVx = cells[i][j].normX;
                        float dVy = cells[i][j].normY;
                        float dVpx = cells[i][j].posX;
                        float dVpy = cells[i][j].posY;
                        float destDistance = (float) Math.sqrt((dVpx - dVx) * (dVpx - dVx) + (dVpy - dVy) * (dVpy - dVy));

                        float dfpx = cells[i][j].normX - cells[i][j].posX;
                        float dfpy = cells[i][j].normY - cells[i][j].posY;

                        // Moves dt pixels along the unit direction from start to target, so speed
                        // does not depend on path length.
                        cells[i][j].flightX += dfpx / destDistance * dt;
                        cells[i][j].flightY += dfpy / destDistance * dt;

                        // the fruit shrinks to nothing as it nears its target
                        float rad = (float) Math.sin((distance * 90 / destDistance) * 3.14f / 180f);


                        float size = rad * 40;
                        if (size < 2) {
                            size = 0;
                        }
                        cells[i][j].size = (int) size;
                        // Equivalent to distance < 10: the fruit stops and hides once it is within
                        // 10 pixels of its target.
                        if (destDis > cells[i][j].distance - 10) {
                            cells[i][j].size = 0;
                            cells[i][j].checked = false;
                        }
                        t = false;
                    }


                }
                // Bonus values 25 to 32 are drawn by their own index; negative values and the
                // other values of 16 and up are drawn from depth instead.
                if (cells[i][j].piece == 25 || cells[i][j].piece == 27 || cells[i][j].piece == 28 || cells[i][j].piece == 30 || cells[i][j].piece == 31 || cells[i][j].piece == 32 || cells[i][j].piece == 26
                        || cells[i][j].piece == 29) {
                    drawRegion(cells[i][j].piece, cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size);
                    if (cells[i][j].visible && gameMode == 6)
                        drawIceCube(cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size, i, j);

                } else {

                    if (cells[i][j].piece < 0 || cells[i][j].piece >= 16) {
                        drawRegion(cells[i][j].depth, cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size);
                        if (cells[i][j].visible && gameMode == 6)
                            drawIceCube(cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size, i, j);
                    } else {
                        drawRegion(cells[i][j].piece, cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size);
                        if (cells[i][j].visible && gameMode == 6)
                            drawIceCube(cells[i][j].flightX - 20, cells[i][j].flightY - 10, cells[i][j].size, cells[i][j].size, i, j);

                    }
                }
            }
        // Ends when all fruits have landed or, whichever comes first, 2.5 s after chainStartTime.
        if (frozen && t || currentTime - chainStartTime > 2500) {
            if (gameMode == 6) {
                if (livesLeft <= 0) {
                    resetScroll(8);
                }
            } else {
                if (livesLeft <= 0) {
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
            IGT_GameActivity.gameValues.saveInt(102, IGT_GameActivity.gameValues.getInt(102) + (int) bonusExtra);

        }

        countUpStart = currentTime;


    }

    /**
     * Per-frame driver: state 0 is play, 1 and 2 show a screen with the menu flags set in 2, and 3
     * leaves the game once the screen is no longer ready.
     */
    public static void renderFrame() {
        switch (state) {
            case 0:
                // Any open overlay or running animation marks the board busy for GameView.
                if (paused || frozen || menuOpen || hasMoved || boardResetPending || pausePanelOpen || miniWitchActive || wizardActive || glassActive || monkeyActive || basketActive || beamsShown || squirrelActive || animating || bladeActive || knivesActive
                        || coinFlying) {
                    GameView.boardBusy = true;
                } else {
                    GameView.boardBusy = false;
                }
                redrawBoard();
                drawBackground(false);
                drawLevelHud();
                // The stored value 102 is submitted on every frame in play.
                IGT_GameActivity.networkData.setActionBytes(IGT_GameActivity.gameValues.getInt(102));
                IGT_GameActivity.networkData.setBidBytes(IGT_GameActivity.gameValues.getInt(102));

                if (!paused && !frozen && !menuOpen && !boardResetPending && !tutorialRunning && !animating) {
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

                    scoreTab.drawScoreTab();

                    for (int i = 0; i < 5; i++)
                        if (flyingCoins[i].active)
                            updateCoin(i);

                    updateTimedCells();
                    drawPulsingCells();
                    drawSpecialCells();
                    drawSpinningCells();
                    drawBubbles();
                    drawGridSprites();

                    animateCoins();
                    if (gameMode == 6)
                        drawIceCubes();
                }

                if (wizardActive)
                    animateWizard();
                if (glassActive)
                    animateGlass();

                if (monkeyActive)
                    animateMonkey();

                if (squirrelActive)
                    animateSquirrel();

                if (basketActive)
                    animateBasket();
                if (miniWitchActive) {
                    drawLightSweep();
                    animateMiniWitch();
                }
                if (knivesActive)
                    animateKnives();
                if (bladeActive && !bonusAccepted) {
                    highlightMatches();
                } else if (bladeActive && bonusAccepted) {
                    animateBlade();
                }
                if (paused && !frozen && !menuOpen && !boardResetPending)
                    updateCells();

                updateBonus();
                updateBarAnimation();

                updateAnimations();
                if (tutorialRunning) {
                    setTutorialPaused(true);
                    drawFruitGrid();

                    if (tutorialSliding)
                        animateSpawn();
                    renderer.drawImage(R.drawable.howtoplayswipedhead_hd, 64, 5, 192, 76, true);
                    drawHint();
                    drawCellHighlights();
                    drawHandHint();
                    drawGridSprites();
                }
                if (!paused && !frozen && !menuOpen && !boardResetPending && !tutorialRunning && !animating)
                    drawChallengeResult();

                updateParticles();
                drawScrollingText();

                // The hint slides in with the game paused; the pause is lifted in the same frame
                // once slidePhase reaches 4.
                if (ScreenRenderer.slidePhase < 4 && !paused && GameView.offlineMode && !tutorialRunning && !allFruitsIdle) {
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
                // After 400 ms a single simulated touch is sent to (floodRow, floodCol);
                // clearing initialized keeps it from repeating.
                if ((GameView.currentTimeMillis - lastHelpMillis) >= 400 && bonusRound && initialized) {
                    GameView.touchUp = true;
                    onCellTouched(floodRow, floodCol);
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
                if (!GameView.offlineMode) {
                    RoomScreen.saveHighScores();
                    IGT_GameActivity.onScreenChange();
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(9);
                    updateHighScores();
                    RoomScreen.lastUpdate = currentTime;
                } else {
                    if (gameMode != 6) {
                        // Button bounds are set only on the first frame after the exit dialog is
                        // flagged.
                        if (exitDialogShown == true) {
                            GameView.mainMenuBtn.setLayout(20, 400, 95, 50);
                            GameView.nextGameBtn.setLayout(200, 400, 95, 50);
                            exitDialogShown = false;
                            refreshHighScores();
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




	// Shared renderer instance

	// Timing


	// Current game view instance

	public static int count;
	public static long lastBonusSoundTime;
	public static float cupX;
	public static int scoreDelta;
	public static int tallyState;

	// Stats of the finished level
	public static int crateCount;
	public static int collectedCoins;
	public static int coinsEarned;

	public static boolean bonusRunning;

	// Overall stats
	public static int bestLevelScore;
	public static int chainLevel;


	public static int chainCount;
	public static int tutorialLesson;

	// Drawing bitmaps
	static Bitmap backgroundBitmap;


	// Swinging hint bubble
	public static float hintOffsetX;
	public static boolean hintMovingLeft;

	public static boolean soundEnabled;
	public static int levelResult;
	public static boolean bitmapReady;
	public static SlotState[][] slots;
	public static boolean fastMode;
	public static long frameTime;
	public static int challengePhase;

	public static void drawScreen()
	{
		int goalScoreColor = Color.argb(255, 255, 209, 0);
		int goalScore = IGT_GameActivity.gameValues.getInt(102);
		if (GameView.exitPending && !GameView.offlineMode) {
			if (state == 1) {
				renderer.drawImage(R.drawable.bg_roominfo, 0F, 0F, 320F, 480F, false);
				// The frame gap in ms is scaled by 0.02 and then by 5, so accelY rises by 0.1 per
				// ms. The label shows from 30 to 70, that is from 300 to 700 ms, and the counter
				// then restarts, giving a cycle of about 700 ms.
				float dt = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.02F;
				accelY += dt * 5F;
				if (accelY > 30F && accelY < 70F)
					renderer.drawImage(R.drawable.watching_hd, 100F, 355F, 128F, 32F, true);
				if (accelY > 70F)
					accelY = 0F;
			}
			if (state == 3)
				renderer.drawImage(R.drawable.bg_time, 0F, 0F, 320F, 480F, false);
			RoomScreen.drawFinished();
			// Once the countdown reaches zero, the finished room switches to state 3.
			if (remainingSeconds == 0)
				setState(3);
		}
		else if (state == 1)
		{
			renderer.drawImage(R.drawable.bg_about, 0F, 0F, 320F, 480F, false);
			renderer.drawSlice(R.drawable.head_txt_hd, 115F, 10F, 90F, 20F, 0.72F, 0.5F, 1F, 0.61F, true);

			if (fastMode && !GameView.paused)
				renderer.drawSlice(R.drawable.roomsta_txt_hd, 50F, 287F, 125F, 30F, 0.05F, 0.8F, 0.6F, 0.98F, true);
		}
		else if (state == 2 || state == 3)
		{
			renderer.drawImage(R.drawable.bg_about, 0F, 0F, 320F, 480F, false);

			// Free cached overlay bitmaps
			if (overlayBitmap != null) {
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			bitmapReady = false;
			String scoreText = "";

			if (levelResult >= 1)
			{
				renderer.drawImage(R.drawable.score_board, 65F, 110F, 185F, 48F, true);

				pieceCount = 0;

				if (gameMode == 5)
				{
					renderer.drawSlice(R.drawable.head_txt_hd, 110F, 5F, 100F, 26F, 0.42F, 0.26F, 0.75F, 0.35F, true);

					float secondsPassed = (currentTime - lastTime) / 1000F;

					String text = "";

					if (scoreDelta > 0)
						text = "Level Score";

					text += "\nLongest Chain";
					text += "\nCollected Coins";
					text += "\nUsed Power";

					renderer.drawMultilineText(text, 80, 180, 14, goalScoreColor, GameView.comicFont, Paint.Align.LEFT, 5);

					text = "";

					if (scoreDelta > 0)
					{
						text += "" + scoreDelta;

						text = text + "";
						// Count the level score down at the level's rate
						if (levelNumber - 1 > 19)
							scoreDelta = (int)(scoreDelta - secondsPassed * levels[19].height);
						else
							scoreDelta = (int)(scoreDelta - secondsPassed * levels[levelNumber - 1].height);

						if (soundEnabled)
							if(currentTime - lastBonusSoundTime > 180)
							{
								GameView.playSound(16);
								lastBonusSoundTime = currentTime;
							}
					}
					else
					{
						scoreDelta = 0;
					}

					if (scoreDelta <= 0)
						if (remainingSeconds <= 0)
						{
							remainingSeconds = 0;
							tallyState = 0;
						}
					text += "\n" + crateCount;
					text += "\n" + coinsEarned;
					text += "\n" + collectedCoins;
					scoreText = text;
					renderer.drawMultilineText(scoreText, 220, 180, 14, goalScoreColor, GameView.comicFont, Paint.Align.LEFT, 5);

					if (scoreDelta == 0)
						if (remainingSeconds == 0)
						{
							String goalText = "" + (goalScore - scoreDelta);
							// This centres the number on x 153 at about 15 px per digit, using
							// integer division. Four digits give 153 - 30 = 123, and three digits
							// give 153 - 22 = 131.
							int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
							renderer.drawText(goalText, midx, 140, 30, -1, GameView.georgiaFont);
						}
						else
						{
							String goalText = "" + (goalScore - scoreDelta);
							int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
							renderer.drawText(goalText, midx, 140, 30, -1, GameView.georgiaFont);
						}
					else
					{
						String goalText = "" + (goalScore - scoreDelta);
						int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
						renderer.drawText(goalText, midx, 140, 30, -1, GameView.georgiaFont);
					}

				}
				else if (gameMode == 6)
				{
					renderer.drawSlice(R.drawable.head_txt_hd, 80F, 10F, 145F, 30F, 0.34F, 0.62F, 0.90F, 0.74F, true);

					String goalText = "" + (goalScore);
					int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
					renderer.drawText(goalText, midx, 140, 30, -1, GameView.georgiaFont);

					drawCup();

					renderer.drawText("Challenge Completed", 65, 75, 20, -1, GameView.georgiaFont);
				}
			}

		// This is the failure screen, shown whenever levelResult is zero or negative.
		if (levelResult <= 0)
		{
			if (gameMode == 6)
			{
				renderer.drawSlice(R.drawable.head_txt_hd, 80F, 10F, 145F, 30F, 0.34F, 0.62F, 0.90F, 0.74F, true);
				
				renderer.drawText("CHALLENGE FAILED", 69, 130, 20, -1, GameView.georgiaFont);
				renderer.drawText("To complete", 115, 170, 18, -0x100, GameView.georgiaFont);
				renderer.drawText("Unfreeze the fruits in", 85, 192, 18, -0x100, GameView.georgiaFont);
				renderer.drawText(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count + " swipes", 128, 212, 18, -0x100, GameView.georgiaFont);
				renderer.drawText("Tip", 150, 250, 17, -1, GameView.georgiaFont);
				renderer.drawText("Swipe over 12 similar fruits", 70, 270, 16, -0x100, GameView.georgiaFont);
				renderer.drawText("to use this power", 80, 290, 16, -0x100, GameView.georgiaFont);
				
				LevelSelectScreen.drawPowerSlot(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].variant);
	
			}
			else
			{
				renderer.drawSlice(R.drawable.head_txt_hd, 100F, 5F, 110F, 28F, 0.34F, 0.50F, 0.72F, 0.61F, true);
				renderer.drawImage(R.drawable.score_board, 65F, 110F, 185F, 48F, true);

				String goalText = "" + (goalScore);
				int midx = 150 - String.valueOf(goalText).length() * 15 / 2;
				renderer.drawText(goalText, midx, 140, 30, -1, GameView.georgiaFont);

				scoreText = scoreText + "Longest Chain";
				scoreText += "\nCollected Coins";
				scoreText += "\nSpecial Powers";
				renderer.drawMultilineText(scoreText, 80, 180, 14, goalScoreColor, GameView.comicFont, Paint.Align.LEFT, 5);

				scoreText = "";
				scoreText += "" + (bestLevelScore);
				scoreText = scoreText + "";
				scoreText += "\n" + chainCount;
				scoreText += "\n" + chainLevel;

				renderer.drawMultilineText(scoreText, 220, 180, 14, goalScoreColor, GameView.comicFont, Paint.Align.LEFT, 5);

				renderer.drawImage(R.drawable.score_title, 0, 230, 320, 40, false);
				drawHighScores();
			}
		}
		}
	}
	
	/**
	 * Nothing advances while frozen, including particles and cell glow.
	 */
	static void updateAnimations()
	{
		if(frozen)
			return;
		
		float frameDelta = currentTime - lastTime;

		// This is 32 units per 600 ms of frame time. A glowing cell reaches 8 after about 150 ms;
		// at 16 ms per frame it gains about 0.85 per frame.
		float fallSpeed = (frameDelta / 600F) * 8F * 4F;
		allFruitsIdle = true;
		// The pool is walked as exactly 300 entries, so sparkPool must hold at least that many.
		for(int i = 0; i < 300; i++)
		{
			// Update particle animations
			if(!sparkPool[i].active)
			{
				allFruitsIdle = false;
			}
			else
			{
				allFruitsIdle = true;
				// count/16 and count/16 + 1/16 bound a slice 1/16 wide. A count of 3 gives 0.1875
				// to 0.25.
				float progress = sparkPool[i].count / 16F;
				float alpha = progress + 0.0625F;
				float size = sparkPool[i].sizeFactor * 30F;
				float lifeAlpha = progress > 16F ? 0.0F : progress;

				renderer.drawSliceRotated(sparkPool[i].drawableId, sparkPool[i].position[0], sparkPool[i].position[1], size, size, lifeAlpha, 0, alpha, 1, false, accelX + i * 5);

				// The position moves along the unit direction pos, scaled by speed
				// and the elapsed seconds.
				sparkPool[i].position[0] += sparkPool[i].direction[0] * (frameDelta / 1000F) * sparkPool[i].speed;
				sparkPool[i].position[1] += sparkPool[i].direction[1] * (frameDelta / 1000F) * sparkPool[i].speed;

				sparkPool[i].direction[0] = sparkPool[i].direction[0] * sparkPool[i].speed;
				// The extra y term adds 3 × speed × seconds each frame, so paths bend downward
				// over time.
				sparkPool[i].direction[1] = sparkPool[i].direction[1] * sparkPool[i].speed + (sparkPool[i].speed * (frameDelta / 1000F)) * 3F;
				float len = (float)Math.sqrt(sparkPool[i].direction[0] * sparkPool[i].direction[0] + sparkPool[i].direction[1] * sparkPool[i].direction[1]);

				// The vector is renormalised so its length moves into speed and pos stays a unit
				// direction. A zero length is skipped to avoid dividing by zero.
				if(len > 0)
				{
					sparkPool[i].speed = len;
					sparkPool[i].direction[0] = sparkPool[i].direction[0] / len;
					sparkPool[i].direction[1] = sparkPool[i].direction[1] / len;
				}

				// The size factor grows by at least 1.6 per frame and is capped at maxSizeFactor.
				sparkPool[i].sizeFactor = sparkPool[i].sizeFactor * (1.6F + (frameDelta / 1000F) / 4F);

				if(sparkPool[i].sizeFactor > sparkPool[i].maxSizeFactor)
					sparkPool[i].sizeFactor = sparkPool[i].maxSizeFactor;

				// A particle is retired once it leaves the 320x480 play area.
				if(sparkPool[i].position[0] < 0 || sparkPool[i].position[0] > 320 || sparkPool[i].position[1] < 0 || sparkPool[i].position[1] > 480)
					sparkPool[i].active = false;
			}
		}

		for(int i = 0; i < 8; i++)
			for(int j = 0; j < 8; j++)
			{
				if(cells[i][j].glowing)
				{
					cells[i][j].gravity = cells[i][j].gravity + fallSpeed;
					cells[i][j].toggled=false;

					// The glow ends once the accumulated gravity reaches 8.
					if(cells[i][j].gravity >= 8F)
					{
						cells[i][j].glowing = false;
					}
				}
			}
	}

	/**
	 * The hint swings only while the board is idle. Any running animation, pause, bonus or game
	 * over hides it.
	 */
	private static void drawHint()
	{
		if ( paused || tutorialSliding || hasMoved  || bladeActive || animating || squirrelActive || miniWitchActive) return;
		// The offset moves 1 px per 50 ms and reverses after passing ±5 px. At 16 ms per frame it
		// moves 0.32 px per frame.
		float moveSpeed = (currentTime - lastTime) / 50F;

		if(hintMovingLeft)
			hintOffsetX -= moveSpeed;
		else
			hintOffsetX += moveSpeed;

		if(hintOffsetX > 5F)
			hintMovingLeft = true;
		else if(hintOffsetX < -5F)
			hintMovingLeft = false;

		// tutorialLesson chooses where the bubble sits and which row of the text strip is shown. Case 7
		// is drawn without the swing.
		switch(tutorialLesson)
		{
		case 0:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 240F, 220F, 80F, true);
				renderer.drawSlice(R.drawable.htp_text, 24F+hintOffsetX, 253F, 185F, 59F, 0F, 0F, 1F, 0.125F, true);
				break;
			}

		case 1:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 320F, 220F, 80F, true);
				renderer.drawSlice(R.drawable.htp_text, 24F+hintOffsetX, 332F, 185F, 59F, 0F, 0.125F, 1F, 0.25F, true);
				break;
			}

		case 2:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 320F, 220F, 80F, true);
				renderer.drawSlice(R.drawable.htp_text, 25F+hintOffsetX, 329F, 185F, 59F, 0F, 0.52F, 1F, 0.64F, true);
				break;
			}


		case 3:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 200F, 220F, 80F,true);
				renderer.drawSlice(R.drawable.htp_text, 24F+hintOffsetX, 210F, 185F, 59F, 0F, 0.26F, 1F, 0.379F, true);
				break;
			}

		case 4:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 240F, 220F, 80F, true);
				renderer.drawSlice(R.drawable.htp_text, 24F+hintOffsetX, 249F, 183F, 59F, 0F, 0.64F, 1F, 0.77F, true);
				break;
			}
		case 5:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 50F+hintOffsetX, 150F, 220F, 80F,true);
				renderer.drawSlice(R.drawable.htp_text, 64F+hintOffsetX, 160F, 185F, 59F, 0F, 0.38F, 1F, 0.51F, true);
				break;
			}

		case 6:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 10F+hintOffsetX, 160F, 220F, 80F,true);
				renderer.drawSlice(R.drawable.htp_text, 24F+hintOffsetX, 169F, 185F, 59F, 0F, 0.77F, 1F, 0.9F, true);
				break;
			}
		case 7:
			{
				renderer.drawImage(R.drawable.gamehint_hd, 50F, 200F, 220F, 80F,true);
				renderer.drawSlice(R.drawable.htp_text, 64F, 210F, 185F, 55F, 0F, 0.9F, 1F, 1F, true);
				break;
			}
		default:
			break;
		}

	}

	private static void drawChallengeResult()
	{
		// Runs only on level 2 in mode 6, once slidePhase reaches 4 and no bonus is running. The
		// phase is reset only when the level or mode differs, so a wait for the slide or the bonus
		// keeps the current phase.
		if ((levelNumber != 2) || (gameMode != 6) || (ScreenRenderer.slidePhase < 4) || (bonusRunning))
		{
			if ((levelNumber != 2) || (gameMode != 6))
				challengePhase = 0;
			return;
		}
		else
		{
			// A frameTime of zero means the phase timer starts on this frame. Each phase clears it
			// when it ends, so every phase lasts 3000 ms.
			if (frameTime == 0)
				frameTime = currentTime;

			if (challengePhase == 1)
			{
				renderer.fillRect(0F, 0F, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight, 150);

				if (currentTime - frameTime < 3000)
				{
					// Blink: visible for the first 300 ms of every 500 ms
					float k = (currentTime - frameTime) % 500F;

					if (0 <= k  && k <= 300F)
					{
						for(int i = 0; i < 8; ++i)
							for(int j = 0; j < 8; ++j)
								if (cells[i][j].visible == true)	
								{
									if(cells[i][j].piece >= 0)
										renderer.drawSlice(spriteIds[cells[i][j].piece], cells[i][j].posX+1, cells[i][j].posY+1, 38F, 38F, (float)0, (float)0, (float) 1/ 8F, 1F, true);

									// xIndex picks a quarter of the ice cube strip. An xIndex of 1
									// gives 0 to 0.25, and 4 gives 0.75 to 1.
									float ix2 = cells[i][j].xIndex * 0.25F - 0.25F;
									renderer.drawSlice(R.drawable.icecube_hd, cells[i][j].tiltY, cells[i][j].minY, 40F, 40F, ix2, 0, ix2 + 0.25F, 1, true);	
								}
					}
				}
				else
				{
					// The phases run in the order 1, 2, 3 and then 0, where 0 draws nothing.
					challengePhase = 2;
					frameTime = 0;
				}
			}
			else if (challengePhase == 2)
			{
				renderer.fillRect(0F, 0F, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight, 150);
				renderer.drawSlice(R.drawable.score_tab, 149F, 0F, 162F, 85F, 0.27F, 0F, 0.75F, 1F, true);
				if (currentTime - frameTime < 3000)
				{
					float k = (currentTime - frameTime) % 500F;

					if (0 <= k  && k <= 300F)
					{
						LevelSelectScreen.drawPowerIconAt(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].variant, 267F, 30, 40, 40);

						// The swipe count is drawn only while more than 3 swipes remain.
						if (swipesLeft > 3)
						{
							renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200, 200, 200), GameView.georgiaFont);
							renderer.drawOutlinedText("" + swipesLeft, 253, 58, 17, -256, GameView.georgiaFont, Paint.Align.CENTER);
						}
					}
				}
				else
				{
					challengePhase = 3;
					frameTime = 0;
				}
			}
			else if (challengePhase == 3)
			{
				renderer.fillRect(0F, 0F, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight, 150);
				renderer.drawSlice(R.drawable.score_tab, 149F, 0F, 162F, 85F, 0.27F, 0F, 0.75F, 1F, true);
				if (currentTime - frameTime < 3000)
				{
					float k = (currentTime - frameTime) % 500F;

					if (0 <= k  && k <= 300F)
					{
						renderer.drawText("Swiped ", 185, 22, 10, -256, GameView.georgiaFont);
						renderer.drawText("" + matchedCount, 195, 35, 13, -256, GameView.georgiaFont);
						if (!paused) drawTargetTrophy(250, 22, 215, 4);
					}
				}
				else
				{
					challengePhase = 0;
					frameTime = 0;
				}
			}
		}
	}

	/**
	 * The grid is drawn only when no pause, menu, move or animation is active. The whole view is
	 * dimmed with alpha 220 first.
	 */
	private static void drawFruitGrid()
	{
		if ( paused || frozen || menuOpen || hasMoved || tutorialSliding
				|| squirrelActive  || bladeActive || miniWitchActive || animating) return;
		renderer.fillRect(0F, 0F, activity.getWidth(), activity.getHeight(), 220);
		for(int i = 0; i < 8; ++i)
			for(int j = 0; j < 8; ++j)
				if (cells[i][j].active)
				{
					// Bonus values outside 0 to 14 are skipped, which keeps the spriteIds lookup
					// within that range.
					if(cells[i][j].piece >= 0 && cells[i][j].piece < 15)
						renderer.drawSlice(spriteIds[cells[i][j].piece], cells[i][j].posX, cells[i][j].posY, 38F, 38F, (float)0, (float)0, (float) 1/ 8F, 1F, true);

				}

	}


	private static String label;
	private static String hintText;
	public static float squirrelRunFrame;
	public static long lastWarningSound;
	static int bonusSeconds;
	private static int overlayMask;

	// Moves the tutorial hand along the swipe path of the current tutorial step;
	// handPathProgress is the progress along that path.
	private static void drawHandHint() {
		// The hand is drawn only while the board is idle; any pause, menu, animation or prior move
		// hides it for that frame without advancing handPathProgress.
		if ((paused) || (frozen) || (menuOpen)) {
			return;
		}

		if (hasMoved) {
			return;
		}
		if (bladeActive) {
			return;
		}
		if (tutorialSliding) {
			return;
		}
		if (squirrelActive) {
			return;
		}
		if (miniWitchActive) {
			return;
		}
		if (animating) {
			return;
		}

		switch (tutorialLesson) {
		case 0: {
			float[] p0 = { 170.0F, 120.0F };
			float[] p1 = { 150.0F, 210.0F };
			float[] p2 = { 280.0F, 210.0F };
			float[] p3 = { 240.0F, 320.0F };
			float t = handPathProgress;

			// Cubic Bezier through p0..p3. At t=0 the hand sits on p0 and at t=1 on p3; p1 and p2
			// only bend the path.
			float hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
					+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0] + 3.0F
					* (1.0F - t) * t * t * p2[0]
					+ t * t * t * p3[0];
			float hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1]
					+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1] + 3.0F
					* (1.0F - t) * t * t * p2[1]
					+ t * t * t * p3[1];
			// The position is taken before t advances, so each frame draws the previous frame's
			// progress. The advance is elapsed/2000, so one pass takes two seconds; a 16 ms frame
			// adds 0.008.
			t += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 1.0F)
				t = 0.0F;
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 1: {
			float[] p0 = { 130.0F, 90.0F };
			float[] p1 = { 90.0F, 240.0F };
			float[] p2 = { 310.0F, 230.0F };
			float[] p3 = { 240.0F, 400.0F };
			float t = handPathProgress;
			float hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
					+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0] + 3.0F
					* (1.0F - t) * t * t * p2[0]
					+ t * t * t * p3[0];
			float hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1]
					+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1] + 3.0F
					* (1.0F - t) * t * t * p2[1]
					+ t * t * t * p3[1];
			t += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 1.0F)
				t = 0.0F;
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 2: {
			float[] p0 = { 250.0F, 290.0F };
			float[] p1 = { 250.0F, 390.0F };
			float t = handPathProgress;
			// A straight swipe, linearly interpolated from p0 to p1.
			float hx = (1.0F - t) * p0[0] + t * p1[0];
			float hy = (1.0F - t) * p0[1] + t * p1[1];
			t += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 1.0F)
				t = 0.0F;
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 3: {
			float hx = 0.0F;
			float hy = 0.0F;
			float t = handPathProgress;
			float[] p0;
			float[] p1;
			float[] p2;
			float[] p3;
			
			// If handPathProgress is 2 or more on entry, neither branch runs and the hand draws at 0,0
			// for that frame before the wrap below resets it.
			if (t < 1.0F) {
				p0 = new float[] { 90.0F, 80.0F };
				p1 = new float[] { 260.0F, 70.0F };
				p2 = new float[] { 260.0F, 120.0F };
				p3 = new float[] { 250.0F, 230.0F };

				hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0]
						+ 3.0F * (1.0F - t) * t * t * p2[0]
						+ t * t * t * p3[0];
				hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1]
						+ 3.0F * (1.0F - t) * t * t * p2[1]
						+ t * t * t * p3[1];
			} else if (t < 2.0F) {
				t -= 1.0F;
				p0 = new float[] { 250.0F, 230.0F };
				p1 = new float[] { 260.0F, 340.0F };
				p2 = new float[] { 200.0F, 340.0F };
				p3 = new float[] { 120.0F, 340.0F };

				hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0]
						+ 3.0F * (1.0F - t) * t * t * p2[0]
						+ t * t * t * p3[0];
				hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1]
						+ 3.0F * (1.0F - t) * t * t * p2[1]
						+ t * t * t * p3[1];
			}

			// The advance is recomputed from handPathProgress, not from t, because the second segment
			// already subtracted 1 from t. Reusing t would set the hand back a segment every
			// frame. The wrap limit of 2 equals the number of segments.
			t = handPathProgress + (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 2.0F)
				t = 0.0F;
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 4: {
			float[] p0 = { 130.0F, 330.0F };
			float[] p1 = { 220.0F, 330.0F };
			float t = handPathProgress;
			float hx = (1.0F - t) * p0[0] + t * p1[0];
			float hy = (1.0F - t) * p0[1] + t * p1[1];
			t += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 1.0F)
				t = 0.0F;
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 5: {
			float hx = 0.0F;
			float hy = 0.0F;
			float t = handPathProgress;
			float[] p0;
			float[] p1;
			float[] p2;
			float[] p3;
			
			if (t < 1.0F) {
				p0 = new float[] { 130.0F, 80.0F };
				p1 = new float[] { 270.0F, 70.0F };
				p2 = new float[] { 320.0F, 140.0F };
				p3 = new float[] { 280.0F, 240.0F };

				hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0] + 3.0F
						* (1.0F - t) * t * t * p2[0]
						+ t * t * t * p3[0];
				hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1] + 3.0F
						* (1.0F - t) * t * t * p2[1]
						+ t * t * t * p3[1];
			} else if (t < 2.0F) {
				t -= 1.0F;
				p0 = new float[] { 280.0F, 240.0F };
				p1 = new float[] { 300.0F, 330.0F };
				p2 = new float[] { 260.0F, 400.0F };
				p3 = new float[] { 200.0F, 380.0F };

				hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0] 
						+ 3.0F * (1.0F - t) * t * t * p2[0]
						+ t * t * t * p3[0];
				hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1] 
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1] 
						+ 3.0F * (1.0F - t) * t * t * p2[1]
						+ t * t * t * p3[1];
			} else if (t < 3.0F) {
				t -= 2.0F;
				p0 = new float[] { 200.0F, 380.0F };
				p1 = new float[] { 120.0F, 380.0F };
				p2 = new float[] { 120.0F, 320.0F };
				p3 = new float[] { 120.0F, 240.0F };

				hx = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[0]
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[0] 
						+ 3.0F * (1.0F - t) * t * t * p2[0]
						+ t * t * t * p3[0];
				hy = (1.0F - t) * (1.0F - t) * (1.0F - t) * p0[1] 
						+ 3.0F * (1.0F - t) * (1.0F - t) * t * p1[1] 
						+ 3.0F * (1.0F - t) * t * t * p2[1]
						+ t * t * t * p3[1];
			}

			// As in step 3, advance from handPathProgress because t was shifted into its segment. The
			// wrap limit of 3 matches the three chained curves, each starting where the previous
			// one ends.
			t = handPathProgress + (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 3.0F) {
				t = 0.0F;
			}
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 6: {
			float[] p0 = { 130.0F, 250.0F };
			float[] p1 = { 220.0F, 250.0F };
			float t = handPathProgress;
			float hx = (1.0F - t) * p0[0] + t * p1[0];
			float hy = (1.0F - t) * p0[1] + t * p1[1];
			t += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t >= 1.0F) {
				t = 0.0F;
			}
			handPathProgress = t;

			renderer.drawImage(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 7:
			// no hand in this step
			break;
		default:
			renderer.drawImage(R.drawable.hand, 0.0F, 0.0F, 64.0F, 128.0F, true);
			break;
		}
	}

	private static void drawLevelHud() {
		// The HUD is drawn only in state 0.
		if (state != 0) {
			return;
		}

		int targetScore = IGT_GameActivity.gameValues.getInt(102);
		int scoreDigits = String.valueOf(
				targetScore - scoreOffset - bestChainLength).length();

		int[] colors = new int[5];
		String[] labels = new String[5];
		for (int i = 0; i < 5; i++) {
			colors[i] = Color.YELLOW;
			labels[i] = null;
		}

		switch (gameMode) {
		case 4:
			renderer.drawText("Score", 209, 30, 18,
					Color.rgb(254, 240, 140), GameView.comicFont);
			renderer.drawText("Time", 17, 26, 18,
					Color.rgb(254, 240, 140), GameView.comicFont);

			// digits*12/2 centres the number on x=228 at roughly 12 px per character. Three digits
			// start at 210. A minus sign counts as a digit.
			renderer.drawText((targetScore - scoreOffset - bestChainLength) + "", 228
					- (scoreDigits * 12 / 2), 60, 24, Color.WHITE,
					GameView.comicFont);

			break;
		case 5:
			renderer.drawText("TARGET ", 189, 30, 10, Color.YELLOW,
					GameView.comicFont);
			renderer.drawText(highScore + "", 233, 30, 14, Color.YELLOW,
					GameView.comicFont);
			renderer.drawText("Level", 20, 25, 14, Color.WHITE, GameView.comicFont);
			renderer.drawText(levelNumber + "", 60, 25, 17, Color.WHITE,
					GameView.comicFont);

			renderer.drawText((targetScore - scoreOffset - bestChainLength) + "", 228
					- (scoreDigits * 12 / 2), 60, 24, Color.WHITE,
					GameView.comicFont);

			break;
		case 6:
			renderer.drawText("Swiped ", 185, 22, 10, Color.YELLOW,
					GameView.comicFont);
			renderer.drawText(matchedCount + "", 195, 35, 13, Color.WHITE,
					GameView.comicFont);

			LevelSelectScreen.drawPowerIconAt(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].variant,
					267.0F, 30, 40, 40);

			if (!(paused) && !(bonusRound)) {
				drawTargetTrophy(250, 22, 215, 4);
			}
			renderer.drawText("Freezed", 17, 24, 11, Color.rgb(200, 200,
					200), GameView.comicFont);

			if (!(paused)) {
				renderer.drawText(freezesLeft + "", 65, 25, 15,
						Color.YELLOW, GameView.comicFont);
			}

			renderer.drawOutlinedText((targetScore - scoreOffset - bestChainLength) + "", 40,
					53, 14, Color.WHITE, GameView.comicFont, Paint.Align.CENTER);

			if (swipesLeft > 3) {
				renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200,
						200, 200), GameView.comicFont);
				renderer.drawOutlinedText(swipesLeft + "", 253, 58, 17, Color.YELLOW,
						GameView.comicFont, Paint.Align.CENTER);
			} else if (swipesLeft != 0) {
				drawGlow();

				renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200,
						200, 200), GameView.comicFont);

				// With one to three swipes left, the warning sound repeats at most every 3000 ms.
				// lastWarningSound is also the timer-tick throttle in modes 4 and 5. With zero
				// swipes nothing is drawn here.
				if ((currentTime - lastWarningSound > 3000L) && (!(frozen))
						&& (!(menuOpen))) {
					if ((soundEnabled) && (!(frozenCursor))) {
						GameView.playSound(31);
					}
					lastWarningSound = currentTime;
				}

			}

		}

		int timeColor = 0;
		if ((gameMode == 4) || (gameMode == 5)) {
			// Under four seconds the timer turns red and a tick plays at most once per 1000 ms.
			// The clamp writes 0 back into remainingSeconds, so a negative count never reaches the
			// display or later frames.
			if (remainingSeconds < 4) {
				timeColor = Color.RED;
				if (remainingSeconds < 0) {
					remainingSeconds = 0;
				}
				if ((currentTime - lastWarningSound > 1000L) && (!(frozen))
						&& (!(menuOpen))) {
					if ((soundEnabled) && (!(frozenCursor))) {
						GameView.playSound(3);
					}
					lastWarningSound = currentTime;
				}
			} else {
				timeColor = Color.WHITE;
			}

			String timeText = (remainingSeconds / 60) + ":"
					+ (remainingSeconds % 60);

			// seconds below ten get a leading zero
			if ((remainingSeconds / 60 >= 10) && (remainingSeconds % 60 >= 10)) {
				timeText = (remainingSeconds / 60) + ":"
						+ (remainingSeconds % 60);
			} else if ((remainingSeconds / 60 < 10) && (remainingSeconds % 60 < 10)) {
				timeText = (remainingSeconds / 60) + ":0"
						+ (remainingSeconds % 60);
			} else if ((remainingSeconds / 60 >= 10) && (remainingSeconds % 60 < 10)) {
				timeText = (remainingSeconds / 60) + ":0"
						+ (remainingSeconds % 60);
			} else if ((remainingSeconds / 60 < 10) && (remainingSeconds % 60 >= 10)) {
				timeText = (remainingSeconds / 60) + ":"
						+ (remainingSeconds % 60);
			}

			renderer.drawText(timeText, 25, 54, 18, timeColor,
					GameView.countFont);
		}
	}

	public static void drawEndScreen() {
		switch (gameMode) {
		case 4:
			// Integer division truncates, so 60 to 119 seconds reads "1 minute." and anything
			// under 60 reads "0 minute.". Only two minutes or more take the plural.
			if (bonusSeconds / 60 <= 1) {
				renderer.drawText("Score as much as in",
						(int) (ScreenRenderer.slideX + 70.0F), 230, 20, Color.YELLOW, 
								GameView.comicFont);
				renderer.drawText(bonusSeconds / 60 + " minute.",
						(int) (ScreenRenderer.slideX + 120.0F), 252, 20,
						Color.YELLOW, GameView.comicFont);
			} else {
				renderer.drawText("Score as much as in",
						(int) (ScreenRenderer.slideX + 70.0F), 230, 20, Color.YELLOW, 
								GameView.comicFont);
				renderer.drawText(bonusSeconds / 60 + " minutes.",
						(int) (ScreenRenderer.slideX + 120.0F), 252, 20,
						Color.YELLOW, GameView.comicFont);
			}
			break;
		case 5:
			renderer.drawText("Score " + highScore + " in",
					(int) (ScreenRenderer.slideX + 90.0F), 230, 20, Color.YELLOW, 
							GameView.comicFont);
			renderer.drawText(delaySeconds / 60 + " minutes.",
					(int) (ScreenRenderer.slideX + 110.0F), 255, 20, Color.YELLOW, 
							GameView.comicFont);
			break;
		case 6:
			renderer.drawText("Clear all Freezed Fruits in",
					(int) (ScreenRenderer.slideX + 60.0F), 200, 17, Color.YELLOW, 
							GameView.comicFont);
			renderer.drawText(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count
					+ " swipes", (int) (ScreenRenderer.slideX + 120.0F), 222,
					18, Color.YELLOW, GameView.comicFont);

			// one quarter of the trophy sheet per trophy
			renderer.drawRegion(R.drawable.trophy_hd,
					ScreenRenderer.slideX + 85.0F, 229.0F, 40.0F, 40.0F,
					0.5F, 0.0F, 0.75F, 1.0F, true);
			// Icons are laid out right-to-left across the sheet. The leftmost icon uses the third
			// quarter and pairs with trophyScores[2], whose text sits 15 px to its right.
			renderer.drawRegion(R.drawable.trophy_hd,
					ScreenRenderer.slideX + 130.0F, 229.0F, 40.0F, 40.0F,
					0.25F, 0.0F, 0.5F, 1.0F, true);
			renderer.drawRegion(R.drawable.trophy_hd,
					ScreenRenderer.slideX + 175.0F, 229.0F, 40.0F, 40.0F, 0.0F,
					0.0F, 0.25F, 1.0F, true);

			renderer.drawText(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[2]
							+ "", (int) (ScreenRenderer.slideX + 100.0F), 280,
					14, Color.YELLOW, GameView.comicFont);
			renderer.drawText(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[1]
							+ "", (int) (ScreenRenderer.slideX + 145.0F), 280,
					14, Color.YELLOW, GameView.comicFont);
			renderer.drawText(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[0]
							+ "", (int) (ScreenRenderer.slideX + 190.0F), 280,
					14, Color.YELLOW, GameView.comicFont);
		}

		// This line is drawn for every mode, including modes with no text above.
		renderer.drawText("Tap to continue...", 105, 302, 15, Color.GREEN, 
				GameView.comicFont);
	}

	// Floats the label and its hint upwards until they reach animTop.
	static void drawScrollingText() {
		// An empty label skips the animation. A null label throws here.
		if (label.length() <= 0) {
			return;
		}

		if ((basketActive) || (glassActive) || (monkeyActive) || (squirrelActive)
				|| (miniWitchActive) || (knivesActive)) {
			return;
		}
		
		if (wizardActive) {
			return;
		}
		
		if (bladeActive) {
			return;
		}

		float diff = currentTime - lastTime;
		// This rises diff/25 px per frame, for example 0.64 px at 16 ms. Once popupY reaches
		// animTop the text stops being drawn.
		float size = (float) (diff / 50.0F) * 2.0F;

		if (popupY > animTop) {
			popupY -= size;
			
			// The text is centre-aligned, and 12 px per character estimates its width. A
			// non-positive x is pushed right by one width. The x is then capped so the estimated
			// width stays within 320. A 5-letter label at x=290 becomes 260.
			if (animX <= 0.0F) {
				animX += (label.length() * 12);
			}
			if (animX + (label.length() * 12) > 320.0F) {
				animX = (320 - label.length() * 12);
			}
			
			renderer.drawOutlinedText(label, (int) animX, (int) (popupY + 20.0F), 30,
					overlayMask, GameView.countFont, Paint.Align.CENTER);
			// The hint sits 20 px below the label and shares its colour, overlayMask.
			renderer.drawOutlinedText(hintText, (int) animX, ((int) (popupY + 20.0F)) + 20,
					16, overlayMask, GameView.countFont, Paint.Align.CENTER);
		}
	}

	public static void drawHighScores() {
		// Five rows from y=283, 20 px apart, so the last is at 363. All three arrays need at least
		// five entries. A null name prints as "null".
		int t = 283;
		
		for (int i = 0; i < 5; i++) {

			renderer.drawText(highScoreNames[i] + "", 25, t, 15, Color.argb(255, 255, 209, 0),
					GameView.comicFont);
			
			renderer.drawText(highScoreTimes[i] + "", 130, t, 15, Color.argb(255, 255, 209, 0),
					GameView.comicFont);
			
			renderer.drawText(durations[i] + "", 255, t, 15, Color.argb(255, 255, 209, 0),
					GameView.comicFont);

			t += 20;
		}
	}

    /**
     * Controls the gameplay of the game.
     */

    public static int selRow, selCol;

    //particle effects

    //board state
    public static int animStep;
    public static boolean movingForward;
    public static float messageProgress;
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

    public static int ticksLeft;

    //grid data
    public static int fruitCount;
    public final static int FRUIT_TYPES = 8;

    public static long lastBoardUpdate;
    public static final int STATE_BLOCKED = 0;
    public static final int STATE_FROZEN = 1;
    public static final int STATE_STICKY = 2;

    public static final int MODE_CHALLENGE = 4;
    public static final int MODE_TOURNAMENT = 5;
    public static final int MODE_BONUS = 6;







    public static int spawnCount;
    public static boolean boardReady;
    /**
     * Each entry is {first index, second index}. A negative first value marks an unused slot.
     */
    public static int bonusCellCount;
    public static int comboCount;
    public static float hudWidth;
    public static float juicyHeight;
    public static long bonusBaseTime;
    public static long frameStartTime;



    /**
     * Draws the highlight frame over every cell listed in pathCells and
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
        for (int idx = 0; idx < pathCellCount; idx++) {
            if (pathCells[idx][0] < 0) continue;
            // Lock reference cell to the first block so subsequent
            // blocks follow its animation frame.
            if (idx == 0) {
                referenceCol = pathCells[0][0];
                referenceRow = pathCells[0][1];
            }
            int col = pathCells[idx][0];
            int row = pathCells[idx][1];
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
            // A piece outside 0..15 skips the fruit sprite and also the frame advance and wrap
            // below. Such a cell keeps its frame and only gets the highlight.
            if (cells[col][row].piece < 0 || cells[col][row].piece > 15) continue;

            // Only cells whose animation frame is in range and that hold
            // no special item get their fruit frame drawn.
            if (cells[col][row].endX >= 0 && cells[col][row].endX < cells[col][row].fruitType &&
                    cells[col][row].piece != 25 &&
                    cells[col][row].piece != 26 &&
                    cells[col][row].piece != 28 &&
                    cells[col][row].piece != 30 &&
                    cells[col][row].piece != 31 &&
                    cells[col][row].piece != 32 &&
                    cells[col][row].piece != 27 &&
                    cells[col][row].piece != 29) {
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
                if (cells[col][row].piece >= 0 && cells[col][row].piece < 15) {
                    int sprite = cells[col][row].piece >= 0 ? cells[col][row].piece :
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
        // trailPool must hold at least 300 entries.
        for (int i = 0; i < 300; i++) {
            if (trailPool[i].active) {
                // The sheet has 16 frames, each 1/16 (0.0625) of its width, and count selects the
                // left edge.
                float progress = ((float) trailPool[i].count / 16f);
                float uvLeft = progress + 0.0625f;
                float rot = trailPool[i].sizeFactor * DEFAULT_CELL_SIZE;
                if (progress > 16) {
                    progress = 0;
                }
                // Draw the particle frame, rotated by the shared spin angle.
                renderer.drawSliceRotated(trailPool[i].drawableId, trailPool[i].position[0],
                        trailPool[i].position[1], rot, rot, progress, 0f,
                        uvLeft, 1f, true, (i * 5) + accelX);


                // vel holds a unit direction and accel holds the speed. After the normalization
                // below, accel is the length of the updated velocity.
                trailPool[i].position[0] += (trailPool[i].direction[0] * (elapsed / 1000)) * trailPool[i].speed;
                trailPool[i].position[1] += (trailPool[i].direction[1] * (elapsed / 1000)) * trailPool[i].speed;

                trailPool[i].direction[0] *= trailPool[i].speed;
                // Each frame adds a pull toward larger y, in proportion to the speed and the frame
                // time.
                trailPool[i].direction[1] = (trailPool[i].direction[1] * (trailPool[i].speed)) + ((trailPool[i].speed * (elapsed / 1000)) * 3f);
                float magnitude = (float) Math.sqrt(trailPool[i].direction[0] * trailPool[i].direction[0] + trailPool[i].direction[1] * trailPool[i].direction[1]);
                if (magnitude > 0) {
                    trailPool[i].speed = magnitude;
                    trailPool[i].direction[0] = trailPool[i].direction[0] / magnitude;
                    trailPool[i].direction[1] = trailPool[i].direction[1] / magnitude;
                }
                // Grows about 1.6 times per frame, capped at maxSizeFactor.
                trailPool[i].sizeFactor *= (1.6f + ((elapsed / 1000) / 4));
                if (trailPool[i].sizeFactor > trailPool[i].maxSizeFactor) {
                    trailPool[i].sizeFactor = trailPool[i].maxSizeFactor;
                }
                // Particles end once they leave the 320 x 480 area.
                if (trailPool[i].position[0] < 0 || trailPool[i].position[0] > 320 ||
                        trailPool[i].position[1] < 0 || trailPool[i].position[1] > 480) {
                    trailPool[i].active = false;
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
            messageProgress += ratio;
            barWidth += tips * 7f;
            barHeight += tips * 1.6f;
            hudWidth += tips * 7f;
            juicyHeight += tips * 1.6f;
        } else {
            messageProgress -= ratio;
            barWidth -= tips * 1.75f;
            barHeight -= tips * 0.4f;
            hudWidth -= tips * 1.75f;
            juicyHeight -= tips * 0.4f;
        }
        // Once fully shrunk, animStep -1 stops the animation. In a bonus round, the first finished
        // message starts the bonus clock.
        if (!movingForward && messageProgress <= 0f) {
            movingForward = true;
            animStep = -1;
            messageProgress  = 0f;
            if (bonusRound) {
                if (bonusCounter == 0) {
                    lastBonusMillis  = GameView.currentTimeMillis;
                    bonusCounter = 1;
                }
            }
        }
        // At progress 1.6 the sound for animStep 0-4 plays once, and the direction flips to
        // shrinking.
        if (movingForward && messageProgress >= 1.6f) {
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
                if (gameMode == MODE_BONUS) {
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
        return gameMode;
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
                if (IGT_GameActivity.timeAttackMinutes == 1) {
                    for (int i = 11; i < 16; i++) {
                        // Each entry is "name~time~duration". Fewer than three fields throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                        // NumberFormatException. The arrays need at least five slots.
                        String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                        highScoreNames[i - 11] = scoreData[0];
                        highScoreTimes[i - 11] = Long.parseLong(scoreData[1]);
                        durations[i - 11] = Integer.parseInt(scoreData[2]);
                    }
                } else if (IGT_GameActivity.timeAttackMinutes == 2) {
                    for (int i = 21; i < 26; i++) {
                        String[] scoreData = IGT_GameActivity.gameValues.getText(i).split("~");
                        highScoreNames[i - 21] = scoreData[0];
                        highScoreTimes[i - 21] = Long.parseLong(scoreData[1]);
                        durations[i - 21] = Integer.parseInt(scoreData[2]);
                    }
                } else if (IGT_GameActivity.timeAttackMinutes == 5) {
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
    static void fillRandomBoard() {
        // Only the first cellCount weights count toward the total, so a roll can only land on one
        // of those fruits.
        int totalWeight = 0;
        for (int i = 0; i < cellCount; i++) {
            totalWeight += levels[levelIndex].corners[i];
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
                    cumulative += levels[levelIndex].corners[fruitIndex];
                    if (cumulative > roll) {
                        break;
                    }
                }
                cells[row][col].piece = fruitTypes[fruitIndex];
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
                int anchor = cells[row][col].piece;
                // Breaks at the first mismatch, so a fruit is replaced only when three cells in a
                // row are equal.
                for (int scan = col + 1; scan <= col + 2; scan++) {
                    if (anchor != cells[row][scan].piece) {
                        break;
                    }
                    if (anchor == cells[row][scan].piece && scan == col + 2) {
                        int roll = nextPositiveRandom() % totalWeight;
                        int fruitIndex = 0;
                        int cumulative = 0;
                        for (; fruitIndex < 8; fruitIndex++) {
                            cumulative += levels[levelIndex].corners[fruitIndex];
                            if (cumulative > roll) {
                                break;
                            }
                        }
                        cells[row][scan].piece = fruitTypes[fruitIndex];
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
                int anchor = cells[col][row].piece;
                for (int scan = col + 1; scan <= col + 2; scan++) {
                    if (anchor != cells[scan][row].piece) {
                        break;
                    }
                    if (anchor == cells[scan][row].piece && scan == col + 2) {
                        int roll = nextPositiveRandom() % totalWeight;
                        int fruitIndex = 0;
                        int cumulative = 0;
                        for (; fruitIndex < 8; fruitIndex++) {
                            cumulative += levels[levelIndex].corners[fruitIndex];
                            if (cumulative > roll) {
                                break;
                            }
                        }
                        cells[scan][row].piece = fruitTypes[fruitIndex];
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
                    cumulative += levels[levelIndex].corners[fruitIndex];
                    if (cumulative > roll) {
                        break;
                    }
                }
                cells[row][col].piece = fruitTypes[fruitIndex];
                cells[row][col].posX = col * CELL_SIZE;
                cells[row][col].posY = (row * CELL_SIZE) + BOARD_TOP;
            }
        }
    }
    //

    private static void tickCounter() {
        // Counts down by one per call that passes the time check and plays sound 15 each time. It
        // stops at zero.
        if (ticksLeft <= 0) {
            return;
        }
        // Times are whole milliseconds, so this passes whenever at least 1 ms has gone by.
        if (currentTime - lastFrameTime > 0.05) {
            lastFrameTime = currentTime;
            ticksLeft = ticksLeft - 1;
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

        // Clears every particle each call, so sparkPool and trailPool both need at least 300
        // entries.
        for (int i = 0; i < 300; i++) {
            if (sparkPool[i].active) {
                sparkPool[i].active = false;
            }

            if (trailPool[i].active) {
                trailPool[i].active = false;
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
                    cells[row][col].flightX += (cells[row][col].normX - cells[row][col].posX) / fullPathLen * stepX;
                    cells[row][col].flightY += (cells[row][col].normY - cells[row][col].posY) / fullPathLen * stepX;
                    float cx = cells[row][col].flightX;
                    float cy = cells[row][col].flightY;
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
                drawRegion(cells[row][col].piece, cells[row][col].flightX - 20, cells[row][col].flightY - 20, cells[row][col].size - 2, cells[row][col].size - 2);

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
            switch (gameMode) {
                case MODE_CHALLENGE:
                case MODE_TOURNAMENT:
                case MODE_BONUS:
                    saveGameState();
                    break;
            }
        }

        lastBoardUpdate = currentTime;
    }

    /**
     * Holds the state of one game as static fields, so a new game must reset every field that the
     * previous game changed. The board is walked as 8 rows of 8 cells.
     */


    public static long deadline;  //level timer
    public static boolean isPaused;
    public static int boardY;
    public static long frameDuration;
    public static int timeOffset;
    public static int maxMoves;
    public static long timestamp;
    public static long pausedDuration;
    public static boolean comboActive;
    public static boolean boardStable;
    public static boolean pauseApplied;
    public static float powerFrame;
    static Random random;
    public static boolean dialogOpen;
    public static boolean hintActive;
    static int timerSeconds;
    public static long startTime2;

    /**
     * restore picks which startLevel overload runs. The score board is drawn only when the
     * activity is not resuming, and isResuming is always cleared before the method returns.
     */
    public static void prepareLevel(boolean restore) {
        initLevels();

        IGT_GameActivity.gameValues.saveInt(102, 0);

        backgroundBitmap = null;
        overlayBitmap = null;
        bonusTotal = 0;
        scoreOffset = 0;
        bestChainLength = 0;

        fastMode = false;

        // Seeding from GameView.randomSeed means the same seed gives the same random sequence in
        // each new game.
        random = new Random(GameView.randomSeed);

        if (IGT_GameActivity.gameValues.getInt(134) == 1) {
            soundEnabled = true;

        } else {
            soundEnabled = false;
        }

        freezesLeft = 1;
        matchedCount = 0;
        missCount = 0;
        count = 5; //return to 5 on game start
        timerSeconds = 0;
        // A new game starts again from level 1: startLevel(boolean) raises levelNumber by one.
        levelNumber = 0;
        livesLeft = 3;
        hasMoved = false;
        menuOpen = false;
        boardResetPending = false;
        comboActive = true;
        boardStable = false;
        isPaused = false;
        pausePanelOpen = false;
        dialogOpen = false;
        boardLocked = false;
        bitmapReady = false;
        monkeyActive = false;
        knivesActive = false;
        exitDialogShown = false;
        basketActive = false;
        coinFlying = false;
        tutorialSliding = false;
        glassActive = false;
        frozen = false;

        frameDuration = 60L;
        bestLevelScore = 0;
        chainLevel = 0;
        chainCount = 0;
        powerFrame = 0.0f;
        pieceCount = 0;

        cellCount = 100;
        delaySeconds = 30;
        remainingSeconds = 30;
        maxMoves = 9;
        boardX = 0;
        boardY = 80;
        pathCellCount = 0;
        moveCount = 0;
        frozenCursor = true;

        // deactivate all pooled fruits and bombs
        for (int i = 0; i < 300; i++) {
            // sparkPool and trailPool must each hold at least 300 entries that are already
            // allocated.
            sparkPool[i].active = false;
            trailPool[i].active = false;
        }

        bonusCount = 0;
        bombCount = 0;
        topPowerCount = 0;
        accelY = 0.0f;

        // startTime is set before startLevel runs, so the level starts counting from this moment.
        startTime = System.currentTimeMillis();

        // In normal mode the limit drops by one on every even playCount from 2 up. The limit > 5
        // test means this path never takes it below 5. For example, limit 7 with playCount 2, then
        // 4, gives 6, then 5, and it stays at 5 after that.
        if (!LevelSelectScreen.levels[LevelSelectScreen.currentLevel].active) {
            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation >= 2 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation % 2 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count - 1;
            }
        } else {
            // In hard mode the step depends on difficulty: 0 steps every 3rd play, 1 every 4th and
            // 2 every 5th. Unlike normal mode, a playCount of 0 also passes the modulo test. Any
            // other difficulty value never lowers the limit.
            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 0.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation % 3 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count - 1;
            }

            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 1.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation % 4 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count - 1;
            }

            if (LevelSelectScreen.levels[LevelSelectScreen.currentLevel].speedX == 2.0f &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count > 5 &&
                    LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation % 5 == 0) {
                LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count - 1;
            }
        }

        if (!restore) {
            startLevel();

        } else {
            // Only mode 6 restores through startLevel(true).
            if (gameMode == 6) {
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

        GameView.paused = false;

        // Setting 151 from 0 to 1 lets the slider block below run on the same call as well as
        // later ones.
        if (IGT_GameActivity.gameValues.getInt(150) == 1 && IGT_GameActivity.gameValues.getInt(151) == 0) {
            IGT_GameActivity.gameValues.saveInt(151, 1);
        }

        if (IGT_GameActivity.gameValues.getInt(150) == 1 && IGT_GameActivity.gameValues.getInt(151) == 1) {

            GameView.onlinePlayBtn.setLayout(40, 215, 120, 60);
            GameView.onlinePlayBtn.setSlide(SlideTransition.SlideDirection.LEFT_IN);
            GameView.onlinePlayBtn.setShaking(true, 8);

            GameView.offlinePlayBtn.setLayout(163, 215, 120, 60);
            GameView.offlinePlayBtn.setSlide(SlideTransition.SlideDirection.RIGHT_IN);
            GameView.offlinePlayBtn.setShaking(true, 8);

        }

        GameView.howToPlayBtn.setEnabled(false);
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

                            renderer.drawSlice(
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
                            renderer.drawSlice(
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
                            14, Color.YELLOW, GameView.countFont);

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
            GameView.pauseBtn.setEnabled(false);
            GameView.leaderboardBtn.setEnabled(false);
        } else {
            pauseApplied = false;
            isPaused = false;
            // Moves the deadline forward by the time spent paused, so the gap is the same as when
            // pausing. For example, deadline 1000 and a pause at 5000 give a gap of 4000. Resuming
            // at 9000 then sets the deadline to 5000.
            deadline = currentTime - pausedDuration;

            // Only mode 4 rebuilds startTime2, and it uses timeOffset instead of the paused gap.
            if (gameMode == 4) {
                startTime2 = currentTime - timeOffset;
            }
            GameView.pauseBtn.setEnabled(true);
            GameView.leaderboardBtn.setEnabled(true);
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
                        renderer.drawSlice(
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

    public static void startGame(int mode) {
        gameMode = mode;
        // Only mode 7 is the tutorial; a tutorial left midway must not carry over to the next game.
        tutorialRunning = mode == 7;
        // Starting or resuming a mode lifts a pause.
        setPaused(false);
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
                        int curFrame = (int) cells[y][x].frame;
                        float col = (int) curFrame;
                        float u0 = col / cells[y][x].frameCount;              // Texture U1
                        float v0 = 0f;              // Texture V1
                        float u1 = u0 + 1f / cells[y][x].frameCount;    // Texture U2
                        float v1 = 1.0f;         // Texture V2

                        // These cells are always drawn at their resting position, even while they
                        // are moving.
                        renderer.drawSlice(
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
                                14, Color.YELLOW, GameView.countFont);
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



	private static Resources resources;
	
	static BitmapFactory.Options bitmapOptions;
	public static float bladeAngle;



	static int[][] cellMarks = new int[8][8];





	public static int coinsInFlight;


























	public static boolean[] markers;









	public static boolean needsRedraw;







	public static int animFrame;



	static long lastActionTime;



	public static long powerFrameTime;




	
	
	public static boolean boardDirty2;


	public static boolean boardLocked;



	public static boolean ready;



	private static int chainFlag;










	
	
	
	static int levelIndexUnused;
	private static int colorIndex;

	public static void updateTimers() {
		if (isPaused) {
			// While paused, both clocks are re-anchored to now, so the countdown and count-up
			// resume from their frozen values. For example, 30 seconds left puts startTime 30000
			// ms ahead.
			startTime = currentTime + (remainingSeconds * 1000);
			countUpStart = (currentTime) - (count * 1000);
		}

		if (gameMode == 5)
			remainingSeconds = (int) (startTime - currentTime) / 1000;

		if (gameMode == 4) {
			// Mode 4 tracks seconds elapsed since countUpStart as well as seconds left. Mode 5
			// only counts down.
			count = (int) ((currentTime) - (countUpStart)) / 1000;
			remainingSeconds = (int) (startTime - currentTime) / 1000;
		}
	}
	
	// Breaks the ice on the given cell and chips thick ice (3 or more layers) on its four neighbours.
	static void destroyIceAround(int row, int col) {
		if (row < 0 || row > 7 || col < 0 || col > 7)
			return;
		// A cell already marked won is not hit again. Each hit removes one layer and sets won.
		if (cells[row][col].visible && !cells[row][col].won) {
			cells[row][col].glowing = true;
			cells[row][col].gravity = 0;
			cells[row][col].timer = currentTime;

			if (cells[row][col].xIndex == 1) {
				shadowCells[row][col].xIndex = 0;
				cells[row][col].xIndex = 0;
				cells[row][col].won = true;
				spawnSparks(R.drawable.ice_destroy_light_hd,
						cells[row][col].posX, cells[row][col].posY, 150);
			} else if (cells[row][col].xIndex > 1) {
				shadowCells[row][col].xIndex--;
				cells[row][col].xIndex--;
				cells[row][col].won = true;
				spawnSparks(R.drawable.ice_destroy_hd, cells[row][col].posX,
						cells[row][col].posY, 130);
			}
			// Once the last layer is gone, the cell and its shadow copy are both hidden, so they
			// stay in step.
			if (cells[row][col].xIndex == 0) {
				cells[row][col].visible = false;
				shadowCells[row][col].visible = false;

			}
		}

		// Neighbours lose a layer only when they hold 3 or more, so 3 becomes 2. Their won and
		// visible flags are not checked.
		if (col + 1 < 8 && cells[row][col + 1].xIndex >= 3) {
			cells[row][col + 1].glowing = true;
			cells[row][col + 1].gravity = 0;
			cells[row][col + 1].timer = currentTime;

			shadowCells[row][col + 1].xIndex--;
			cells[row][col + 1].xIndex--;
			cells[row][col + 1].won = true;
			spawnSparks(R.drawable.ice_destroy_hd, cells[row][col + 1].posX,
					cells[row][col + 1].posY, 130);
		}

		if (col - 1 >= 0 && cells[row][col - 1].xIndex >= 3) {
			cells[row][col - 1].glowing = true;
			cells[row][col - 1].gravity = 0;
			cells[row][col - 1].timer = currentTime;
			shadowCells[row][col - 1].xIndex--;
			cells[row][col - 1].xIndex--;
			cells[row][col - 1].won = true;
			spawnSparks(R.drawable.ice_destroy_hd, cells[row][col - 1].posX,
					cells[row][col - 1].posY, 130);
		}

		if (row + 1 < 8 && cells[row + 1][col].xIndex >= 3) {
			cells[row + 1][col].glowing = true;
			cells[row + 1][col].gravity = 0;
			cells[row + 1][col].timer = currentTime;
			shadowCells[row + 1][col].xIndex--;
			cells[row + 1][col].xIndex--;
			cells[row + 1][col].won = true;
			spawnSparks(R.drawable.ice_destroy_hd, cells[row + 1][col].posX,
					cells[row + 1][col].posY, 130);
		}
		if (row - 1 >= 0 && cells[row - 1][col].xIndex >= 3) {
			cells[row - 1][col].glowing = true;
			cells[row - 1][col].gravity = 0;
			cells[row - 1][col].timer = currentTime;
			shadowCells[row - 1][col].xIndex--;
			cells[row - 1][col].xIndex--;
			cells[row - 1][col].won = true;
			spawnSparks(R.drawable.ice_destroy_hd, cells[row - 1][col].posX,
					cells[row - 1][col].posY, 130);
		}
	}

	private static void drawIceCubes() {
		// Counted afresh each frame. It includes every visible cell, even one whose layer count
		// matches no strip below.
		freezesLeft = 0;

		for (int i1 = 0; i1 < 8; i1++) {
			for (int j1 = 0; j1 < 8; j1++) {
				if (cells[i1][j1].visible) {
					// Layer counts 1, 2 and 3 pick successive quarter-width strips of the ice
					// sheet: u from 0 to 0.25, 0.25 to 0.5, and 0.5 to 0.75.
					if (cells[i1][j1].xIndex == 1)
						renderer.drawSlice(R.drawable.icecube_hd,
								cells[i1][j1].tiltY, cells[i1][j1].minY, 40, 40,
								0.0f, 0.0f, 0.25f, 1.0f, true);
					else if (cells[i1][j1].xIndex == 2)
						renderer.drawSlice(R.drawable.icecube_hd,
								cells[i1][j1].tiltY, cells[i1][j1].minY, 40, 40,
								0.25f, 0.0f, 0.5f, 1.0f, true);
					else if (cells[i1][j1].xIndex == 3)
						renderer.drawSlice(R.drawable.icecube_hd,
								cells[i1][j1].tiltY, cells[i1][j1].minY, 40, 40,
								0.5f, 0.0f, 0.75f, 1.0f, true);
					freezesLeft++;
				}
			}
		}

	}

	static void refreshBoard() {
		needsRedraw = false;

		for (int i = 0; i < 8; i++) {
			for (int col = 0; col < 8; col++) {

				// Copies the pending shadow state into the live cells. The toggled, frozen and
				// killed flags are cleared on the shadow after copying, so each takes effect once.
				cells[i][col].piece = shadowCells[i][col].piece;
				cells[i][col].toggled = shadowCells[i][col].toggled;
				cells[i][col].frozen = shadowCells[i][col].frozen;

				cells[i][col].total = shadowCells[i][col].total;
				shadowCells[i][col].toggled = false;
				shadowCells[i][col].frozen = false;

				cells[i][col].columns = shadowCells[i][col].columns;
				// Cells are 40 px square and the board starts at y = 80: row 2, column 3 sits at
				// (120, 160).
				cells[i][col].posX = col * 40;
				cells[i][col].posY = i * 40 + 80;
				cells[i][col].normX = shadowCells[i][col].normX;
				cells[i][col].normY = shadowCells[i][col].normY;
				cells[i][col].speedLevel = shadowCells[i][col].speedLevel;

				cells[i][col].wobbling = false;
				cells[i][col].flipped = false;
				cells[i][col].combo = shadowCells[i][col].combo;
				cells[i][col].depth = shadowCells[i][col].depth;
				cells[i][col].scaleY = shadowCells[i][col].scaleY;
				cells[i][col].checked = false;
				cells[i][col].rows = shadowCells[i][col].rows;
				cells[i][col].mode = shadowCells[i][col].mode;
				cells[i][col].killed = shadowCells[i][col].killed;
				shadowCells[i][col].killed = false;

				if (cells[i][col].toggled) {
					cells[i][col].endX = 0;
					cells[i][col].fruitType = 4;
				} else {
					// Cells with piece 25 to 32, or frozen cells, keep their endX; all other
					// untoggled cells are reset to 0.
					if (cells[i][col].piece == 25 || cells[i][col].piece == 27
							|| cells[i][col].piece == 29
							|| cells[i][col].piece == 28
							|| cells[i][col].piece == 30
							|| cells[i][col].piece == 31
							|| cells[i][col].piece == 32
							|| cells[i][col].piece == 26) {
					} else if (cells[i][col].frozen) {
					} else
						cells[i][col].endX = 0;

				}

			}

		}

		if (!boardDirty2 && !bonusRound) {
			boardStable = true;
			// crateCount keeps the longest chain seen, and bestLevelScore never drops below it.
			if (chainLength > crateCount) {
				crateCount = chainLength;
				if (crateCount > bestLevelScore)
					bestLevelScore = crateCount;
			}

			// Longer chains pick higher scroll entries: 6 to 9 gives 0, 10 to 11 gives 1, 12 to 13
			// gives 2, 14 to 15 gives 3 and 16 up gives 4.
			if (chainLength >= 6 && chainLength <= 9)
				resetScroll(0);
			if (chainLength >= 10 && chainLength <= 11)
				resetScroll(1);
			if (chainLength >= 12 && chainLength <= 13)
				resetScroll(2);
			if (chainLength >= 14 && chainLength <= 15)
				resetScroll(3);
			if (chainLength >= 16)
				resetScroll(4);

		}
		if (bonusRound && bonusCounter == 0)
			resetScroll(7);

		if (needsRedraw)
			return;
	}

	

	public static int nextPositiveRandom() {
		int num = random.nextInt();

		if (num < 0)
			num = -num;
		return num;
	}

	public static void spawnEffect(int i, int j) {

		// The wheel state is checked before coinsInFlight is incremented, so it changes only on the step
		// up from zero or below.
		if (coinsInFlight <= 0)
			scoreTab.wheelState = 1;

		coinsInFlight++;
		coinsEarned++;
		chainCount++;
		// Uses the first free slot of five. If all are busy, no effect appears, but the counters
		// above have already risen.
		for (int i1 = 0; i1 < 5; i1++) {
			if (flyingCoins[i1].active)
				continue;
			flyingCoins[i1].targetX = cells[i][j].posX;
			flyingCoins[i1].targetY = cells[i][j].posY;
			flyingCoins[i1].posX = cells[i][j].posX;
			flyingCoins[i1].posY = cells[i][j].posY;
			flyingCoins[i1].startX = 145;
			flyingCoins[i1].startY = 30;
			flyingCoins[i1].size = 22;
			// Lower rows last longer: row 5 gives 5/2 + 4 = 6.
			flyingCoins[i1].travelTime = i / 2 + 4;
			flyingCoins[i1].active = true;
			cells[i][j].killed = false;
			break;
		}

	}

	static void startLevel() {
		long cal = System.currentTimeMillis();
		currentTime = cal;
		gameMode = getGameMode();
		// The current code is in minutes, converted here to seconds.
		bonusSeconds = IGT_GameActivity.getTimeAttackMinutes() * 60;
		setTutorialPaused(false);
		chainFlag = 1;

		allFruitsIdle =false ;
		hintText = "";
		label = "";
		animating = false;
		scoreTab.wheelState = 0;
		blockedB = false;
		pathLength = 0;
		bladeAngle= 0;

		ScreenRenderer.slidePhase = 5;
		// Must run before any gamePrefs read, since every key below is prefixed with levelKey.
		chooseLevelKey();
	
	
		// Keys are built by string concatenation, so this reads levelKey followed by "0". The
		// level number is stored 1-based and defaults to 1.
		levelNumber = gamePrefs.getInt(levelKey + 0, 1);
		levelNumber--;
		bonusTimer = 100;
		// The level number is briefly 0-based here, so bonusTimer grows 10 per level: level 3
		// gives 100 + 2*10 = 120.
		bonusTimer = 100 + (levelNumber * 10);

		levelNumber++;
		
		if (gameMode != 6) {
			scoreOffset = gamePrefs.getInt(
					levelKey + "1", 0);
			IGT_GameActivity.gameValues.saveInt(102,
					IGT_GameActivity.gameValues.getInt(colorIndex));

			livesLeft = gamePrefs.getInt(
					levelKey + "2", 0);

			pieceCount = gamePrefs
					.getInt(levelKey + "3", 0);

			
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					cells[x][y].posX = y * 40;
					cells[x][y].posY = x * 40 + 80;
					cells[x][y].fruitType = 8;
					cells[x][y].endX = -1;

					cells[x][y].normX = 0;
					cells[x][y].normY = 0;
					cells[x][y].posX = 0;
					cells[x][y].posY = 0;
					cells[x][y].combo = 0;
					cells[x][y].depth = 0;
					cells[x][y].toggled = false;
					int rand = nextPositiveRandom();
					rand %= 7;
					// Gives each cell a value from 2 to 8.
					cells[x][y].columns = rand + 2;

					cells[x][y].wobbling = false;
					cells[x][y].dragging = false;
					cells[x][y].exploded = false;
					cells[x][y].num = 0;
					cells[x][y].active = false;
					cells[x][y].zoomed = false;
					cells[x][y].checked = false;
					cells[x][y].glowing = false;
					cells[x][y].phase = 0;
					cells[x][y].kind = 0;
					cells[x][y].killed = false;
					cells[x][y].done = false;
					cells[x][y].mode = -1;
					cells[x][y].stage = -1;
					cellMarks[x][y] = -1;
				}
			}
			
			// Save layout continues from key 4: 64 per-cell ints (row-major) up to key 67, 64
			// toggle flags to 131, 8 fruit types to 139, nine counters to 148, then 64 killed/mode
			// pairs to 276. Every read below must keep this exact order, or all later keys shift.
			int id = 4;

			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					cells[y][x].piece = gamePrefs
							.getInt(levelKey + id, 0);
				
					if (cells[y][x].piece == 25) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].piece == 27) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].piece == 29) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].piece == 26) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].piece == 28) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].piece == 30  || cells[y][x].piece ==32 || cells[y][x].piece ==31) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}

					id++;
				}
			}
			

			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					if (gamePrefs.getInt(levelKey + id, 0) == 1) {
						cells[y][x].toggled = true;
						cells[y][x].fruitType = 4;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					id++;
				}
			}

			if (gameMode == 5) {
				prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 5);
				remainingSeconds = delaySeconds;
				baseScore = 100;
			}
			if (gameMode == 4) {
				prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 4);
				levelNumber = 6;
				remainingSeconds = bonusSeconds;
				baseScore = 100;
			}
			if (gameMode == 6) {
				prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 6);
				remainingSeconds = delaySeconds;
				baseScore = 100;
			}
			// Commits the game-exit marker written for the current mode.
			prefsEditor.commit();

			for (int col = 0; col < 8; col++)
				fruitTypes[col] = -1;
			
			for (int col = 0; col < 8; col++)
			{
				fruitTypes[col] = gamePrefs
						.getInt(levelKey + id, 0);
				id++;
			}
		
			crateCount = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			collectedCoins = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			coinsEarned = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			bestLevelScore = gamePrefs.getInt(
					levelKey + id, 0);
			id++;
			chainLevel = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			chainCount = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			remainingSeconds = gamePrefs.getInt(
					levelKey + id, 0);
			id++;
			bonusTotal = gamePrefs.getInt(levelKey + id,
					0);
			id++;
			highScore = gamePrefs.getInt(levelKey + id,
					0);
			id++;

			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					cells[x][y].killed = gamePrefs
							.getBoolean(levelKey + id, false);
					id++;
					cells[x][y].mode = gamePrefs
							.getInt(levelKey + id, -1);
					id++;
				}
			}
			
			
		}

		count = 0;

		maxMoves = 9;
		boardX = 0;
		baseY = 80;

		pathCellCount = 0;
		scoreDelta = 0;
		bombsUsed = 0;
		bestChainLength = 0;
		chainLength = 0;
		animStep = -1;
		gridTypes[0][0] = -1;
		gridTypes[0][1] = -1;
		gridTypes[1][0] = -1;
		gridTypes[1][1] = -1;

		// Sound is on only when stored value 134 equals 1.
		if (IGT_GameActivity.gameValues.getInt(134) == 1)
			soundEnabled = true;
		else
		{
			soundEnabled =false;
		
		}
		
		

		// Snapshots the remaining time loaded from the save; mode 4 also uses it as its bonus
		// allowance.
		delaySeconds = remainingSeconds;
		if (gameMode == 4)
			bonusSeconds = remainingSeconds;

		int levelIndex;
		// Levels 1 to 20 map to entries 0 to 19; every later level reuses entry 19, so level 25
		// gives 19.
		if (levelNumber < 21)
			levelIndex = levelNumber - 1;
		else
			levelIndex = 21 - 2;

		cellCount = levels[levelIndex].index;

		levelIndexUnused = levelIndex;

		// Both pools hold 300 entries, and all are deactivated so nothing from the previous level
		// keeps animating.
		for (int i1 = 0; i1 < 300; i1++) {
			if (sparkPool[i1].active)
				sparkPool[i1].active = false;
			if (trailPool[i1].active)
				trailPool[i1].active = false;
		}

		powerFrame = 0;

		boardDirty2 = false;
		hasMoved = false;
		boardResetPending = false;
		comboActive = true;
		boardStable = false;
		isPaused = false;
		pausePanelOpen = false;
		frozenCursor = false;
		dialogOpen = false;
		boardLocked = false;
		frozen = false;
		menuOpen = false;
		wizardActive = false;
		glassActive = false;
		monkeyActive = false;
		basketActive = false;
		miniWitchActive = false;
		knivesActive = false;
		squirrelActive = false;
		bladeActive = false;

		if (gameMode == 4) {
			moveCount = bonusTotal + 0;
		} else
			moveCount = +(levelNumber - 1) % 3 + 0;

		frameStartTime = System.currentTimeMillis();

		powerFrameTime = System.currentTimeMillis();

		resetTilePositions();

		countUpStart = currentTime;
		// Places the first deadline one frame duration ahead, less 60 ms.
		deadline = currentTime - 60 + frameDuration;
		lastFrameTime = currentTime;
		lastActionTime = currentTime;
		count = 0;
		animFrame = 0;

		// The background is decoded and scaled to the view only while it is null, so later levels
		// keep the first one chosen.
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapFactory.decodeResource(resources,
					columnHeights[moveCount], bitmapOptions);

			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
					activity.getWidth(), activity.getHeight(), true);

			bitmapReady = true;
		}

		
		// The score tab is painted into the cached background bitmap itself, so it is redrawn onto
		// the same pixels on every start.
		final Canvas cnv = new Canvas((Bitmap) backgroundBitmap);

		renderer.drawSliceOn(cnv,R.drawable.score_tab,-2,0,100,85,0,0,.27f,1,true);	
		renderer.drawSliceOn(cnv,R.drawable.score_tab,149,0,162,85,.27f,0,.75f,1,true);	
		
		// The overlay is copied from the background, including the score tab, and only once.
		if (overlayBitmap == null)
			overlayBitmap = Bitmap.createBitmap((Bitmap) backgroundBitmap);

		frameCounter = 0;

	}

    /**
     * Board animations (zooming tiles, falling fruit, spawning) and saving of the game state.
     */

	
	


	 
	
	
	 
	 
	 
	 
	

	public static int bounceCount = 0;
	public static float displayScale;
	public static float fadeAmount;
	public static boolean[] cellFlags;



	
	
	
	


	

static void updateTiles(){
	float elapsed = currentTime - lastTime;
	// The frame step scales with elapsed time: 75 ms gives 1.0.
	float stepSize = (float) elapsed/600 * 8;
	boolean finished = true;

	
	 for(int row = 0; row < 8; row++) {
		for (int col = 0; col < 8; col++) {
	
			 if(cells[row][col].zoomed) {
				 // endX is the strip frame 0-7, each one eighth of the texture, so endX 3 draws
				 // the 0.375-0.5 slice. Past 7 the zoom is over.
				 if (cells[row][col].endX <= 7){
					 	float sliceStart = cells[row][col].endX/8;
					 	float sliceEnd = 0.1250f + sliceStart;
					if(cells[row][col].size >= 0) {
						cells[row][col].size -= elapsed/10;
			    		cells[row][col].flightX += elapsed/20;
			    		cells[row][col].flightY += elapsed/20;
			    		// flightX and flightY hold the drawn position of the shrinking sprite; once
			    		// both leave the band from 5 px before to 45 px after the cell origin,
			    		// they snap back to it.
			    		if ((cells[row][col].flightX < cells[row][col].posX-5 || cells[row][col].flightX > cells[row][col].posX+45) && (cells[row][col].flightY < cells[row][col].posY-5 || cells[row][col].flightY > cells[row][col].posY+45)){
			    			cells[row][col].flightX = cells[row][col].posX;
			    			cells[row][col].flightY = cells[row][col].posY;
			    		}
						}
				renderer.drawSlice(spriteIds[cells[row][col].piece], cells[row][col].posX+1,cells[row][col].posY+1, 38, 38, (float) sliceStart, 0f, sliceEnd, 1, false);
				if (cells[row][col].depth >= 0 && cells[row][col].depth < 15){
		    	renderer.drawSlice(spriteIds[cells[row][col].depth], cells[row][col].flightX,cells[row][col].flightY, cells[row][col].size, cells[row][col].size, (float) sliceStart, 0f, sliceEnd, 1, false);
				}
				finished = false;
				}
			else{
					// Only piece values 0-14 become depth, which keeps the spriteIds lookup for
					// depth within that range.
					if (cells[row][col].piece >= 0 && cells[row][col].piece < 15){
				cells[row][col].depth = cells[row][col].piece;
				}
				cells[row][col].piece = -1;
				cells[row][col].mode = -1;
	    		   cells[row][col].zoomed = false;
			}
			 // The strip starts advancing only once the sprite has shrunk to 35 or less.
			 // round(endX + step + 0.5) moves at least one frame per call: endX 3 with step 1
			 // gives 5.
			 if (cells[row][col].size <= 35){
				 cells[row][col].endX = Math.round(cells[row][col].endX+stepSize+0.5f);
			 }
			 }
	else if (!cells[row][col].frozen && !cells[row][col].checked && cells[row][col].piece >= 0 && cells[row][col].piece != 25 && cells[row][col].piece != 27 && cells[row][col].piece != 30 && cells[row][col].piece != 31 && cells[row][col].piece != 32 && cells[row][col].piece != 26 && cells[row][col].piece != 20 && cells[row][col].piece != 21 && cells[row][col].piece != 22 && cells[row][col].piece != 28 && cells[row][col].piece != 29 && cells[row][col].piece != 19 && cells[row][col].piece != 36){
	renderer.drawSlice(spriteIds[cells[row][col].piece], cells[row][col].posX+1, cells[row][col].posY+1, 38, 38, 0f, 0f, 0.1250f, 1, false);
	}
}
}
	// Blocked cells are cleared only when no cell is zooming and no other animation or overlay is
	// active; pathCells needs at least 70 rows of two.
	if (finished && !wizardActive && !miniWitchActive && !squirrelActive && !bladeActive && !knivesActive && !monkeyActive && !glassActive && !basketActive){
		boardResetPending = false;
		for (int i = 0; i < 70; i++){
			pathCells[i][0] = -1;
			pathCells[i][1] = -1;
		}
	}
	
	if (currentTime - startTime2 > .006d){
		startTime2 = currentTime;
	}
}

/**
 * Cells are 40 px square and the board starts 80 px down, so row 2, col 3 sits at (120, 160).
 */
static void resetTilePositions(){
	countUpStart = currentTime;
for (int row = 0; row < 8; row++) {
		for (int col = 0; col < 8; col++) {
			cells[row][col].posX = col*40;
			cells[row][col].posY = row*40+80;
		}
	}
}

static void updateFallingFruit() {
	float elapsed = currentTime - lastTime;
	// Base fall per frame: 20 ms elapsed gives 6 px.
	float fallStep = (float) elapsed/20 * 6;
	boolean moving = false;
	boolean speedCaptured = false;
	float fallingSpeed1 = 0;
	float fallingVal = 1;
	
	for(int row = 0; row < 8; row++) {
		int lastRow = -1;
		for(int col = 0; col < 8; col++) {
			if (cells[row][col].piece >= 0 && cells[row][col].flipped){
				if ((int)cells[row][col].posY >= (int)cells[row][col].normY){
			    	cells[row][col].flipped = false;
				}
			    else{
			    if (cells[row][col].posY < cells[row][col].normY){
			    	// Extra speed grows with height: scaleY = posY * 0.0175, so a fruit at y 200
			    	// adds 3.5 px per frame.
			    	fallingSpeed1 = cells[row][col].posY / 400 * 100;
			    	cells[row][col].scaleY = 0+fallingSpeed1*7/100;
			    	// The first falling cell's speed is kept so shadow cells can be capped to it.
			    	if (!speedCaptured){
			    		fallingVal = cells[row][col].scaleY;
			    		speedCaptured = true;
			    	}
			    	cells[row][col].posY = cells[row][col].posY+cells[row][col].scaleY+fallStep;
			    	// Clamp so a fruit never passes its resting row.
			    	if (cells[row][col].posY >= cells[row][col].normY){
			    		cells[row][col].posY = cells[row][col].normY;
			    	}
			    }
			    	moving = true;
			    }
				if (!cells[row][col].frozen && cells[row][col].piece != 25 && cells[row][col].piece != 29 && cells[row][col].piece != 26 && cells[row][col].piece != 28 && cells[row][col].piece != 30 && cells[row][col].piece != 27 && cells[row][col].piece != 31 && cells[row][col].piece != 32){
			renderer.drawSlice(spriteIds[cells[row][col].piece], cells[row][col].posX+1,cells[row][col].posY+1, 38, 38, 0f,0f, 0.1250f, 1, false);
				}
			}
			if (shadowCells[row][col].piece >= 0 && shadowCells[row][col].dragging){
				  if (shadowCells[row][col].posY >= shadowCells[row][col].normY){
					   shadowCells[row][col].posX = col*40;   
					   shadowCells[row][col].posY = row*40+80;
					   if (shadowCells[row][col].flipped){
					   // Each landed flipped cell counts frameCounter down; below zero the fall is
					   // treated as finished.
					   frameCounter--;
					   shadowCells[row][col].flipped = false;
					   // animFrame counts each row once, however many cells in it land in the same
					   // frame.
					   if (lastRow != row){
							      lastRow = row;
								  animFrame++;
								  }
					   }
				}
				else if (shadowCells[row][col].posY < shadowCells[row][col].normY){
						    // num rows of 40 px are added so a shadow cell falls as fast as if it
						    // started num rows higher, still capped at the captured speed.
						    fallingSpeed1 = (shadowCells[row][col].posY + (shadowCells[row][col].num*40)) / 400 * 100;
						    shadowCells[row][col].scaleY = 0+fallingSpeed1*7/100;
						    if (speedCaptured){
						    	if (shadowCells[row][col].scaleY > fallingVal){
						    		shadowCells[row][col].scaleY = fallingVal;
						    	}
						    }
						   shadowCells[row][col].posY = shadowCells[row][col].posY+shadowCells[row][col].scaleY+fallStep;
						  if (shadowCells[row][col].posY >= shadowCells[row][col].normY){
						    		 shadowCells[row][col].posX = col*40;   
									   shadowCells[row][col].posY = row*40+80;
			    		 }
						 moving = true;
				}
				// Shadows are drawn only where the matching cell has reached the board top at y
				// 80.
				if (cells[row][col].posY >= 80){
						drawRegion(shadowCells[row][col].piece, shadowCells[row][col].posX, shadowCells[row][col].posY, 40, 40);
						if (shadowCells[row][col].mode == 26 || shadowCells[row][col].mode == 25 || shadowCells[row][col].mode == 27 || shadowCells[row][col].mode == 28 || shadowCells[row][col].mode == 29 || shadowCells[row][col].mode == 31){
							renderer.drawSlice(spriteIds[shadowCells[row][col].mode], shadowCells[row][col].posX-3,shadowCells[row][col].posY+20, 25, 25, 0f,0f, 0.125f, 1, true);
						}
						else if (shadowCells[row][col].mode == 32 || shadowCells[row][col].mode == 30){
							renderer.drawSlice(spriteIds[shadowCells[row][col].mode], shadowCells[row][col].posX-3,shadowCells[row][col].posY+20, 25, 25, 0f,0f, 0.25f, 1, true);
						}
						
				}
			    if (frameCounter < 0){
					 moving = false;
					 }
						  }
		}
	}
		
	// Once nothing moves the board is rebuilt; a bonus round resets when bonusCounter reaches 3.
	if (!moving && !tutorialRunning) {
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
				cells[row][col].flipped = false;
				cells[row][col].wobbling = false;
	    	    shadowCells[row][col].dragging = false;
	    	    if (shadowCells[row][col].piece == 25 || shadowCells[row][col].piece == 27 || shadowCells[row][col].piece == 26 || shadowCells[row][col].piece == 28 || shadowCells[row][col].piece == 30 || shadowCells[row][col].piece == 31 || shadowCells[row][col].piece == 32 || shadowCells[row][col].piece == 29){
					int cellBonus = shadowCells[row][col].piece;
				}
			}
		}
    	    boardDirty2 = false;
    	    refreshBoard();
    	    hasMoved = false;
    	    chainFlag = 1;
    	    
    	    blockedB = false;
    	    
    	    if (bonusRound){
    	    	if (bonusCounter == 3){
    	    		resetBoard();
    	    	}
    	    }

	}
	
	else if (!moving && tutorialRunning) {
	    	  handPathProgress = 0;
	    	    tutorialSliding = false;
	    	    
	    	    
				for(int row = 0; row < 8; row++) {
					
					for(int col = 0; col < 8; col++) {
						cells[row][col].flipped = false;
						cells[row][col].wobbling = false;
						shadowCells[row][col].dragging = false;
						cells[row][col].active = false;
						cells[row][col].offset = 0;
					}
				}
				boardDirty2 = false;
			    refreshBoard();
			    hasMoved = false;
			    
			    blockedB = false;
			    
			    // Modes 1, 3 and 5 step to the next mode and set it up instead of sliding the
			    // board in.
			    if (tutorialLesson == 1 || tutorialLesson == 3 || tutorialLesson == 5){
			    	++tutorialLesson;
			    	setupLevel(tutorialLesson);
			    }
			    else{
			    // Place every cell off to the right so it can slide into the board
			    for(int row = 0; row < 8; row++) {
					for(int col = 0; col < 8; col++) {
						cells[row][col].checked = true;
						cells[row][col].done = true;
		    			cells[row][col].normX = col*40+20+400;
		    		    cells[row][col].normY = row*40+80;
		    		    cells[row][col].posX = col*40+20;
		    		    cells[row][col].posY = row*40+80;
		    		    cells[row][col].flightX = cells[row][col].posX;
		    		    cells[row][col].flightY = cells[row][col].posY;
		    		    cells[row][col].size = 40;
		    		    float startX = (float)  cells[row][col].normX;
		    		  float startY = (float)  cells[row][col].normY;
		    		  float currentX = (float)  cells[row][col].flightX;
		    		  float currentY = (float)  cells[row][col].flightY;
		    		  float scaleX = (float) (currentX-startX);
		    		  float scaleY = (float) (currentY-startY);
		    		  // Start and target differ only by 400 px in x, so R is 400 for every cell.
		    		  float distance = (float) Math.sqrt(scaleX*scaleX + scaleY*scaleY);
		    		  cells[row][col].R = distance;
					}
				}
			    
			    // bounceCount restarts so animateSpawn runs its first pass again.
			    tutorialSliding = true;
				bounceCount = 0;
			    }
			    

	}
		
}

public static void saveGameState(){
	// A state with any of these pause, menu, dialog, animation or pending-board flags set is never
	// written.
	if (!paused && !frozen && !glassActive && !basketActive && !menuOpen && !pausePanelOpen && !boardResetPending && !hasMoved && !wizardActive && !monkeyActive && !miniWitchActive && !dialogOpen && !boardLocked){
		// Must run first, because every key below is built from levelKey.
		chooseLevelKey();
		// The index order is the storage layout: 0 levelNumber, 1 scoreOffset, 2 livesLeft, 3
		// pieceCount, 4-67 cell piece, 68-131 toggled, 132-139 fruitTypes, 140-148 the counters,
		// then 149-276 killed and mode pairs. Inserting or reordering a put shifts every later
		// key.
		int stateIndex = 0;
		// Each value is stored with a key made of levelKey followed by a running index

        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), levelNumber);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), scoreOffset);
        
        // Saved through gameValues rather than under levelKey, so it does not advance stateIndex.
        IGT_GameActivity.gameValues.saveInt(colorIndex, IGT_GameActivity.gameValues.getInt(102));
        
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), livesLeft);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), pieceCount);
        
        // Piece of each board cell
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
                prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].piece);
			}
		}
        
        // Toggle state of each board cell
        for(int row = 0; row < 8; row++) {
            for(int col = 0; col < 8; col++) {
                prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].toggled ? 1 : 0);
            }
        }
        
        // Fruit type of each column
        for(int col = 0; col < 8; col++) {
            prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), fruitTypes[col]);
        }
        
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), crateCount);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), collectedCoins);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), coinsEarned);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), bestLevelScore);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), chainLevel);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), chainCount);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), remainingSeconds);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), bonusTotal);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), highScore);
        
        // Mark that a saved game exists for the current mode
        if (gameMode == 5){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_cl_gamestate", 1);
        }
        else if (gameMode == 6){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_fg_gamestate", 1);
        }
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 1){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta1_gamestate", 1);
        }
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 2){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta2_gamestate", 1);
        }
        else if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 5){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta5_gamestate", 1);
        }
        
        // Killed flag and mode of each cell
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
                // Killed and mode alternate, so each cell takes two consecutive indices.
                prefsEditor.putBoolean(String.valueOf(levelKey + stateIndex++), cells[row][col].killed);
		    	prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].mode);
		    }
		}
		
		// Store the current game mode for restoring on resume
		prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", gameMode);
		
		if(gameMode == 6) {
			// Swipes left are stored only for mode 6.
			prefsEditor.putInt("UnfreezeMoves", swipesLeft);
		}
		
		// commit writes synchronously before returning.
		prefsEditor.commit();
	}
}

static void animateSpawn(){	
	
		double spawnStep = (currentTime - lastTime)/10f * 3.5f;
		boolean finished = true;
		
			 for(int row = 0; row < 8; row++) {
		 			for(int col = 0; col < 8; col++) {
		 				if (cells[row][col].checked){
		 					  cells[row][col].size = 38;
		 					  float drawX;
									// Only the first slide, with bounceCount 0, eases in; the
									// second eases out.
									if (bounceCount < 1){
										drawX = easeInBack(cells[row][col].offset, cells[row][col].posX, cells[row][col].normX, 3, 1);
									}
									else{
										drawX = easeOutBack(cells[row][col].offset, cells[row][col].posX, cells[row][col].normX, 3, 1);
									}
					    		  // offset advances per call, not per millisecond: 0.1 a frame
					    		  // reaching 3 takes 30 frames.
					    		  cells[row][col].offset += 0.1f;
					    		  
				    		  renderer.drawSlice(spriteIds[cells[row][col].piece], drawX, cells[row][col].posY, cells[row][col].size, cells[row][col].size, 0, 0, 0.1250f, 1, true);
				    		  
				    		 if (cells[row][col].offset >= 3){
				    			 cells[row][col].checked = false;
				    		 }
				    		 	finished = false;
				    		 
		    		}
		 			}
				
		 		  }
			if (currentTime - startTime > 0.001){
			 startTime = System.currentTimeMillis();
			}
			
			// After the first pass the next mode is set up and the slide repeats; after the
			// second, every cell returns to its grid slot and the animation ends.
			if (finished){
				bounceCount++;
				if (bounceCount < 2){
					setupLevel(++tutorialLesson);
				}
				else{
		 
		
		for(int row = 0; row < 8; row++) {
			
			for(int col = 0; col < 8; col++) {
				cells[row][col].toggled = false;
				cells[row][col].posX = col*40;
		    	cells[row][col].posY = row*40+80;
		    	cells[row][col].flightX = cells[row][col].posX;
		    	cells[row][col].flightY = cells[row][col].posY;
		    	cells[row][col].normX = cells[row][col].posX;
		    	cells[row][col].normY = cells[row][col].posY;
				cells[row][col].fruitType = 8;
				cells[row][col].checked = false;
				cells[row][col].done = false;
			}
	}
		tutorialSliding = false;
				}
			}
			
}



	static boolean hasTarget;
	public static boolean gameRunning;
	/**
	 * 4 is timed, 5 is classic and 6 is freezed.
	 */
	static float dragX;
	static float dragY;
	static float sweepLength;
	public static float cursorY;
	public static boolean resultReady;
	public static boolean powerSoundPending;
	static int[][] board;
	static int[] columnCounts;
	public static float[] tileOffsets;
	public static int[] slotValues;
	public static int[] slotTargets;
	public static boolean[] slotFlags;
	public static int[] slotIndices;

	// animation variables

	static void updateHighScores()
	{
		int i;
		int j;
		int table;
		int newScore;
		String playerName;
		
		
		playerName=IGT_GameActivity.prefs.getString("playerName", "Player");
		
		
		newScore= IGT_GameActivity.gameValues.getInt(102);
		// Scores above 999999999 leave the tables, counters and submissions untouched, because
		// this return comes before any of them.
		if(newScore>999999999)
			return;
		
		int b;
		int c;
		
		table=0;
		b=levelNumber;
		c=1;
		if(gameMode==5) // classic mode
		{

			IGT_GameActivity.gameValues.saveInt(145, IGT_GameActivity.gameValues.getInt(145)+1);
			IGT_GameActivity.getGameServices().submitScore(context.getString(R.string.Classic), newScore);
			StatsScreen.showAchievementToast(0, levelNumber);
			table=1;
		}
		
		if(gameMode==6) // freezed mode
		{
			table=41;
		}
		else if(gameMode==4 ) // timed mode
		{
			if(IGT_GameActivity.timeAttackMinutes==1 )
			{
				table=11;
				
				IGT_GameActivity.gameValues.saveInt(146, IGT_GameActivity.gameValues.getInt(146)+1);
				IGT_GameActivity.getGameServices().submitScore(context.getString(R.string.Time_Min1), newScore);
			}
			else if(IGT_GameActivity.timeAttackMinutes==2 )
			{
				table =21;
				
				IGT_GameActivity.gameValues.saveInt(147, IGT_GameActivity.gameValues.getInt(147)+1);
				IGT_GameActivity.getGameServices().submitScore(context.getString(R.string.Time_Min2), newScore);
			}
			else if(IGT_GameActivity.timeAttackMinutes==5)
			{
				table =31;
				
				IGT_GameActivity.gameValues.saveInt(148, IGT_GameActivity.gameValues.getInt(148)+1);
				IGT_GameActivity.getGameServices().submitScore(context.getString(R.string.Time_Min5), newScore);
			}
			// In timed mode the third field stores 1 instead of the level number.
			b=c;
		}
		
		
		int  gameScores[]=new int[5];
		String  playerNames[]=new String[5];
		int levelOrTime[]=new int[5];
		
		String gameStr;
		
		for(i=0;i<5;i++)
		{
			gameScores[i]=0;
			playerNames[i]="Player";
			levelOrTime[i]=0;
		}
		
		// entries are stored as "name~score~level"
		for(i=0;i<5;i++)
		{
			// Each mode keeps five slots at keys table..table+4: classic at 1, timed at 11, 21 or
			// 31 by badge, freezed at 41. A slot without two '~' separators, or with a non-numeric
			// field, throws here.
			gameStr=IGT_GameActivity.gameValues.getText(table+i);
			String arr[]= gameStr.split("~");
			playerNames[i]=arr[0];
			gameScores[i]=Integer.parseInt(arr[1]);
			levelOrTime[i]=Integer.parseInt(arr[2]);
		}
		
			
		
		for(i=0;i<5;i++)
		{
			// Using >= puts a new score above an equal older one, and the lowest entry falls off
			// the end. A score below all five changes nothing, but all slots are still rewritten.
			if(newScore>=gameScores[i])
			{
				// The displaced entry is carried down one slot at a time, swapping with each lower
				// slot.
				int replacedScore=gameScores[i];
				String replacedPlayerName=playerNames[i];
				int replacedLevel=levelOrTime[i]; 
				
				// shift the lower entries down by one
				for(j=i;j<5;j++)
				{
					if(j+1<5)
					{
						int prevGameScore=gameScores[j+1];
						String prevPlayerName=playerNames[j+1];
						int prevLevel=levelOrTime[j+1];
						
						
						gameScores[j+1]=replacedScore;
						playerNames[j+1]=replacedPlayerName;
						levelOrTime[j+1]=replacedLevel;
						
						
						replacedScore=prevGameScore;
						replacedPlayerName=prevPlayerName;
						replacedLevel=prevLevel;
					}
				}
				
				gameScores[i]=newScore;
				playerNames[i]=playerName;
				levelOrTime[i]=b;
				
				break;
			}
		}
		
		for(i=0;i<5;i++)
		{
			IGT_GameActivity.gameValues.saveText(table+i, playerNames[i]+"~"+gameScores[i]+"~"+levelOrTime[i]);
		}
		
	}

	// fruit weights and number of fruit types for each of the 20 levels
	public static void initLevels() 
	{	
		int prevLevelStartIndex=0;
		if(gameMode==6)
		{
		// Each weight row sums to 100 (27+25+21+19+8), so a weight reads as a percent chance for
		// that fruit. index equals the count of nonzero weights in the row.
		levels[0].setCorners(27, 25, 21, 19,  8,  0,  0,  0);
		levels[0].index = 5;
		levels[1].setCorners(26, 24, 22, 18,  10,  0,  0, 0);
		levels[1].index = 5;
		
		levels[2].setCorners(25, 22, 20, 18,  15,  0,  0, 0);
		levels[2].index = 5;
		levels[3].setCorners(22, 21, 20, 19,  18,  0,  0, 0);
		levels[3].index = 5;
		levels[4].setCorners(21, 20, 20, 20,  19,  0,  0, 0);
		levels[4].index = 5;
		
		// next starting level = 5
		prevLevelStartIndex=5;
		levels[prevLevelStartIndex+0].setCorners(27, 25, 18, 12, 10,  8, 0, 0);
		levels[prevLevelStartIndex+0].index = 6;
		levels[prevLevelStartIndex+1].setCorners(26, 23, 20, 14, 10,   8,  0, 0);
		levels[prevLevelStartIndex+1].index = 6;
		
		levels[prevLevelStartIndex+2].setCorners(25, 22, 20, 15, 11,   9,  0, 0);
		levels[prevLevelStartIndex+2].index = 6;
		
		prevLevelStartIndex=5;
		levels[prevLevelStartIndex+3].setCorners(24, 21, 19, 14, 12,  10,  0, 0);
		levels[prevLevelStartIndex+3].index = 6;
		levels[prevLevelStartIndex+4].setCorners(23, 20, 19, 15, 12,  11,  0, 0);
		levels[prevLevelStartIndex+4].index = 6;
		levels[prevLevelStartIndex+5].setCorners(22, 20, 18, 15, 13,  12,  0, 0);
		levels[prevLevelStartIndex+5].index = 6;
		levels[prevLevelStartIndex+6].setCorners(21, 19, 17, 16, 15,  14,  0, 0);
		levels[prevLevelStartIndex+6].index = 6;
		
		// next starting level = 12
		prevLevelStartIndex=12;
		
		levels[prevLevelStartIndex+0].setCorners(26, 22, 16, 13, 10,   7,  6, 0);
		levels[prevLevelStartIndex+0].index = 7;
		levels[prevLevelStartIndex+1].setCorners(25, 21, 17, 13, 10,   8,  6, 0);
		levels[prevLevelStartIndex+1].index = 7;
		
		
		levels[prevLevelStartIndex+2].setCorners(24, 20, 16, 13, 11,   9,  7, 0);
		levels[prevLevelStartIndex+2].index = 7;
		
		levels[prevLevelStartIndex+3].setCorners(24, 20, 17, 12, 12,   8,  7, 0);
		levels[prevLevelStartIndex+3].index = 7;
			
		levels[prevLevelStartIndex+4].setCorners(23, 19, 16, 14, 13,   8,  7, 0);
		levels[prevLevelStartIndex+4].index = 7;
		levels[prevLevelStartIndex+5].setCorners(22, 19, 16, 14, 11,  10,  8, 0);
		levels[prevLevelStartIndex+5].index = 7;
		levels[prevLevelStartIndex+6].setCorners(22, 18, 16, 14, 11,  10,  9, 0);
		levels[prevLevelStartIndex+6].index = 7;
		levels[prevLevelStartIndex+7].setCorners(21, 18, 16, 15, 11,  10,  9, 0);
		levels[prevLevelStartIndex+7].index = 7;
		}
		else
		{
			levels[0].setCorners(23, 21, 20, 19, 17,   0,  0, 0);
			levels[0].index = 5;
			
			
			// next starting level = 1
			prevLevelStartIndex=1;
			levels[prevLevelStartIndex+0].setCorners(30, 25, 18, 12, 10,   5,  0, 0);
			levels[prevLevelStartIndex+0].index = 6;
			
			levels[prevLevelStartIndex+1].setCorners(27, 23, 19, 13, 11,   7,  0, 0);
			levels[prevLevelStartIndex+1].index = 6;
			levels[prevLevelStartIndex+2].setCorners(25, 21, 19, 14, 12,   9,  0, 0);
			levels[prevLevelStartIndex+2].index = 6;
			
			levels[prevLevelStartIndex+3].setCorners(24, 20, 19, 15, 12,  10,  0, 0);
			levels[prevLevelStartIndex+3].index = 6;
			
			// next starting level = 5
			prevLevelStartIndex=5;
			
			levels[prevLevelStartIndex+0].setCorners(29, 22, 15, 12, 10,   7,  5, 0);
			levels[prevLevelStartIndex+0].index = 7;
			
			
			levels[prevLevelStartIndex+1].setCorners(28, 21, 18, 12, 8,   7,  6, 0);
			levels[prevLevelStartIndex+1].index = 7;
			levels[prevLevelStartIndex+2].setCorners(25, 21, 18, 12, 9,   8,  7, 0);
			levels[prevLevelStartIndex+2].index = 7;
		
			levels[prevLevelStartIndex+3].setCorners(25, 21, 18, 11, 9,   8,  8, 0);
			levels[prevLevelStartIndex+3].index = 7;
			levels[prevLevelStartIndex+4].setCorners(25, 21, 17, 12, 9,   8,  8, 0);
			levels[prevLevelStartIndex+4].index = 7;
			levels[prevLevelStartIndex+5].setCorners(24, 21, 17, 12, 9,  9,  8, 0);
			levels[prevLevelStartIndex+5].index = 7;
			
			levels[prevLevelStartIndex+6].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+6].index = 7;
			
			levels[prevLevelStartIndex+7].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+7].index = 7;
			
			levels[prevLevelStartIndex+8].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+8].index = 7;
			
			levels[prevLevelStartIndex+9].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+9].index = 7;
			
			levels[prevLevelStartIndex+10].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+10].index = 7;
			levels[prevLevelStartIndex+11].setCorners(25, 21, 18, 11, 9,  8,  8, 0);
			levels[prevLevelStartIndex+11].index = 7;
			levels[prevLevelStartIndex+12].setCorners(25, 21, 18, 11, 9, 8,  8, 0);
			levels[prevLevelStartIndex+12].index = 7;
			levels[prevLevelStartIndex+13].setCorners(25, 21, 18, 11, 9, 8,  8, 0);
			levels[prevLevelStartIndex+13].index = 7;
			levels[prevLevelStartIndex+14].setCorners(25, 21, 18, 11, 9, 8,  8, 0);
			levels[prevLevelStartIndex+14].index = 7;
		}
		
	}

	// moves the remaining tiles of each column down past the cleared cells below them
	static void dropTiles() {
		int i, j, k;
		for (i = 0; i < 8; i++) {
			k = 0;
			for (j = 7; j >= 0; j--) {
				if (cells[j][i].piece < 0)
					k++;
				else {
					cells[j][i].normX = i * 40;
					// k counts cleared cells below row j, so the tile's target moves down k rows.
					// A tile in row 5 with two cleared cells below gets normY 5*40+80+80 = 360,
					// the y of row 7. Rows are 40 px tall and the board starts at y 80.
					cells[j][i].normY = j * 40 + 80 + (k * 40);
					cells[j][i].flipped = true;
				}
			}
		}
	}

	public static void drawGlow() {
		// grow and fade the glow, then restart it
		float timePassed = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.008f;
		// Size grows 2.3% per call regardless of elapsed time, while alpha falls by 0.144 per
		// elapsed ms. Growing from 14 to 80 takes about 77 calls.
		glowSize *= 1.023f;
		glowAlpha -= ((float) timePassed * 18f);
		// The clamp runs before the draw, so the alpha passed in is never negative.
		if (glowAlpha <= 0)
			glowAlpha = 0;

		// draw glow
		renderer.drawWithAlpha(R.drawable.glow_nxt, 258
				- (glowSize / 2), 14 - (glowSize / 2) + 40, glowSize, glowSize,
				true, glowAlpha);
		if (glowSize > 80) {
			glowSize = 14;
			glowAlpha = 255;
		}
		renderer.drawText("" + swipesLeft, 253, 58, 17, 0xffffff00, GameView.comicFont);		
	}

	// key and id for the current game mode
	public static void chooseLevelKey() {
		// Timed mode with a badge other than 1, 2 or 5 leaves levelKey and colorIndex as they
		// were.
		if (gameMode == 5) {
			levelKey = "SwipedFruitsLivev1.0.0_cl_game";
			colorIndex = 1000;
		}
		if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 1) {
			levelKey = "SwipedFruitsLivev1.0.0_ta1_game";
			colorIndex = 1001;
		}
		if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 2) {
			levelKey = "SwipedFruitsLivev1.0.0_ta2_game";
			colorIndex = 1002;
		}
		if (gameMode == 4 && IGT_GameActivity.timeAttackMinutes == 5) {
			levelKey = "SwipedFruitsLivev1.0.0_ta5_game";
			colorIndex = 1003;
		}
		if (gameMode == 6) {
			levelKey = "SwipedFruitsLivev1.0.0_fg_game";
			colorIndex = 1004;
		}
	}

	static void refillTiles() {
		int col, row, falls, nextRand, totalSum, sum, i, lastNum, dropNum, k, l;
		boolean wasWhite;
		boolean first;
		totalSum = 0;
		// Only the first cellCount weights count toward totalSum, although the pick loop below
		// walks all 8.
		for (i = 0; i < cellCount; i++)
			totalSum += levels[levelIndex].corners[i];

		// let the tiles above each cleared cell fall into it
		for (col = 0; col < 8; col++) {
			for (row = 0; row < 8; row++) {
				// Leading cleared cells are already at the top, so the scan starts at the first
				// kept tile. A column that is entirely cleared needs no moves.
				if (shadowCells[row][col].piece >= 0)
					break;
			}

			if (row == 8)
				continue;

			for (; row < 8; row++) {
				// Each pass moves the cleared cell at row up to row 0 and shifts the rows above it
				// down one. It repeats until a kept tile lands on row. This leaves every cleared
				// cell at the top, with kept tiles below in their old order.
				while (shadowCells[row][col].piece < 0) {
					for (falls = row - 1; falls >= 0; falls--) {
						wasWhite = shadowCells[falls][col].toggled;
						boolean wasSnowball = shadowCells[falls][col].frozen;
						double wasSize = shadowCells[falls][col].total;
						int wasmode = shadowCells[falls][col].piece;
						int wascol = shadowCells[falls][col].columns;
						int wasrow = shadowCells[falls][col].rows;
						int wasmoney = shadowCells[falls][col].mode;
						boolean wasClaiming = shadowCells[falls][col].killed;

						shadowCells[falls][col].piece = shadowCells[falls + 1][col].piece;
						shadowCells[falls][col].toggled = shadowCells[falls + 1][col].toggled;
						shadowCells[falls][col].frozen = shadowCells[falls + 1][col].frozen;
						shadowCells[falls][col].total = shadowCells[falls + 1][col].total;
						shadowCells[falls][col].mode = shadowCells[falls + 1][col].mode;
						shadowCells[falls][col].killed = shadowCells[falls + 1][col].killed;

						shadowCells[falls + 1][col].columns = wascol;
						shadowCells[falls + 1][col].rows = wasrow;
						shadowCells[falls + 1][col].piece = wasmode;
						shadowCells[falls + 1][col].toggled = wasWhite;
						shadowCells[falls + 1][col].frozen = wasSnowball;
						shadowCells[falls + 1][col].total = wasSize;
						shadowCells[falls + 1][col].mode = wasmoney;
						shadowCells[falls + 1][col].killed = wasClaiming;
					}
				}
			}
		}

		for (col = 0; col < 8; col++) {
			l = 0;
			first = false;
			// count the cleared cells at the top of the column
			for (row = 0; row < 8; row++) {
				// After the gravity pass the cleared cells are exactly the top l rows, so first is
				// true whenever l > 0.
				if (shadowCells[row][col].piece < 0 && row == 0)
					first = true;
				if (shadowCells[row][col].piece < 0)
					l++;
				if (shadowCells[row][col].piece >= 0)
					break;
			}
			dropNum = -1;
			// lastNum resets for each column, so only consecutive new tiles in one column are kept
			// apart. If just one type has weight, a second new tile in that column loops forever.
			lastNum = -1;
			for (row = 0; row < 8; row++) {
				// set initial values
				float startX = col * 40;
				shadowCells[row][col].posX = startX;
				float startY = shadowCells[row][col].posY = row * 40 + 80;

				if (shadowCells[row][col].piece < 0) // if tile is cleared,
														// choose a random fruit
														// to display later
				{
					shadowCells[row][col].idle = true; // set the tile to have
														// an idle appearance
					
					if (first) {
						if (dropNum == -1)
							dropNum = l;
						shadowCells[row][col].exploded = true;
						shadowCells[row][col].num = dropNum;
					}

					// new tiles start above the board and drop in
					shadowCells[row][col].posX = startX;
					// l drops by one per new tile, so all new tiles start l rows above their slot
					// and fall the same distance. With l = 3, rows 0..2 start at y -40, 0 and 40
					// and land at 80, 120 and 160.
					if (l > 0)
						shadowCells[row][col].posY = 80 - (l * 40);

					do // pick a weighted random fruit, not the same as the previous one
					{
						// nextRand lies in 0..totalSum-1 and k is the first type whose running
						// weight sum exceeds it. With weights 23,21,20,19,17, a roll of 50 passes
						// 23 and 44 and stops at 64, so k is 2. A totalSum of zero makes % throw.
						nextRand = nextPositiveRandom() % totalSum;

						sum = 0;
						for (i = 0; i < 8; i++) {
							sum += levels[levelIndex].corners[i];
							if (nextRand < sum)
								break;
						}
						k = i;

					} while (k == lastNum);

					// rare bonus tile, at most two on the board
					if (nextPositiveRandom() % 1000 <= (10) && tutorialRunning==false) {
						// A roll of 0..10 out of 1000 gives an 11 in 1000 chance. The count covers
						// the whole board, including tiles flagged earlier in this refill.
						int nCurrentBaleCount=0;
						int i1,i2;
						for(i1=0;i1<8;i1++)
						{
							for(i2=0;i2<8;i2++)
							{
								if(shadowCells[i1][i2].killed)
								{
									nCurrentBaleCount+=1;
								}
							}
						}
									
						if(nCurrentBaleCount<2)
						{

							shadowCells[row][col].killed = true;
						}
					}

					shadowCells[row][col].piece = fruitTypes[k];
					shadowCells[row][col].dragging = true;

					shadowCells[row][col].flipped = true;
					frameCounter++;

					shadowCells[row][col].normX = startX;
					shadowCells[row][col].normY = startY;
					shadowCells[row][col].scaleY = 1f;

					l--;

					lastNum = k;
				}
			}
		}
	
	}

	static void showResult() 
	{
		// maxMoves is reset to 10 on both outcomes.
		maxMoves=10;
		// livesLeft above zero is a win (state 2); anything else is state 3. Freezed mode reports
		// missCount on a win but swipesLeft on a loss.
		levelResult = livesLeft; // drawScreen picks the won or the lost panel by it
		if (livesLeft > 0)	
		{
			StatsScreen.showAchievementToast(0, levelNumber);
			state = 2;
			
			if(gameMode==6)
				LevelSelectScreen.recordResult(missCount, IGT_GameActivity.gameValues.getInt(102), true);
			else 
				GameView.nextLevelBtn.setEnabled(true);
		}

		else if (livesLeft <= 0)	
		{
			if(GameView.offlineMode)
				GameView.leaderboardBtn.setLayout(114, 370, 92, 32);
			else
				GameView.leaderboardBtn.setLayout(114, 350, 92, 32);
			state= 3;
			// The first game-over frame sets the buttons and saves the high scores.
			exitDialogShown = true;
			
			if(gameMode==6)
			{
				LevelSelectScreen.recordResult(swipesLeft, IGT_GameActivity.gameValues.getInt(102), false);
			}
		}
	}

	static void drawLightSweep() 
	{
		if (beamsShown) 
		{		
				if (hasTarget) 
				{
					// shakeAmount advances by 1 per 100 ms and wraps once it passes 2. Because of
					// the int truncation, forDY steps through 0, 0.25 and 0.5, and forDX is 1 only
					// when shakeAmount is exactly 2.
					float elapsed = currentTime - lastTime;
					shakeAmount+=elapsed/100;
					if (shakeAmount > 2) {
						shakeAmount = 0;
					}
					int forDX=((int)shakeAmount/2);
					float forDY=((int)shakeAmount/4f);
					
					
					// if the wave hasn't gone all the way beyond the window
					if (sweepLength < 320) 	{
						sweepLength += (elapsed / 2);
					} else {
						// Reaching 320 px, the board width, ends the sweep. Later calls draw the
						// full-board cross in the else branch while beamsShown stays set.
						hasTarget = false;
						shakeAmount = 0;
					}
				// The vertical beam is cut at y 400, the bottom of the 8 rows that start at 80.
				if(dragY+sweepLength>400)
					renderer.drawSlice(R.drawable.light_vert, cursorX - 10, dragY,
							64, 400-dragY,forDY,forDX, 0.25f+forDY,0.5f+forDX,true);
				else
					renderer.drawSlice(R.drawable.light_vert, cursorX - 10, dragY,
						64, sweepLength,forDY,forDX, 0.25f+forDY,0.5f+forDX,true);
				
					renderer.drawSlice(R.drawable.light_hozr, dragX, cursorY - 15,
					sweepLength, 64,forDX, forDY,0.5f+forDX,0.25f+forDY,true);

				// The beam starting points drift back toward x 0 and y 80 at 1 px per 10 ms.
				if (dragX > 0)
					dragX -= elapsed / 10;
				if (dragY > 80)
					dragY -= elapsed / 10;

			}
			else
			{
				float elapsed = currentTime - lastTime;
				shakeAmount+=elapsed/100;
				if (shakeAmount > 2) 
				{
					shakeAmount = 0;
				}
				int forDX=((int)shakeAmount/2);
				float forDY=((int)shakeAmount/4f);
				
				renderer.drawSlice(R.drawable.light_vert, cursorX - 10, 80,
						64, 320,forDY,forDX, 0.25f+forDY,0.5f+forDX,true);
				
					renderer.drawSlice(R.drawable.light_hozr, 0, cursorY - 15,
						320, 64,forDX, forDY,0.5f+forDX,0.25f+forDY,true);
				
			}
			
			// Clearing powerSoundPending makes the sound play once each time the flag is set.
			if (soundEnabled && powerSoundPending==true)
			{
				GameView.playSound( 4);
				powerSoundPending=false;
			}
		
		}

	}

	public static void reportMode() {
		if(GameView.offlineMode){
			if(getGameMode()==5)
				IGT_GameActivity.logLevelEvent("Classic", levelNumber);
			else if(getGameMode()==6)
				IGT_GameActivity.logLevelEvent("Freezed", LevelSelectScreen.levels[LevelSelectScreen.currentLevel].kind);
			else if(getGameMode()==4)
				IGT_GameActivity.logLevelEvent("Time", IGT_GameActivity.gameValues.getInt(102));
		}else{
			int onlineLevel = GameView.timeAttackLevel;
			IGT_GameActivity.logLevelEvent("Online", onlineLevel);
		}
		
	}

    /**
     * Shared game state kept in static fields, so every method here reads and writes the same board,
     * chain and flags.
     */

    public static int hintIndex;
    public static boolean levelComplete;
    public static boolean levelFailed;
    private static int longChain;
    public static boolean dialogShown;
    public static boolean menuShown;
    public static boolean shuffling;
    public static boolean tutorialShown;
    public static boolean settingsShown;
    public static boolean swapping;
    public static int chainsCleared;
    public static int touchRow;
    public static int touchCol;
    public static int levelChainsCleared;
    public static int cellX;
    public static int goalType;
    public static int cellY;
    public static boolean specialInChain;
    public static boolean goalMode;
    public static long pauseTime;
    public static boolean dragging;
    public static int inputState;
    public static long clearTime;
    static int specialRow;
    static int specialCol;
    public static boolean falling;
    static int chainDone;
    public static int chainType;
    public static int chainSpecial;
    public static boolean exploding;
    public static boolean sliding;
    public static boolean chainCleared;
    public static boolean bonusShown;
    public static boolean rewardShown;
    public static boolean loading;
    public static int selectedLevel;
    public static boolean clearing;
    public static int smallPowerUps;
    public static int mediumPowerUps;
    public static int largePowerUps;
    public static int movesLeft;
    public static String levelText;
    /**
     * Chain path as [row, col] pairs. The reset loops clear 70 slots to -1, and chainLength counts
     * the slots in use.
     */
    public static int[][] chain;
    public static int lastRow;
    public static int lastCol;
    static int floodCount;
    static int floodCol;

    // Picks the power-up left behind by a chain of the given length.
    public static void spawnPowerUp(int row, int col, int length) {
        int level = levelNumber - 1;
        // In game mode 6 the tier table below is skipped. Only a chain of 12 or more leaves the
        // current level's special type.
        if (gameMode == 6) {
            if (length >= 12) {
                shadowCells[row][col].mode = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].variant;
                shadowCells[row][col].rows = 3;
            }
        } else if (length >= 8 && length < 12) {
            if (GameView.bottomSlot != 25) {
                shadowCells[row][col].mode = GameView.bottomPower;
                shadowCells[row][col].rows = 3;
                smallPowerUps++;
            }
        } else if (length >= 12 && length < 16) {
            if (GameView.middleSlot != 25) {
                shadowCells[row][col].mode = GameView.middlePower;
                shadowCells[row][col].rows = 3;
                mediumPowerUps++;
            } else if (GameView.bottomSlot != 25) {
                shadowCells[row][col].mode = GameView.bottomPower;
                shadowCells[row][col].rows = 3;
                smallPowerUps++;
            }
        } else if (length >= 16) {
            if (GameView.topSlot != 25) {
                shadowCells[row][col].mode = GameView.topPower;
                shadowCells[row][col].rows = 3;
                largePowerUps++;
            } else if (GameView.middleSlot != 25) {
                shadowCells[row][col].mode = GameView.middlePower;
                shadowCells[row][col].rows = 3;
                mediumPowerUps++;
            } else if (GameView.bottomSlot != 25) {
                shadowCells[row][col].mode = GameView.bottomPower;
                shadowCells[row][col].rows = 3;
                smallPowerUps++;
            }
        }
    }

    // Adds a cell to the current chain; special types are 25..32.
    static boolean tryAddToPath(int row, int col) {
        BoardCell[][] board = cells;
        // A plain cell of the chain's type is appended only while the swipe is still active.
        if (board[row][col].piece == selectedType && board[row][col].mode != 26 && board[row][col].mode != 27 && board[row][col].mode != 25
                && board[row][col].mode != 28 && board[row][col].mode != 29 && board[row][col].mode != 30 && board[row][col].mode != 31
                && board[row][col].mode != 32 && !GameView.touchUp) {
            int[][] path = pathCells;
            int index = pathCellCount;
            path[index][0] = row;
            path[index][1] = col;
            if (soundEnabled) {
                GameView.playSound(14);
            }
            pathCellCount++;
            lastRow = row;
            lastCol = col;
        } else {
            BoardCell[][] board2 = cells;
            // A cell without a special whose own type is one of 25..32 joins the chain whatever
            // chainType is, and marks specialInChain.
            if (board2[row][col].mode != 26 && board2[row][col].mode != 27 && board2[row][col].mode != 25 && board2[row][col].mode != 28
                    && board2[row][col].mode != 29 && board2[row][col].mode != 30 && board2[row][col].mode != 32
                    && board2[row][col].mode != 31 && (board2[row][col].piece == 27 || board2[row][col].piece == 25
                    || board2[row][col].piece == 28 || board2[row][col].piece == 30 || board2[row][col].piece == 31
                    || board2[row][col].piece == 32 || board2[row][col].piece == 26 || board2[row][col].piece == 29)) {
                hasSelection = true;
                pathStartRow = row;
                pathStartCol = col;
                int index = pathCellCount;
                // The cell is appended either way. It returns false once the chain already held
                // required + 1 or more cells, so with required 3, a chain of 4 or more.
                if (index >= cells[row][col].rows + 1) {
                    int[][] path = pathCells;
                    path[index][0] = row;
                    path[index][1] = col;
                    pathCellCount = index + 1;
                    lastRow = row;
                    lastCol = col;
                    if (soundEnabled) {
                        GameView.playSound(14);
                    }
                    return false;
                }
                int[][] path = pathCells;
                path[index][0] = row;
                path[index][1] = col;
                pathCellCount = index + 1;
                lastRow = row;
                lastCol = col;
                if (soundEnabled) {
                    GameView.playSound(14);
                }
            } else {
                BoardCell[][] board3 = cells;
                // The only remaining case that joins is a cell of the chain's type that carries a
                // special. Anything else is rejected and the chain is left unchanged.
                if (board3[row][col].piece != selectedType || board3[row][col].mode != 26 && board3[row][col].mode != 27 && board3[row][col].mode != 25
                        && board3[row][col].mode != 28 && board3[row][col].mode != 29 && board3[row][col].mode != 30
                        && board3[row][col].mode != 32 && board3[row][col].mode != 31) {
                    return false;
                }
                hasSelection = true;
                pathStartRow = row;
                pathStartCol = col;
                int[][] path = pathCells;
                int index = pathCellCount;
                path[index][0] = row;
                path[index][1] = col;
                pathCellCount = index + 1;
                lastRow = row;
                lastCol = col;
                if (soundEnabled) {
                    GameView.playSound(14);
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
        int px = (int) (pointerX = (int) pathEndX);
        int py = (int) (pointerY = (int) pathEndY);
        touchRow = row;
        touchCol = col;
        cells[row][col].touched = true;
        if ((px > x || py > y) && (pointerX > cellX || pointerY < cellY) && (pointerX < cellX || pointerY > cellY) && pointerX >= cellX) {
            int currentY = (int) pointerY;
            int currentCellY = cellY;
        }
        dragging = false;
    }

    public static void resetBoard() {
        // Flood state is rebuilt from the live board so that visited and selected flags from an
        // earlier fill cannot cut the search short.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                BoardCell[][] grid = cells;
                grid[row][col].piece = cells[row][col].piece;
                grid[row][col].visited = false;
                grid[row][col].selected = false;
            }
        }
        for (int index = 0; index < 70; index++) {
            int[][] path = pathCells;
            path[index][0] = -1;
            path[index][1] = -1;
        }
        pathCellCount = 0;
        floodCount = 0;
        // chainLength and floodCount must be zero first. floodFill treats floodCount 0 as its
        // first match.
        recomputeColumns();
        ScoreEntry[] list = fruitGroups;
        int current = chainIndex;
        floodFill(list[current].fruitType, list[current].groupRow, list[current].groupCol);
        // lastHelpMillis is taken from GameView.now, not frameTime; the bonus round sends its
        // simulated touch 400 ms later.
        lastHelpMillis = GameView.now;
        initialized = true;
    }

    // Distance between a cell's current position and its destination.
    private static void updateDistance(int row, int col) {
        BoardCell[][] board = cells;
        float destX = board[row][col].normX;
        float destY = board[row][col].normY;
        float x = board[row][col].flightX;
        float y = board[row][col].flightY;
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
                    BoardCell[][] grid = cells;
                    if (grid[r][c].piece == type && !grid[r][c].visited) {
                        // Only the first match of a fill resets chainLength. Later startChain
                        // calls then keep adding to it.
                        if (floodCount == 0) {
                            floodStarted = true;
                            pathCellCount = 0;
                        } else {
                            floodStarted = false;
                        }
                        GameView.touchUp = false;
                        BoardCell[][] grid2 = cells;
                        grid2[r][c].selected = true;
                        // visited is set before recursing so a cell is never entered twice. This
                        // bounds the recursion at 64 cells.
                        grid2[r][c].visited = true;
                        onCellTouched(r, c);
                        floodCount++;
                        floodFill(cells[r][c].piece, r, c);
                        // This runs after the recursive call returns, so it ends up holding the
                        // last match found around the starting cell.
                        floodRow = r;
                        floodCol = c;
                    } else {
                        // Cells of another type are marked visited too, so later neighbours skip
                        // them without a type check.
                        cells[r][c].visited = true;
                    }
                }
                c++;
            }
            r++;
        }
    }

    // Sends the cells of a chain of at least five towards its last cell.
    public static void finishPath(int count) {
        // Chains shorter than five leave the board untouched.
        if (count < 5) {
            return;
        }
        int next;
        for (int index = 0; index < count; index = next) {
            int[][] path = pathCells;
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
                    if (board[blockRow][col].piece == 29 || board[blockRow][col].piece == 25 || board[blockRow][col].piece == 26 || board[blockRow][col].piece == 27
                            || board[blockRow][col].piece == 30 || board[blockRow][col].piece == 31 || board[blockRow][col].piece == 32
                            || board[blockRow][col].piece == 28) {
                        break;
                    }
                    blockRow++;
                }
                // When that cell lies above the last entry, the chain cells in the column below it
                // are counted, the last entry included. A special on the row that many steps up
                // aborts the whole clear: nothing is moved and clearTime keeps its old value.
                if (blockRow != -1 && blockRow < pathCells[index][0]) {
                    // Lowering index here does not change the loop. next was already set to count,
                    // so the loop ends after this pass.
                    index--;
                    int below = 1;
                    for (; index >= 0; index--) {
                        int[][] earlier = pathCells;
                        if (blockRow < earlier[index][0] && col == earlier[index][1]) {
                            below++;
                        }
                    }
                    int landingRow = row - below;
                    if (isInBounds(landingRow, col)) {
                        BoardCell[][] board = cells;
                        if (board[landingRow][col].mode == 26 || board[landingRow][col].mode == 25 || board[landingRow][col].mode == 27
                                || board[landingRow][col].mode == 29 || board[landingRow][col].mode == 28 || board[landingRow][col].mode == 30
                                || board[landingRow][col].mode == 32 || board[landingRow][col].mode == 31) {
                            return;
                        }
                    }
                }
                // Centre of the last cell. Row 3, col 2 gives (100, 220).
                pathEndX = col * 40 + 20;
                pathEndY = row * 40 + 80 + 20;
                chainsCleared++;
                levelChainsCleared++;
            }
        }
        clearTime = frameTime;
        for (int index = 0; index < count; index++) {
            int[][] path = pathCells;
            int row = path[index][0];
            int col = path[index][1];
            BoardCell[][] board = cells;
            // Every chain cell becomes type 33 and is hidden. It starts at its own centre and
            // moves toward the last cell's corner at (targetX - 20, targetY - 20).
            board[row][col].piece = 33;
            float x = board[row][col].posX = col * 40 + 20;
            float y = board[row][col].posY = row * 40 + 80 + 20;
            board[row][col].flightX = x;
            board[row][col].flightY = y;
            board[row][col].checked = true;
            board[row][col].normX = pathEndX - 20.0F;
            board[row][col].normY = pathEndY - 20.0F;
            board[row][col].visible = false;
            board[row][col].size = 40.0F;
            updateDistance(row, col);
        }
        animating = true;
        blockedB = true;
    }

    // Ends a finished swipe, then starts a new chain at the touched cell.
    static void onCellTouched(int row, int col) {
        // Touches are ignored while any overlay, animation or board change is active, or while
        // inputState is non-zero.
        if (!paused && !exploding && !sliding && !loading && !rewardShown && !bonusShown && !levelComplete && !menuShown && !levelFailed && !dialogShown && !squirrelActive && !shuffling && !tutorialShown && !animating && !falling && !swapping
                && !settingsShown) {
            if (state != 0) {
                return;
            }
            // A pending popup uses up this touch to start its animation instead of a chain.
            if (ScreenRenderer.slidePhase == 0 && !tutorialRunning && GameView.offlineMode) {
                ScreenRenderer.slideTime = 0.0F;
                ScreenRenderer.slidePhase = 3;
                return;
            }
            if (pathCellCount > 2) {
                chainFlag = 1;
            }
            // The finished swipe is resolved before the chain is wiped below, so it is still in
            // place when processChain runs.
            if (GameView.touchUp) {
                int length = pathCellCount;
                if (length > 1) {
                    if (hasSelection && !tutorialRunning) {
                        BoardCell[][] board = cells;
                        int sRow = pathStartRow;
                        BoardCell[] boardRow = board[sRow];
                        int sCol = pathStartCol;
                        // A chain that reaches the special's required length uses a move.
                        if (length >= boardRow[sCol].rows && (board[sRow][sCol].mode == 26 || board[sRow][sCol].mode == 27
                                || board[sRow][sCol].mode == 25 || board[sRow][sCol].mode == 28 || board[sRow][sCol].mode == 29
                                || board[sRow][sCol].mode == 30 || board[sRow][sCol].mode == 32 || board[sRow][sCol].mode == 31)) {
                            swipeMade = 1;
                            swipesLeft--;
                            matchedCount++;
                            resolveSwipe();
                        } else {
                            int currentLength = pathCellCount;
                            BoardCell[][] board2 = cells;
                            int sRow2 = pathStartRow;
                            BoardCell[] boardRow2 = board2[sRow2];
                            int sCol2 = pathStartCol;
                            // A chain shorter than required is still processed but uses no move.
                            if (currentLength < boardRow2[sCol2].rows && (board2[sRow2][sCol2].mode == 26 || board2[sRow2][sCol2].mode == 27
                                    || board2[sRow2][sCol2].mode == 25 || board2[sRow2][sCol2].mode == 28 || board2[sRow2][sCol2].mode == 29
                                    || board2[sRow2][sCol2].mode == 30 || board2[sRow2][sCol2].mode == 32 || board2[sRow2][sCol2].mode == 31)) {
                                swipeMade = 1;
                                hasSelection = false;
                                resolveSwipe();
                            } else {
                                hasSelection = false;
                            }
                        }
                    } else {
                        boolean inGoalMode = tutorialRunning;
                        if (!inGoalMode) {
                            swipeMade = 1;
                            resolveSwipe();
                            swipesLeft--;
                            matchedCount++;
                        } else if (inGoalMode) {
                            int goalLength;
                            // In goal mode the chain must reach the length for goalType. Types
                            // outside 0..6 need 0, so any chain of two or more counts. Goal-mode
                            // chains never change the move counts.
                            switch (tutorialLesson) {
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
                            if (pathCellCount >= goalLength) {
                                swipeMade = 1;
                                resolveSwipe();
                            }
                        }
                    }
                } else if (length <= 1) {
                    hasSelection = false;
                }
                GameView.touchUp = false;
                pathCellCount = 0;
            }
            // An off-board touch only resolves the previous swipe.
            if (row >= 0 && row < 8 && col >= 0 && col < 8) {
                if (floodCount == 0) {
                    pathCellCount = 0;
                }
                for (int index = 0; index < 70; index++) {
                    int[][] path = pathCells;
                    path[index][0] = -1;
                    path[index][1] = -1;
                }
                BoardCell[][] board = cells;
                selectedType = board[row][col].piece;
                chainSpecial = board[row][col].mode;
                // In game mode 6 a cell locked at level 3 or higher cannot start a chain. The
                // chain has already been cleared and chainType set by this point.
                if (gameMode == 6 && board[row][col].visible && board[row][col].xIndex >= 3) {
                    return;
                }
                floodStarted = false;
                // The path is rebuilt from all flood-selected cells in row-major order, not in the
                // order they were swiped. count is not copied into chainLength.
                int count = 0;
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        if (cells[r][c].selected) {
                            int[][] path = pathCells;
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
                    pathStartRow = row;
                    pathStartCol = col;
                    hasSelection = true;
                }
                pathCellCount++;
                if (soundEnabled) {
                    GameView.playSound(14);
                }
            }
        }
    }

    /**
     * Level Manager class
     */


	

	static int numColumns;

  // combo text

	


	public static int combo2;
	public static int powerClearCount;
	public static int[] counters;


	/**
	 * Draws the shield strip at the cursor
	 */
	public static void drawShield()
	{

		// 40 time units make dt 1. For example, 80 elapsed gives dt 2, frameStep 32 and step 16.8.
		float dt = (currentTime - lastTime) / 40f;
		float frameStep = 16f * dt;

		float frame = spriteFrame;
		if(frame < 8f) {
			// animation frame column inside the sprite strip
			float sliceU = (int) (frame + 0.5f) / 8f;
			renderer.drawSlice(spriteIds[22], cursorX - 12f, cursorY, 64f, 64f, sliceU, 0f, sliceU + 0.125f, 1f, true);
			// spriteFrame only wraps to 0 while bonusTicks is 0. Otherwise it climbs past 8 and the
			// strip is no longer drawn.
			float nextFrame = spriteFrame += frameStep / 1.5f;
			if(bonusTicks==0 && nextFrame>=7) {
				spriteFrame=0f;
			}
		}

		if(soundEnabled) {
			if(powerSoundPending) {
				GameView.playSound(18);
				powerSoundPending=false;
			}
		}

		// Cells are 40 pixels and the board starts 80 pixels down, so cursorY 200 maps to row 3.
		int cursorRow = (int) ((cursorY-80)/40f);
		int cursorCol = (int) (cursorX/40f);
		float step = dt*4.2f*2f;

		boolean allBlocked = true;

		int firstHit0 = 0;
		int firstHit2 = 0;
		int edge0 = 0;
		int edge1 = 0;
		int edge2 = 0;
		int edge3 = 0;

		int row;
		int col;
		int k;

		for(row=0;row<8;++row) {
			for(col=0;col<8;++col) {
				if(cells[row][col].checked && cells[row][col].piece>=0) {
					// The times are longs, so this passes whenever any time has passed since
					// frameStartTime. The same holds for the two time checks after the scan.
					if((currentTime - frameStartTime) > 0.00003) {

						// The four branches split moving cells by the sign of their offset from
						// rest (flightX against normX, flightY against normY). Each branch uses its
						// own slot 0..3 in the target, block and done arrays.
						if(cells[row][col].flightX>cells[row][col].normX && cells[row][col].flightY>cells[row][col].normY) {
							if(targetX[0]<=cells[row][col].posX+24 && targetY[0]<=cells[row][col].posY+24) {
								cells[row][col].jumping=true;
								cellDone[0]=true;
								cells[row][col].size=0;
								// jammed makes sliceCell run only once per cell, even though the
								// cell keeps entering this branch on later frames.
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].piece, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[0]==false) {
								targetX[0]=knifeX[0];
								targetY[0]=knifeY[0];
							}


							if(cells[row][col].jumping) {
								cells[row][col].flightX-=step;
								cells[row][col].flightY-=step;

								// Slots 0 and 2 take their target from the first jumping cell in
								// scan order, while slots 1 and 3 take it from the last.
								if(firstHit0==0) {
									targetX[0]=cells[row][col].flightX;
									targetY[0]=cells[row][col].flightY;
									firstHit0++;	
								}

								if(row+1==cursorRow || col+1==cursorCol) {
									knifeX[0]=(int)(cells[row][col].flightX+24);
									knifeY[0]=(int)(cells[row][col].flightY+24);
								}
								
								// Overshooting rest snaps the cell back to normX and normY, and a
								// killed cell spawns its effect there.
								if(cells[row][col].flightX<=cells[row][col].normX || cells[row][col].flightY<=cells[row][col].normY) {
									cells[row][col].flightX=cells[row][col].normX;
									cells[row][col].flightY=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].flightX>cells[row][col].normX && cells[row][col].flightY<cells[row][col].normY) {
							if(targetX[1]<=cells[row][col].posX+24 && targetY[1]>=cells[row][col].posY-24) {
								cells[row][col].jumping=true;
								cellDone[1]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].piece, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[1]==false) {
								targetX[1]=knifeX[1];
								targetY[1]=knifeY[1];
							}

							if(cells[row][col].jumping) {
								cells[row][col].flightX-=step;
								cells[row][col].flightY+=step;
								targetX[1]=cells[row][col].flightX;
								targetY[1]=cells[row][col].flightY;

								
								if(row-1==cursorRow || col+1==cursorCol) {
									knifeX[1]=(int)(cells[row][col].flightX+24);
									knifeY[1]=(int)(cells[row][col].flightY-24);
								}

								if(cells[row][col].flightX<=cells[row][col].normX || cells[row][col].flightY>=cells[row][col].normY) {
									cells[row][col].flightX=cells[row][col].normX;
									cells[row][col].flightY=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}

							}

						} else if(cells[row][col].flightX<cells[row][col].normX && cells[row][col].flightY>cells[row][col].normY) {
							if(targetX[2]>=cells[row][col].posX-24 && targetY[2]<=cells[row][col].posY+24) {
								cells[row][col].jumping=true;
								cellDone[2]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].piece, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[2]==false) {
								targetX[2]=knifeX[2];
								targetY[2]=knifeY[2];
							}

							if(cells[row][col].jumping) {
								cells[row][col].flightX+=step;
								cells[row][col].flightY-=step;
								
								if(firstHit2==0) {
									targetX[2]=cells[row][col].flightX;
									targetY[2]=cells[row][col].flightY;
									firstHit2++;	
								}
								
								if(row+1==cursorRow || col-1==cursorCol) {
									knifeX[2]=(int)(cells[row][col].flightX-24);
									knifeY[2]=(int)(cells[row][col].flightY+24);
								}

								if(cells[row][col].flightX>=cells[row][col].normX || cells[row][col].flightY<=cells[row][col].normY) {
									cells[row][col].flightX=cells[row][col].normX;
									cells[row][col].flightY=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].flightX<cells[row][col].normX && cells[row][col].flightY<cells[row][col].normY) {
							if(targetX[3]>=cells[row][col].posX-24 && targetY[3]>=cells[row][col].posY-24) {

								cells[row][col].jumping=true;
								cellDone[3]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].piece, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[3]==false) {
								targetX[3]=knifeX[3];
								targetY[3]=knifeY[3];
							}

							if(cells[row][col].jumping) {
								cells[row][col].flightX+=step;
								cells[row][col].flightY+=step;
								
								targetX[3]=cells[row][col].flightX;
								targetY[3]=cells[row][col].flightY;
								
								if(row-1==cursorRow || col-1==cursorCol) {
									knifeX[3]=(int)(cells[row][col].flightX-24);
									knifeY[3]=(int)(cells[row][col].flightY-24);
								}

								if(cells[row][col].flightX >= cells[row][col].normX || cells[row][col].flightY>=cells[row][col].normY) {
									cells[row][col].flightX=cells[row][col].normX;
									cells[row][col].flightY=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].flightX==cells[row][col].normX && cells[row][col].flightY==cells[row][col].normY) {
							// a sweep has left the board on each of the four sides
							if(knifeX[0]<-10 || knifeY[0]<80) {
								knifeStopped[0]=true;
								knifeY[0]=80;
								edge0=1;
							}

							if(knifeX[1]<=0 || knifeY[1]>370) {
								knifeStopped[1]=true;
								knifeY[1]=370;
								edge1=1;
							}

							if(knifeX[2]>320 || knifeY[2]<80) {
								knifeStopped[2]=true;
								knifeY[2]=80;
								edge2=1;
							}

							if(knifeX[3]>320 || knifeY[3]>370) {
								knifeStopped[3]=true;
								knifeY[3]=370;
								edge3=1;
							}
						}
					}

					// The edge flags are never reset during the scan, so once all four are set
					// every later checked cell adds a tick. allBlocked ends up reflecting the last
					// checked cell scanned, and it stays true when no cell is checked.
					if(edge0!=0 && edge1!=0 && edge2!=0 && edge3!=0) {
						++bonusTicks;
						allBlocked=true;
					} else {
						allBlocked=false;
					}
					
					if(gameMode==6) {
						destroyIceAround(row, col);
					}

					drawRegion(cells[row][col].piece, cells[row][col].posX, cells[row][col].posY, cells[row][col].size, cells[row][col].size);

				}

				// Shrinking by 0.4 while moving 0.2 right and down keeps the cell centred. It
				// stops once size drops below 0.
				if(cells[row][col].checked && cells[row][col].piece<0 && cells[row][col].size>=0) {
					cells[row][col].posX+=0.2f;
					cells[row][col].posY+=0.2f;
					cells[row][col].size-=0.4f;
					if(cells[row][col].depth!=28 && cells[row][col].depth!=22) {
						if(gameMode==6) {
							destroyIceAround(row, col);
						}
						drawRegion(cells[row][col].depth, cells[row][col].posX, cells[row][col].posY, cells[row][col].size, cells[row][col].size);
					}
				}
			}
		}



		if((currentTime - frameStartTime) > 0.003) {
			frameStartTime = currentTime;
		}
		
		if((currentTime - powerFrameTime) > 0.05) {
			powerFrameTime = currentTime;
		}


		// This runs only once the strip has reached frame 7 and the last scanned cell saw all four
		// edges. Checked cells return to full size with their piece moved into depth.
		if(spriteFrame>=7 && allBlocked) {
			boardResetPending = false;
			knivesActive=false;
			spriteFrame=0;

			for(row=0;row<8;++row) {
				for(col=0;col<8;++col) {
					if(cells[row][col].checked) {
						cells[row][col].size=40;
						cells[row][col].idle = false;
						cells[row][col].checked = false;
						cells[row][col].depth=cells[row][col].piece;
						cells[row][col].piece=-1;
						cells[row][col].mode=-1;
						cells[row][col].stage=15;
						cells[row][col].jumping=false;
						for(k=0;k<4;k++) {
							knifeStopped[k]=false;
						}
					}
				}
			}
			
			
			if(spriteFrame>=7) {
				spriteFrame=0;
			}
			dropTiles();
			refillBoard();
			// addScore resets powerClearCount to 0, and passing 28 always adds the 1000 bonus here.
			addScore(powerClearCount, 28);
		}
	}

	static void moveTowards(int type, int row, int col, int special) {
		int hitCount = 0;

		for(int index = 0; index < pathCellCount; ++index) {
			int hitRow = pathCells[index][0];
			int hitCol = pathCells[index][1];
			// A negative row or column ends the whole method, so the special dispatch at the end
			// is skipped as well, not just this entry.
			if(hitRow < 0 || hitCol < 0) {
				return;
			}

			if(cells[hitRow][hitCol].piece >= 0 && cells[hitRow][hitCol].piece < 15) {
				combo = cells[hitRow][hitCol].piece;
			}

			// Because && binds tighter than ||, a type-27 origin skips every hit in its own row or
			// column. Any other origin goes on, and so does a hit off both lines. The type-26
			// check below works the same way.
			if(cells[row][col].piece != 27 && cells[row][col].mode != 27 || hitRow != row && hitCol != col) {
				// A type-29 origin skips itself, and axis records whether a hit shares its
				// row (0) or its column (1).
				if(cells[row][col].piece == 29 || cells[row][col].mode == 29) {
					if(hitRow == row && hitCol == col) {
						continue;
					}

					if(hitRow == row) {
						axis = 0;
					} else if(hitCol == col) {
						axis = 1;
					}
				}

				if(cells[row][col].piece != 26 && cells[row][col].mode != 26 || hitRow != row && hitCol != col) {
					boolean onDiagonal = false;
					if(cells[row][col].piece == 28 || cells[row][col].mode == 28) {
						// A diagonal hit at any distance from 1 to 7 stays flagged, since the row
						// or column reset never matches a diagonal. For a mode-28 origin the
						// origin itself is flagged on every pass, so it is skipped too.
						for(int k = 1; k < 8; ++k) {
							if(hitRow == row + k && hitCol == col + k || hitRow == row - k && hitCol == col - k || hitRow == row - k && hitCol == col + k || hitRow == row + k && hitCol == col - k) {
								onDiagonal = true;
							}

							if(hitRow == row || hitCol == col) {
								onDiagonal = false;
							}

							if(cells[row][col].mode == 28 && hitRow == row && hitCol == col) {
								onDiagonal = true;
							}
						}
					}

					if(onDiagonal == true) {
						continue;
					}

					// Types 30 to 32 skip only the origin cell.
					if((cells[row][col].piece == 30 || cells[row][col].piece == 31 || cells[row][col].piece == 32 || cells[row][col].mode == 30 || cells[row][col].mode == 32 || cells[row][col].mode == 31) && hitRow == row && hitCol == col) {
						continue;
					}

					// A type-25 origin skips every hit in the 3 by 3 block around it, itself
					// included.
					if(cells[row][col].piece == 25 || cells[row][col].mode == 25) {
						boolean nearby = false;

						for(int r = row - 1; r <= row + 1; ++r) {
							for(int c = col - 1; c <= col + 1; ++c) {
								if(hitRow == r && hitCol == c) {
									nearby = true;
								}
							}
						}

						if(nearby == true) {
							continue;
						}
					}

					// Only plain pieces 0..14 are cleared. With type or special 26 the piece
					// stays, but its depth is still overwritten.
					if(cells[hitRow][hitCol].piece >= 0 && cells[hitRow][hitCol].piece < 15) {
						cells[hitRow][hitCol].depth = cells[hitRow][hitCol].piece;
						if(type != 26 && special != 26) {
							cells[hitRow][hitCol].piece = -1;
							cells[hitRow][hitCol].mode = -1;
							cells[hitRow][hitCol].stage = 15;
							if(cells[hitRow][hitCol].killed) {
								spawnEffect(hitRow, hitCol);
							}
						}
					}

					// The cursor ends on the last processed hit, at 40 pixels per cell below the
					// 80-pixel top.
					cursorX = hitCol * 40;
					cursorY = hitRow * 40 + 80;

					++pieceCount;
					// hitCount takes the full pathCellCount, not the number of hits processed. It
					// stays 0 only when every hit was skipped.
					hitCount = pathCellCount;
					chainLength = hitCount;

					if(gameMode==6) {
						destroyIceAround(hitRow, hitCol);
					}

				}
			}
		}

		switch(special) {
		case 25:
			startWizard(type, row, col, hitCount, false);
			break;
		case 26:
			startBlade(type, row, col, hitCount, false);
			break;
		case 27:
			startMiniWitch(type, row, col, hitCount, false);
			break;
		case 28:
			startKnives(type, row, col, hitCount, false);
			break;
		case 29:
			startSquirrel(type, row, col, hitCount, false);
			break;
		case 30:
			startMonkey(type, row, col, hitCount, false);
			break;
		case 31:
			startGlass(type, row, col, hitCount, false);
			break;
		case 32:
			startBasket(type, row, col, hitCount, false);
			break;
		default:
			break;
		}

	}

	private static void startKnives(int type, int row, int col, int hitCount, boolean flag) {
		knivesActive=true;
		bonusTicks=0;
		
		cells[row][col].depth=cells[row][col].piece;
		cells[row][col].piece=-1;
		cells[row][col].mode=-1;
		cells[row][col].stage=15;
		cells[row][col].score=0;
		
		float startX = cursorX = col*40;
		float startY = cursorY = row*40+80;
		powerSoundPending=true;
		spriteFrame=0;
		beginSweep(row, col);
		// knivesActive is tested again after beginSweep, so the cell is armed only if that call
		// leaves it set. The rest position is set equal to the start position.
		if(knivesActive) {
			cells[row][col].idle=true;
			cells[row][col].checked=true;
			cells[row][col].toggled=false;
			
			cells[row][col].posX=startX;
			cells[row][col].posY=startY;
			cells[row][col].normX=cells[row][col].posX;
			cells[row][col].normY=cells[row][col].posY;
			cells[row][col].size=40;
			
			sliceCell(cells[row][col].depth, row, col);
			if(gameMode==6) {
				destroyIceAround(row, col);
			}
		}
	}

	static void addScore(int clearedCount, int blockType) {
    	// Mode 7 awards nothing and leaves powerClearCount untouched.
    	if(gameMode == 7) {
    		return;
    	}
        // This local shadows the static score field. The running total is read from and written
        // back to game value 102.
        int score = IGT_GameActivity.gameValues.getInt(102);
        float mult = 0.0f;
        // count is one more than the value passed in. For example, 3 gives count 4 and multiplier
        // slot 2.
        int count = clearedCount + 1;
        int level = levelNumber - 1;
        if(count == 2) {
            mult = 1f;
        }
        if(count == 3) {
            mult = bonusMultipliers[1];
        }
        if(count == 4 || count == 5) {
            mult = bonusMultipliers[2];
        }
        if(count == 6 || count == 7) {
            mult = bonusMultipliers[3];
        }
        if(count == 8 || count == 9) {
            mult = bonusMultipliers[4];
        }
        if(count == 10 || count == 11) {
            mult = bonusMultipliers[5];
        }
        if(count >= 12 && count <= 14) {
            mult = bonusMultipliers[6];
        }
        if(count > 14) {
            mult = bonusMultipliers[7];
        }
        // A count of 1 or less leaves mult at 0, and any table value below 1 is raised to 1, so
        // the multiplier never shrinks the score.
        if(mult < 1.0f) {
            mult = 1f;
        }
        // With baseScore 10, count 4 and a multiplier of 1.5, the move is worth 60. Block types
        // 25..32 truncate and add 1000, giving 1060.
        float moveScore = count * baseScore * mult;
        if(blockType == 27 || blockType == 25 || blockType == 29 || blockType == 26 || blockType == 28 || blockType == 30 || blockType == 31 || blockType == 32) {
            moveScore = (int)moveScore + 1000;
        }
        int newTotal = (int) (score + moveScore);

        // scoreDelta is the new total measured from scoreOffset.
        scoreDelta = newTotal - scoreOffset;
        overlayMask = 0xffffff00;
        label = "" + (int)moveScore;
        hintText = "";


        IGT_GameActivity.gameValues.saveInt(102, newTotal);
        powerClearCount = 0;
    }

    // Per-cell animation loops, sprite assignment, cell spawning and cell selection for the board.

	public static int axis;
	public static int piecesCount;
	static float animProgress;
	public static int currentLine;
	public static float animY;
	static int[][] cellValues;
	public static int activeRow;
	public static int activeCol;
	public static int[] gapColumns;


    static void animateMiniWitch() {
        float elapsed = currentTime - lastTime;
        float radius = elapsed / 600.0f;
        // The spin advances elapsed / 75 frames per call, so 15 ms moves it 0.2 frames.
        float bounceScale = radius * 8f;
        if (animProgress < 16f) {
            int spinIdx = (int) (animProgress + 0.5);
            float pieceX = spinIdx / 8F;
            float spinYOffset = pieceX + 0.125f;
            float collapseProgress = 0f;
            float collapseT = 0.5f;
            // The first time the spin reaches frame 7 it freezes there and the settle phase
            // starts. settleStarted stops this from firing again until the board is reset below.
            if(animProgress<7f || settleStarted == true) {
            }
            else
            {
            	animProgress=7f;
            	settling=true;
            	settleStarted = true;
            }
            // After settling, frames 8 to 15 come from the second half of the sheet and reuse the
            // same eight 1/8-wide slices.
            if(animProgress<7f || settling==true) {}
            else
            {
                pieceX = (spinIdx - 8) / 8f;
                spinYOffset = pieceX + 0.125f;
                collapseProgress = 0.5f;
                collapseT = 1f;
            }
            renderer.drawSlice(spriteIds[21], cursorX - 15f, cursorY - 20f,64,64, pieceX, collapseProgress, spinYOffset, collapseT, true);
            if (!settling) {
                animProgress += bounceScale;
                if (animProgress >= 15f)
                    animProgress = 15f;
            }
        }
        double spinRate = elapsed / 20.0f * 3.0f;
        // Travel per step in pixels is elapsed * 0.15 + 0.5, so a 20 ms gap gives 3.5 px.
        float ringAngle = (float)(spinRate + 0.5);

        if(soundEnabled)
        {
        	// startGlass and startWizard set powerSoundPending, so this call runs once per spawn or
        	// selection, and only with sound on.
        	if(powerSoundPending==true)
        	{
        		GameView.playSound(4);
        		powerSoundPending=false;
        	}
        }

		boolean piecesRetired = true;
		if (settling==true) {
            for (int m = 0; m < 8; m++) {
                for (int n = 0; n < 8; n++) {
                    if (!cells[m][n].checked || cells[m][n].piece<0) {
                        continue;
                    }
                    // any piece still on the board keeps the settle phase running
                    piecesRetired = false;

                    // Pieces only step when more than 6 ms have passed since frameStartTime. That
                    // value is refreshed after the loop, so every cell in one frame sees the same
                    // test.
                    if ((currentTime-frameStartTime)>6) {
                        float avgx = cells[m][n].normX;
                        float avgy = cells[m][n].normY;
                        float newx = cells[m][n].flightX;
                        float newy = cells[m][n].flightY;
                        float dx = newx - avgx;
                        float dy = newy - avgy;

                        // edgeDist is the piece's current distance from the spawn centre. trails
                        // below is the fixed distance from the piece's own grid cell to that
                        // centre, and it does not change during the settle.
                        float edgeDist = (float) Math.sqrt((double) (dx * dx + dy * dy));

                        avgx = cells[m][n].normX;
                        avgy = cells[m][n].normY;
                        float cellx = cells[m][n].posX;
                        float celly = cells[m][n].posY;
                        dx = cellx - avgx;
                        dy = celly - avgy;

                        float trails = (float) Math.sqrt((double) (dx * dx + dy * dy));
                        // Each step moves the piece by ringAngle pixels along the straight line
                        // from its grid cell to the centre. trails is never zero because the
                        // centre sits 20 px off every cell corner, so even the spawn cell is 20√2
                        // ≈ 28 px away.
                        cells[m][n].flightX += ((cells[m][n].normX-cells[m][n].posX) / ((double)trails)) * ringAngle;
                        cells[m][n].flightY +=	((cells[m][n].normY-cells[m][n].posY) / ((double)trails)) * ringAngle;
                        if(cells[m][n].lastX==0)
                        	cells[m][n].lastX=trails;

                        float diff=1;
                        if(edgeDist<=cells[m][n].lastX) {
                            // While the distance keeps shrinking, size eases from 48 down to 8
                            // along a quarter sine of current over starting distance. Once the
                            // piece moves away from the centre, diff stays 1 and the piece ends
                            // this frame.
                            diff = (float) (40 * Math.sin((edgeDist * 90.0) / (trails) * 3.14 / 180));
                        }
                        cells[m][n].size = 8+diff;
                        // diff below 2 means the sine is under 0.05, about the last 3% of the
                        // path, or an overshoot. The piece is then retired, and its sprite is kept
                        // in depth only when it is below 15.
                        if (diff < 2f) {
                            cells[m][n].size = 40f;
                            if (cells[m][n].piece >= 0 && cells[m][n].piece < 15) {
                                cells[m][n].depth = cells[m][n].piece;
                            }
                            cells[m][n].piece = -1;
                            cells[m][n].mode = -1;
                            // the piece reached the centre and is not drawn this frame
                            continue;
                        }
                        cells[m][n].lastX= edgeDist;
                    }

                    if (cells[m][n].piece >= 0) {
                        if(gameMode==6)
                        	destroyIceAround(m, n);
                        drawRegion(cells[m][n].piece, cells[m][n].flightX, cells[m][n].flightY, cells[m][n].size, cells[m][n].size);
                    } else {
                        if(gameMode==6)
                        	destroyIceAround(m, n);
                        drawRegion(cells[m][n].depth, cells[m][n].flightX, cells[m][n].flightY, cells[m][n].size, cells[m][n].size);
                    }

                }
            }
            // The extra step moves the spin to 8, the first frame of the second half. Left at 7,
            // the slice offset would be -1/8.
            if (piecesRetired==true) {
                settling=false;
                animProgress+=1f;
            }
        } else {
            for (int m=0;m<8;m++) {

                for (int n=0;n<8;n++) {
                    if (!cells[m][n].checked || cells[m][n].piece<0)
                        continue;

                    if (gameMode==6) {
                        destroyIceAround(m, n);
                    }
                    drawRegion(cells[m][n].piece, cells[m][n].posX, cells[m][n].posY, 38f, 38f);
                }
            }
        }
        if ((currentTime-frameStartTime)>6) {
            frameStartTime = currentTime;
        }

        if ((currentTime-powerFrameTime)>50) {
            powerFrameTime = currentTime;
        }

        // piecesRetired is true here only when no settle loop ran or the loop found no pieces. So the
        // board is cleared only once the spin reaches 15 and every piece has been retired.
        if(animProgress>=15 && piecesRetired) {

			beamsShown = false;
			boardResetPending = false;
			miniWitchActive = false;
			settleStarted = false;

			for (int m = 0; m < 8; ++m) {
				for (int n = 0; n < 8; ++n) {
					if (cells[m][n].checked == true) {
						cells[m][n].idle = false;
						cells[m][n].checked = false;
						cells[m][n].lastX = 0;
						if (cells[m][n].piece >= 0 && cells[m][n].piece < 15) {
							cells[m][n].depth = cells[m][n].piece;
						}
						cells[m][n].piece = -1;
						cells[m][n].mode = -1;
						if (cells[m][n].killed == true) {
							spawnEffect(m, n);
						}
						cells[m][n].stage = 15;
					}
				}
			}
			dropTiles();
			refillBoard();
			addScore(powerClearCount, 27);
		}
	}


    /**
     * Sprite bands pick a power-up slot. 8–11 use slot 1, 12–15 use slot 2 with fallback to 1, and
     * 16 and up use slot 3 with fallback to 2 then 1. A slot whose type is 25 is skipped, and
     * sprites below 8 assign nothing. In mode 6 only sprites of 12 and up are marked, using the
     * current level's bonusMode.
     */
    public static void assignSprite(int cx, int cy, int sprite) {
        int levelIndex = levelNumber - 1;

        if (gameMode == 6) {
            if (sprite >= 12)
            {
                shadowCells[cx][cy].mode = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].variant;
                shadowCells[cx][cy].rows = 3;
            }
        }
        else
        {
            if (sprite >= 8 && sprite < 12)
            {
                if (GameView.bottomSlot != 25)
                {
                    shadowCells[cx][cy].mode = GameView.bottomPower;
                    shadowCells[cx][cy].rows = 3;
                    bonusCount++;

                    // The hint shows only for the first cell given this slot, while the counter
                    // keeps rising.
                    if (bonusCount == 1)
                        IGT_GameActivity.coinStore.consume(GameView.bottomSlot);
                }
            }
            else if (sprite >= 12 && sprite < 16)
            {
                if (GameView.middleSlot != 25)
                {
                    shadowCells[cx][cy].mode = GameView.middlePower;
                    shadowCells[cx][cy].rows = 3;
                    bombCount++;

                    if (bombCount == 1)
                        IGT_GameActivity.coinStore.consume(GameView.middleSlot);
                }
                else
                {
                    if (GameView.bottomSlot != 25)
                    {
                        shadowCells[cx][cy].mode = GameView.bottomPower;
                        shadowCells[cx][cy].rows = 3;
                        bonusCount++;

                        if (bonusCount == 1)
                            IGT_GameActivity.coinStore.consume(GameView.bottomSlot);
                    }
                }
            }
            else if (sprite >= 16)
            {
                if (GameView.topSlot != 25)
                {
                    shadowCells[cx][cy].mode = GameView.topPower;
                    shadowCells[cx][cy].rows = 3;
                    topPowerCount++;

                    if (topPowerCount == 1)
                        IGT_GameActivity.coinStore.consume(GameView.topSlot);
                }
                else
                {
                    if (GameView.middleSlot != 25)
                    {
                        shadowCells[cx][cy].mode = GameView.middlePower;
                        shadowCells[cx][cy].rows = 3;
                        bombCount++;

                        if (bombCount == 1)
                            IGT_GameActivity.coinStore.consume(GameView.middleSlot);
                    }
                    else
                    {
                        if (GameView.bottomSlot != 25)
                        {
                            shadowCells[cx][cy].mode = GameView.bottomPower;
                            shadowCells[cx][cy].rows = 3;
                            bonusCount++;

                            if (bonusCount == 1)
                                IGT_GameActivity.coinStore.consume(GameView.bottomSlot);
                        }
                    }
                }
            }
        }
    }

    static void animateSquirrel() {
        float elapsed = currentTime - lastTime;

        float displaceRate = elapsed / 600.0f;
        float velocityScale = displaceRate * 16.0f;


        float alphaDecay = elapsed / 1000.0f * 8.0f;
        // velocityScale is elapsed / 37.5, so a gap of 45 ms or more (1.2) is replaced by 1.09.
        // alphaDecay is elapsed * 0.008, and from 0.999 (about 125 ms) it is replaced by 0.819.
        if (velocityScale >= 1.20f)
            velocityScale = 1.09f;

        if (alphaDecay >= 0.999)
            alphaDecay = 0.819f;

        for (int m = 0; m < 8; m++) {
            for (int n = 0; n < 8; n++) {
                // Idle pieces are drawn only while height is in [0, 1), and only sprite ids below
                // 16 are drawn.
                if (cells[m][n].checked && cells[m][n].piece >= 0 && cells[m][n].height >= 0 && cells[m][n].height < 1) {
                    float cellTop, cellBot;
                    if (cells[m][n].idle) {
                        // endX cycles from 0 to 7 and rounds to one of eight 1/8-wide frames. A
                        // non-idle piece always shows frame 0.
                        int frame = (int)(cells[m][n].endX + 0.5f);
                        cellTop = frame / 8.0f;
                        cellBot = cellTop + 0.125f;
                    } else {
                        cellTop = 0.0f;
                        cellBot = 0.125f;
                    }

                    if(cells[m][n].piece<16)
                    	renderer.drawSlice(spriteIds[cells[m][n].piece],cells[m][n].posX,cells[m][n].posY-1f,40f,40f, cellTop, 0, cellBot, 1, true);

                    cells[m][n].endX += alphaDecay;

                    if (cells[m][n].endX >= 7f) {
                        cells[m][n].endX = 0;
                    }
                    if (gameMode == 6)
                        destroyIceAround(m, n);
                }
                if (cells[m][n].hidden && cells[m][n].height >= 0 && cells[m][n].height < (16)) {
                    double offsetY = cells[m][n].height;
                    int frame = (int)offsetY;
                    // 4x4 burst sheet: pick column and row from the frame number
                    float cellTop = frame / 4.0f;
                    float cellBot = cellTop + 0.25f;
                    float cellLeft = 0.0f;
                    float cellRight = 0.25f;
                    // Frames 0–3, 4–7, 8–11 and 12–15 each use one quarter band, and the remainder
                    // picks the quarter within it. For example, frame 6 gives band 0.25–0.5 and
                    // quarter 0.5–0.75.
                    if (frame >= 4) {
                        cellTop = (frame - 4.0f) / 4.0f;
                        cellBot = cellTop + 0.25f;
                        cellLeft = 0.25f;
                        cellRight = 0.5f;
                    }
                    if (frame >= 8) {
                        cellTop = (frame - 8.0f) / 4.0f;
                        cellBot = cellTop + 0.25f;
                        cellLeft = 0.5f;
                        cellRight = 0.75f;
                    }
                    if (frame >= 12) {
                        cellTop = (frame - 12.0f) / 4.0f;
                        cellBot = cellTop + 0.25f;
                        cellLeft = 0.75f;
                        cellRight = 1.0f;
                    }

                    if (axis == 0)
                    {
                        renderer.drawSlice(R.drawable.jmburst_512x512,cells[m][n].posX - 25f,cells[m][n].posY-25f,90,90, cellTop, cellLeft, cellBot, cellRight, false);
                    }
                    else
                    {
                        renderer.drawSlice(R.drawable.jmburst_512x512,cells[m][n].posX - 25f,cells[m][n].posY-25f,90,90, cellTop, cellLeft, cellBot, cellRight, false);
                    }



                    // Once height reaches 16 the burst stops drawing and advancing.
                    cells[m][n].height += velocityScale;
                }
            }
        }
        if(soundEnabled)
        {
        	if(powerSoundPending==true)
        	{
        		GameView.playSound(19);
        		powerSoundPending=false;
        	}
        }

        long timeSinceLastPulse = currentTime - lastPulse;
        if (timeSinceLastPulse > 60L) {
            lastPulse = currentTime;
        }
        // The sweep sprite advances elapsed / 75 frames per call. A gap of 188 ms or more would
        // give 2.5, and that is replaced by 0.95.
        float normX = displaceRate * 8.0f;
        if (normX >= 2.5f)
            normX = 0.95f;
        if (squirrelRunFrame <= 7f)
        	{
            int sprite = (int)squirrelRunFrame;
            float normLeft = (float) sprite / 8f;
            float normRight = normLeft + .125f;
            if (axis == 0) {
                renderer.drawSlice(spriteIds[36], coinAngle - 12f, cupX - 20f, 64f, 64f, normLeft, 0, normRight, 1f, true);
            }
            if (axis == 1) {
                renderer.drawSlice(spriteIds[19], coinAngle - 12f, cupX - 20f, 64f, 64f, normLeft, 0, normRight, 1f, true);
            }
            squirrelRunFrame += normX;
            lastMoveTime = currentTime;
        	}
        if(squirrelRunFrame>=7f)
        {
        	squirrelRunFrame = 0f;
        }

        float step = elapsed / 20f * 3f;
        boolean lineDone;
        if (axis == 0) {
            // The advance happens inside the comparison, so this line both moves the sweep and
            // tests it. 320 px is eight 40 px columns.
            lineDone = (int) ((coinAngle += step) / 40f) == currentLine;
            if (coinAngle >= 320f)
                coinAngle = 0f;
        } else {
        	// Rows start at y 80 with a 40 px pitch, and the vertical sweep wraps at 370 back to
        	// 80.
        	lineDone = (int) (((cupX += step) - 80f) / 40f) == currentLine;

            if (cupX >= 370f)
                cupX = 80f;
        }

        // Both indices come from the two sweep positions, so the position that is not moving fixes
        // the row or column being hit.
        int cellX = (int)(coinAngle / 40f);
        int cellY = (int) ((cupX - 80f) / 40f);
		if(cellY>=0 && cellY<8 && cellX>=0 && cellX<8)
        {
			// hidden marks the cell as swept, lets the burst above draw it, and stops it from
			// being taken again.
			if(cells[cellY][cellX].hidden == false)
			{
		      cells[cellY][cellX].hidden = true;
		      cells[cellY][cellX].depth = cells[cellY][cellX].piece;
			  cells[cellY][cellX].piece=-1;
			  cells[cellY][cellX].mode=-1;
			  cells[cellY][cellX].stage = 15;
			  if(cells[cellY][cellX].killed)
			  		spawnEffect(cellY, cellX);
			  int value = cells[cellY][cellX].piece;
			}
        }

        if (lineDone) {
        	boardResetPending = false;
            squirrelActive = false;
            for (int m = 0; m < 8; ++m) {
            	for (int n = 0; n < 8; ++n) {
            		// Only cells marked checked are reset here; hidden stays set on any other
            		// cell.
            		if (cells[m][n].checked == true) {
            			cells[m][n].idle = false;
            			cells[m][n].hidden = false;
            			cells[m][n].checked = false;
                        cells[m][n].idle = false;
                        cells[m][n].toggled= false;
                    }
            	}
            }
            dropTiles();
            refillBoard();
            addScore(powerClearCount,29);
        }
    }

    private static void startGlass(int cols, int m, int n, int row, boolean skip) {

        if (skip) {
			return;
		}
        // The spawn cell is emptied before the loop. It is then pulled with piece -1, so the
        // settle phase never draws it.
        cells[m][n].depth = cells[m][n].piece;
        cells[m][n].piece = -1;
        cells[m][n].mode = -1;
        cells[m][n].stage = 15;
        cells[m][n].score = 0;

        spriteFrame = 0f;
        cursorX = (float)(n*40);
        cursorY = (float)(80+m*40);
        // Row 7 would put the spawn point at y 360, so it is pulled up to 320, the row 6 position.
        if(cursorY>=360f)
        	cursorY=320f;
        animX = cursorX;
        animY = cursorY;
        animTop = (int)(animY-40f);
        // This reset makes the first settle step wait more than 6 ms after the spawn.
        frameStartTime = System.currentTimeMillis();
        powerFrameTime = System.currentTimeMillis();

        // pull every cell within two rows/columns towards the spawn point
        for (int d=m-2;d<=m+2;d++) {
        	for (int e=n-2;e<=n+2;e++) {
        		// Neighbours off the board are skipped, so a corner spawn touches 9 cells instead
        		// of 25.
        		if(d<0 || d>7 || e<0|| e>7)
    				continue;
        		boolean notBlocked = false;
            	for(int f=0;f<pathCellCount;f++)
            	{
                	// powerClearCount counts a cell only when it is neither listed in pathCells nor
                	// empty. The empty test sits inside this loop, so with pathCellCount 0 every
                	// cell in range is counted.
                	if((pathCells[f][0]==d && pathCells[f][1]==e) || (cells[d][e].piece<0))
                	{
                		notBlocked = true;
                	}
            	}
            	if(notBlocked==false)
            		powerClearCount++;
    			// Every in-range cell, empty or not, is flagged for the settle phase and counted
    			// in piecesCount. Empty ones are skipped during the settle because their piece is
    			// below 0.
    			cells[d][e].active = false;
    			cells[d][e].toggled = false;
    			cells[d][e].idle = true;
    			cells[d][e].checked =true;
    			cells[d][e].frozen=false;
    			cells[d][e].posX =(float)(e*40);
    			cells[d][e].posY =(float)(80+d*40);
    			cells[d][e].flightX = cells[d][e].posX;
    			cells[d][e].flightY = cells[d][e].posY;

    			// The target is the centre of the spawn cell (grid corner + 20), and all pulled
    			// cells share it.
    			cells[d][e].normX = cursorX+20f;
    			cells[d][e].normY = cursorY+20f;

                float canvasW = cells[d][e].flightX-cells[d][e].normX;
                float canvasH = cells[d][e].flightY-cells[d][e].normY;
                float r = (float)Math.sqrt((double)(canvasW*canvasW+canvasH*canvasH));
                cells[d][e].distance = r;


                piecesCount++;
        	}
        }
		glassActive = true;
		powerSoundPending=true;
    }

    private static void startBlade(int cols, int m, int n, int row, boolean skip) {

        if (skip) {
			return;
		}

        // sliceCell receives the sprite before it is cleared below.
        sliceCell(cells[m][n].piece,m, n);
        if(gameMode==6)
        	destroyIceAround(m, n);
        cells[m][n].depth = cells[m][n].piece;
        cells[m][n].piece = -1;
        cells[m][n].mode = -1;
        spriteFrame = 0f;
        cells[m][n].stage = 15;

        bladeActive = true;

        powerSoundPending = true;
        cursorX = cells[m][n].posX;
        cursorY = cells[m][n].posY;
        // The grid position overrides the posX/posY values just read. Unlike startGlass, the bottom
        // row is not pulled up to 320.
        cursorX = (float) (n * 40);
        cursorY = (float) (80 + m * 40);
        animX = cursorX;
        animY = cursorY;
        animTop = (int) (cursorY - 40f);

		boolean flag14 = true;
		if(flag14==true)
		{
			spriteFrame = 0f;
            selRow = m;
            selCol = n;
            bonusAccepted = false;
            boardReady = false;
            fruitCount =0;
            comboCount = selectedType = combo;
		}
    }

    // Board state and per-frame level logic.


    // 8x8 grid state, tiles and timers.

    // Animation and spawn control.

    // Layout loading: number of placed cells and the current layer.
    public static int layerIndex;

    // Scoring.
        // per-tier bonus multipliers

    // Bonus label shown after adding a bonus.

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

    // The layer layouts are the data strings above, 21 per layer in order: dataA..dataU are
    // layer 1, dataV..dataAP layer 2 and dataAQ..dataBK layer 3.
    static {
        layer1Layout0 = dataA;
        layer1Layout1 = dataB;
        layer1Layout2 = dataC;
        layer1Layout3 = dataD;
        layer1Layout4 = dataE;
        layer1Layout5 = dataF;
        layer1Layout6 = dataG;
        layer1Layout7 = dataH;
        layer1Layout8 = dataI;
        layer1Layout9 = dataJ;
        layer1Layout10 = dataK;
        layer1Layout11 = dataL;
        layer1Layout12 = dataM;
        layer1Layout13 = dataN;
        layer1Layout14 = dataO;
        layer1Layout15 = dataP;
        layer1Layout16 = dataQ;
        layer1Layout17 = dataR;
        layer1Layout18 = dataS;
        layer1Layout19 = dataT;
        layer1Layout20 = dataU;
        layer2Layout0 = dataV;
        layer2Layout1 = dataW;
        layer2Layout2 = dataX;
        layer2Layout3 = dataY;
        layer2Layout4 = dataZ;
        layer2Layout5 = dataAA;
        layer2Layout6 = dataAB;
        layer2Layout7 = dataAC;
        layer2Layout8 = dataAD;
        layer2Layout9 = dataAE;
        layer2Layout10 = dataAF;
        layer2Layout11 = dataAG;
        layer2Layout12 = dataAH;
        layer2Layout13 = dataAI;
        layer2Layout14 = dataAJ;
        layer2Layout15 = dataAK;
        layer2Layout16 = dataAL;
        layer2Layout17 = dataAM;
        layer2Layout18 = dataAN;
        layer2Layout19 = dataAO;
        layer2Layout20 = dataAP;
        layer3Layout0 = dataAQ;
        layer3Layout1 = dataAR;
        layer3Layout2 = dataAS;
        layer3Layout3 = dataAT;
        layer3Layout4 = dataAU;
        layer3Layout5 = dataAV;
        layer3Layout6 = dataAW;
        layer3Layout7 = dataAX;
        layer3Layout8 = dataAY;
        layer3Layout9 = dataAZ;
        layer3Layout10 = dataBA;
        layer3Layout11 = dataBB;
        layer3Layout12 = dataBC;
        layer3Layout13 = dataBD;
        layer3Layout14 = dataBE;
        layer3Layout15 = dataBF;
        layer3Layout16 = dataBG;
        layer3Layout17 = dataBH;
        layer3Layout18 = dataBI;
        layer3Layout19 = dataBJ;
        layer3Layout20 = dataBK;
    }

    /** Marks the cells of up to three layout layers on the board. */
    private static void setupChallenge(int firstLayout, int secondLayout, int thirdLayout) {
        // Starts at -1 so the first non-empty layer gets index 0, which drives the intro timing.
        layerIndex = -1;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Every cell is cleared first, so cells not listed in any layer end up absent.
                cells[row][col].visible = false;
                cells[row][col].xIndex = 0;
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
                cells[row][col].visible = true;
                cells[row][col].xIndex = 1;
                // Cell (row 2, col 3) lands at (120, 160); the board starts 80 pixels down.
                cells[row][col].tiltY = col * 40;
                cells[row][col].tiltX = row * 40 + 80;
                cells[row][col].minY = -50.0f;
                // Layer indexes 0, 1 and 2 give steps 1, 21 and 41.
                cells[row][col].scaleX = layerIndex * 20 + 1;
                // A random 0..499 ms plus 700 per layer, so the second layer starts after
                // 700..1199 ms.
                cells[row][col].cellIndex = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
        bonusCellCount = firstCells.length / 2;
        if (secondCells.length % 2 == 0 && secondCells.length >= 2) {
            layerIndex++;
            for (int i = 0; i < secondCells.length; i++) {
                int row = Integer.parseInt(secondCells[i]);
                i++;
                int col = Integer.parseInt(secondCells[i]);
                // Later layers overwrite the layer and timing of cells already set;
                // bonusCellCount only grows for cells not yet present.
                if (!cells[row][col].visible) {
                    bonusCellCount++;
                }
                cells[row][col].visible = true;
                cells[row][col].xIndex = 2;
                cells[row][col].tiltY = col * 40;
                cells[row][col].tiltX = row * 40 + 80;
                cells[row][col].minY = -50.0f;
                cells[row][col].scaleX = layerIndex * 20 + 1;
                cells[row][col].cellIndex = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
        if (thirdCells.length % 2 == 0 && thirdCells.length >= 2) {
            layerIndex++;
            for (int i = 0; i < thirdCells.length; i++) {
                int row = Integer.parseInt(thirdCells[i]);
                i++;
                int col = Integer.parseInt(thirdCells[i]);
                if (!cells[row][col].visible) {
                    bonusCellCount++;
                }
                cells[row][col].visible = true;
                cells[row][col].xIndex = 3;
                cells[row][col].tiltY = col * 40;
                cells[row][col].tiltX = row * 40 + 80;
                cells[row][col].minY = -50.0f;
                cells[row][col].scaleX = layerIndex * 20 + 1;
                cells[row][col].cellIndex = (int) (Math.random() * 10000.0 % 500.0) + layerIndex * 700;
            }
        }
    }

    private static void startMonkey(int seed, int row, int col, int amount, boolean skip) {
        if (skip) {
            return;
        }
        // The cleared id is kept in depth before piece is reset.
        cells[row][col].depth = cells[row][col].piece;
        cells[row][col].piece = -1;
        cells[row][col].mode = -1;
        cells[row][col].stage = 15;
        cells[row][col].score = 0;
        powerFrame = 0.0f;
        // Top-left pixel of the cell; row 2, col 3 gives (120, 160).
        cursorX = col * 40;
        cursorY = (row * 40) + 80;
        animX = cursorX;
        popupY = cursorY;
        animTop = (int) (cursorY - 40.0f);
        frameStartTime = System.currentTimeMillis();
        powerFrameTime = System.currentTimeMillis();
        // Neighbours of the cell, without its four corners.
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                // The area is the 3x3 block minus its four corners: the centre and its four side
                // neighbours. The bounds keep r and c within 0..7.
                if ((r != row - 1 || c != col - 1) && ((r != row + 1 || c != col - 1) && ((r != row - 1 || c != col + 1) && ((r != row + 1 || c != col + 1) && r >= 0 && r <= 7 && c >= 0 && c <= 7)))) {
                    boolean blocked = false;
                    for (int k = 0; k < pathCellCount; k++) {
                        // The piece < 0 test sits inside the blocked-list loop, so it only applies
                        // when pathCellCount is above zero. Either way the cell is still reset and
                        // counted in pieceCount below; only powerClearCount skips it.
                        if ((pathCells[k][0] == r && pathCells[k][1] == c) || cells[r][c].piece < 0) {
                            blocked = true;
                        }
                    }
                    if (!blocked) {
                        powerClearCount++;
                    }
                    cells[r][c].active = false;
                    cells[r][c].toggled = false;
                    cells[r][c].idle = true;
                    cells[r][c].checked = true;
                    cells[r][c].frozen = false;
                    cells[r][c].posX = c * 40;
                    cells[r][c].posY = (r * 40) + 80;
                    cells[r][c].flightX = cells[r][c].posX;
                    cells[r][c].flightY = cells[r][c].posY;
                    // Every piece moves toward the centre of the initiating cell, 20 pixels in
                    // from its corner. For the right-hand neighbour dx is 20 and dy is -20, so
                    // travel is about 28.3.
                    cells[r][c].normX = cursorX + 20.0f;
                    cells[r][c].normY = cursorY + 20.0f;
                    float dx = cells[r][c].flightX - cells[r][c].normX;
                    float dy = cells[r][c].flightY - cells[r][c].normY;
                    cells[r][c].travel = (float) Math.sqrt((dx * dx) + (dy * dy));
                    pieceCount++;
                }
            }
        }
        monkeyActive = true;
        powerSoundPending = true;
    }

    static void setTutorialPaused(boolean pause) {
        // With all four flags set, pause and resume are both ignored.
        if (frozen && menuOpen && hasMoved && frozenCursor) {
            return;
        }
        if (pause) {
            tutorialRunning = true;
            // Pause stores how far currentTime is past deadline; the line below leaves deadline at
            // its old value.
            pausedDuration = currentTime - deadline;
            deadline = currentTime - pausedDuration;
            countUpStart = currentTime - pausedDuration;
            isPaused = true;
            frozenCursor = true;
            GameView.pauseBtn.setEnabled(false);
            GameView.optionsBtn.setEnabled(false);
        } else {
            tutorialRunning = false;
            frozenCursor = false;
            isPaused = false;
            // Rebuilding deadline from the stored offset pushes it forward by the paused time. A
            // deadline of 1000 paused at 4000 gives an offset of 3000, and resuming at 9000 sets
            // deadline to 6000.
            deadline = currentTime - pausedDuration;
            // Mode 4 restarts from count, mode 5 keeps the value set at pause, and other modes use
            // remainingSeconds.
            if (gameMode == 4) {
                countUpStart = currentTime - count;
            } else if (gameMode != 5) {
                countUpStart = currentTime - remainingSeconds;
            }
            GameView.pauseBtn.setEnabled(true);
            GameView.optionsBtn.setEnabled(true);
        }
    }

    static void addBonus(int level) {
        // Mode 7 never gets a bonus.
        if (gameMode == 7) {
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
        IGT_GameActivity.gameValues.saveInt(102, score);
    }

    /** Advance the level each frame. */
    static void animateWizard() {
        float frameDelta = currentTime - lastTime;
        boolean allSettled = true;
        // powerFrame is a frame index into a sheet of 8 columns, each 0.125 wide. Frames 0..7 use
        // the top half and 8..15 the bottom half; frame 3 maps to u 0.375..0.5.
        if (powerFrame <= 16) {
            float u1 = powerFrame / 8.0f;
            float v1 = u1 + 0.125f;
            float v = 0.0f;
            float u2 = 0;
            float v2 = 0;
            // The first time frame 7 is reached, the sprite holds there and the cells start
            // moving. finishing stops this from re-arming until it is cleared at the end of the
            // level.
            if (powerFrame >= 7.0f && !finishing) {
                powerFrame = 7.0f;
                cellsMoving = true;
                finishing = true;
            }
            if (powerFrame >= 7.0f && !cellsMoving) {
                // For example, frame 12 maps to u 0.5..0.625 in the lower row.
                u1 = (powerFrame - 8.0f) / 8.0f;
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
                powerFrame = Math.round(powerFrame + 0.5f + (frameDelta / 50.0f));
                if (powerFrame > 16) {
                    powerFrame = 16;
                }
            }
        }

        // powerSoundPending is set once per startMonkey, so the sound plays once per clear.
        if (soundEnabled && powerSoundPending) {
            GameView.playSound(2);
            powerSoundPending = false;
        }

        // One pixel per 10 ms: 16 ms gives 1.6, and anything from 40 ms up gives 4.
        float fallOffset = 1.0f * frameDelta / 10.0f;
        if (fallOffset > 4) {
            fallOffset = 4; // cap the step size
        }

        if (cellsMoving) {
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked && cells[i][j].piece >= 0) {
                        float prevPosX = cells[i][j].normX;
                        float prevPosY = cells[i][j].normY;
                        float srcX = cells[i][j].normX;
                        float srcY = cells[i][j].normY;
                        float dx = cells[i][j].flightX - srcX;
                        float dy = cells[i][j].flightY - srcY;
                        float initialDist = (float) Math.sqrt(dx * dx + dy * dy);
                        dx = cells[i][j].normX - cells[i][j].posX;
                        dy = cells[i][j].normY - cells[i][j].posY;
                        float totalDist = (float) Math.sqrt(dx * dx + dy * dy);
                        dx = cells[i][j].normX - cells[i][j].posX;
                        dy = cells[i][j].normY - cells[i][j].posY;
                        // Steps by fallOffset pixels along the fixed start-to-target direction,
                        // not the direction from the current position.
                        cells[i][j].flightX = cells[i][j].flightX + (dx / totalDist) * fallOffset;
                        cells[i][j].flightY = cells[i][j].flightY + (dy / totalDist) * fallOffset;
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
                        // as depth, and piece and mode become -1, so the outer test skips the cell
                        // from then on.
                        if (cells[i][j].size < 2) {
                            cells[i][j].size = 40;
                            if (cells[i][j].piece >= 0 && cells[i][j].piece < 15) {
                                cells[i][j].depth = cells[i][j].piece;
                            }
                            if (cells[i][j].killed) {
                                spawnEffect(i, j);
                            }
                            cells[i][j].piece = -1;
                            cells[i][j].mode = -1;
                        } else {
                            cells[i][j].lastX = initialDist; // remember current distance
                            int bonusId = cells[i][j].piece;
                            // Ids 25..32 move and shrink but are not drawn.
                            if (bonusId != 25 && bonusId != 27 && bonusId != 29 && bonusId != 28 && bonusId != 30 && bonusId != 26 && bonusId != 31 && bonusId != 32) {
                                // A cell whose position did not change this frame is dropped from
                                // the set.
                                if (cells[i][j].flightX == prevPosX && cells[i][j].flightY == prevPosY) {
                                    cells[i][j].checked = false;
                                }
                                if (gameMode == 6) {
                                    destroyIceAround(i, j);
                                }
                                drawRegion(cells[i][j].piece, cells[i][j].flightX, cells[i][j].flightY, cells[i][j].size, cells[i][j].size);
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
                powerFrame = powerFrame + 1;
            }
        } else {
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked && cells[i][j].piece >= 0) {
                        if (gameMode == 6) {
                            destroyIceAround(i, j);
                        }
                        // At rest, pieces draw at their grid spot at 38 pixels.
                        drawRegion(cells[i][j].piece, cells[i][j].posX, cells[i][j].posY, 38, 38);
                    }
                }
            }
        }

        // allSettled is also true when nothing is moving, so this runs once the sprite reaches
        // frame 15 after the cells have settled.
        if (allSettled && powerFrame >= 15) {
            boardResetPending = false;
            wizardActive = false;
            // Leftover cells are cleared the same way startMonkey clears its centre, so piece is -1
            // before dropTiles runs.
            for (int i = 0; i < 8; i = i + 1) {
                for (int j = 0; j < 8; j = j + 1) {
                    if (cells[i][j].checked) {
                        cells[i][j].lastX = 0;
                        cells[i][j].checked = false;
                        cells[i][j].idle = false;
                        cells[i][j].depth = cells[i][j].piece;
                        cells[i][j].piece = -1;
                        cells[i][j].mode = -1;
                        cells[i][j].stage = 15;
                    }
                }
            }
            // Lets the next clear trigger the frame-7 hold again.
            finishing = false;
            dropTiles();
            refillBoard();
            addScore(powerClearCount, 25);
        }
    }

    /**
     * All state is static and shared, and the loops walk an 8 by 8 grid of cells indexed
     * [row][column].
     */

    public static boolean overlayMode;
    public static boolean burstFinished;
    /**
     * Each entry is a [row, column] pair. startMiniWitch reads the first pathCellCount entries and
     * animateSpecialCells the first pathLength.
     */
    /**
     * startMiniWitch adds to this count and the slide animations pass it to addScore.
     */
    /**
     * This is the sprite frame counter: startMiniWitch sets it to 0 and the slide animations advance
     * it up to 7.
     */

    /**
     * This advances one frame of the slide started by startMiniWitch. It plays the sprite at the
     * cursor and flies the marked cells toward it; when both are done it clears the cells, calls
     * dropTiles and refillBoard, and scores powerClearCount with 31.
     */
    static void animateGlass() {
        long deltaTime = LevelManager.currentTime - LevelManager.lastTime;
        boolean animating = false;
        if (powerFrame <= 8) {
            // This is an eight-frame sprite strip showing frame round(powerFrame); for example,
            // 2.6 gives u from 0.375 to 0.5.
            float frameStart = Math.round(powerFrame) / (float) 8;
            float frameEnd = frameStart + 0.125f;
            // Once the sprite reaches frame 1 the cells start flying. finishing keeps this from
            // firing again, and the counter is pinned at 1.0 so later frames count from a whole
            // number.
            if (powerFrame >= 1.0f && !finishing) {
                powerFrame = 1.0f;
                cellsMoving = true;
                finishing = true;
            }
            renderer.drawSlice(spriteIds[35], cursorX - 12, cursorY + 20, 64, 64, frameStart, 0.0f, frameEnd, 1.0f, true);
            powerFrame += .1f;
            // The counter is held at 7 so the last frame stays on screen, since the powerFrame <=
            // 8 test keeps drawing it. With steps of 0.1 it takes about 10 calls to reach frame 1
            // and 60 more to reach 7.
            if (powerFrame > 7) {
                powerFrame = 7;
            }
        }
        // powerSoundPending is set by startMiniWitch and cleared here, so this call happens once per slide.
        if (soundEnabled && powerSoundPending) {
            GameView.playSound(22);
            powerSoundPending = false;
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
                    if (cells[y][x].checked && cells[y][x].piece >= 0) {
                        float cx2 = cells[y][x].normX;
                        float cy2 = cells[y][x].normY;
                        float px = cells[y][x].normX;
                        float py = cells[y][x].normY;
                        float cx1 = cells[y][x].flightX;
                        float cy1 = cells[y][x].flightY;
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
                        // placed by startMiniWitch, distance is at least about 21.2, because the
                        // target sits 15 px right of and below the chosen cell's corner.
                        float incX = (cells[y][x].normX - cells[y][x].posX) / distance;
                        float incY = (cells[y][x].normY - cells[y][x].posY) / distance;
                        cells[y][x].flightX += incX * speed;
                        cells[y][x].flightY += incY * speed;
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
                        // Below 2 the cell has arrived. Size is restored, a piece under 15 is kept
                        // in depth, and piece -1 drops the cell out of the loop test on later
                        // calls.
                        if (cells[y][x].size < 2.0f) {
                            cells[y][x].size = 40;
                            if (cells[y][x].piece < 0 || cells[y][x].piece >= 15) {
                            } else {
                                cells[y][x].depth = cells[y][x].piece;
                            }
                            if (cells[y][x].killed) {
                                spawnEffect(y, x);
                            }
                            cells[y][x].piece = -1;
                            cells[y][x].mode = -1;
                        } else {
                            cells[y][x].lastX = cdis;

                            int bp = cells[y][x].piece;
                            // Bonus values 25 to 32 still move and shrink but are not drawn while
                            // in flight.
                            if (bp == 25 || bp == 27 || bp == 29 || bp == 28 || bp == 30 || bp == 26 || bp == 31 || bp == 32) {
                            } else {
                                if (cells[y][x].flightX == px && cells[y][x].flightY == py) {
                                    cells[y][x].checked = false;
                                }
                                if (gameMode == 6) {
                                    destroyIceAround(y, x);
                                }
                                drawRegion(cells[y][x].piece, cells[y][x].flightX, cells[y][x].flightY, cells[y][x].size, cells[y][x].size);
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

                    if (cells[y][x].checked && cells[y][x].piece >= 0) {
                        if (gameMode == 6) {
                            destroyIceAround(y, x);
                        }
                        drawRegion(cells[y][x].piece, cells[y][x].posX, cells[y][x].posY, 38, 38);
                    }
                }
            }
        }
        // The finish needs the flight to be over and the sprite to be on its last frame. Before
        // cellsMoving starts, animating is false but powerFrame is still below 7.
        if (!animating && powerFrame >= 7) {
            boardResetPending = false;
            glassActive = false;

            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked) {

                        cells[y][x].lastX = 0;
                        cells[y][x].idle = false;
                        cells[y][x].checked = false;
                        // This copies piece into depth without the 0 to 14 range check used in
                        // flight.
                        cells[y][x].depth = cells[y][x].piece;
                        cells[y][x].piece = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }

            finishing = false;
            // dropTiles, refillBoard and addScore run only after every checked cell has been
            // cleared above.
            dropTiles();
            refillBoard();
            addScore(powerClearCount, 31);
        }
    }

    /**
     * This runs the same sequence as animateGlass with sprite 34 and a 0.16 step, about 7
     * calls to frame 1 and 38 more to frame 7. It clears tutorialRunning instead of glassActive and scores
     * with 30.
     */
    static void animateMonkey() {
        long deltaTime = LevelManager.currentTime - LevelManager.lastTime;
        boolean animating = false;
        if (powerFrame <= 8) {
            float frameStart = Math.round(powerFrame) / (float) 8;
            float frameEnd = frameStart + 0.125f;
            if (powerFrame >= 1.0f && !finishing) {
                powerFrame = 1.0f;
                cellsMoving = true;
                finishing = true;
            }
            renderer.drawSlice(spriteIds[34], cursorX - 10.0f, cursorY - 15, 64, 64, frameStart, 0.0f, frameEnd, 1.0f, true);
            powerFrame += .16f;
            if (powerFrame > 7) {
                powerFrame = 7;
            }
        }
        if (soundEnabled && powerSoundPending) {
            GameView.playSound(17);
            powerSoundPending = false;
        }
        float speed = deltaTime / 10.0f;

        if (speed > 4) {
            speed = 4;
        }
        if (cellsMoving) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked && cells[y][x].piece >= 0) {
                        float cx2 = cells[y][x].normX;
                        float cy2 = cells[y][x].normY;
                        float px = cells[y][x].normX;
                        float py = cells[y][x].normY;
                        float cx1 = cells[y][x].flightX;
                        float cy1 = cells[y][x].flightY;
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
                        cells[y][x].flightX += incX * speed;
                        cells[y][x].flightY += incY * speed;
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
                            if (cells[y][x].piece < 0 || cells[y][x].piece >= 15) {
                            } else {
                                cells[y][x].depth = cells[y][x].piece;
                            }
                            if (cells[y][x].killed) {
                                spawnEffect(y, x);
                            }
                            cells[y][x].piece = -1;
                            cells[y][x].mode = -1;
                        } else {
                            cells[y][x].lastX = cdis;
                            int bp = cells[y][x].piece;
                            if (bp == 25 || bp == 27 || bp == 29 || bp == 28 || bp == 30 || bp == 26 || bp == 31 || bp == 32) {
                            } else {
                                if (cells[y][x].flightX == px && cells[y][x].flightY == py) {
                                    cells[y][x].checked = false;
                                }
                                if (gameMode == 6) {
                                    destroyIceAround(y, x);
                                }
                                drawRegion(cells[y][x].piece, cells[y][x].flightX, cells[y][x].flightY, cells[y][x].size, cells[y][x].size);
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

                    if (cells[y][x].checked && cells[y][x].piece >= 0) {
                        if (gameMode == 6) {
                            destroyIceAround(y, x);
                        }
                        drawRegion(cells[y][x].piece, cells[y][x].posX, cells[y][x].posY, 38, 38);
                    }
                }
            }
        }
        if (!animating && powerFrame >= 7) {
            boardResetPending = false;
            monkeyActive = false;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (cells[y][x].checked) {
                        cells[y][x].idle = false;
                        cells[y][x].lastX = 0;
                        cells[y][x].checked = false;
                        cells[y][x].depth = cells[y][x].piece;
                        cells[y][x].piece = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }

            finishing = false;
            dropTiles();
            refillBoard();
            addScore(powerClearCount, 30);
        }
    }

    /**
     * This marks the 16 cells of the chosen cell's row and column to fly to a point 15 px inside
     * it. For example, row 2, column 3 gives cursor (120, 160) and target (135, 175). With skip
     * set it returns having changed nothing.
     */
    private static void startMiniWitch(int sourceRow, int row, int column, int sourceColumn, boolean skip) {
        int n;
        int x, y;
        if (skip) {
            return;
        }
        powerFrame = 0;

        // Cells are 40 px square and the board starts 80 px down.
        cursorX = column * 40;

        cursorY = row * 40 + 80;

        animX = cursorX;
        animTop = (int) (cursorY - 40);

        popupY = row * 40 + 80;

        dragX = column * 40;

        dragY = row * 40 + 80;

        hasTarget = true;
        int steps = 1;
        powerSoundPending = true;
        sweepLength = 0;
        animProgress = 0;
        miniWitchActive = true;
        // The chosen cell's piece is moved to depth before the loop, so it reads as -1 when the
        // loop reaches it.
        cells[row][column].depth = cells[row][column].piece;
        cells[row][column].piece = -1;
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
                // With pathCellCount 0 no cell counts as blocked, so all 16 visits add to
                // powerClearCount. The chosen cell lies on both lines and is visited twice.
                for (int q = 0; q < pathCellCount; q++) {
                    if (pathCells[q][0] == x && pathCells[q][1] == y) {
                        blocked = true;
                    } else {
                        if (cells[x][y].piece < 0) {
                            blocked = true;
                        }
                    }
                }
                if (!blocked) {
                    powerClearCount = powerClearCount + (1);
                }
                cells[x][y].normX = cursorX + 15;
                cells[x][y].normY = cursorY + 15;
                beamsShown = true;
                cells[x][y].active = false;
                cells[x][y].toggled = false;
                cells[x][y].idle = true;
                cells[x][y].checked = true;
                cells[x][y].frozen = false;
                // The start position is the cell's own top-left pixel; flightX and flightY then
                // carry the current position during flight.
                cells[x][y].posX = y * 40;
                cells[x][y].posY = x * 40 + 80;
                cells[x][y].flightX = cells[x][y].posX;
                cells[x][y].flightY = cells[x][y].posY;
                cells[x][y].mode = -1;
                float ax = cells[x][y].normX;
                float ay = cells[x][y].normY;
                float dx = cells[x][y].flightX;
                float dy = cells[x][y].flightY;
                float cx = dx - ax;
                float cy = dy - ay;
                cells[x][y].travelDistance = (float) (Math.sqrt(cx * cx + cy * cy));
                pieceCount = pieceCount + (1);
            }
        }
    }


    /**
     * This flies the checked cells with piece 33 toward their target with a looping sprite. Once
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

        animating = false;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {

                if (cells[y][x].checked && cells[y][x].piece == 33) {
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
                    float cx2 = cells[y][x].flightX;
                    float cy2 = cells[y][x].flightY;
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
                    cells[y][x].flightX += incX * effectiveSpeed;
                    cells[y][x].flightY += incY * effectiveSpeed;
                    // Here lastX starts at the current distance, not the full path length.
                    if (cells[y][x].lastX == 0) {
                        cells[y][x].lastX = cdis;
                    }
                    if (soundEnabled && powerSoundPending) {
                        GameView.playSound(26);
                        powerSoundPending = false;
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
                        if (cells[y][x].piece < 0 || cells[y][x].piece >= 15) {
                        } else {
                            cells[y][x].depth = cells[y][x].piece;
                        }
                        cells[y][x].piece = -1;
                        cells[y][x].mode = -1;
                    } else {
                        cells[y][x].lastX = cdis;
                        renderer.drawSlice(spriteIds[cells[y][x].piece], cells[y][x].flightX, cells[y][x].flightY, cells[y][x].size, cells[y][x].size, coordIn, 0.0f, coordOut, 1.0f, false);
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
                        if (cells[y][x].piece < 0 || cells[y][x].piece >= 15) {
                        } else {
                            cells[y][x].depth = cells[y][x].piece;
                        }
                        cells[y][x].piece = -1;
                        cells[y][x].mode = -1;
                        cells[y][x].stage = 15;
                    }
                }
            }
            blockedB = false;
            burstFinished = true;
            // dropTiles and refillBoard run before the assignment below.
            dropTiles();
            refillBoard();
            // Only the last entry of the path is assigned.
            for (int q = 0; q < pathLength; ) {
                // px and py are read before q advances, so on the last pass they hold entry
                // pathLength - 1 and q equals pathLength. With pathLength 0 nothing is assigned.
                int px = pathCells[q][0];
                int py = pathCells[q][1];
                q = q + (1);
                if (q == pathLength) {
                    if (overlayMode) {
                        assignSprite(px, py, q);
                    } else {
                        assignSprite(px, py, q);
                    }
                }
            }
        }
    }

    /**
     * Game state held in static fields. update() runs once per frame for timers, win and loss, while
     * animateBlade() moves the slicing arrow and draws its effects.
     */

    public static int stageCounter;
    public static int selectedType;
    public static int bladeStartX;
    public static boolean hintVisible;
    public static long freezeStartTime;
    static int swipeCounter;
    public static boolean boardResetDone;
    public static long lastPauseTime;

    //game field
    static int[][] tileMap;
    public static int tileCount;
    public static int levelScores[];

    /** Per-frame update of the timers and the board state.
     * @param time current time in milliseconds
     * @param previousTime time of the previous frame
     */
    static void updateFrame(long time, long previousTime) {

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
                if(gameMode == 4) {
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
            if(gameMode == 5 && maxMoves == 9 && livesLeft > 0) {
                if(IGT_GameActivity.gameValues.getInt(102) - scoreOffset >= highScore) {
                    if(!GameView.bonusTriggered) GameView.bonusTriggered = true;
                    if(!hasMoved) {
                        if(!boardResetPending) {
                            if(!wizardActive) {
                                if(!glassActive) {
                                    if(!basketActive) {
                                        if(!miniWitchActive) {
                                            if(!squirrelActive) {
                                                if(!knivesActive) {
                                                    if(!bladeActive) {
                                                        if(!monkeyActive) {
                                                            if(!blockedB) {
                                                                if(!pausePanelOpen) {
                                                                    if(scoreTab.wheelState == 0) {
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
                                                                                    cells[row][col].flightX = cells[row][col].posX;
                                                                                    cells[row][col].flightY = cells[row][col].posY;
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
            if(gameMode == 6 && maxMoves == 9 && livesLeft > 0) {
                if(freezesLeft <= 0 && IGT_GameActivity.gameValues.getInt(102) > 0 && LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count == matchedCount) {
                    bonusRound = false;
                    if(!GameView.bonusTriggered) GameView.bonusTriggered = true;
                    if(!hasMoved) {
                        if(!boardResetPending) {
                            if(!wizardActive) {
                                if(!glassActive) {
                                    if(!basketActive) {
                                        if(!miniWitchActive) {
                                            if(!squirrelActive) {
                                                if(!knivesActive) {
                                                    if(!bladeActive) {
                                                        if(!monkeyActive) {
                                                            if(!blockedB) {
                                                                if(!pausePanelOpen) {
                                                                    if(scoreTab.wheelState == 0) {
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
                                                                                    cells[row][col].flightX = cells[row][col].posX;
                                                                                    cells[row][col].flightY = cells[row][col].posY;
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
                } else if(freezesLeft <= 0 && IGT_GameActivity.gameValues.getInt(102) > 0 && matchedCount < LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count) {
                    bonusRound = true;
                }
            }

            // While play is blocked, lastPauseTime follows the clock and deadline sits one
            // millisecond before it.
            if(boardLocked || dialogOpen || menuOpen || paused || frozen) {
                deadline = (lastPauseTime = currentTime) - 1;
                // The sound setting is reread from stored value 134 while play is blocked, so a
                // change made in a menu applies on resume.
                soundEnabled = IGT_GameActivity.gameValues.getInt(134) == 1;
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
                if (!hasMoved && !boardResetPending && !wizardActive && !glassActive && !basketActive && !miniWitchActive && !squirrelActive && !monkeyActive && !bladeActive && !knivesActive && !blockedB && !pausePanelOpen) {
                    // Integer division truncates toward zero, so this test only passes once
                    // startTime is a full second or more behind: -999 / 1000 is 0, but -1000 /
                    // 1000 is -1.
                    if (gameMode == 4 && maxMoves == 9 && (startTime - currentTime) / 1000 < 0) {
                        livesLeft = 0;
                    }
                    // Unlike mode 4, this uses <= 0, so the level ends as soon as less than one
                    // second remains: 999 / 1000 is already 0.
                    if (gameMode == 5 && ((startTime - currentTime) / 1000 <= 0) && IGT_GameActivity.gameValues.getInt(102) - scoreOffset < highScore) {
                        livesLeft = 0;
                    }
                    // In mode 6 the game is lost when moves run out while freezes remain.
                    if (gameMode == 6 && swipesLeft <= 0 && freezesLeft > 0) {
                        livesLeft = 0;
                    }
                }
                // Loss handling runs once, because it sets frozen, and only when no animation or
                // dialog is in progress.
                if (livesLeft <= 0 && !frozen && !menuOpen && !hasMoved && !boardResetPending && !wizardActive && !glassActive && !basketActive && !miniWitchActive && !squirrelActive && !monkeyActive && !bladeActive && !knivesActive && !blockedB) {
                    frozen = true;
                    freezeStartTime = currentTime;
                    hasMoved = false;
                    boardResetPending = false;
                    boardResetDone = false;
                    // Mode 6 ends without saving the game state.
                    if (gameMode != 6) clearSavedGame();
                    // The value is 0, 1 or 2. 0 sends every cell to one point, 1 sends each cell
                    // to a random corner, and 2 sends each cell to the left or right edge at its
                    // own row height.
                    int defeatAnim = (int) (Math.random() * 1000) % 3;
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            cells[row][col].posX = (col * 40 + 20);
                            cells[row][col].posY = (row * 40 + 80 + 20);
                            cells[row][col].flightX = cells[row][col].posX;
                            cells[row][col].flightY = cells[row][col].posY;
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
                if (livesLeft > 0 && !hasMoved && !menuOpen && !boardResetPending && !frozen && !boardResetDone && boardStable) {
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
            startTime = currentTime + remainingSeconds * 1000;
        }

        //keep the timer reset while paused, frozen or in a menu
        if(menuOpen || paused || frozen) {
            if(gameMode == 4) startTime = currentTime + bonusSeconds * 1000 + 1000L;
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
    public static void animateBlade(){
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
        float dis = (float) Math.sqrt((bladeStartX - bladeTargetX) * (bladeStartX - bladeTargetX) + (bladeStartY - bladeTargetY) * (bladeStartY - bladeTargetY));
        float distEdge = (float) Math.sqrt((cursorX - bladeTargetX) * (cursorX - bladeTargetX) + (cursorY - bladeTargetY) * (cursorY - bladeTargetY));
        if(distEdge >= dis / 2) arrowSize += 0.5f;
        else arrowSize -= 0.5f;
        if(arrowSize < 50) arrowSize = 50f;
        else if(arrowSize > 90) arrowSize = 90f;
        float lenCursor = (float) Math.sqrt((float) (bladeStartX - bladeTargetX) * (bladeStartX - bladeTargetX) + (float) (bladeStartY - bladeTargetY) * (bladeStartY - bladeTargetY));

        // Steps speed pixels along the unit vector from the start point toward the target.
        cursorX = (float) (cursorX + (double) (bladeTargetX - bladeStartX) / lenCursor * speed);
        cursorY = (float) (cursorY + (double) (bladeTargetY - bladeStartY) / lenCursor * speed);

        //stop at the target instead of passing it
        if(bladeStartX < bladeTargetX) {
            if(cursorX > bladeTargetX) {
                cursorX = bladeTargetX;
                cursorY = bladeTargetY;
            }
        } else {
            if(cursorX < bladeTargetX) {
                cursorX = bladeTargetX;
                cursorY = bladeTargetY;
            }
        }
        if (bladeStartY < bladeTargetY) {
            if (cursorY > bladeTargetY) {
                cursorY = bladeTargetY;
                cursorY = bladeTargetY;
            }
        } else {
            if (cursorY < bladeTargetY) {
                cursorY = bladeTargetY;
                cursorY = bladeTargetY;
            }
        }

        // On arrival the cell's type moves from piece into depth, and piece -1 marks the cell as
        // cleared for the counts below.
        if(cursorX == bladeTargetX && cursorY == bladeTargetY) {
            cells[selRow][selCol].depth = cells[selRow][selCol].piece;
            cells[selRow][selCol].piece = -1;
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
            fruitCount--;
        }


        //slice animation on the cleared cells and under the cursor, four frames per sheet row
        float oneFrameOf16 = spriteFrame;
        // spriteFrame rises by 0.3 each call and wraps to 0 after 15, so one slice cycle spans about
        // 50 calls. Frames 0 to 15 map onto a 4 by 4 sheet, e.g. frame 6 uses the row from v 0.25
        // to 0.5 with u 0.5.
        if(oneFrameOf16 < 16) {
            int frame = (int) (oneFrameOf16 + 0.3f);
            float cu = frame / 4.0f;
            float cv;
            float cq;
            float cw;
            cv = 0f; cw = 0.25f;
            cq = bladeTargetX + 0.25f;
            cu = frame / 4.0f;
            if(frame >= 4) {cv = 0.25f; cw = 0.5f; cq = bladeTargetX + 0.25f; cu = (frame - 4) / 4.0f;}
            if(frame >= 8) {cv = 0.5f; cw = 0.75f; cq = bladeTargetX + 0.25f; cu = (frame - 8) / 4.0f;}
            if(frame >= 12) {cv = 0.75f; cw = 1; cq = bladeTargetX + 0.25f; cu = (frame - 12) / 4.0f;}

            for(int col = 0; col < 8; col++) {
                for(int row = 0; row < 8; row++) {
                    if(cells[col][row].idle) {
                        // Cells that still hold a type are skipped; only cleared cells get the
                        // slice animation.
                        if(cells[col][row].piece >= 0) continue;
                        if(cells[col][row].depth >= 0 && cells[col][row].size >= 0) {
                            cells[col][row].size = 0;
                            cells[col][row].flightX += 0.5;
                            cells[col][row].flightY += 0.5;
                            renderer.drawSlice(spriteIds[24], cells[col][row].posX, cells[col][row].posY, 40, 40, cu, cv, cq, cw, true);
                            if(gameMode == 6) destroyIceAround(col, row);
                            drawRegion(cells[col][row].depth, cells[col][row].flightX, cells[col][row].flightY, cells[col][row].size, cells[col][row].size);
                        }
                    }
                }
            }
            renderer.drawSlice(spriteIds[24], cursorX - 5, cursorY + 5, 100, 100, cu, cv, cq, cw, false);
            spriteFrame += 0.3f;
            if(spriteFrame > 15) spriteFrame = 0;
        }

        //draw the arrow with its current animation frame
        c = powerFrame / 8;
        renderer.drawSlice(spriteIds[20], cursorX, cursorY, arrowSize, arrowSize, c, 0, c + 0.125f, 1, false);

        // Counts the cells still holding the selected type; cleared cells have piece -1.
        int count = 0;
        for(int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if(cells[col][row].piece == selectedType) count++;
            }
        }
        // With no cells of the selected type left, two phases follow. The else branch first sends
        // the arrow toward x 360, past the 320-pixel board, at its current height, and sets
        // boardReady. The first branch only runs after hintVisible is set again.
        if(count == 0) {
            if(boardReady && hintVisible) {
                animating = false;
                bladeActive = false;
                hintVisible = false;
                for(int col = 0; col < 8; col++) {
                    for (int row = 0; row < 8; row++) {
                        // checked is cleared on every cell before the tiles drop, so the next pass
                        // starts from unchecked cells.
                        if(cells[col][row].checked) cells[col][row].checked = false;
                    }
                }
                dropTiles();
                refillBoard();
                swipeCounter = 0;
            } else {
                bladeStartX = (int) cursorX;
                bladeStartY = (int) cursorY;
                // 360 lies beyond the right edge of the board (8 cells of 40 pixels), so the arrow
                // leaves the board horizontally because bladeTargetY equals the start y.
                bladeTargetX = 360;
                bladeTargetY = (int) cursorY;
                boardReady = true;
                hintVisible = false;
                updateDirection();
                fruitCount = 0;
            }
        }
    }



    // Class variables
    // ********************************************************************************



    public static float swipeProgress;



    public static float boardY2;


    static float[][] directionTable;


    // Sets up the board for the given how-to-play step
    private static void setupLevel(int level) {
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
                        cells[x2][y2].piece = fruitTypes[patternC[x2][y2]];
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
                GameView.topSlot = 18;
                GameView.topPower = 29;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].piece = fruitTypes[patternA[x2][y2]];
                        if (x2 == layoutB[scrollObj][0] && y2 == layoutB[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutB.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].toggled = false;

                        // Every cell starts 280 units to the left of its target and slides right;
                        // posY and toY are equal, so there is no vertical movement. For example,
                        // y2 = 0 goes from -280 to 0, and y2 = 7 goes from 0 to 280.
                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].flightX = cells[x2][y2].posX;
                        cells[x2][y2].flightY = cells[x2][y2].posY;
                        cells[x2][y2].normX = y2 * 40;
                        cells[x2][y2].normY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].checked = true;

                    }
                }

                break;

            case 2:

                GameView.topSlot = 25;
                GameView.topPower = 0;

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

                GameView.middleSlot = 15;
                GameView.middlePower = 26;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].piece = fruitTypes[patternD[x2][y2]];
                        if (x2 == layoutF[scrollObj][0] && y2 == layoutF[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutF.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].toggled = false;

                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].flightX = cells[x2][y2].posX;
                        cells[x2][y2].flightY = cells[x2][y2].posY;
                        cells[x2][y2].normX = y2 * 40;
                        cells[x2][y2].normY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].checked = true;

                    }
                }

                break;

            case 4:

                GameView.middleSlot = 25;
                GameView.middlePower = 0;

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

                GameView.bottomSlot = 12;
                GameView.bottomPower = 27;

                scrollObj = 0;

                for (int x2 = 0; x2 < 8; x2++) {
                    for (int y2 = 0; y2 < 8; y2++) {
                        cells[x2][y2].active = false;
                        cells[x2][y2].offset = 0;
                        cells[x2][y2].piece = fruitTypes[patternB[x2][y2]];
                        if (x2 == layoutD[scrollObj][0] && y2 == layoutD[scrollObj][1]) {
                            cells[x2][y2].active = true;
                            if (scrollObj < layoutD.length - 1)
                                scrollObj++;
                        }

                        cells[x2][y2].toggled = false;

                        cells[x2][y2].posX = -(7 - y2) * 40;
                        cells[x2][y2].posY = x2 * 40 + 80;
                        cells[x2][y2].flightX = cells[x2][y2].posX;
                        cells[x2][y2].flightY = cells[x2][y2].posY;
                        cells[x2][y2].normX = y2 * 40;
                        cells[x2][y2].normY = x2 * 40 + 80;
                        cells[x2][y2].scale = 8;
                        cells[x2][y2].checked = true;

                    }
                }

                break;

            case 6:

                GameView.bottomSlot = 25;
                GameView.bottomPower = 0;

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
                tutorialSliding = false;

                break;

            case 8:
                tutorialSliding = false;
                setTutorialPaused(false);

                // Flag 150 is set only on the first run through this step. That run goes to screen
                // 0; every later run goes to screen 13.
                if (IGT_GameActivity.gameValues.getInt(150) == 1) {
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(13);
                } else {
                    IGT_GameActivity.gameValues.saveInt(150, 1);
                    GameView.setMode(0);
                    ScreenRenderer.setScreen(0);
                }

                break;

            default:
                break;

        }
    }

    // Clears the row (axis 0) or the column (axis 1) through the given cell
    private static void startSquirrel(int column, int index, int row,
                                               int mode, boolean processInput) {
        // If processInput is set, the method returns before changing any state. In both branches
        // the first cell index is the screen row (y = index * 40 + 80) and the second index is the
        // screen column (x = row * 40).
        if (axis == 0) {
            if (processInput) {
                return;
            }
            powerSoundPending = true;
            squirrelActive = true;
            cells[index][row].depth = cells[index][row].piece;
            cells[index][row].piece = -1;
            swipeProgress = 0;
            cells[index][row].stage = 15;

            coinAngle = row * 40;
            cupX = popupY = index * 40 + 80;
            squirrelRunFrame = 0;
            boardY2 = popupY;
            // animTop is one cell above the cleared cell. For example, index 2 gives popupY =
            // 160 and animTop = 120.
            animTop = (int) (popupY - 40.0f);
            animX = 0;
            axis = 0;
            lastPulse = lastMoveTime = System.currentTimeMillis();

            // Wraps to 7 when the cleared cell is in the first column; otherwise it is the column
            // before it.
            if (row == 0)
                currentLine = 7;
            else
                currentLine = row - 1;

            for (int i = 0; i < 8; i++) {
                boolean excluded = false;
                // This test only runs while pathCellCount is above zero. A cell is then left out of
                // powerClearCount if it is in pathCells or its mode is already negative. That
                // includes the centre cell, which was set to -1 above.
                for (int i2 = 0; i2 < pathCellCount; i2++)
                    if (pathCells[i2][0] == index && pathCells[i2][1] == i
                            || cells[index][i].piece < 0)
                        excluded = true;
                if (excluded == false)
                    powerClearCount++;

                cells[index][i].fade = 0;
                cells[index][i].pulse = false;
                cells[index][i].checked = true;
                cells[index][i].active = false;
                cells[index][i].arrow = false;
                cells[index][i].arrow = false;
                cells[index][i].toggled = false;
                cells[index][i].frozen = false;
                cells[index][i].idle = true;
                cells[index][i].active = false;
                cells[index][i].arrow = false;
                cells[index][i].mode = -1;

                // pieceCount always rises by 8 per call, whether or not any cell was blocked.
                pieceCount++;
            }
        } else {
            if (processInput) {
                return;
            }
            powerSoundPending = true;
            squirrelActive = true;
            cells[index][row].depth = cells[index][row].piece;
            cells[index][row].piece = -1;
            cells[index][row].idle = true;
            swipeProgress = 0;

            coinAngle = row * 40;
            cupX = popupY = index * 40 + 80;
            squirrelRunFrame = 0;
            boardY2 = popupY;
            animTop = (int) (popupY - 40.0f);
            animX = 0;
            axis = 1;
            lastPulse = lastMoveTime = System.currentTimeMillis();

            // Same wrap as the row case, but based on index. Index 0 gives 7.
            if (index == 0)
                currentLine = 7;
            else
                currentLine = index - 1;

            for (int i = 0; i < 8; i++) {
                boolean excluded = false;
                for (int i2 = 0; i2 < pathCellCount; i2++)
                    if (pathCells[i2][0] == i && pathCells[i2][1] == row
                            || cells[i][row].piece < 0)
                        excluded = true;
                if (excluded == false)
                    powerClearCount++;

                cells[i][row].fade = 0;
                cells[i][row].pulse = false;
                cells[i][row].checked = true;
                cells[i][row].active = false;
                cells[i][row].arrow = false;
                cells[i][row].arrow = false;
                cells[i][row].toggled = false;
                cells[i][row].frozen = false;
                cells[i][row].mode = -1;

                pieceCount++;
            }
        }
    }

    // Clears the 3x3 area around the given cell
    private static void startWizard(int index, int column, int y, int type,
                                       boolean idle) {
        if (idle) {
            return;
        }

        // The centre is given mode -1 before the loop. This means the loop's negative-mode test
        // skips it for powerClearCount whenever pathCellCount is above zero.
        cells[column][y].depth = cells[column][y].piece;
        cells[column][y].piece = -1; // Remove original tile
        cells[column][y].mode = -1;
        cells[column][y].stage = 15;
        cells[column][y].score = 0;

        animX = 0;
        cursorX = y * 40;
        cursorY = column * 40 + 80;
        squirrelRunFrame = cursorX;
        boardY2 = cursorY;
        animTop = (int) (cursorY - 40.0f);

        frameStartTime = System.currentTimeMillis();
        powerFrameTime = System.currentTimeMillis();

        // Cells off the board are skipped. An interior cell processes 9 cells, an edge cell 6 and
        // a corner cell 4, and pieceCount rises by the same number.
        for (int i = column - 1; i <= column + 1; i++) {
            for (int i2 = y - 1; i2 <= y + 1; i2++) {
                if (i < 0 || i > 7 || i2 < 0 || i2 > 7) {
                    continue;
                }

                boolean isBlocked = false;
                for (int i3 = 0; i3 < pathCellCount; i3++) {
                    if (pathCells[i3][0] == i
                            && pathCells[i3][1] == i2
                            || cells[i][i2].piece < 0)
                        isBlocked = true;
                }
                if (isBlocked == false)
                    powerClearCount++;

                cells[i][i2].active = false;
                cells[i][i2].toggled = false;
                cells[i][i2].idle = true;
                cells[i][i2].checked = true;
                cells[i][i2].frozen = false;

                cells[i][i2].posX = i2 * 40;
                cells[i][i2].posY = i * 40 + 80;
                cells[i][i2].flightX = cells[i][i2].posX;
                cells[i][i2].flightY = cells[i][i2].posY;
                // Pieces fly toward the middle of the blasted cell, half of the 40-unit cell past
                // its corner. The centre cell's own distance is sqrt(20² + 20²) ≈ 28.3, and a
                // diagonal neighbour's is sqrt(60² + 60²) ≈ 84.9.
                cells[i][i2].normX = cursorX + 20.0f;
                cells[i][i2].normY = cursorY + 20.0f;

                float deltaX = cells[i][i2].flightX - cells[i][i2].normX;
                float deltaY = cells[i][i2].flightY - cells[i][i2].normY;
                float distanceFromCenter = (float) Math
                        .sqrt(deltaX * deltaX + deltaY * deltaY);
                cells[i][i2].travel = distanceFromCenter;

                pieceCount++;
            }

        }

        wizardActive = true;
        powerSoundPending = true;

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
        messageProgress = 0;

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
            target = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[state];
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
                        GameView.comicFont);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.comicFont);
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
                        GameView.comicFont);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.comicFont);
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
                        GameView.comicFont);
                // Draw the target number
                renderer.drawText("" + target,
                        textX + 10,
                        textY + 13,
                        13,
                        0xffFFFFFF,
                        GameView.comicFont);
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
        // least 8 rows in directionTable and at least 300 entries in sparkPool.
        for (int i = 0; i < 8; i++) {
            int ourKey = -1;
            // First free slot wins. When all 300 are active, the remaining sparks are not emitted,
            // so fewer than 8 may appear.
            for (int i2 = 0; i2 < 300; i2++) {
                if (sparkPool[i2].active == false) {
                    ourKey = i2;
                    break;
                }
            }

            if (ourKey < 0)
                break;

            sparkPool[ourKey].active = true;
            sparkPool[ourKey].drawableId = index;
            sparkPool[ourKey].count = i;
            // The texture argument is kept in speed.
            sparkPool[ourKey].speed = texture;

            sparkPool[ourKey].position[0] = x + 20;
            sparkPool[ourKey].position[1] = y - 20;
            sparkPool[ourKey].position[2] = 0;

            sparkPool[ourKey].direction[0] = directionTable[i][0];
            sparkPool[ourKey].direction[1] = directionTable[i][1];
            sparkPool[ourKey].direction[2] = 0;

            sparkPool[ourKey].sizeFactor = .4f;
            sparkPool[ourKey].maxSizeFactor = .8f;
            sparkPool[ourKey].quat[0] = 0;
            sparkPool[ourKey].quat[1] = 1;
            sparkPool[ourKey].quat[2] = .2f;
            sparkPool[ourKey].quat[3] = 1;

            float mag2 = (float) Math.sqrt(sparkPool[ourKey].direction[0]
                    * sparkPool[ourKey].direction[0] + sparkPool[ourKey].direction[1]
                    * sparkPool[ourKey].direction[1]);
            // A zero direction is left as it is, avoiding a division by zero. Any other direction
            // becomes unit length; for example, (3, 4) becomes (0.6, 0.8).
            if (mag2 > 0) {
                sparkPool[ourKey].direction[0] = sparkPool[ourKey].direction[0] / mag2;
                sparkPool[ourKey].direction[1] = sparkPool[ourKey].direction[1] / mag2;

            }
        }
    }

    static void spawnTrails(int index, int effect, float x, float y) {
        // Emits up to 2 trails, using trailDirections rows 0 and 1, from trailPool. The pool scan
        // and the normalising follow spawnSparks.
        for (int i = 0; i < 2; i++) {
            int ourKey = -1;
            for (int i2 = 0; i2 < 300; i2++) {
                if (trailPool[i2].active == false) {
                    ourKey = i2;
                    break;
                }
            }

            if (ourKey < 0)
                break;

            trailPool[ourKey].active = true;
            trailPool[ourKey].drawableId = index;
            trailPool[ourKey].level = effect;
            trailPool[ourKey].count = i;
            trailPool[ourKey].speed = 130;

            trailPool[ourKey].position[0] = x + 20;
            trailPool[ourKey].position[1] = y - 20;
            trailPool[ourKey].position[2] = 0;

            trailPool[ourKey].direction[0] = sparkColors[i][0];
            trailPool[ourKey].direction[1] = sparkColors[i][1];
            trailPool[ourKey].direction[2] = 0;

            trailPool[ourKey].sizeFactor = .4f;
            trailPool[ourKey].maxSizeFactor = .8f;
            trailPool[ourKey].quat[0] = 0;
            trailPool[ourKey].quat[1] = 1;
            trailPool[ourKey].quat[2] = .2f;
            trailPool[ourKey].quat[3] = 1;

            float mag2 = (float) Math.sqrt(trailPool[ourKey].direction[0]
                    * trailPool[ourKey].direction[0] + trailPool[ourKey].direction[1]
                    * trailPool[ourKey].direction[1]);
            if (mag2 > 0) {
                trailPool[ourKey].direction[0] = trailPool[ourKey].direction[0] / mag2;
                trailPool[ourKey].direction[1] = trailPool[ourKey].direction[1] / mag2;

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


	public static int chainIndex;
	static int swipeMade;
	public static int selectedFruit;

	static void handlePoint(Point point) {

		if (paused == true || LevelManager.frozen == true
				|| menuOpen == true || pausePanelOpen == true)
			return;
		if (boardResetPending)
			return;
		if (hasMoved == true)
			return;
		if (wizardActive == true)
			return;
		if (monkeyActive == true)
			return;
		if (glassActive == true)
			return;
		if (basketActive == true)
			return;
		if (miniWitchActive == true)
			return;
		if (squirrelActive == true)
			return;

		if (dialogOpen == true)
			return;
		int i;

		if (animating == true)
			return;
		if (knivesActive == true)
			return;
		if (bladeActive == true)
			return;
		if (boardLocked == true)
			return;
		if (state != 0)
			return;

		if (ScreenRenderer.slidePhase == 0 && tutorialRunning == false
				&& GameView.offlineMode) {
			ScreenRenderer.slideTime = 0;
			ScreenRenderer.slidePhase = 3;
			return;
		}
		if (pathCellCount > 2)
			chainFlag = 1;

		int x, y;

		if (GameView.touchUp) {
			// Resolution needs at least two cells in the path. A single cell just drops the
			// selection.
			if (pathCellCount > 1) {
				// the start cell holds one of the modes 25 to 32
				if (hasSelection && tutorialRunning == false) {
					if (pathCellCount >= cells[pathStartRow][pathStartCol].rows
							&& (cells[pathStartRow][pathStartCol].mode == 26
									|| cells[pathStartRow][pathStartCol].mode == 27
									|| cells[pathStartRow][pathStartCol].mode == 25
									|| cells[pathStartRow][pathStartCol].mode == 28
									|| cells[pathStartRow][pathStartCol].mode == 29
									|| cells[pathStartRow][pathStartCol].mode == 30
									|| cells[pathStartRow][pathStartCol].mode == 32
									|| cells[pathStartRow][pathStartCol].mode == 31)) {
						swipeMade = 1;
						swipesLeft = swipesLeft - 1;
						matchedCount = matchedCount + 1;
						missCount = missCount + 1;
						resolveSwipe();
					} else if (pathCellCount < cells[pathStartRow][pathStartCol].rows
							&& (cells[pathStartRow][pathStartCol].mode == 26
									|| cells[pathStartRow][pathStartCol].mode == 27
									|| cells[pathStartRow][pathStartCol].mode == 25
									|| cells[pathStartRow][pathStartCol].mode == 28
									|| cells[pathStartRow][pathStartCol].mode == 29
									|| cells[pathStartRow][pathStartCol].mode == 30
									|| cells[pathStartRow][pathStartCol].mode == 32
									|| cells[pathStartRow][pathStartCol].mode == 31)) {
						swipeMade = 1;
						swipesLeft = swipesLeft - 1;
						matchedCount = matchedCount + 1;
						missCount = missCount + 1;
						hasSelection = false;
						resolveSwipe();
					} else {
						hasSelection = false;
					}
				} else if (tutorialRunning == false) {
					swipeMade = 1;
					// resolveSwipe runs here before the counters change, unlike the branches
					// above.
					resolveSwipe();
					swipesLeft = swipesLeft - 1;
					matchedCount = matchedCount + 1;
					missCount = missCount + 1;
				}

				else if (tutorialRunning == true) {
					int currentRows;
					// This is the minimum path length per tutorialLesson while tutorialRunning is set. An
					// unlisted mode gives 0, so any path of two or more cells resolves.
					switch (tutorialLesson) {
					case 0:
						currentRows = 5;
						break;
					case 1:
						currentRows = 8;
						break;
					case 2:
						currentRows = 3;
						break;
					case 3:
						currentRows = 12;
						break;
					case 4:
						currentRows = 3;
						break;
					case 5:
						currentRows = 16;
						break;
					case 6:
						currentRows = 3;
						break;
					default:
						currentRows = 0;
					}

					if (pathCellCount >= currentRows) {
						swipeMade = 1;
						resolveSwipe();
					}
				}
				// This is an equality test, so slotA rises once as matchedCount steps through 5.
				if (matchedCount == 5)
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].rotation + 1;
			} else if (pathCellCount <= 1)
				hasSelection = false;
			GameView.touchUp = false;
			pathCellCount = 0;
		}
		y = point.y - baseY;
		x = point.x;
		int cellColumn;
		// cellColumn is the row index into cells and cellRow is the column, each 40 px wide. With
		// baseY 80, a touch at (130, 250) gives y 170, cellColumn 4 and cellRow 3.
		cellColumn = y / 40;
		int cellRow;

		// Writes the board-relative y back into the caller's Point.
		point.y = y;
		cellRow = x / 40;

		boolean gotBonus = false;

		if (tutorialRunning) {

			for (int i1 = 1; i1 < 7; i1++) {

				if (tutorialLesson == 7) {
					tutorialLesson++;
					setupLevel(tutorialLesson);
				}

				if (isInBounds(cellColumn, cellRow)
						&& LevelManager.cells[cellColumn][cellRow].active)
					gotBonus = true;
			}
			if (!gotBonus)
				return;
		}
		// This check must come before any cells access below. Touches outside the 8x8 board are
		// dropped.
		if (cellColumn < 0 || cellColumn >= 8 || cellRow < 0 || cellRow >= 8)
			return;
		if (GameView.touchDown) {
			pathCellCount = 0;

			// The path holds at most 70 cells, and unused slots are -1.
			for (i = 0; i < 70; i++) {
				pathCells[i][0] = -1;
				pathCells[i][1] = -1;
			}

			selectedType = cells[cellColumn][cellRow].piece;
			selectedFruit = cells[cellColumn][cellRow].mode;

			// In gameMode 6, a visible cell with xIndex 3 or more can neither start a path here
			// nor join one below. selectStart stays set when this happens.
			if (gameMode == 6 && cells[cellColumn][cellRow].visible == true
					&& cells[cellColumn][cellRow].xIndex >= 3)
				return;
			else
				GameView.touchDown = false;
			pathCells[0][0] = cellColumn;
			pathCells[0][1] = cellRow;

			lastRow = cellColumn;
			lastCol = cellRow;
			if (tutorialRunning) {
				int rightRow = 0;
				int rightCol = 0;
				// The mode-to-table mapping is not in letter order: 3 uses layoutF, 4 uses
				// frozenMap and 5 uses layoutD. An unlisted mode leaves (0,0) as the required
				// start cell.
				switch (tutorialLesson) {
				case 0:
					rightRow = layoutA[0][0];
					rightCol = layoutA[0][1];
					break;
				case 1:
					rightRow = layoutB[0][0];
					rightCol = layoutB[0][1];
					break;
				case 2:
					rightRow = layoutC[0][0];
					rightCol = layoutC[0][1];
					break;
				case 3:
					rightRow = layoutF[0][0];
					rightCol = layoutF[0][1];
					break;
				case 4:
					rightRow = frozenMap[0][0];
					rightCol = frozenMap[0][1];
					break;
				case 5:
					rightRow = layoutD[0][0];
					rightCol = layoutD[0][1];
					break;
				case 6:
					rightRow = layoutE[0][0];
					rightCol = layoutE[0][1];
					break;
				}

				if (rightRow != cellColumn || rightCol != cellRow) {

					return;
				}
			}

			// mode -1 marks an empty cell, so no selection is recorded for it.
			if (selectedFruit != -1) {
				pathStartRow = cellColumn;
				pathStartCol = cellRow;
				hasSelection = true;
			}
			pathCellCount++;

			if (soundEnabled == true)
				GameView.playSound(14);

		} else if (pathCellCount > 0) {

			int lastColumn = lastRow;
			int lastX = lastCol;

			for (i = 0; i < pathCellCount; i++) {
				// Going back to a cell already in the path only moves lastRow/lastCol there. The
				// path is not shortened.
				if (cellColumn == pathCells[i][0]
						&& cellRow == pathCells[i][1]) {
					if (cellColumn != lastColumn || cellRow != lastX) {
						lastRow = cellColumn;
						lastCol = cellRow;
						return;
					}
				}
			}

			int lastCenterX = lastX * 40 + 20;
			int lastCenterY = lastColumn * 40 + 80 + 20;
			int currentCenterX = cellRow * 40 + 20;
			int currentCenterY = cellColumn * 40 + 80 + 20;
			int rowFrom = cellColumn - 1;
			int rowTo = cellColumn + 1;
			int rowI = rowFrom;
			boolean adjacent = false;

			// adjacent is true when the last cell is one of the eight neighbours, diagonals
			// included.
			while (rowI <= rowTo) {
				for (int j = cellRow - 1; j <= cellRow + 1; j++) {
					if (rowI == cellColumn && j == cellRow)
						continue;
					if (rowI == lastColumn && j == lastX)
						adjacent = true;
				}
				rowI++;
			}

			// Moving more than 60 px from the last path cell's center ends the swipe. The path is
			// flagged for resolution at the top of the next call instead of being extended.
			if (GeometryUtil
					.distance(lastCenterX, lastCenterY, x, y + baseY) > 60) {

				GameView.touchUp = true;
				return;
			}

			if (adjacent == false)
				return;

			if (gameMode == 6
					&& cells[cellColumn][cellRow].visible == true
					&& cells[cellColumn][cellRow].xIndex >= 3)
				return;

			// A cell joins only when the touch is within 25 px of its center and within 30 of the
			// line from the last center.
			if (GeometryUtil.distance(currentCenterX, currentCenterY, x, y
					+ baseY) > 25)
				return;

			if (GeometryUtil.angleBetween(lastCenterX, lastCenterY,
					currentCenterX, currentCenterY, lastCenterX, lastCenterY,
					x, y + baseY) > 30)
				return;

			boolean success = tryAddToPath(cellColumn, cellRow);
			if (success == false) {

				// A failed add is retried once, and only when the swipe is not ending and the
				// touch is at least 45 px from the last center.
				if (GameView.touchUp)
					return;
				if (GeometryUtil.distance(lastCenterX, lastCenterY, x, y
						+ baseY) < 45)
					return;

				rowI = rowFrom;

				adjacent = false;

				while (rowI <= rowTo) {
					for (int j = cellRow - 1; j <= cellRow + 1; j++) {
						if (rowI == cellColumn && j == cellRow)
							continue;
						if (rowI == lastColumn && j == lastX)
							adjacent = true;
					}
					rowI++;
				}
				if (adjacent == false)
					return;

				success = tryAddToPath(cellColumn, cellRow);
				if (success == false)
					return;

			}
		}

	}

	/**
	 * This is a depth-first search over the eight neighbours of cells whose piece equals target.
	 * Visited cells are marked -1, so the caller must clear visited first. It returns count plus
	 * one for each cell reached, so a start count of 1 with two matching cells chained gives 3.
	 * Once the total passes 2, fruitGroups[start] holds the row and col of the outermost call.
	 */
	static int floodFill(int row, int col, int[][] visited, int target,
			int count, int start) {
		
		int[] rowOffsets = new int[] { -1, -1, -1, 0, 0, 1, 1, 1 };
		int[] colOffsets = new int[] { -1, 0, 1, -1, 1, -1, 0, 1 };
		visited[row][col] = -1;
		for (int i = 0; i < 8; i++) {
			if (canJoinChain(row + rowOffsets[i], col + colOffsets[i], visited,
					target)) {
				int nextRow = row + rowOffsets[i];
				int nextCol = col + colOffsets[i];
				int result = floodFill(nextRow, nextCol, visited, target,
						count + 1, start);
				count = result;
				if (result > 2) {
					chainIndex = start;
					fruitGroups[start].groupRow = row;
					fruitGroups[start].groupCol = col;
				}
			}
		}
		return count;
	}

	static boolean canJoinChain(int row, int col, int[][] visited, int target) {
		// Bounds are tested first so cells is never indexed off the board.
		if (row < 0 || row >= 8 || col < 0 || col >= 8
				|| target != cells[row][col].piece)
			return false;
		return visited[row][col] != -1;
	}

	private static void startBasket(int cellRow, int currentRow, int currentCol,
			int cellColumn, boolean skipReset) {
		if (skipReset == true)
			return;

		// piece is copied to depth before piece and mode are set to -1, which marks the cell
		// empty.
		maxHeight = 40;
		cells[currentRow][currentCol].depth = cells[currentRow][currentCol].piece;
		cells[currentRow][currentCol].piece = -1;
		cells[currentRow][currentCol].mode = -1;
		cells[currentRow][currentCol].stage = 15;
		cells[currentRow][currentCol].score = 0;
		powerFrame = 0f;

		// The cursor is the removed cell's top-left in screen space, with an 80 px top offset. Row
		// 2, col 3 gives (120, 160) and animTop 120.
		cursorX = currentCol * 40;
		cursorY = currentRow * 40 + 80;
		animX = cursorX;
		popupY = cursorY;
		animTop = (int) (cursorY - 40);
		frameStartTime = System.currentTimeMillis();
		powerFrameTime = System.currentTimeMillis();

		// Every on-board cell within 3 of the removed one (up to 49) is aimed 10 px below the
		// cursor. moveDistance is its straight-line distance to that point.
		for (int i = currentRow - 3; i <= currentRow + 3; i++) {
			for (int j = currentCol - 3; j <= currentCol + 3; j++) {
				if (i >= 0 && i <= 7 && j >= 0 && j <= 7) {
					boolean contains = false;
					// With pathCellCount 0 this loop never runs, so empty cells are also counted in
					// powerClearCount. pieceCount counts every cell in the square, including empty
					// ones.
					for (int k = 0; k < pathCellCount; k++) {
						if ((pathCells[k][0] == i && pathCells[k][1] == j)
								|| cells[i][j].piece < 0) {
							contains = true;
						}

					}

					if (contains == false) {
						powerClearCount++;

					}
					cells[i][j].active = false;
					cells[i][j].toggled = false;
					cells[i][j].idle = true;
					cells[i][j].checked = true;
					cells[i][j].frozen = false;
					cells[i][j].posX = j * 40;
					cells[i][j].posY = i * 40 + 80;
					cells[i][j].flightX = cells[i][j].posX;
					cells[i][j].flightY = cells[i][j].posY;
					cells[i][j].normX = cursorX;
					cells[i][j].normY = cursorY + 10;
					float dx = cells[i][j].normX - cells[i][j].flightX;
					float dy = cells[i][j].normY - cells[i][j].flightY;
					cells[i][j].moveDistance = (float) Math.sqrt(dx * dx + dy
							* dy);
					pieceCount++;

				}
			}
		}

		LevelManager.basketActive = true;
		LevelManager.powerSoundPending = true;
	}

	private static void drawIceCube(float f1, float f2, float f3, float f4,
			int i, int j) {
		// xIndex 1 to 4 picks one quarter-width frame. For example, xIndex 2 gives u from 0.25 to
		// 0.5.
		float f5 = 0.25F * (float) cells[i][j].xIndex - 0.25F;
		renderer.drawSlice(R.drawable.icecube_hd, f1, f2, f3, f4,
				f5, 0.0F, f5 + 0.25F, 1.0F, true);
	}

	public static void beginSweep(int currentRow, int currentCol) {
		GameView.playSound(102);
		animX = cells[currentRow][currentCol].posX;

		computeDiagonals(currentRow, currentCol);
		// All four diagonal heads start at the start cell. They are copied into targetX/targetY
		// after the walk.
		knifeX[0] = (int) cells[currentRow][currentCol].posX;
		knifeY[0] = (int) cells[currentRow][currentCol].posY;
		knifeX[1] = (int) cells[currentRow][currentCol].posX;
		knifeY[1] = (int) cells[currentRow][currentCol].posY;
		knifeX[2] = (int) cells[currentRow][currentCol].posX;
		knifeY[2] = (int) cells[currentRow][currentCol].posY;
		knifeX[3] = (int) cells[currentRow][currentCol].posX;
		knifeY[3] = (int) cells[currentRow][currentCol].posY;

		int direction = 0;

		// walks the four diagonals from the start cell, one after another
		directions: for (;;) {
			// Each diagonal pass restarts at the start cell, so that cell is processed four times
			// and can add 4 to pieceCount and to powerClearCount.
			int i = currentRow;
			int j = currentCol;
			while (i >= 0 && j >= 0 && i < 8 && j < 8) {

				cells[i][j].active = false;

				cells[i][j].toggled = false;
				cells[i][j].idle = true;
				cells[i][j].checked = true;
				cells[i][j].frozen = false;

				cells[i][j].posX = j * 40;
				cells[i][j].posY = i * 40 + 80;
				cells[i][j].flightX = cells[i][j].posX;

				cells[i][j].flightY = cells[i][j].posY;

				cells[i][j].size = 40;

				if (cells[i][j].piece < 0) {
					cells[i][j].checked = false;
					cells[i][j].idle = false;
				} else {
					boolean contains = false;

					for (int k = 0; k < pathCellCount; k++) {
						if (pathCells[k][0] == i && pathCells[k][1] == j)
							contains = true;
					}

					if (contains == false) {
						powerClearCount++;
					}
				}
				if (cells[i][j].piece >= 0)
					pieceCount++;

				LevelManager.computeDiagonals(currentRow, currentCol);
				// Each cell on a diagonal aims one cell beyond the row and column that cellIds
				// holds for that diagonal. For example, cellIds[0] and cellIds[1] of 0 give (-40,
				// 40). The start cell matches no branch and keeps its old target.
				if (i < currentRow && j < currentCol) {

					cells[i][j].normX = cellIds[1] * 40 - 40;
					cells[i][j].normY = cellIds[0] * 40 + 40;
					colorIndexes[0] = (int) cells[i][j].normX;
					scoreTable[0] = (int) cells[i][j].normY;
				} else if (i < currentRow && j > currentCol) {

					cells[i][j].normX = cellIds[3] * 40 + 40;
					cells[i][j].normY = cellIds[2] * 40 + 40;
					colorIndexes[1] = (int) cells[i][j].normX;
					scoreTable[1] = (int) cells[i][j].normY;
				} else if (i > currentRow && j < currentCol) {

					cells[i][j].normX = cellIds[5] * 40 - 40;
					cells[i][j].normY = cellIds[4] * 40 + 120;
					colorIndexes[2] = (int) cells[i][j].normX;
					scoreTable[2] = (int) cells[i][j].normY;
				} else if (i > currentRow && j > currentCol) {

					cells[i][j].normX = cellIds[7] * 40 + 40;
					cells[i][j].normY = cellIds[6] * 40 + 120;
					colorIndexes[3] = (int) cells[i][j].normX;
					scoreTable[3] = (int) cells[i][j].normY;
				}

				LevelManager.powerFrame = 0f;
				if (direction == 0) {

					i--;
					j--;
					if (i >= 0 && j >= 0)
						continue;
					direction = 1;
					continue directions;

				} else if (direction == 1) {
					i--;
					j++;
					if (i >= 0 && j <= 7)
						continue;
					direction = 2;
					continue directions;

				} else if (direction == 2) {
					i++;
					j--;
					if (i <= 7 && j >= 0)
						continue;
					direction = 3;
					continue directions;

				} else if (direction == 3) {
					i++;
					j++;
				}

			}
			for (int a = 0; a < 4; a++) {
				targetX[a] = knifeX[a];
				targetY[a] = knifeY[a];
				cellDone[a] = false;
			}
			GameView.playSound(102);
			break;
		}

	}

    // Level state, the per-frame board update (falling and settling cells, their bounce sizes
    // and the board reset), the coin animation and the back-easing helpers.















	public static boolean coinSoundPending;



	/**
	 * The board is 8 by 8; both indices must lie in 0..7.
	 */
	public static boolean isInBounds(int i, int j) {
        return i >= 0 && i < 8 && j >= 0 && j < 8;
    }

    /**
     * Back easing with the fixed factor 1.70158 (2.70158 is that plus one). Returns begin at time
     * 0 and end at time == duration, dipping below begin on the way; duration must be non-zero.
     */
    public static float easeInBack(float time, float begin, float end, float duration, float overshoot) {
        float t = time / duration;
        return (end - begin) * t * t * (2.70158f * t - 1.70158f) + begin;
    }

    /**
     * Mirror of easeInBack: overshoots past end before settling on it at time == duration.
     */
    public static float easeOutBack(float time, float begin, float end, float duration, float overshoot) {
        float t = time / duration - 1.0f;
        return (end - begin) * (t * t * (2.70158f * t + 1.70158f) + 1.0f) + begin;
    }


	static void animateBasket() {
		float tmp = (currentTime - lastTime) / 5.0f;
		// Capped at 4 so a long frame cannot move a cell more than 4 units at once.
		float fallStep = (currentTime - lastTime) / 10.0f;
		if (fallStep > 4.0f) {
			fallStep = 4.0f;
		}
		boolean allSettled = true;
		if (powerFrame <= 4) {
			// Picks one quarter-width slice of the sprite strip, e.g. powerFrame 2.6 rounds to 3,
			// giving 0.75 to 1.0.
			float startX = Math.round(powerFrame) / 4.0f;
			float endX = startX + 0.25f;
			// start moving the cells once
			if (powerFrame >= 0 && !finishing) {
				powerFrame = 0;
				cellsMoving = true;
				finishing = true;
			}
			renderer.drawSlice(spriteIds[32], cursorX - (maxHeight / 2), cursorY, maxHeight, maxHeight, startX, 0.0F, endX, 1.0F, true);

			if (maxHeight < 80) {
				maxHeight += tmp;
			} else {
				if (powerFrame <= 3) {
					powerFrame += 0.05f;
				}
			}
			if (powerFrame >= 3) {
				powerFrame = 3;
			}
		}
		// The flag is cleared so the sound plays once per set.
		if (soundEnabled && powerSoundPending) {
			GameView.playSound(23);
			powerSoundPending = false;
		}
		if (cellsMoving) {
			float maxOvershoot;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked && cells[row][col].piece >= 0) {
						float startX = cells[row][col].normX;
						float startY = cells[row][col].normY;
						float curX = cells[row][col].flightX;
						float curY = cells[row][col].flightY;
						float travelFromStart = (float) Math.sqrt((curX - startX) * (curX - startX) + (curY - startY) * (curY - startY));
						float targetX = cells[row][col].posX;
						float targetY = cells[row][col].posY;
						float totalTravel = (float) Math.sqrt((targetX - startX) * (targetX - startX) + (targetY - startY) * (targetY - startY));
						float stepX = cells[row][col].normX - cells[row][col].posX;
						float stepY = cells[row][col].normY - cells[row][col].posY;
						cells[row][col].flightX += (stepX / totalTravel) * fallStep;
						cells[row][col].flightY += (stepY / totalTravel) * fallStep;
						// Zero marks an unset value; the first frame seeds it with the full
						// distance.
						if (cells[row][col].lastX == 0) {
							cells[row][col].lastX = totalTravel;
						}
						// Size follows 40 * sin(90 degrees * travelled / total), e.g. halfway
						// gives about 28. Once the distance from start grows past the previous
						// frame's value, size drops to 1 and the cell settles below.
						if (travelFromStart <= cells[row][col].lastX) {
							maxOvershoot = (float) (40 * Math.sin(((double) travelFromStart * 90 / totalTravel) * 3.14 / 180));
						} else {
							maxOvershoot = 1;
						}
						cells[row][col].size = maxOvershoot;


						// Settling clears piece and mode to -1, so later frames skip this cell.
						if (cells[row][col].size < 2.0f) {
							cells[row][col].size = 40;
							if (cells[row][col].piece >= 0 && cells[row][col].piece < 15) {
								cells[row][col].depth = cells[row][col].piece;
							}
							if (cells[row][col].killed) {
								spawnEffect(row, col);
							}
							cells[row][col].piece = -1;
							cells[row][col].mode = -1;
						} else {
							cells[row][col].lastX = travelFromStart;
							switch (cells[row][col].piece) {
								// These piece values are moved but not drawn.
								case 25:
								case 27:
								case 29:
								case 28:
								case 30:
								case 26:
								case 31:
								case 32:
									break;
								default:
									if (cells[row][col].flightX == startX && cells[row][col].flightY == startY) {
										cells[row][col].checked = false;
									}
									if (gameMode == 6) {
										destroyIceAround(row, col);
									}
									drawRegion(cells[row][col].piece, cells[row][col].flightX, cells[row][col].flightY, cells[row][col].size, cells[row][col].size);
									break;
							}
						}
						// Any cell still active keeps the board from counting as settled.
						allSettled = false;
					}
				}
			}
			if (allSettled) {
				cellsMoving = false;
				powerFrame++;
			}
		} else {
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked && cells[row][col].piece >= 0) {
						if (gameMode == 6) {
							destroyIceAround(row, col);
						}
						drawRegion(cells[row][col].piece, cells[row][col].posX, cells[row][col].posY, 38, 38);
					}
				}
			}
		}
		// The reset waits until no cell is active and powerFrame has reached 3. Cells are cleared
		// before dropTiles, refillBoard and addScore run.
		if (allSettled && powerFrame >= 3) {
			boardResetPending = false;
			basketActive = false;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked) {
						cells[row][col].lastX = 0;
						cells[row][col].checked = false;
						cells[row][col].idle = false;
						cells[row][col].depth = cells[row][col].piece;
						cells[row][col].piece = -1;
						cells[row][col].mode = -1;
						cells[row][col].stage = 15;
					}
				}
			}
			finishing = false;
			dropTiles();
			refillBoard();
			addScore(powerClearCount, 32);
		}
	}


	public static void updateCoin(int k) {
		float tmp, endX, cx, cy, targetCX, targetCY, midX, midY, dx, dy, d, shotD;
		double tmpX, tmpY;
		// For a 16 ms frame this is 16 / 600 * 32, about 0.85.
		tmp = ((currentTime - lastTime) / 600.0f) * 8 * 4;
		coinFlying = true;
		float startX = (int) flyingCoins[k].frame / 16.0f;
        endX = startX + 0.0625f;
		cx = flyingCoins[k].startX;
		cy = flyingCoins[k].startY;
		dx = flyingCoins[k].posX - cx;
		dy = flyingCoins[k].posY - cy;
		d = (float) Math.sqrt(dx * dx + dy * dy);
		targetCX = flyingCoins[k].targetX;
		targetCY = flyingCoins[k].targetY;
		midX = targetCX - cx;
		midY = targetCY - cy;
		shotD = (float) Math.sqrt(midX * midX + midY * midY);

		// Unit vector pointing from the target back to the start.
		tmpX = (cx - flyingCoins[k].targetX) / (double) shotD;
		tmpY = (cy - flyingCoins[k].targetY) / (double) shotD;

		if (soundEnabled && coinSoundPending) {
			GameView.playSound(21);
			coinSoundPending = false;
		}
			flyingCoins[k].travelTime += tmp;
			flyingCoins[k].size -= 2;
			// The step grows with accumulated travelTime, which is capped at 10 below.
			flyingCoins[k].posX += tmpX * flyingCoins[k].travelTime;
			flyingCoins[k].posY += tmpY * flyingCoins[k].travelTime;


			// The coin arrives once its distance from the start is smaller than travelTime.
			if (d < flyingCoins[k].travelTime) {
				flyingCoins[k].active = false;
				coinsInFlight--;
				if (coinsInFlight <= 0) {
						scoreTab.wheelState = 3;
				}
		        IGT_GameActivity.gameValues.saveInt(118, IGT_GameActivity.gameValues.getInt(118) + 1);
				IGT_GameActivity.gameValues.saveInt(121, IGT_GameActivity.gameValues.getInt(121) + 1);
				IGT_GameActivity.gameValues.saveInt(124, IGT_GameActivity.gameValues.getInt(124) + 1);
		        IGT_GameActivity.coinStore.addRemaining(100, 1);
				coinFlying = false;
			}
	 		renderer.drawSlice(R.drawable.s_coin,
					flyingCoins[k].posX,
					flyingCoins[k].posY,
					flyingCoins[k].size,
					flyingCoins[k].size,
					(float)startX,
					0.0f,
					(float)endX,
					1.0f,
					true);
			// Advancing by half a frame shows each of the 16 slices for two updates.
			flyingCoins[k].frame += 0.5f;
			if(flyingCoins[k].frame > 15){
				flyingCoins[k].frame = 0;
			}

		// The size floor is applied after drawing.
		if (flyingCoins[k].size < 20) {
			flyingCoins[k].size = 20;
		}
		if (flyingCoins[k].travelTime > 10) {
			flyingCoins[k].travelTime = 10;
		}
	}


	public static BackEasing soundManager;
	static float coinSpinFrame;
	static float pulseAngle;
	public static int rewardCount;
	
	static int count3;
	public static int levelNumber2;
	public static int attempt;
	static float[][] sparkColors;
	public static float[] gridXPixel;


	// -------------------------------------------------------------------------
	//  animateCoins
	//  Animates a 16-frame coin sprite strip for every killed cell.
	// -------------------------------------------------------------------------
	public static void animateCoins() {
		// Frames advance with elapsed time: 100 ms between currentTime and lastTime gives 100 /
		// 800 * 8 = 1 frame.
		float speed = ((float) (currentTime - LevelManager.lastTime) / 800.0f) * 8.0f;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (LevelManager.cells[row][col].killed) {
					// coinSpinFrame stays below 15 at draw time, so frame is 1..15. At 14.9,
					// round(15.4) gives 15, u0 = 0.9375 and u1 = 1.0, the right edge of the strip.
					int frame = Math.round(LevelManager.coinSpinFrame + 0.5f);
					float u0 = frame / 16.0f;
					float u1 = u0 + 0.0625f;
					LevelManager.renderer.drawSlice(R.drawable.s_coin, LevelManager.cells[row][col].posX + 23.0f, LevelManager.cells[row][col].posY + 23.0f, 16.0f, 16.0f, u0, 0.0f, u1, 1.0f, false);
					// coinSpinFrame is one counter shared by every killed cell and advances once per
					// killed cell drawn, so each cell shows a later frame than the one before it,
					// and more killed cells make the strip cycle faster.
					LevelManager.coinSpinFrame += speed;
					if (LevelManager.coinSpinFrame >= 15.0f) {
						LevelManager.coinSpinFrame = 0.0f;
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	//  init
	//  Initializes all static game state, allocates arrays, opens preferences.
	// -------------------------------------------------------------------------
	/**
	 * Initialize all game state, arrays, preferences, and sprite ID table.
	 *
	 * @param gameView The GameView instance for context and rendering
	 * @param context  The application context
	 */
	public static void init(GameView gameView, Context context) {
		LevelManager.activity = gameView;
		LevelManager.resources = gameView.getResources();
		LevelManager.scoreTab = new SpinWheel();
		LevelManager.backgroundBitmap = null;
		LevelManager.overlayBitmap = null;
		LevelManager.scoreOffset = 0;
		LevelManager.bestChainLength = 0;

		LevelManager.bitmapOptions = new BitmapFactory.Options();
		LevelManager.bitmapOptions.inPurgeable = true;
		LevelManager.bitmapOptions.inSampleSize = 1;
		LevelManager.bitmapOptions.inScaled = false;
		LevelManager.bitmapOptions.inDensity = 0;
		LevelManager.bitmapOptions.inDither = false;
		// inMutable exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11) {
			LevelManager.bitmapOptions.inMutable = true;
		}
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		LevelManager.bitmapOptions.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

		LevelManager.context = context;
		LevelManager.soundManager = new BackEasing(context);
		LevelManager.sparkPool = new IceCell[300];
		LevelManager.trailPool = new IceCell[300];
		LevelManager.directionTable = new float[8][2];
		LevelManager.sparkColors = new float[2][2];

		// score is the loop counter here, so score is 300 when init returns.
		for (LevelManager.score = 0; LevelManager.score < 300; LevelManager.score++) {
			LevelManager.sparkPool[LevelManager.score] = new IceCell();
			LevelManager.trailPool[LevelManager.score] = new IceCell();
		}

		LevelManager.gamePrefs = context.getSharedPreferences("gameStatePref", 0);
		LevelManager.prefsEditor = LevelManager.gamePrefs.edit();
		LevelManager.scorePrefs = context.getSharedPreferences("SpecialPref", 0);
		LevelManager.scorePrefs.edit();

		LevelManager.bitmapReady = false;
		LevelManager.state = 0;
		LevelManager.gameMode = 3;
		// The highest index written is 36, so spriteIds needs at least 37 slots. The same holds
		// for the other arrays filled below: columnHeights needs 3, flyingCoins 5, fruitGroups 8,
		// spawnTable 3 by 13, levels 20, pathCells 70 by 2, and cells, shadowCells and tiles 8
		// by 8.
		LevelManager.spriteIds[0] = R.drawable.s1;
		LevelManager.spriteIds[1] = R.drawable.s2;
		LevelManager.spriteIds[2] = R.drawable.s3;
		LevelManager.spriteIds[3] = R.drawable.s4;
		LevelManager.spriteIds[4] = R.drawable.s5;
		LevelManager.spriteIds[5] = R.drawable.s6;
		LevelManager.spriteIds[6] = R.drawable.s7;
		LevelManager.spriteIds[7] = R.drawable.s8;
		LevelManager.spriteIds[8] = R.drawable.s9;
		LevelManager.spriteIds[9] = R.drawable.s10;
		LevelManager.spriteIds[10] = R.drawable.s11;
		LevelManager.spriteIds[11] = R.drawable.s12;
		LevelManager.spriteIds[12] = R.drawable.s13;
		LevelManager.spriteIds[13] = R.drawable.s14;
		LevelManager.spriteIds[14] = R.drawable.s15;
		LevelManager.spriteIds[15] = R.drawable.disappear_8f;
		LevelManager.spriteIds[18] = R.drawable.wizard_anim;
		LevelManager.spriteIds[21] = R.drawable.witchmini_anim;
		LevelManager.spriteIds[19] = R.drawable.squirrel_vert;
		LevelManager.spriteIds[36] = R.drawable.squirrel_hori;
		LevelManager.spriteIds[20] = R.drawable.blade_fast_hd;
		LevelManager.spriteIds[23] = R.drawable.knife;
		LevelManager.spriteIds[22] = R.drawable.shield_animated;
		LevelManager.spriteIds[16] = R.drawable.rewardtext;
		LevelManager.spriteIds[17] = R.drawable.selectgem;
		LevelManager.spriteIds[24] = R.drawable.scatteringstars;
		LevelManager.spriteIds[34] = R.drawable.monkey_anim;
		LevelManager.spriteIds[35] = R.drawable.filledglass;
		LevelManager.spriteIds[26] = R.drawable.blade_normal;
		LevelManager.spriteIds[27] = R.drawable.spl_wmini;
		LevelManager.spriteIds[25] = R.drawable.splwitchman;
		LevelManager.spriteIds[28] = R.drawable.shield_static;
		LevelManager.spriteIds[29] = R.drawable.spl_squirrel;
		LevelManager.spriteIds[30] = R.drawable.monkey_static;
		LevelManager.spriteIds[31] = R.drawable.emptyglass;
		LevelManager.spriteIds[32] = R.drawable.basket_hd;
		LevelManager.spriteIds[33] = R.drawable.starglow;
		LevelManager.columnHeights[0] = R.drawable.bg_swflive_1;
		LevelManager.columnHeights[1] = R.drawable.bg_swflive_2;
		LevelManager.columnHeights[2] = R.drawable.bg_swflive_3;

		LevelManager.renderer = GameView.getBitmapCache();
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[15], 8, 1, 38, 38, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[22], 8, 1, 64, 64, true);
		LevelManager.renderer.loadBitmap(LevelManager.spriteIds[16], 128.0f, 288.0f, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[17], 4, 1, 44, 44, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[18], 8, 2, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[21], 8, 2, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[23], 4, 1, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[36], 8, 1, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[19], 8, 1, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[20], 8, 1, 64, 64, true);
		LevelManager.renderer.loadBitmap(R.drawable.light_vert, 256.0f, 320.0f, true);
		LevelManager.renderer.loadBitmap(R.drawable.light_hozr, 320.0f, 256.0f, true);
		LevelManager.renderer.loadBitmap(R.drawable.jmburst_512x512, 256.0f, 256.0f, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[33], 8, 1, 40, 40, true);
		LevelManager.renderer.loadBitmap(LevelManager.spriteIds[24], 512.0f, 512.0f, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[34], 8, 1, 64, 64, true);
		LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[35], 8, 1, 64, 64, true);
		LevelManager.renderer.loadBitmap(R.drawable.sliced_hd, 1024.0f, 64.0f, true);

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				LevelManager.cells[row][col] = new BoardCell();
				LevelManager.shadowCells[row][col] = new BoardCell();
			}
		}

		for (int i = 0; i < 5; i++) {
			LevelManager.flyingCoins[i] = new CellEffect();
		}

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				LevelManager.tiles[row][col] = new SlotState();
				LevelManager.tiles[row][col].active = false;
				LevelManager.tiles[row][col].slotCount = 1;
				LevelManager.tiles[row][col].selected = false;
			}
		}

		for (int i = 0; i < 8; i++) {
			LevelManager.fruitGroups[i] = new ScoreEntry();
		}

		LevelManager.spawnTable[0][0] = 3;
		LevelManager.spawnTable[0][1] = 5;
		LevelManager.spawnTable[0][2] = 1;
		LevelManager.spawnTable[0][3] = 0;
		LevelManager.spawnTable[0][4] = 2;
		LevelManager.spawnTable[0][5] = 14;
		LevelManager.spawnTable[0][6] = 9;
		LevelManager.spawnTable[0][7] = 6;
		LevelManager.spawnTable[0][8] = 5;
		LevelManager.spawnTable[0][9] = 0;
		LevelManager.spawnTable[0][10] = 0;
		LevelManager.spawnTable[0][11] = 3;
		LevelManager.spawnTable[0][12] = -1;
		LevelManager.spawnTable[1][0] = 12;
		LevelManager.spawnTable[1][1] = 0;
		LevelManager.spawnTable[1][2] = 8;
		LevelManager.spawnTable[1][3] = 5;
		LevelManager.spawnTable[1][4] = 13;
		LevelManager.spawnTable[1][5] = 6;
		LevelManager.spawnTable[1][6] = 7;
		LevelManager.spawnTable[1][7] = 2;
		LevelManager.spawnTable[1][8] = 9;
		LevelManager.spawnTable[1][9] = 0;
		LevelManager.spawnTable[1][10] = 0;
		LevelManager.spawnTable[1][11] = 3;
		LevelManager.spawnTable[1][12] = -1;
		LevelManager.spawnTable[2][0] = 6;
		LevelManager.spawnTable[2][1] = 2;
		LevelManager.spawnTable[2][2] = 8;
		LevelManager.spawnTable[2][3] = 3;
		LevelManager.spawnTable[2][4] = 0;
		LevelManager.spawnTable[2][5] = 12;
		LevelManager.spawnTable[2][6] = 5;
		LevelManager.spawnTable[2][7] = 14;
		LevelManager.spawnTable[2][8] = 9;
		LevelManager.spawnTable[2][9] = 3;
		LevelManager.spawnTable[2][10] = 3;
		LevelManager.spawnTable[2][11] = 0;
		LevelManager.spawnTable[2][12] = -1;
		// levels holds indexes 0..19, so levelIndex must stay in that range when drawGridSprites
		// reads its weights.
		LevelManager.levels[0] = new Quad(120, 20000);
		LevelManager.levels[1] = new Quad(120, 23000);
		LevelManager.levels[2] = new Quad(120, 26000);
		LevelManager.levels[3] = new Quad(120, 29000);
		LevelManager.levels[4] = new Quad(120, 32000);
		LevelManager.levels[5] = new Quad(120, 35000);
		LevelManager.levels[6] = new Quad(120, 38000);
		LevelManager.levels[7] = new Quad(120, 42000);
		LevelManager.levels[8] = new Quad(120, 46000);
		LevelManager.levels[9] = new Quad(120, 50000);
		LevelManager.levels[10] = new Quad(120, 55000);
		LevelManager.levels[11] = new Quad(120, 60000);
		LevelManager.levels[12] = new Quad(120, 65000);
		LevelManager.levels[13] = new Quad(120, 70000);
		LevelManager.levels[14] = new Quad(120, 75000);
		LevelManager.levels[15] = new Quad(120, 80000);
		LevelManager.levels[16] = new Quad(120, 85000);
		LevelManager.levels[17] = new Quad(120, 90000);
		LevelManager.levels[18] = new Quad(120, 95000);
		LevelManager.levels[19] = new Quad(120, 100000);

		for (int i = 0; i < 300; i++) {
			LevelManager.sparkPool[i].active = false;
			LevelManager.trailPool[i].active = false;
		}

		// Each pair has length 1 (0.5² + 0.866² ≈ 1). The eight pairs are the unit directions at
		// 30° steps, skipping the axes and diagonals.
		LevelManager.directionTable[0][0] = -0.5f;
		LevelManager.directionTable[0][1] = -0.866f;
		LevelManager.directionTable[1][0] = -0.866f;
		LevelManager.directionTable[1][1] = -0.5f;
		LevelManager.directionTable[2][0] = -0.866f;
		LevelManager.directionTable[2][1] = 0.5f;
		LevelManager.directionTable[3][0] = -0.5f;
		LevelManager.directionTable[3][1] = 0.866f;
		LevelManager.directionTable[4][0] = 0.5f;
		LevelManager.directionTable[4][1] = -0.866f;
		LevelManager.directionTable[5][0] = 0.866f;
		LevelManager.directionTable[5][1] = -0.5f;
		LevelManager.directionTable[6][0] = 0.866f;
		LevelManager.directionTable[6][1] = 0.5f;
		LevelManager.directionTable[7][0] = 0.5f;
		LevelManager.directionTable[7][1] = 0.866f;
		// Both rows are also unit-length pairs, e.g. 0.25² + 0.966² ≈ 1.
		LevelManager.sparkColors[0][0] = -0.5f;
		LevelManager.sparkColors[0][1] = -0.866f;
		LevelManager.sparkColors[1][0] = 0.25f;
		LevelManager.sparkColors[1][1] = 0.966f;
		LevelManager.bonusSeconds = 0;
		LevelManager.levelNumber = 0;
		LevelManager.livesLeft = 3;
		LevelManager.baseScore = 100;
		LevelManager.boardDirty2 = false;
		LevelManager.hasMoved = false;
		LevelManager.boardResetPending = false;
		LevelManager.comboActive = true;
		LevelManager.boardStable = false;
		LevelManager.isPaused = false;
		LevelManager.pausePanelOpen = false;
		LevelManager.wizardActive = false;
		LevelManager.glassActive = false;
		LevelManager.basketActive = false;
		LevelManager.monkeyActive = false;
		LevelManager.miniWitchActive = false;
		LevelManager.paused = false;
		LevelManager.bladeActive = false;
		LevelManager.knivesActive = false;
		LevelManager.powerFrame = 0.0f;
		LevelManager.pieceCount = 0;
		LevelManager.bonusTimer = 100;
		LevelManager.delaySeconds = 30;
		// delaySeconds must be set before this copy, or remainingSeconds keeps its old value.
		LevelManager.remainingSeconds = LevelManager.delaySeconds;
		LevelManager.maxMoves = 9;
		LevelManager.label = "";
		LevelManager.hintText = "";
		LevelManager.boardX = 0;
		LevelManager.baseY = 80;
		LevelManager.pathCellCount = 0;
		LevelManager.lastWarningSound = 0;
		LevelManager.moveCount = 0;
		LevelManager.pausedDuration = 0;
		LevelManager.count = 0;
		LevelManager.bonusTotal = 0;
		LevelManager.animating = false;
		LevelManager.blockedB = false;
		LevelManager.pathLength = 0;
		LevelManager.squirrelActive = false;
		LevelManager.squirrelRunFrame = 0.0f;
		LevelManager.animProgress = 0.0f;
		LevelManager.allFruitsIdle = false;
		LevelManager.lastActionTime = 1L;
		LevelManager.chainFlag = 1;

		// Each of the 70 entries starts at (-1, -1), outside any 0..7 board index.
		for (int i = 0; i < 70; i++) {
			LevelManager.pathCells[i][0] = -1;
			LevelManager.pathCells[i][1] = -1;
		}

		// startTime is taken last, so it marks the end of loading rather than the start of init.
		LevelManager.startTime = System.currentTimeMillis();
	}


	// -------------------------------------------------------------------------
	//  drawGridSprites
	//  Walks the grid and renders animated sprites (monkeys, blades, etc.).
	//  A sprite cell without a bonus fruit gets one picked by the level's weights.
	// -------------------------------------------------------------------------
	static void drawGridSprites() {
		int count = 0;
		for (int sprite = 0; sprite < LevelManager.cellCount; sprite++) {
			count += LevelManager.levels[LevelManager.levelIndex].corners[sprite];
		}

			// 200 ms since lastTime gives 200 / 800 * 4 = 1 frame of sprite animation.
			float deltaTime = (float) (LevelManager.currentTime - LevelManager.lastTime) / 800.0f;
			float animSpeed = deltaTime * 4.0f;

			for (int col = 0; col < 8; col++) {
				for (int d = 0; d < 8; d++) {

					// Only cells in modes 25..32 are drawn here. Every other cell is skipped
					// before a piece is assigned.
					boolean isSprite = (LevelManager.cells[col][d].mode == 26
							|| LevelManager.cells[col][d].mode == 27
							|| LevelManager.cells[col][d].mode == 25
							|| LevelManager.cells[col][d].mode == 28
							|| LevelManager.cells[col][d].mode == 29
							|| LevelManager.cells[col][d].mode == 30
							|| LevelManager.cells[col][d].mode == 32
							|| LevelManager.cells[col][d].mode == 31
							|| LevelManager.cells[col][d].mode == 32);

					if (!isSprite) {
						continue;
					}

					if (LevelManager.cells[col][d].piece < 0) {

						// count sums only the first cellCount weights, so it must be above zero or
						// the modulo throws ArithmeticException. newRand falls in 0..count-1, and
						// the walk stops at the first index whose running total passes it. With
						// weights 3, 1, 2 and newRand 3, the total reaches 3 (not past it) and
						// then 4, so i is 1. When cellCount is 8 or less, the break always happens
						// before i reaches cellCount.
						int newRand = nextPositiveRandom() % count;
						int hit = 0;
						int i;
						for (i = 0; i < 8; i++) {
							hit += LevelManager.levels[LevelManager.levelIndex].corners[i];
							if (hit > newRand) {
								break;
							}
						}

						LevelManager.cells[col][d].piece = LevelManager.fruitTypes[i];
						dropTiles();
						refillBoard();
					}

					// The strip is treated as 8 frames: fruitType is the divisor for u0 below and
					// the wrap limit for endX.
					LevelManager.cells[col][d].fruitType = 8;
					LevelManager.cells[col][d].phase = LevelManager.currentTime;

					float posX;
					float posY;

					// Idle cells take their drawing position from flightX and flightY instead of
					// posX and posY.
					if (LevelManager.cells[col][d].idle) {
						posX = LevelManager.cells[col][d].flightX;
						posY = LevelManager.cells[col][d].flightY;
					} else {
						posX = LevelManager.cells[col][d].posX;
						posY = LevelManager.cells[col][d].posY;
					}

					// pulseAngle is reset once it reaches 3 and never goes negative, so every mode
					// 30 cell takes this branch. Its frame is 1..3 of a 4-slice strip, each slice
					// 0.25 wide.
					if (LevelManager.cells[col][d].mode == 30
							&& LevelManager.pulseAngle >= 0.0f
							&& LevelManager.pulseAngle < 4.0f) {

						int frame = Math.round(LevelManager.pulseAngle + 0.5f);
						float u0 = frame / 4.0f;
						float u1 = u0 + 0.25f;

						if (LevelManager.cells[col][d].mode == 30) {
							LevelManager.renderer.drawSlice(LevelManager.spriteIds[LevelManager.cells[col][d].mode], posX - 7.0f, posY + 10.0f, 32.0f, 32.0f, u0, 0.0f, u1, 1.0f, true);
						}

					} else if (LevelManager.cells[col][d].endX >= 0
							&& LevelManager.cells[col][d].endX < LevelManager.cells[col][d].fruitType) {

						float frame = Math.round(LevelManager.cells[col][d].endX + 0.5f);
						float u0 = frame / LevelManager.cells[col][d].fruitType;
						float u1 = u0 + 1.0f / LevelManager.cells[col][d].fruitType;

						// Modes 31 and 32 always draw their first slice (1/8 or 1/4 of the sheet)
						// and ignore u0. They are 34 px at offset (-5, +8) instead of 32 px at
						// (-7, +10).
						if (LevelManager.cells[col][d].mode == 31) {
							LevelManager.renderer.drawSlice(LevelManager.spriteIds[LevelManager.cells[col][d].mode], posX - 5.0f, posY + 8.0f, 34.0f, 34.0f, 0.0f, 0.0f, 0.125f, 1.0f, true);
						} else if (LevelManager.cells[col][d].mode == 32) {
							LevelManager.renderer.drawSlice(LevelManager.spriteIds[LevelManager.cells[col][d].mode], posX - 5.0f, posY + 8.0f, 34.0f, 34.0f, 0.0f, 0.0f, 0.25f, 1.0f, true);
						} else {
							LevelManager.renderer.drawSlice(LevelManager.spriteIds[LevelManager.cells[col][d].mode], posX - 7.0f, posY + 10.0f, 32.0f, 32.0f, u0, 0.0f, u1, 1.0f, true);
						}
					}

					LevelManager.cells[col][d].endX += animSpeed;
					// pulseAngle is shared and advances once per sprite cell drawn, so its speed
					// grows with the number of such cells.
					LevelManager.pulseAngle += animSpeed;

					LevelManager.cells[col][d].phase = LevelManager.currentTime;

					if (LevelManager.cells[col][d].endX < 0.0f) {
						LevelManager.cells[col][d].endX = 0.0f;
					}

					// endX wraps at fruitType - 1, so with 8 frames it runs 0..7 before returning
					// to 0.
					if (LevelManager.cells[col][d].endX >= LevelManager.cells[col][d].fruitType - 1) {
						LevelManager.cells[col][d].endX = 0.0f;
						LevelManager.cells[col][d].phase = LevelManager.currentTime;
					}

					if (LevelManager.pulseAngle >= 3.0f) {
						LevelManager.pulseAngle = 0.0f;
					}

				}
			}

		}

		// -------------------------------------------------------------------------
		//  drawScoreBoard
		//  Loads the HUD bitmaps: the sheets of the current fruit types, the
		//  score board (with the juice meter parts in mode 6) or the
		//  watching/leaderboard labels.
		// -------------------------------------------------------------------------
		public static void drawScoreBoard(boolean playSound) {

			// Messages 1 and 2 bracket the bitmap loads, so keep every load between them.
			IGT_GameActivity.getProgressHandler().sendEmptyMessage(1);

			for (int col = 0; col < LevelManager.cellCount; col++) {
				// A negative fruit type has no sprite sheet and is skipped.
				if (LevelManager.fruitTypes[col] >= 0) {
					LevelManager.renderer.loadGridBitmap(LevelManager.spriteIds[LevelManager.fruitTypes[col]], 8, 1, 38, 38, true);
				}

			}

			if (!GameView.exitPending) {
				LevelManager.renderer.loadBitmap(R.drawable.score_board, 185, 48, true);
				LevelManager.renderer.loadBitmap(R.drawable.score_title, 320, 40, true);

				// Mode 6 loads six extra bitmaps on top of the score board.
				if (LevelManager.gameMode == 6) {
					LevelManager.renderer.loadBitmap(R.drawable.glow_nxt, 64, 64, true);
					LevelManager.renderer.loadBitmap(R.drawable.juicy, 170, 100, true);
					LevelManager.renderer.loadBitmap(R.drawable.icecube_hd, 256, 64, true);
					LevelManager.renderer.loadBitmap(R.drawable.ice_destroy_hd, 512, 64, true);
					LevelManager.renderer.loadBitmap(R.drawable.ice_destroy_light_hd, 512, 64, true);
					LevelManager.renderer.loadBitmap(R.drawable.cup_hd, 384, 128, true);
				}
			} else {
				//Label on top of board
				LevelManager.renderer.loadBitmap(R.drawable.watching_hd, 128, 32, true);
				LevelManager.renderer.loadBitmap(R.drawable.leaderboard_txt_hd, 200, 32, true);
			}

			IGT_GameActivity.getProgressHandler().sendEmptyMessage(2);

			// Sound plays only when it is enabled and the caller asks for it.
			if (LevelManager.soundEnabled && playSound) {
				GameView.playSound(0);
			}
		}

	// Draws the animated star glow around the cursor.
	private static void drawBlade() {
		// Adding 0.5 before the int cast rounds to the nearest frame. bladeAngle is below 7 when
		// drawn, so the frame is 0..7, each 1/8 of the strip.
		int angle = (int) (bladeAngle + 0.5f);
		float u0 = angle / 8.0f;
		// The 40 x 40 sprite is centred on the cursor by the -20 offsets.
		renderer.drawSlice(spriteIds[33], LevelManager.cursorX - 20, LevelManager.cursorY - 20, 40, 40, u0, 0.0f, u0 + 0.125f, 1.0f, true);

		// The step is a fixed 0.3 per call, so the glow's speed follows the call rate, not elapsed
		// time.
		bladeAngle += 0.3f;
		if (bladeAngle >= 7.0f) {
			bladeAngle = 0;
		}
	}

    /**
     * Holds the state of the round being played in static fields, so only one round exists at a time.
     * init expects cells, shadowCells and markMap to be 8x8, bonusFruits to have at least 5 entries,
     * fruitTypes at least 8, and swapPoints at least 2x2.
     */

    private static String messageText;
    public static int levelBonus;
    private static String subMessageText;
    public static int levelSeconds;
    public static int timerPercent;
    public static boolean timeUp;
    public static int barValue;
    public static long lastHintTime;
    public static int barMax;
    public static boolean shuffleActive;
    public static boolean bombActive;
    public static boolean lightningActive;
    static long lastTickTime;
    public static boolean freezeActive;
    public static boolean pauseMenuOpen;
    public static boolean helpOpen;
    public static int matchCount;
    public static int specialCount;
    public static boolean gameStarted;
    public static int iceCount;
    public static int cascadeCount;
    public static int waveCount;
    public static int swapCount;
    public static float shakeOffset;
    public static boolean tutorialActive;
    public static int tutorialStep;
    public static int effectIndex;
    public static boolean tutorialMode;
    public static int effectLimit;
    public static boolean gamePaused;
    public static boolean acceptInput;
    public static int gridOffset;
    public static int selectedIndex;
    public static boolean noMovesLeft;
    public static int bonusPoints;
    public static float progress;
    public static boolean roundOver;
    public static float pointerY;
    public static float pointerX;
    public static boolean effectActive;
    public static boolean touchDown;
    public static boolean backgroundLoaded;
    public static boolean touchMoved;
    public static boolean scorePopup;
    public static float pointerScale;
    static int backgroundIndex;
    public static long levelStartTime;
    static int curLevel;
    public static long lastScoreTime;
    static int[] backgroundIds;
    public static int selectedCount;
    static int[][] fruitTable;
    public static float[] columnOffsets;
    public static boolean[] columnFlags;
    public static int[][] swapPoints;
    public static boolean hintPending;
    public static int hintTimer;
    public static int challengeLimit;
    public static int bonusRoundStep;
    public static float tutorialFade;
    public static int[][] scoreGrid;
    public static long dialogTimer;

    // Resets timers, counters and the board for a new round and prepares the background.
    static void startLevel(boolean restart) {
        currentTime = System.currentTimeMillis();
        bonusTimer = 100;
        // levelBonus comes from the level before the increment. For example, curLevel 3 gives a
        // bonus of 130 and the next level is 4. Modes 4 and 6 overwrite curLevel further down.
        int level = levelNumber;
        bonusTimer = level * 10 + 100;
        levelNumber = level + 1;
        levelComplete = false;
        // 9 marks a round in play; showResult sets 10.
        maxMoves = 9;
        moveCount = 0;
        bonusPoints = 0;
        // The last level's time bonus (seconds left and the points for them) is not this level's.
        bombsUsed = 0;
        bestChainLength = 0;
        bonusStartTime = 0L;
        gameMode = getGameMode();

        // Use timer value from menu to set level time
        bonusSeconds = IGT_GameActivity.getTimeAttackMinutes() * 60;
        scoreTab.wheelState = 0;
        wizardActive = false;
        hintPending = false;
        tutorialActive = false;
        hintTimer = 0;
        label = "";
        hintText = "";
        shakeOffset = 0.0F;
        // Only the first 5 bonus slots are released.
        for (int i1 = 0; i1 < 5; i1++) {
            flyingCoins[i1].active = false;
        }
        clearEffects();
        if (gameMode == 5) {
            timeLeft = levelSeconds;
            timerPercent = 100;
        }
        if (gameMode == 6) {
            // Challenge mode replaces the incremented level with the number of the level picked on
            // the select screen.
            levelNumber = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].kind;
            swipesLeft = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count;
            timeLeft = levelSeconds;
            timerPercent = 100;
            IGT_GameActivity.gameValues.saveInt(102, 0);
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
            if (GameView.offlineMode) {
                if (GameView.selectedMinutes == 1) {
                    levelNumber = 5;
                }
                if (GameView.selectedMinutes == 2) {
                    levelNumber = 6;
                }
                if (GameView.selectedMinutes == 5) {
                    levelNumber = 7;
                }
            } else {
                if (GameView.difficulty == 0) {
                    levelNumber = 8;
                }
                if (GameView.difficulty == 1) {
                    levelNumber = 12;
                }
                if (GameView.difficulty == 2) {
                    levelNumber = 16;
                }
                if (GameView.difficulty == 3) {
                    levelNumber = 6;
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
        gridTypes[0][0] = -1;
        gridTypes[0][1] = -1;
        gridTypes[1][0] = -1;
        gridTypes[1][1] = -1;
        pointerX = 100.0F;
        pointerY = 80.0F;
        pointerScale = 1.0F;

        if (IGT_GameActivity.gameValues.getInt(134) == 1) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }

        // Walk the level table up to the current level; past level 20 the target keeps growing.
        for (int allLevels = 0; allLevels < levelNumber; allLevels++) {
            if (allLevels >= 20) {
                highScore = levels[19].height + (levelNumber - 20) * 1000;
                break;
            }
            highScore = levels[allLevels].height;
            levelSeconds = levels[allLevels].width;
            cellCount = levels[allLevels].index;
            levelIndex = allLevels;
        }

        int tableRow;
        // Modes 4 and 5 cycle through rows 0, 1 and 2 by level; for example, curLevel 5 gives row
        // 1. Other modes use row 0 and leave backgroundIndex as it was.
        if (gameMode != 5 && gameMode != 4) {
            tableRow = 0;
        } else {
            backgroundIndex = (levelNumber - 1) % 3;
            tableRow = (levelNumber - 1) % 3;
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
                    int nextVal = spawnTable[tableRow][lN];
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
                            int previousLevel = levelNumber - 1;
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
        menuOpen = false;
        levelFailed = false;
        pauseMenuOpen = false;
        helpOpen = false;
        // Arms the round's clock: updateFrame restarts it on the next frame.
        comboActive = true;
        effectActive = false;
        bombActive = false;
        lightningActive = false;
        shuffleActive = false;
        hintActive = false;
        freezeActive = false;
        swapping = false;
        bladeActive = false;
        scorePopup = false;
        noMovesLeft = false;

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                cell.fruitType = 8;
                cell.endX = -1.0F;
                cell.normX = 0.0F;
                cell.normY = 0.0F;
                cell.flightX = 0.0F;
                cell.flightY = 0.0F;
                cell.dx = 0;
                cell.dy = 0;
                cell.selected = false;
                // For a non-negative random value this gives 2 to 8.
                cell.columns = nextPositiveRandom() % 7 + 2;
                cell.matched = false;
                cell.exploding = false;
                cell.exploded = false;
                cell.combo = 0;
                cell.mode = -1;
                cell.hit = false;
                cell.checked = false;
                cell.done = false;
                cell.phase = 0.0;
                cell.points = 0;
                cell.frozen = false;
                cell.glowing = false;
                cell.countdown = 2;
                cell.atStart = false;
                cell.linkIndex = -1;
                cell.visible = false;
                cell.killed = false;
                cell.visited = false;
                cellMarks[r][c] = -1;
            }
        }

        // Choose where the fruits fly in from
        int layout = (int) (Math.random() * 1000.0 % 5.0);
        if (!tutorialRunning) {
            fillRandomBoard();
        } else {
            tutorialActive = false;
            tutorialLesson = 0;
            tutorialFade = 0.0F;
            setupLevel(0);
        }

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                BoardCell cell = cells[r][c];
                cell.checked = true;
                // Cells sit on a 40 px grid whose top starts at y = 80, offset by 20 to the cell
                // centre. Row 2, column 3 targets (140, 180).
                cell.normX = c * 40 + 20;
                cell.normY = r * 40 + 80 + 20;
                // The start points (0, 80), (160, 240) and (320, 400) are the top-left corner,
                // centre and bottom-right corner of the 320 x 320 board area.
                if (layout == 0) {
                    cell.flightX = 0.0F;
                    cell.flightY = 80.0F;
                    cell.posX = 0.0F;
                    cell.posY = 80.0F;
                } else if (layout == 1) {
                    cell.flightX = 160.0F;
                    cell.flightY = 240.0F;
                    cell.posX = 160.0F;
                    cell.posY = 240.0F;
                } else if (layout == 2) {
                    cell.flightX = 320.0F;
                    cell.flightY = 400.0F;
                    cell.posX = 320.0F;
                    cell.posY = 400.0F;
                } else if (layout == 3) {
                    // Here each cell draws its own start point, so the fruits arrive from several
                    // points at once.
                    int corner = (int) (Math.random() * 1000.0 % 3.0);
                    if (corner == 0) {
                        cell.flightX = 0.0F;
                        cell.flightY = 80.0F;
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                    } else if (corner == 1) {
                        cell.flightX = 160.0F;
                        cell.flightY = 240.0F;
                        cell.posX = 160.0F;
                        cell.posY = 240.0F;
                    } else if (corner == 2) {
                        cell.flightX = 320.0F;
                        cell.flightY = 400.0F;
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                    }
                } else if (layout == 4) {
                    int corner = (int) (Math.random() * 1000.0 % 2.0);
                    if (corner == 0) {
                        cell.flightX = 0.0F;
                        cell.flightY = 80.0F;
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                    } else if (corner == 1) {
                        cell.flightX = 320.0F;
                        cell.flightY = 400.0F;
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                    }
                } else if (layout == 5) {
                    int corner = (int) (Math.random() * 1000.0 % 4.0);
                    if (corner == 0) {
                        cell.flightX = 0.0F;
                        cell.flightY = 80.0F;
                        cell.posX = 0.0F;
                        cell.posY = 80.0F;
                    } else if (corner == 1) {
                        cell.flightX = 320.0F;
                        cell.flightY = 80.0F;
                        cell.posX = 320.0F;
                        cell.posY = 80.0F;
                    } else if (corner == 2) {
                        cell.flightX = 0.0F;
                        cell.flightY = 400.0F;
                        cell.posX = 0.0F;
                        cell.posY = 400.0F;
                    } else if (corner == 3) {
                        cell.flightX = 320.0F;
                        cell.flightY = 400.0F;
                        cell.posX = 320.0F;
                        cell.posY = 400.0F;
                    }
                }
                // This is the straight-line flight length. A cell starting at (0, 80) with target
                // (20, 100) has a distance of sqrt(800), about 28.3.
                float deltaX = cell.posX - cell.normX;
                float deltaY = cell.posY - cell.normY;
                cell.targetRadius = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            }
        }

        if (gameMode == 6) {
            highScore = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slots[0];
            challengeLimit = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].count;
            if (levelNumber <= 20) {
                setupChallenge(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].column,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].row,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].layer);
            } else {
                setupChallenge(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].column,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].row,
                        LevelSelectScreen.levels[LevelSelectScreen.currentLevel].layer);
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
            backgroundBitmap = BitmapFactory.decodeResource(resources, columnHeights[backgroundIndex], bitmapOptions);
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, activity.getWidth(), activity.getHeight(),
                    true);
            backgroundLoaded = true;
        }
        // The score tabs are drawn into the cached background itself, so every non-tutorial init
        // draws them onto it again.
        Canvas canvas = new Canvas(backgroundBitmap);
        if (!tutorialRunning) {
            renderer.drawSliceOn(canvas, R.drawable.score_tab, -2.0F, 0.0F, 100.0F, 85.0F, 0.0F, 0.0F, 0.27F, 1.0F,
                    true);
            renderer.drawSliceOn(canvas, R.drawable.score_tab, 149.0F, 0.0F, 162.0F, 85.0F, 0.27F, 0.0F, 0.75F, 1.0F,
                    true);
        }
        // The overlay is copied once, after the tabs have first been drawn onto the background.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(backgroundBitmap);
        }
        // Set last, once the board, targets and bitmaps are ready.
        boardReady = true;
        // updateCells flies the fruits in while paused is set, then starts the round.
        paused = true;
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
                        renderer.drawSlice(spriteIds[cell.type], cell.posX - 5.0F, cell.posY - 10.0F, 50.0F, 50.0F, i,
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
                        renderer.drawSlice(spriteIds[cell.type], px - 5.0F, py - 10.0F, 50.0F, 50.0F, i, 0.0F, i2,
                                1.0F, true);
                        // The countdown number is drawn 40 px below the sprite's anchor.
                        renderer.drawText("" + cell.countdown, (int) px, (int) py + 40, 14, -256, GameView.comicFont);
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
    static void damageNeighbours(int row, int col) {
        // Coordinates outside the 8x8 board do nothing. Only the four side neighbours are checked,
        // never the diagonals.
        if (row >= 0 && row <= 7 && col >= 0 && col <= 7) {
            int right = col + 1;
            if (right < 8) {
                BoardCell cell = cells[row][right];
                // Only ice of level 3 or more loses a layer, so one call lowers a neighbour by at
                // most one and never below 2. shadowCells is lowered along with cells so the two
                // keep the same level.
                if (cell.xIndex >= 3) {
                    cell.glowing = true;
                    cell.gravity = 0.0F;
                    cell.timer = currentTime;
                    shadowCells[row][right].xIndex--;
                    cell.xIndex--;
                    cell.won = true;
                    spawnSparks(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int left = col - 1;
            if (left >= 0) {
                BoardCell cell = cells[row][left];
                if (cell.xIndex >= 3) {
                    cell.glowing = true;
                    cell.gravity = 0.0F;
                    cell.timer = currentTime;
                    shadowCells[row][left].xIndex--;
                    cell.xIndex--;
                    cell.won = true;
                    spawnSparks(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int below = row + 1;
            if (below < 8) {
                BoardCell cell = cells[below][col];
                if (cell.xIndex >= 3) {
                    cell.glowing = true;
                    cell.gravity = 0.0F;
                    cell.timer = currentTime;
                    shadowCells[below][col].xIndex--;
                    cell.xIndex--;
                    cell.won = true;
                    spawnSparks(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
            int above = row - 1;
            if (above >= 0) {
                BoardCell cell = cells[above][col];
                if (cell.xIndex >= 3) {
                    cell.glowing = true;
                    cell.gravity = 0.0F;
                    cell.timer = currentTime;
                    shadowCells[above][col].xIndex--;
                    cell.xIndex--;
                    cell.won = true;
                    spawnSparks(R.drawable.ice_destroy_hd, cell.posX, cell.posY, 255);
                }
            }
        }
    }


	/** 1 = zoomed cells shrink, 2 = zoomed cells grow, 0 = no change */
	static int pulseState;
	public static int maxDrops;
	public static int[] colorTimers;

	/**
	 * Marks every cell holding the selected fruit type and counts them
	 */
	public static void highlightMatches()
	{
		// With no type selected (26 or negative), the type is taken from a checked, non-negative
		// cell other than 26. The last such cell in row order wins. If none qualifies, comboCount
		// stays as it was.
		if (comboCount == 26 || comboCount < 0)
		{
			for (int i = 0; i < 8; i++)
			{
				for (int j = 0; j < 8; j++)
				{
					if (cells[i][j].piece >= 0 && (cells[i][j].checked) && cells[i][j].piece != 26)
					{
						comboCount = cells[i][j].piece;
						cells[i][j].depth = cells[i][j].piece;
						cells[i][j].checked = false;
						cells[i][j].idle = false;
					}
				}
			}
		}

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				if (cells[i][j].piece == comboCount && !cells[i][j].idle)
				{
					if (!cells[i][j].checked)
					{
						// pieceCount grows only for matches that were not checked.
						pieceCount++;
					}

					boolean bombFound = false;

					// A match listed among the first pathCellCount entries of pathCells, or with a
					// negative type, does not raise powerClearCount.
					for (int l = 0; l < pathCellCount; l++)
					{
						if ((pathCells[l][0] == i && pathCells[l][1] == j) || cells[i][j].piece < 0)
						{
							bombFound = true;
						}
					}

					if (!bombFound)
					{
						powerClearCount++;
					}

					fruitCount++;
					cells[i][j].enabled = false;
					// Same pixel layout as refillBoard: column*40 by row*40+80, so row 2, column 3
					// gives (120, 160).
					cells[i][j].flightX = j * 40;
					cells[i][j].flightY = i * 40 + 80;
				}
			}
		}
		bonusAccepted = true;
		hintVisible = true;
		addScore(fruitCount, 26);
		// Shifts animX left by half the label length, so 10 characters give 5.
		int animXOffset = label.length() / 2;
		animX -= animXOffset;
	}

	/**
	 * Redraws the fruits onto the cached board bitmap when any cell changed
	 */
	public static void redrawBoard()
	{
		// Both passes must use the same conditions. If they differ, frameIndices never matches and
		// the bitmap is rebuilt on every call.
		boolean hasChanged = false;

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				int fruitType;

				if (paused || frozen || menuOpen || hasMoved)
				{
					fruitType = -1;
				}
				else if (!cells[i][j].frozen && !cells[i][j].swiped && !cells[i][j].checked && !cells[i][j].wobbling && cells[i][j].piece != 25 && cells[i][j].piece != 27 && cells[i][j].piece != 26 && cells[i][j].piece != 30 && cells[i][j].piece != 31 && cells[i][j].piece != 32 && cells[i][j].piece != 28
						&& cells[i][j].piece != 29 && !cells[i][j].active && !cells[i][j].done && livesLeft > 0)
				{
					if (cells[i][j].piece >= 0)
					{
						fruitType = cells[i][j].piece;
					}
					else if (cells[i][j].depth >= 0 && cells[i][j].depth < 15)
					{
						fruitType = cells[i][j].depth;
					}
					else
					{
						fruitType = -1;
					}
				}
				else
				{
					fruitType = -1;
				}

				// The empty branch keeps the first-stage value. Stage one forces -1 when hasMoved
				// is set, and stage two runs only when it is set, so at most one stage yields a
				// fruit per cell.
				if (paused || frozen || menuOpen || !hasMoved || boardResetPending)
				{
				}
				else if (cells[i][j].piece >= 0 && !cells[i][j].frozen && !cells[i][j].flipped && !cells[i][j].checked && cells[i][j].piece != 25 && cells[i][j].piece != 27 && cells[i][j].piece != 26 && !cells[i][j].active && !cells[i][j].done && cells[i][j].piece != 30
						&& cells[i][j].piece != 31 && cells[i][j].piece != 32 && cells[i][j].piece != 28 && cells[i][j].piece != 29)
				{
					fruitType = cells[i][j].piece;
				}
				else if (cells[i][j].piece < 0 && !cells[i][j].frozen && !cells[i][j].flipped && cells[i][j].checked && cells[i][j].piece != 25 && cells[i][j].piece != 29 && cells[i][j].piece != 26 && cells[i][j].piece != 28 && cells[i][j].piece != 30
						&& cells[i][j].piece != 31 && cells[i][j].piece != 32 && cells[i][j].piece != 27 && !cells[i][j].active && !cells[i][j].done)
				{
					fruitType = cells[i][j].depth;
				}

				if (frameIndices[i][j] != fruitType)
				{
					hasChanged = true;

					break;
				}
			}
		}

		if (!hasChanged)
		{
			return;
		}

		// Without both bitmaps nothing is drawn and frameIndices keeps its old values, so the next
		// call detects a change again.
		if (backgroundBitmap != null && overlayBitmap != null)
		{
			Canvas canvas = new Canvas(backgroundBitmap);
			renderer.drawBitmapOnCanvas(canvas, overlayBitmap, 0, 0);
			int pixelX = boardX;
			int pixelY = baseY;

			for (int i = 0; i < 8; i++)
			{
				for (int j = 0; j < 8; j++)
				{
					int fruitType;

					if (paused || frozen || menuOpen || hasMoved)
					{
						fruitType = -1;
					}
					else if (!cells[i][j].frozen && !cells[i][j].swiped && !cells[i][j].checked && !cells[i][j].wobbling && cells[i][j].piece != 25 && cells[i][j].piece != 29 && cells[i][j].piece != 26 && cells[i][j].piece != 28 && cells[i][j].piece != 30 && cells[i][j].piece != 31
							&& cells[i][j].piece != 32 && cells[i][j].piece != 27 && !cells[i][j].done && !cells[i][j].active && livesLeft > 0)
					{
						if (cells[i][j].piece >= 0)
						{
							// Sprites are 38 px on a 40 px grid with a 1 px inset, using the first
							// eighth of the texture width.
							renderer.drawSliceOn(canvas, spriteIds[cells[i][j].piece], pixelX + 1, pixelY + 1,
							        38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
							fruitType = cells[i][j].piece;
						}
						else if (cells[i][j].depth >= 0 && cells[i][j].depth < 15)
						{
							renderer.drawSliceOn(canvas, spriteIds[cells[i][j].depth]
							        , pixelX + 1, pixelY + 1, 38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
							fruitType = cells[i][j].depth;
						}
						else
						{
							fruitType = -1;
						}
					}
					else
					{
						fruitType = -1;
					}

					if (paused || frozen || menuOpen || !hasMoved || boardResetPending)
					{
					}
					else if (cells[i][j].piece >= 0 && !cells[i][j].frozen && !cells[i][j].flipped && !cells[i][j].checked && cells[i][j].piece != 25 && cells[i][j].piece != 26 && cells[i][j].piece != 29 && cells[i][j].piece != 30 && cells[i][j].piece != 31 && cells[i][j].piece != 32
							&& cells[i][j].piece != 28 && cells[i][j].piece != 27 && !cells[i][j].done && !cells[i][j].active)
					{
						// This stage draws at the cell's own posX/posY rather than the grid step,
						// so moved cells appear where they currently are.
						renderer.drawSliceOn(canvas, spriteIds[cells[i][j].piece],
						        cells[i][j].posX + 1, cells[i][j].posY + 1, 38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
						fruitType = cells[i][j].piece;
					}
					else if (cells[i][j].piece < 0 && !cells[i][j].frozen && !cells[i][j].flipped && cells[i][j].checked && cells[i][j].piece != 25 && cells[i][j].piece != 29 && cells[i][j].piece != 26 && cells[i][j].piece != 30 && cells[i][j].piece != 31 && cells[i][j].piece != 32
							&& cells[i][j].piece != 28 && cells[i][j].piece != 27 && !cells[i][j].done && !cells[i][j].active)
					{
						renderer.drawSliceOn(canvas, spriteIds[cells[i][j].depth],
						        cells[i][j].posX + 1, cells[i][j].posY + 1, 38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
						fruitType = cells[i][j].depth;
					}

					pixelX += 40;
					frameIndices[i][j] = fruitType;
				}

				// Rows step down by 40 px, and each row restarts at boardX.
				pixelX = boardX;
				pixelY += 40;
			}
		}
	}

	public static void animateKnives()
	{
		// A gap of 40 between currentTime and lastTime gives 4.8 px per knife. The int casts then
		// truncate, for example 100 - 4.8 becomes 95.
		float moveSpeed = (currentTime - lastTime) / 40f * 2.4f * 2f;

		// Each knife is drawn before it moves, using a different quarter of the knife strip.
		if (!knifeStopped[0])
		{
			renderer.drawSlice(R.drawable.knife, knifeX[0], knifeY[0], 40f, 40f, 0.500000f, 0.000000f, 0.750000f, 1.000000f, false);
		}

		if (!knifeStopped[1])
		{
			renderer.drawSlice(R.drawable.knife, knifeX[1], knifeY[1], 40f, 40f, 0.000000f, 0.000000f, 0.250000f, 1.000000f, false);
		}

		if (!knifeStopped[2])
		{
			renderer.drawSlice(R.drawable.knife, knifeX[2], knifeY[2], 40f, 40f, 0.750000f, 0.000000f, 1.000000f, 1.000000f, false);
		}

		if (!knifeStopped[3])
		{
			renderer.drawSlice(R.drawable.knife, knifeX[3], knifeY[3], 40f, 40f, 0.250000f, 0.000000f, 0.500000f, 1.000000f, false);
		}

		// Knife 0 moves toward smaller x and y, 1 toward smaller x and larger y, 2 toward larger x
		// and smaller y, and 3 toward larger x and y.
		knifeX[0] = (int) (knifeX[0] - moveSpeed);
		knifeY[0] = (int) (knifeY[0] - moveSpeed);
		knifeX[1] = (int) (knifeX[1] - moveSpeed + 1);
		knifeY[1] = (int) (knifeY[1] + moveSpeed);
		knifeX[2] = (int) (knifeX[2] + moveSpeed);
		knifeY[2] = (int) (knifeY[2] - moveSpeed + 1);
		knifeX[3] = (int) (knifeX[3] + moveSpeed);
		knifeY[3] = (int) (knifeY[3] + moveSpeed);
		drawShield();
		animProgress += moveSpeed;

		// animProgress wraps to 0 once it exceeds 7.
		if (animProgress > 7f)
		{
			animProgress = 0f;
		}
	}

	static void refreshHighScores()
	{
		// High scores are updated only when a swipe was resolved (swipeMade is 1), no lives
		// remain and gameMode is not 6. loadScores always runs.
		if (swipeMade == 1)
		{
			if (livesLeft <= 0 && gameMode != 6)
			{
				updateHighScores();
			}
		}

		loadScores();
	}

	/**
	 * Gives a code from 0 to 7 for where the cursor lies relative to (bladeTargetX, bladeTargetY).
	 * Larger x with equal y is 0, and the codes go round through larger x and larger y (1), larger
	 * y (2), up to larger x and smaller y (7). A cursor exactly on the point leaves powerFrame
	 * unchanged.
	 */
	public static void updateDirection()
	{
		if (cursorX < bladeTargetX && cursorY < bladeTargetY)
		{
			powerFrame = 5f;
		}

		if (cursorX < bladeTargetX && cursorY == bladeTargetY)
		{
			powerFrame = 4f;
		}

		if (cursorX < bladeTargetX && cursorY > bladeTargetY)
		{
			powerFrame = 3f;
		}

		if (cursorX > bladeTargetX && cursorY < bladeTargetY)
		{
			powerFrame = 7f;
		}

		if (cursorX > bladeTargetX && cursorY == bladeTargetY)
		{
			powerFrame = 0f;
		}

		if (cursorX > bladeTargetX && cursorY > bladeTargetY)
		{
			powerFrame = 1f;
		}

		if (cursorX == bladeTargetX && cursorY > bladeTargetY)
		{
			powerFrame = 2f;
		}

		if (cursorX == bladeTargetX && cursorY < bladeTargetY)
		{
			powerFrame = 6f;
		}
	}

	static void refillBoard()
	{
		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				cells[i][j].idle = false;
				cells[i][j].posX = j * 40;
				cells[i][j].posY = i * 40 + 80;
				// Scale grows with depth on screen. Row 0 (posY 80) gives 5.4 and row 7 (posY 360)
				// gives 10.3.
				cells[i][j].scaleY = cells[i][j].posY / 400f * 100f * 7f / 100f + 4f;
				// The snapshot is taken before refillTiles, so shadowCells keeps the state from
				// before the refill.
				shadowCells[i][j].piece = cells[i][j].piece;
				shadowCells[i][j].frozen = cells[i][j].frozen;
				shadowCells[i][j].total = cells[i][j].total;
				shadowCells[i][j].toggled = cells[i][j].toggled;
				shadowCells[i][j].columns = cells[i][j].columns;
				shadowCells[i][j].normX = cells[i][j].normX;
				shadowCells[i][j].normY = cells[i][j].normY;
				shadowCells[i][j].posX = cells[i][j].posX;
				shadowCells[i][j].posY = cells[i][j].posY;
				shadowCells[i][j].speedLevel = cells[i][j].speedLevel;
				shadowCells[i][j].wobbling = cells[i][j].wobbling;
				shadowCells[i][j].flipped = cells[i][j].flipped;
				shadowCells[i][j].combo = cells[i][j].combo;
				shadowCells[i][j].depth = cells[i][j].depth;
				shadowCells[i][j].scaleY = cells[i][j].scaleY;
				shadowCells[i][j].endX = cells[i][j].endX;
				shadowCells[i][j].fruitType = cells[i][j].fruitType;
				shadowCells[i][j].rows = cells[i][j].rows;
				shadowCells[i][j].mode = cells[i][j].mode;
				shadowCells[i][j].killed = cells[i][j].killed;
				cells[i][j].jammed = false;
			}
		}

		refillTiles();

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// Cells still empty get a grid position and size 40. Unchecked ones also get type
				// 15 and the zoomed flag, which hands their drawing to animateFalling.
				if (cells[i][j].piece < 0)
				{
					cells[i][j].flightX = j * 40;
					cells[i][j].flightY = i * 40 + 80;
					cells[i][j].size = 40f;

					if (!cells[i][j].checked)
					{
						cells[i][j].piece = 15;
						cells[i][j].zoomed = true;
						cells[i][j].endX = 0f;
						cells[i][j].fruitType = 8;
					}

					if (cells[i][j].toggled)
					{
						cells[i][j].toggled = false;
					}

					cells[i][j].mode = -1;
				}
			}
		}

		startTime2 = currentTime;
		// While boardResetPending and hasMoved are both set, neither drawing stage of redrawBoard
		// draws a fruit, so the board bitmap shows no fruit until the pending flag is cleared.
		boardResetPending = true;
		hasMoved = true;

		if (gameMode == 4)
		{
			countUpStart = currentTime;
		}

		if (soundEnabled && !animating)
		{
			GameView.playSound(1);
		}
	}

	/**
	 * Draws the board fruits, pulsing the size of the zoomed cells
	 */
	static void animateFalling()
	{
		// Elapsed time since the last frame. This local hides the field of the same name.
		float currentTime = LevelManager.currentTime - lastTime;

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				if (cells[i][j].zoomed)
				{
					// Texture column is endX eighths wide from the left: endX 3 uses u from 0.375
					// to 0.5.
					float pieceScale = cells[i][j].endX / 8f;
					float columnPosition = pieceScale + 0.125000f;
					if (pulseState == 1)
					{
						// Size shrinks by d while x and y move by d/2, so the sprite keeps its
						// centre. For example, size 40 to 38 moves x and y by 1.
						cells[i][j].size -= currentTime / 10f;

						if (cells[i][j].size < 31f)
						{
							cells[i][j].size = 31f;
						}

						cells[i][j].flightX += currentTime / 10f / 2f;
						cells[i][j].flightY += currentTime / 10f / 2f;
					}
					else if (pulseState == 2)
					{
						cells[i][j].size += currentTime / 5f;

						if (cells[i][j].size > 54f)
						{
							cells[i][j].size = 53f;
						}

						cells[i][j].flightX -= currentTime / 5f / 2f;
						cells[i][j].flightY -= currentTime / 5f / 2f;
					}

					if (cells[i][j].depth >= 0 && cells[i][j].depth < 15)
					{
						renderer.drawSlice(spriteIds[cells[i][j].depth], cells[i][j].flightX, cells[i][j].flightY, cells[i][j].size, cells[i][j].size, pieceScale, 0.000000f, columnPosition, 1.000000f, false);
					}

					// pulseState is shared by all zoomed cells, so the last zoomed cell in scan
					// order decides whether pulsing stops or switches to growing. Nothing here
					// moves it from 0 to 1.
					if (cells[i][j].size >= 52f)
					{
						pulseState = 0;
					}

					if (cells[i][j].size < 32f)
					{
						pulseState = 2;
					}
				}
				else if (!cells[i][j].frozen && !cells[i][j].checked && cells[i][j].piece >= 0)
				{
					renderer.drawSlice(spriteIds[cells[i][j].piece]
					        , cells[i][j].posX + 1, cells[i][j].posY + 1, 38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, false);
				}
			}
		}
	}

	/**
	 * Collects, per fruit type, the sizes of its connected groups and their total
	 */
	static void recomputeColumns()
	{
		// flags is shared across all fruit types. A cell flagged -1 is never used as a new
		// starting point.
		int[][] flags = new int[8][8];

		for (int i = 0; i < flags.length; i++)
		{
			for (int j = 0; j < flags[i].length; j++)
			{
				flags[i][j] = 0;
			}
		}

		for (int i = 0; i < 8; i++)
		{
			if (fruitTypes[i] != -1)
			{
				fruitGroups[i].fruitType = fruitTypes[i];
				fruitGroups[i].groupSizes.clear();

				for (int j = 0; j < 8; j++)
				{
					for (int k = 0; k < 8; k++)
					{
						if (fruitGroups[i].fruitType == cells[j][k].piece && flags[j][k] != -1)
						{
							int groupSize = floodFill(j, k, flags, fruitGroups[i].fruitType, 1, i);
							fruitGroups[i].groupSizes.add(groupSize);
						}
					}
				}

				// Group sizes are sorted ascending, and cellTotal receives their sum.
				Collections.sort(fruitGroups[i].groupSizes);
				int total = 0;

				for (Integer integer : fruitGroups[i].groupSizes)
				{
					total += integer.intValue();
				}

				fruitGroups[i].cellTotal = total;
			}
		}
	}

	/**
	 * Selects the nearest cell that holds the selected fruit type
	 */
	public static void selectNearestCell()
	{
		// Cursor to cell: (130, 210) gives row 3, column 3. Casting truncates toward zero, so
		// cursorY between 40 and 80 also yields row 0.
		int cellCenterY = (int) ((cursorY - 80f) / 40f);
		int cellCenterX = (int) (cursorX / 40f);
		arrowSize = 60;

		// The cursor's own cell is never tested, and the first match in this scan order wins,
		// which is not always the closest. With no match, the cursor stays as it is, but arrowSize
		// is still set.
		for (int i = 1; i < 8; i++)
		{
			for (int j = 1; j < 8; j++)
			{
				int row = cellCenterY + i;

				if (isInBounds(row, cellCenterX))
				{
					if (cells[row][cellCenterX].piece == comboCount && !cells[row][cellCenterX].enabled)
					{
						setCursor(row, cellCenterX);

						return;
					}
				}

				row = cellCenterY - i;

				if (isInBounds(row, cellCenterX))
				{
					if (cells[row][cellCenterX].piece == comboCount && !cells[row][cellCenterX].enabled)
					{
						setCursor(row, cellCenterX);

						return;
					}
				}

				int column = cellCenterX + j;

				if (isInBounds(cellCenterY, column))
				{
					if (cells[cellCenterY][column].piece == comboCount && !cells[cellCenterY][column].enabled)
					{
						setCursor(cellCenterY, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(cellCenterY, column))
				{
					if (cells[cellCenterY][column].piece == comboCount && !cells[cellCenterY][column].enabled)
					{
						setCursor(cellCenterY, column);

						return;
					}
				}

				row = cellCenterY + i;
				column = cellCenterX + j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].piece == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].piece == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				row = cellCenterY - i;
				column = cellCenterX + j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].piece == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].piece == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}
			}
		}
	}

    // Set by the level select screen to the number of freeze levels it lists.
    static int freezeTotal;
    // The flood fill of resetBoard: true while it starts a new path.
    static boolean floodStarted;
    // Centre of the last cell of a finished path, the point its cells fly to.
    static float pathEndX, pathEndY;

    public static int getState() {
        return state;
    }

    // Flies the special-26 blade from where it is to the cell (row, col), which animateBlade
    // slices on arrival.
    static void setCursor(int row, int col) {
        bladeStartX = (int) cursorX;
        bladeStartY = (int) cursorY;
        bladeTargetX = col * 40;
        bladeTargetY = row * 40 + 80;
        selRow = row;
        selCol = col;
        hintVisible = false;
    }

    // Switches off every spark and trail particle.
    static void clearEffects() {
        for (int i = 0; i < 300; i++) {
            sparkPool[i].active = false;
            trailPool[i].active = false;
        }
    }

    // Retires the five flying coins.
    static void clearBonuses() {
        for (int i = 0; i < 5; i++) {
            flyingCoins[i].active = false;
        }
    }
}
