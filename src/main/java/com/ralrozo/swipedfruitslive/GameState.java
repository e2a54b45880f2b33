package com.ralrozo.an.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public class GameState {
	public static DrawCanvas renderer;
	static Context context;
	private static Resources resources;
	public static BackEasing soundManager;
	static SharedPreferences gamePrefs;
	static SharedPreferences.Editor prefsEditor;
	static SharedPreferences scorePrefs;
	private static GameView activity;
	static int[] spriteIds;
	static int[] columnHeights;
	static CellEffect[] effects;
	static BoardCell[][] cells;
	static IceCell[] fruitPool;
	static IceCell[] bombPool;
	static BoardCell[][] shadowCells;
	public static TileSprite[][] tiles;
	static ScoreEntry[] animations;
	static float coinAngle2;
	public static boolean animating5;
	static float[][] directionTable;
	public static boolean allFruitsIdle;
	public static float bladeAngle;
	static float pulseAngle;
	public static int pathLength;
	public static int state;
	public static int count;
	public static long currentTime;
	public static boolean comboActive;
	public static int[] scoreTable;
	public static int score;
	public static int baseScore;
	public static int bestChainLength;
	public static boolean showBonus;
	public static int boardX;
	private static int chainFlag;
	public static HudState effects3;
	public static int scoreOffset;
	public static long pausedDuration;
	public static int bonusTotal;
	public static boolean bonusActive;
	static long lastActionTime;
	public static int baseY;
	public static boolean busy;
	public static boolean boardDirty2;
	public static boolean cascading;
	public static int pieceCount;
	public static boolean animating;
	public static boolean animating3;
	public static int bonusTimer;
	public static float cursorX;
	public static float cursorY;
	public static int cellPixelY;
	static int remainingSeconds;
	public static float fallSpeed2;
	static int levelIndex;
	public static int lives2;
	static int moveCount;
	static int bonusSeconds;
	static int levelNumber;
	static Bitmap backgroundBitmap;
	public static int rewardCount;
	public static int blockedCount;
	public static boolean blockedB;
	public static boolean isPaused;
	public static boolean paused;
	static int[][] spawnTable;
	public static boolean boardStable;
	public static float targetY2;
	public static int delaySeconds;
	public static boolean dialogOpen2;
	private static String label;
	private static String hintText;
	public static int cellCount;
	static int[] fruitTypes;
	public static int maxMoves;
	public static boolean hintShown;
	public static int gameMode2;
	
	public static long startTime;
	public static boolean gameOver;
	public static String dataC;
	public static String dataAT;
	public static long lastTime;
	public static long lastFrameTime2;
	static int count3;
	static Bitmap overlayBitmap;
	static BitmapFactory.Options bitmapOptions;
	static LevelConfig[] levels;
	public static boolean boardResetPending;
	public static boolean hasMoved;
	public static int difficulty;
	public static float boardX2;
	static float animProgress;
	public static int[][] blockedCells;
	public static boolean soundEnabled;
	public static boolean bitmapReady;
	public static int levelNumber2;
	static int[][] frameIndices;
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
		float speed = ((float) (currentTime - GameState.lastTime) / 800.0f) * 8.0f;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (GameState.cells[row][col].killed) {
					// coinAngle2 stays below 15 at draw time, so frame is 1..15. At 14.9,
					// round(15.4) gives 15, u0 = 0.9375 and u1 = 1.0, the right edge of the strip.
					int frame = Math.round(GameState.coinAngle2 + 0.5f);
					float u0 = frame / 16.0f;
					float u1 = u0 + 0.0625f;
					GameState.renderer.drawSlice(R.drawable.s_coin, GameState.cells[row][col].posX + 23.0f, GameState.cells[row][col].posY + 23.0f, 16.0f, 16.0f, u0, 0.0f, u1, 1.0f, false);
					// coinAngle2 is one counter shared by every killed cell and advances once per
					// killed cell drawn, so each cell shows a later frame than the one before it,
					// and more killed cells make the strip cycle faster.
					GameState.coinAngle2 += speed;
					if (GameState.coinAngle2 >= 15.0f) {
						GameState.coinAngle2 = 0.0f;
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
		GameState.activity = gameView;
		GameState.resources = gameView.getResources();
		GameState.effects3 = new HudState();
		GameState.backgroundBitmap = null;
		GameState.overlayBitmap = null;
		GameState.scoreOffset = 0;
		GameState.bestChainLength = 0;

		GameState.bitmapOptions = new BitmapFactory.Options();
		GameState.bitmapOptions.inPurgeable = true;
		GameState.bitmapOptions.inSampleSize = 1;
		GameState.bitmapOptions.inScaled = false;
		GameState.bitmapOptions.inDensity = 0;
		GameState.bitmapOptions.inDither = false;
		// inMutable exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11) {
			GameState.bitmapOptions.inMutable = true;
		}
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		GameState.bitmapOptions.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

		GameState.context = context;
		GameState.soundManager = new BackEasing(context);
		GameState.fruitPool = new IceCell[300];
		GameState.bombPool = new IceCell[300];
		GameState.directionTable = new float[8][2];
		GameState.sparkColors = new float[2][2];

		// score is the loop counter here, so score is 300 when init returns.
		for (GameState.score = 0; GameState.score < 300; GameState.score++) {
			GameState.fruitPool[GameState.score] = new IceCell();
			GameState.bombPool[GameState.score] = new IceCell();
		}

		GameState.gamePrefs = context.getSharedPreferences("gameStatePref", 0);
		GameState.prefsEditor = GameState.gamePrefs.edit();
		GameState.scorePrefs = context.getSharedPreferences("SpecialPref", 0);
		GameState.scorePrefs.edit();

		GameState.bitmapReady = false;
		GameState.state = 0;
		GameState.gameMode2 = 3;
		// The highest index written is 36, so spriteIds needs at least 37 slots. The same holds
		// for the other arrays filled below: columnHeights needs 3, effects 5, animations 8,
		// spawnTable 3 by 13, levels 20, blockedCells 70 by 2, and cells, shadowCells and tiles 8
		// by 8.
		GameState.spriteIds[0] = R.drawable.s1;
		GameState.spriteIds[1] = R.drawable.s2;
		GameState.spriteIds[2] = R.drawable.s3;
		GameState.spriteIds[3] = R.drawable.s4;
		GameState.spriteIds[4] = R.drawable.s5;
		GameState.spriteIds[5] = R.drawable.s6;
		GameState.spriteIds[6] = R.drawable.s7;
		GameState.spriteIds[7] = R.drawable.s8;
		GameState.spriteIds[8] = R.drawable.s9;
		GameState.spriteIds[9] = R.drawable.s10;
		GameState.spriteIds[10] = R.drawable.s11;
		GameState.spriteIds[11] = R.drawable.s12;
		GameState.spriteIds[12] = R.drawable.s13;
		GameState.spriteIds[13] = R.drawable.s14;
		GameState.spriteIds[14] = R.drawable.s15;
		GameState.spriteIds[15] = R.drawable.disappear_8f;
		GameState.spriteIds[18] = R.drawable.wizard_anim;
		GameState.spriteIds[21] = R.drawable.witchmini_anim;
		GameState.spriteIds[19] = R.drawable.squirrel_vert;
		GameState.spriteIds[36] = R.drawable.squirrel_hori;
		GameState.spriteIds[20] = R.drawable.blade_fast_hd;
		GameState.spriteIds[23] = R.drawable.knife;
		GameState.spriteIds[22] = R.drawable.shield_animated;
		GameState.spriteIds[16] = R.drawable.rewardtext;
		GameState.spriteIds[17] = R.drawable.selectgem;
		GameState.spriteIds[24] = R.drawable.scatteringstars;
		GameState.spriteIds[34] = R.drawable.monkey_anim;
		GameState.spriteIds[35] = R.drawable.filledglass;
		GameState.spriteIds[26] = R.drawable.blade_normal;
		GameState.spriteIds[27] = R.drawable.spl_wmini;
		GameState.spriteIds[25] = R.drawable.splwitchman;
		GameState.spriteIds[28] = R.drawable.shield_static;
		GameState.spriteIds[29] = R.drawable.spl_squirrel;
		GameState.spriteIds[30] = R.drawable.monkey_static;
		GameState.spriteIds[31] = R.drawable.emptyglass;
		GameState.spriteIds[32] = R.drawable.basket_hd;
		GameState.spriteIds[33] = R.drawable.starglow;
		GameState.columnHeights[0] = R.drawable.bg_swflive_1;
		GameState.columnHeights[1] = R.drawable.bg_swflive_2;
		GameState.columnHeights[2] = R.drawable.bg_swflive_3;

		GameState.renderer = GameView.getDrawCanvas();
		GameState.renderer.drawGridCell(GameState.spriteIds[15], 8, 1, 38, 38, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[22], 8, 1, 64, 64, true);
		GameState.renderer.loadBitmap(GameState.spriteIds[16], 128.0f, 288.0f, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[17], 4, 1, 44, 44, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[18], 8, 2, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[21], 8, 2, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[23], 4, 1, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[36], 8, 1, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[19], 8, 1, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[20], 8, 1, 64, 64, true);
		GameState.renderer.loadBitmap(R.drawable.light_vert, 256.0f, 320.0f, true);
		GameState.renderer.loadBitmap(R.drawable.light_hozr, 320.0f, 256.0f, true);
		GameState.renderer.loadBitmap(R.drawable.jmburst_512x512, 256.0f, 256.0f, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[33], 8, 1, 40, 40, true);
		GameState.renderer.loadBitmap(GameState.spriteIds[24], 512.0f, 512.0f, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[34], 8, 1, 64, 64, true);
		GameState.renderer.drawGridCell(GameState.spriteIds[35], 8, 1, 64, 64, true);
		GameState.renderer.loadBitmap(R.drawable.sliced_hd, 1024.0f, 64.0f, true);

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				GameState.cells[row][col] = new BoardCell();
				GameState.shadowCells[row][col] = new BoardCell();
			}
		}

		for (int i = 0; i < 5; i++) {
			GameState.effects[i] = new CellEffect();
		}

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				GameState.tiles[row][col] = new TileSprite();
				GameState.tiles[row][col].active = false;
				GameState.tiles[row][col].slotCount = 1;
				GameState.tiles[row][col].selected = false;
			}
		}

		for (int i = 0; i < 8; i++) {
			GameState.animations[i] = new ScoreEntry();
		}

		GameState.spawnTable[0][0] = 3;
		GameState.spawnTable[0][1] = 5;
		GameState.spawnTable[0][2] = 1;
		GameState.spawnTable[0][3] = 0;
		GameState.spawnTable[0][4] = 2;
		GameState.spawnTable[0][5] = 14;
		GameState.spawnTable[0][6] = 9;
		GameState.spawnTable[0][7] = 6;
		GameState.spawnTable[0][8] = 5;
		GameState.spawnTable[0][9] = 0;
		GameState.spawnTable[0][10] = 0;
		GameState.spawnTable[0][11] = 3;
		GameState.spawnTable[0][12] = -1;
		GameState.spawnTable[1][0] = 12;
		GameState.spawnTable[1][1] = 0;
		GameState.spawnTable[1][2] = 8;
		GameState.spawnTable[1][3] = 5;
		GameState.spawnTable[1][4] = 13;
		GameState.spawnTable[1][5] = 6;
		GameState.spawnTable[1][6] = 7;
		GameState.spawnTable[1][7] = 2;
		GameState.spawnTable[1][8] = 9;
		GameState.spawnTable[1][9] = 0;
		GameState.spawnTable[1][10] = 0;
		GameState.spawnTable[1][11] = 3;
		GameState.spawnTable[1][12] = -1;
		GameState.spawnTable[2][0] = 6;
		GameState.spawnTable[2][1] = 2;
		GameState.spawnTable[2][2] = 8;
		GameState.spawnTable[2][3] = 3;
		GameState.spawnTable[2][4] = 0;
		GameState.spawnTable[2][5] = 12;
		GameState.spawnTable[2][6] = 5;
		GameState.spawnTable[2][7] = 14;
		GameState.spawnTable[2][8] = 9;
		GameState.spawnTable[2][9] = 3;
		GameState.spawnTable[2][10] = 3;
		GameState.spawnTable[2][11] = 0;
		GameState.spawnTable[2][12] = -1;
		// levels holds indexes 0..19, so levelIndex must stay in that range when drawGridSprites
		// reads its weights.
		GameState.levels[0] = new LevelConfig(120, 20000);
		GameState.levels[1] = new LevelConfig(120, 23000);
		GameState.levels[2] = new LevelConfig(120, 26000);
		GameState.levels[3] = new LevelConfig(120, 29000);
		GameState.levels[4] = new LevelConfig(120, 32000);
		GameState.levels[5] = new LevelConfig(120, 35000);
		GameState.levels[6] = new LevelConfig(120, 38000);
		GameState.levels[7] = new LevelConfig(120, 42000);
		GameState.levels[8] = new LevelConfig(120, 46000);
		GameState.levels[9] = new LevelConfig(120, 50000);
		GameState.levels[10] = new LevelConfig(120, 55000);
		GameState.levels[11] = new LevelConfig(120, 60000);
		GameState.levels[12] = new LevelConfig(120, 65000);
		GameState.levels[13] = new LevelConfig(120, 70000);
		GameState.levels[14] = new LevelConfig(120, 75000);
		GameState.levels[15] = new LevelConfig(120, 80000);
		GameState.levels[16] = new LevelConfig(120, 85000);
		GameState.levels[17] = new LevelConfig(120, 90000);
		GameState.levels[18] = new LevelConfig(120, 95000);
		GameState.levels[19] = new LevelConfig(120, 100000);

		for (int i = 0; i < 300; i++) {
			GameState.fruitPool[i].active = false;
			GameState.bombPool[i].active = false;
		}

		// Each pair has length 1 (0.5² + 0.866² ≈ 1). The eight pairs are the unit directions at
		// 30° steps, skipping the axes and diagonals.
		GameState.directionTable[0][0] = -0.5f;
		GameState.directionTable[0][1] = -0.866f;
		GameState.directionTable[1][0] = -0.866f;
		GameState.directionTable[1][1] = -0.5f;
		GameState.directionTable[2][0] = -0.866f;
		GameState.directionTable[2][1] = 0.5f;
		GameState.directionTable[3][0] = -0.5f;
		GameState.directionTable[3][1] = 0.866f;
		GameState.directionTable[4][0] = 0.5f;
		GameState.directionTable[4][1] = -0.866f;
		GameState.directionTable[5][0] = 0.866f;
		GameState.directionTable[5][1] = -0.5f;
		GameState.directionTable[6][0] = 0.866f;
		GameState.directionTable[6][1] = 0.5f;
		GameState.directionTable[7][0] = 0.5f;
		GameState.directionTable[7][1] = 0.866f;
		// Both rows are also unit-length pairs, e.g. 0.25² + 0.966² ≈ 1.
		GameState.sparkColors[0][0] = -0.5f;
		GameState.sparkColors[0][1] = -0.866f;
		GameState.sparkColors[1][0] = 0.25f;
		GameState.sparkColors[1][1] = 0.966f;
		GameState.bonusSeconds = 0;
		GameState.levelNumber = 0;
		GameState.lives2 = 3;
		GameState.baseScore = 100;
		GameState.boardDirty2 = false;
		GameState.hasMoved = false;
		GameState.boardResetPending = false;
		GameState.comboActive = true;
		GameState.boardStable = false;
		GameState.isPaused = false;
		GameState.dialogOpen2 = false;
		GameState.hintShown = false;
		GameState.busy = false;
		GameState.animating3 = false;
		GameState.showBonus = false;
		GameState.bonusActive = false;
		GameState.paused = false;
		GameState.cascading = false;
		GameState.animating5 = false;
		GameState.fallSpeed2 = 0.0f;
		GameState.pieceCount = 0;
		GameState.bonusTimer = 100;
		GameState.delaySeconds = 30;
		// delaySeconds must be set before this copy, or remainingSeconds keeps its old value.
		GameState.remainingSeconds = GameState.delaySeconds;
		GameState.maxMoves = 9;
		GameState.label = "";
		GameState.hintText = "";
		GameState.boardX = 0;
		GameState.baseY = 80;
		GameState.blockedCount = 0;
		GameState.lastFrameTime2 = 0;
		GameState.moveCount = 0;
		GameState.pausedDuration = 0;
		GameState.count = 0;
		GameState.bonusTotal = 0;
		GameState.animating = false;
		GameState.blockedB = false;
		GameState.pathLength = 0;
		GameState.gameOver = false;
		GameState.boardX2 = 0.0f;
		GameState.animProgress = 0.0f;
		GameState.allFruitsIdle = false;
		GameState.lastActionTime = 1L;
		GameState.chainFlag = 1;

		// Each of the 70 entries starts at (-1, -1), outside any 0..7 board index.
		for (int i = 0; i < 70; i++) {
			GameState.blockedCells[i][0] = -1;
			GameState.blockedCells[i][1] = -1;
		}

		// startTime is taken last, so it marks the end of loading rather than the start of init.
		GameState.startTime = System.currentTimeMillis();
	}


	// -------------------------------------------------------------------------
	//  drawGridSprites
	//  Walks the grid and renders animated sprites (monkeys, blades, etc.).
	//  A sprite cell without a bonus fruit gets one picked by the level's weights.
	// -------------------------------------------------------------------------
	static void drawGridSprites() {
		int count = 0;
		for (int sprite = 0; sprite < GameState.cellCount; sprite++) {
			count += GameState.levels[GameState.levelIndex].weights[sprite];
		}

			// 200 ms since lastTime gives 200 / 800 * 4 = 1 frame of sprite animation.
			float deltaTime = (float) (GameState.currentTime - GameState.lastTime) / 800.0f;
			float animSpeed = deltaTime * 4.0f;

			for (int col = 0; col < 8; col++) {
				for (int d = 0; d < 8; d++) {

					// Only cells in modes 25..32 are drawn here. Every other cell is skipped
					// before a bonus is assigned.
					boolean isSprite = (GameState.cells[col][d].mode == 26
							|| GameState.cells[col][d].mode == 27
							|| GameState.cells[col][d].mode == 25
							|| GameState.cells[col][d].mode == 28
							|| GameState.cells[col][d].mode == 29
							|| GameState.cells[col][d].mode == 30
							|| GameState.cells[col][d].mode == 32
							|| GameState.cells[col][d].mode == 31
							|| GameState.cells[col][d].mode == 32);

					if (!isSprite) {
						continue;
					}

					if (GameState.cells[col][d].bonus < 0) {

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
							hit += GameState.levels[GameState.levelIndex].weights[i];
							if (hit > newRand) {
								break;
							}
						}

						GameState.cells[col][d].bonus = GameState.fruitTypes[i];
						dropTiles();
						resetBoard2();
					}

					// The strip is treated as 8 frames: fruitType is the divisor for u0 below and
					// the wrap limit for endX.
					GameState.cells[col][d].fruitType = 8;
					GameState.cells[col][d].phase = GameState.currentTime;

					float posX;
					float posY;

					// Idle cells take their drawing position from rotation and speed instead of
					// posX and posY.
					if (GameState.cells[col][d].idle) {
						posX = GameState.cells[col][d].rotation;
						posY = GameState.cells[col][d].speed;
					} else {
						posX = GameState.cells[col][d].posX;
						posY = GameState.cells[col][d].posY;
					}

					// pulseAngle is reset once it reaches 3 and never goes negative, so every mode
					// 30 cell takes this branch. Its frame is 1..3 of a 4-slice strip, each slice
					// 0.25 wide.
					if (GameState.cells[col][d].mode == 30
							&& GameState.pulseAngle >= 0.0f
							&& GameState.pulseAngle < 4.0f) {

						int frame = Math.round(GameState.pulseAngle + 0.5f);
						float u0 = frame / 4.0f;
						float u1 = u0 + 0.25f;

						if (GameState.cells[col][d].mode == 30) {
							GameState.renderer.drawSlice(GameState.spriteIds[GameState.cells[col][d].mode], posX - 7.0f, posY + 10.0f, 32.0f, 32.0f, u0, 0.0f, u1, 1.0f, true);
						}

					} else if (GameState.cells[col][d].endX >= 0
							&& GameState.cells[col][d].endX < GameState.cells[col][d].fruitType) {

						float frame = Math.round(GameState.cells[col][d].endX + 0.5f);
						float u0 = frame / GameState.cells[col][d].fruitType;
						float u1 = u0 + 1.0f / GameState.cells[col][d].fruitType;

						// Modes 31 and 32 always draw their first slice (1/8 or 1/4 of the sheet)
						// and ignore u0. They are 34 px at offset (-5, +8) instead of 32 px at
						// (-7, +10).
						if (GameState.cells[col][d].mode == 31) {
							GameState.renderer.drawSlice(GameState.spriteIds[GameState.cells[col][d].mode], posX - 5.0f, posY + 8.0f, 34.0f, 34.0f, 0.0f, 0.0f, 0.125f, 1.0f, true);
						} else if (GameState.cells[col][d].mode == 32) {
							GameState.renderer.drawSlice(GameState.spriteIds[GameState.cells[col][d].mode], posX - 5.0f, posY + 8.0f, 34.0f, 34.0f, 0.0f, 0.0f, 0.25f, 1.0f, true);
						} else {
							GameState.renderer.drawSlice(GameState.spriteIds[GameState.cells[col][d].mode], posX - 7.0f, posY + 10.0f, 32.0f, 32.0f, u0, 0.0f, u1, 1.0f, true);
						}
					}

					GameState.cells[col][d].endX += animSpeed;
					// pulseAngle is shared and advances once per sprite cell drawn, so its speed
					// grows with the number of such cells.
					GameState.pulseAngle += animSpeed;

					GameState.cells[col][d].phase = GameState.currentTime;

					if (GameState.cells[col][d].endX < 0.0f) {
						GameState.cells[col][d].endX = 0.0f;
					}

					// endX wraps at fruitType - 1, so with 8 frames it runs 0..7 before returning
					// to 0.
					if (GameState.cells[col][d].endX >= GameState.cells[col][d].fruitType - 1) {
						GameState.cells[col][d].endX = 0.0f;
						GameState.cells[col][d].phase = GameState.currentTime;
					}

					if (GameState.pulseAngle >= 3.0f) {
						GameState.pulseAngle = 0.0f;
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

			for (int col = 0; col < GameState.cellCount; col++) {
				// A negative fruit type has no sprite sheet and is skipped.
				if (GameState.fruitTypes[col] >= 0) {
					GameState.renderer.drawGridCell(GameState.spriteIds[GameState.fruitTypes[col]], 8, 1, 38, 38, true);
				}

			}

			if (GameView.showScoreBoard == true) {
				GameState.renderer.loadBitmap(R.drawable.score_board, 185, 48, true);
				GameState.renderer.loadBitmap(R.drawable.score_title, 320, 40, true);

				// Mode 6 loads six extra bitmaps on top of the score board.
				if (GameState.gameMode2 == 6) {
					GameState.renderer.loadBitmap(R.drawable.glow_nxt, 64, 64, true);
					GameState.renderer.loadBitmap(R.drawable.juicy, 170, 100, true);
					GameState.renderer.loadBitmap(R.drawable.icecube_hd, 256, 64, true);
					GameState.renderer.loadBitmap(R.drawable.ice_destroy_hd, 512, 64, true);
					GameState.renderer.loadBitmap(R.drawable.ice_destroy_light_hd, 512, 64, true);
					GameState.renderer.loadBitmap(R.drawable.cup_hd, 384, 128, true);
				}
			} else {
				//Label on top of board
				GameState.renderer.loadBitmap(R.drawable.watching_hd, 128, 32, true);
				GameState.renderer.loadBitmap(R.drawable.leaderboard_txt_hd, 200, 32, true);
			}

			IGT_GameActivity.getProgressHandler().sendEmptyMessage(2);

			// Sound plays only when it is enabled and the caller asks for it.
			if (GameState.soundEnabled && playSound) {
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
		renderer.drawSlice(spriteIds[33], GameState.cursorX - 20, GameState.cursorY - 20, 40, 40, u0, 0.0f, u0 + 0.125f, 1.0f, true);

		// The step is a fixed 0.3 per call, so the glow's speed follows the call rate, not elapsed
		// time.
		bladeAngle += 0.3f;
		if (bladeAngle >= 7.0f) {
			bladeAngle = 0;
		}
	}

}
