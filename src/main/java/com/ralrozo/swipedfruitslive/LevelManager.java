package com.ralrozo.swipedfruitslive;
import android.content.SharedPreferences;

/**
 * Shared game state and the board layout tables used by the levels.
 */
public class LevelManager {

    /**
     * These eight tables all hold 4 entries. Any code that walks them with one shared index
     * depends on their lengths staying equal.
     */
    public static boolean[] blocked = new boolean[4];
    public static float[] blockX = new float[4];
    public static float[] blockY = new float[4];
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
    public static int fruitCount3 = 0;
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
    public static float comboScale = 0.0f;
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
    static float[] speedSteps = new float[]{-0.2f, 0.5f, 1.0f, 1.5f, 1.8f, 2.3f, 3.0f, 4.0f};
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
     * levels, tiles and animations, stays null until something assigns it.
     */
    static ColumnInfo[] effects2 = new ColumnInfo[5];
    /**
     * These 8x8 grids match the 0 to 7 coordinate range used by the layout tables and cell
     * strings.
     */
    static BoardCell[][] cells = new BoardCell[8][8];
    static BoardCell[][] shadowCells = new BoardCell[8][8];
    /**
     * This table has 20 slots, indexed 0 to 19, while levelIndex starts at 1.
     */
    static LevelConfig[] levels = new LevelConfig[20];
    static int[][] frameIndices = new int[8][8];
    public static TileSprite[][] tiles = new TileSprite[8][8];
    static ScoreEntry[] animations = new ScoreEntry[8];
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
    public static boolean finishing2 = false;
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
}
