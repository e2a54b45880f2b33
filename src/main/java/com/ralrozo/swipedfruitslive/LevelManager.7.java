package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import java.util.Random;

public class LevelManager {
	private static GameView activity;

	static Context context;
	private static Resources resources;
	
	static BitmapFactory.Options bitmapOptions;
	static Bitmap backgroundBitmap, overlayBitmap;
	public static boolean bitmapReady;
	public static float bladeAngle;

	public static ImageRenderer renderer;
	public static int cellCount;

	public static int[][] gridTypes;

	static int[][] cellMarks;
	public static int frameCounter;

	public static boolean boardResetPending;

	public static boolean bonusRound;
	public static boolean bonusActive;

	public static int bonusCounter;

	public static int bonusTimer, bonusCount2;

	public static int lives, lives2;

	public static int freezesLeft;

	public static int highScore;

	public static boolean gameOver;

	public static int crateCount;

	public static int collectedCoins;

	public static int maxMoves;

	public static int chainCount;

	public static int bestLevelScore;

	public static int chainLevel;

	public static boolean boardStable;

	public static boolean dialogOpen;
	public static boolean dialogOpen2;

	public static int chainLength;

	public static int bestChainLength;

	public static float fallSpeed2;

	public static SpinWheel effects;

	static IceCell fruitPool[];

	static IceCell bombPool[];

	static int remainingSeconds;

	static Random random;

	public static boolean showBonus;

	public static boolean hasMoved;

	private static String hintText, label;
	public static long frameDuration;

	public static boolean blockedB;

	public static int bonusTotal;

	public static boolean[] blocked;

	public static boolean[] markers;

	public static int blockedCount;

	public static float[] blockX;

	public static float[] targetX;

	public static float[] blockY;

	public static int scoreDelta;

	public static int bombsUsed;

	public static boolean cascading;

	public static boolean isPaused;

	public static boolean needsRedraw, comboActive;

	public static boolean frozenCursor;

	public static int scoreOffset;

	public static int baseScore;

	public static boolean animating;

	public static boolean animating3;

	public static boolean animating5;

	public static int animFrame;

	public static int animStep;

	public static long frameStartTime;

	static long lastActionTime;

	public static int count;

	public static long lastFrameTime4;

	public static long lastFrameTime3;

	public static long currentTime;

	public static long startTime;

	public static long lastFrameTime;

	public static long deadline;
	
	public static int boardX, baseY;
	
	public static boolean boardDirty2;

	public static boolean busy;

	public static boolean boardLocked, frozen, menuOpen, hintShown;

	public static boolean soundEnabled;

	public static boolean allFruitsIdle;

	public static boolean ready;

	public static int pathLength;

	static int levelNumber;

	private static int chainFlag;

	public static int delaySeconds;

	static BoardCell[][] cells;

	static BoardCell[][] shadowCells;

	static CollectEffect[] effects2;

	static int[] columnHeights;

	public static int pieceCount;

	static int moveCount;

	static int[] fruitTypes;

	static int bonusSeconds;

	public static int gameMode2;
	
	static SharedPreferences gamePrefs;
	
	static SharedPreferences.Editor prefsEditor;
	
	static String levelKey;
	static int levelIndexUnused;
	private static int colorIndex;
	static Quad[] levels;
	public static SlotState[][] tiles;

	public static void updateTimers() {
		if (isPaused) {
			// While paused, both clocks are re-anchored to now, so the countdown and count-up
			// resume from their frozen values. For example, 30 seconds left puts startTime 30000
			// ms ahead.
			startTime = currentTime + (remainingSeconds * 1000);
			lastFrameTime4 = (currentTime) - (count * 1000);
		}

		if (gameMode2 == 5)
			remainingSeconds = (int) (startTime - currentTime) / 1000;

		if (gameMode2 == 4) {
			// Mode 4 tracks seconds elapsed since lastFrameTime4 as well as seconds left. Mode 5
			// only counts down.
			count = (int) ((currentTime) - (lastFrameTime4)) / 1000;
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
				cells[i][col].bonus = shadowCells[i][col].bonus;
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
					// Cells with bonus 25 to 32, or frozen cells, keep their endX; all other
					// untoggled cells are reset to 0.
					if (cells[i][col].bonus == 25 || cells[i][col].bonus == 27
							|| cells[i][col].bonus == 29
							|| cells[i][col].bonus == 28
							|| cells[i][col].bonus == 30
							|| cells[i][col].bonus == 31
							|| cells[i][col].bonus == 32
							|| cells[i][col].bonus == 26) {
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
			// gives 2, and 14 up gives 3 or 4.
			if (chainLength >= 6 && chainLength <= 9)
				resetScroll(0);
			if (chainLength >= 10 && chainLength <= 11)
				resetScroll(1);
			if (chainLength >= 12 && chainLength <= 13)
				resetScroll(2);
			if (chainLength >= 14 && chainLength <= 15)
				resetScroll(3);
			if (chainLength >= 15)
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

		// The wheel state is checked before lives is incremented, so it changes only on the step
		// up from zero or below.
		if (lives <= 0)
			effects.wheelState = 1;

		lives++;
		bonusCount2++;
		chainCount++;
		// Uses the first free slot of five. If all are busy, no effect appears, but the counters
		// above have already risen.
		for (int i1 = 0; i1 < 5; i1++) {
			if (effects2[i1].active)
				continue;
			effects2[i1].originX = cells[i][j].posX;
			effects2[i1].originY = cells[i][j].posY;
			effects2[i1].posX = cells[i][j].posX;
			effects2[i1].posY = cells[i][j].posY;
			effects2[i1].speed = 145;
			effects2[i1].accel = 30;
			effects2[i1].size = 22;
			// Lower rows last longer: row 5 gives 5/2 + 4 = 6.
			effects2[i1].duration = i / 2 + 4;
			effects2[i1].active = true;
			cells[i][j].killed = false;
			break;
		}

	}

	static void startLevel() {
		long cal = System.currentTimeMillis();
		currentTime = cal;
		gameMode2 = getGameMode();
		// The current code is in minutes, converted here to seconds.
		bonusSeconds = IGT_GameActivity.getCurrentCode() * 60;
		setPaused2(false);
		chainFlag = 1;

		allFruitsIdle =false ;
		hintText = "";
		label = "";
		animating = false;
		effects.wheelState = 0;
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
		
		if (gameMode2 != 6) {
			scoreOffset = gamePrefs.getInt(
					levelKey + "1", 0);
			IGT_GameActivity.gameValues.saveInt(102,
					IGT_GameActivity.gameValues.getInt2(colorIndex));

			lives2 = gamePrefs.getInt(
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
					cells[y][x].bonus = gamePrefs
							.getInt(levelKey + id, 0);
				
					if (cells[y][x].mode == 25) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].mode == 27) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].mode == 29) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].mode == 26) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].mode == 28) {
						cells[y][x].fruitType = 8;
						cells[y][x].endX = 0;
						cells[y][x].phase = currentTime;
					}
					if (cells[y][x].mode == 30  || cells[y][x].mode ==32 || cells[y][x].mode ==31) {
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

			if (gameMode2 == 5) {
				prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 5);
				remainingSeconds = delaySeconds;
				baseScore = 100;
			}
			if (gameMode2 == 4) {
				prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", 4);
				levelNumber = 6;
				remainingSeconds = bonusSeconds;
				baseScore = 100;
			}
			if (gameMode2 == 6) {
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
			bonusCount2 = gamePrefs.getInt(levelKey + id,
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

		blockedCount = 0;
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
		if (IGT_GameActivity.gameValues.getInt2(134) == 1)
			soundEnabled = true;
		else
		{
			soundEnabled =false;
		
		}
		
		

		// Snapshots the remaining time loaded from the save; mode 4 also uses it as its bonus
		// allowance.
		delaySeconds = remainingSeconds;
		if (gameMode2 == 4)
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
			if (fruitPool[i1].active)
				fruitPool[i1].active = false;
			if (bombPool[i1].active)
				bombPool[i1].active = false;
		}

		fallSpeed2 = 0;

		boardDirty2 = false;
		hasMoved = false;
		boardResetPending = false;
		comboActive = true;
		boardStable = false;
		isPaused = false;
		dialogOpen2 = false;
		frozenCursor = false;
		dialogOpen = false;
		boardLocked = false;
		frozen = false;
		menuOpen = false;
		hintShown = false;
		busy = false;
		showBonus = false;
		animating3 = false;
		bonusActive = false;
		animating5 = false;
		gameOver = false;
		cascading = false;

		if (gameMode2 == 4) {
			moveCount = bonusTotal + 0;
		} else
			moveCount = +(levelNumber - 1) % 3 + 0;

		frameStartTime = System.currentTimeMillis();

		lastFrameTime3 = System.currentTimeMillis();

		resetTilePositions();

		lastFrameTime4 = currentTime;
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
	
}
