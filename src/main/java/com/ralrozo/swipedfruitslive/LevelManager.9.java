package com.ralrozo.swipedfruitslive;

import android.content.Context;
import java.util.Random;

public class LevelManager {

	public static GameRenderer renderer;
	public static int cellCount;
	static boolean hasTarget;
	static boolean boardDirty;
	public static boolean gameRunning;
	public static boolean bonusDisabled;
	public static int maxMoves;
	static Context context;
	public static boolean soundEnabled;
	public static int state;
	/**
	 * 4 is timed, 5 is classic and 6 is freezed.
	 */
	public static int gameMode2;
	static float dragX;
	static float dragY;
	static float sweepLength;
	public static int frameCounter;
	public static float cursorX;
	static Random random;
	public static float cursorY;
	public static boolean resultReady;
	public static int lives2;
	public static boolean boardDirty3;
	static int levelNumber;
	static Cell[][] cells;
	static Cell[][] shadowCells;
	static Level[] levels;
	static int[][] board;
	public static Tile[][] tiles;
	static int[] columnCounts;
	public static int moveCount;
	static int[] fruitTypes;
	static int levelIndex;
	public static float[] tileOffsets;
	public static int[] slotValues;
	public static int[] slotTargets;
	public static boolean[] slotFlags;
	public static int[] slotIndices;
	public static int swipesLeft;
	public static int missCount;

	// animation variables
	private static int colorIndex;
	static float glowSize, shakeAmount;
	static int glowAlpha;
	static String levelKey;
	public static long lastTime;
	public static long currentTime;

	static void updateHighScores()
	{
		int i;
		int j;
		int table;
		int newScore;
		String playerName;
		
		
		playerName=IGT_GameActivity.playerPrefs.getString("playerName", "Player");
		
		
		newScore= IGT_GameActivity.gameValues.getInt2(102);
		// Scores above 999999999 leave the tables, counters and submissions untouched, because
		// this return comes before any of them.
		if(newScore>999999999)
			return;
		
		int b;
		int c;
		
		table=0;
		b=levelNumber;
		c=1;
		if(gameMode2==5) // classic mode
		{

			IGT_GameActivity.gameValues.saveInt(145, IGT_GameActivity.gameValues.getInt2(145)+1);
			IGT_GameActivity.getBilling().submitScore(context.getString(R.string.Classic), newScore);
			StatsScreen.showAchievementToast(0, levelNumber);
			table=1;
		}
		
		if(gameMode2==6) // freezed mode
		{
			table=41;
		}
		else if(gameMode2==4 ) // timed mode
		{
			if(IGT_GameActivity.badge==1 )
			{
				table=11;
				
				IGT_GameActivity.gameValues.saveInt(146, IGT_GameActivity.gameValues.getInt2(146)+1);
				IGT_GameActivity.getBilling().submitScore(context.getString(R.string.Time_Min1), newScore);
			}
			else if(IGT_GameActivity.badge==2 )
			{
				table =21;
				
				IGT_GameActivity.gameValues.saveInt(147, IGT_GameActivity.gameValues.getInt2(147)+1);
				IGT_GameActivity.getBilling().submitScore(context.getString(R.string.Time_Min2), newScore);
			}
			else if(IGT_GameActivity.badge==5)
			{
				table =31;
				
				IGT_GameActivity.gameValues.saveInt(148, IGT_GameActivity.gameValues.getInt2(148)+1);
				IGT_GameActivity.getBilling().submitScore(context.getString(R.string.Time_Min5), newScore);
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
		if(gameMode2==6)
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
				if (cells[j][i].bonus < 0)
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
		renderer.drawText("" + swipesLeft, 253, 58, 17, 0xffffff00, GameView.textFont);		
	}

	// key and id for the current game mode
	public static void setLevelKey() {
		// Timed mode with a badge other than 1, 2 or 5 leaves levelKey and colorIndex as they
		// were.
		if (gameMode2 == 5) {
			levelKey = "SwipedFruitsLivev1.0.0_cl_game";
			colorIndex = 1000;
		}
		if (gameMode2 == 4 && IGT_GameActivity.badge == 1) {
			levelKey = "SwipedFruitsLivev1.0.0_ta1_game";
			colorIndex = 1001;
		}
		if (gameMode2 == 4 && IGT_GameActivity.badge == 2) {
			levelKey = "SwipedFruitsLivev1.0.0_ta2_game";
			colorIndex = 1002;
		}
		if (gameMode2 == 4 && IGT_GameActivity.badge == 5) {
			levelKey = "SwipedFruitsLivev1.0.0_ta5_game";
			colorIndex = 1003;
		}
		if (gameMode2 == 6) {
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
				if (shadowCells[row][col].bonus >= 0)
					break;
			}

			if (row == 8)
				continue;

			for (; row < 8; row++) {
				// Each pass moves the cleared cell at row up to row 0 and shifts the rows above it
				// down one. It repeats until a kept tile lands on row. This leaves every cleared
				// cell at the top, with kept tiles below in their old order.
				while (shadowCells[row][col].bonus < 0) {
					for (falls = row - 1; falls >= 0; falls--) {
						wasWhite = shadowCells[falls][col].toggled;
						boolean wasSnowball = shadowCells[falls][col].frozen;
						double wasSize = shadowCells[falls][col].total;
						int wasmode = shadowCells[falls][col].bonus;
						int wascol = shadowCells[falls][col].columns;
						int wasrow = shadowCells[falls][col].rows;
						int wasmoney = shadowCells[falls][col].mode;
						boolean wasClaiming = shadowCells[falls][col].killed;

						shadowCells[falls][col].bonus = shadowCells[falls + 1][col].bonus;
						shadowCells[falls][col].toggled = shadowCells[falls + 1][col].toggled;
						shadowCells[falls][col].frozen = shadowCells[falls + 1][col].frozen;
						shadowCells[falls][col].total = shadowCells[falls + 1][col].total;
						shadowCells[falls][col].mode = shadowCells[falls + 1][col].mode;
						shadowCells[falls][col].killed = shadowCells[falls + 1][col].killed;

						shadowCells[falls + 1][col].columns = wascol;
						shadowCells[falls + 1][col].rows = wasrow;
						shadowCells[falls + 1][col].bonus = wasmode;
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
				if (shadowCells[row][col].bonus < 0 && row == 0)
					first = true;
				if (shadowCells[row][col].bonus < 0)
					l++;
				if (shadowCells[row][col].bonus >= 0)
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

				if (shadowCells[row][col].bonus < 0) // if tile is cleared,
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
					if (nextPositiveRandom() % 1000 <= (10) && bonusDisabled==false) {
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

					shadowCells[row][col].bonus = fruitTypes[k];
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
		// lives2 above zero is a win (state 2); anything else is state 3. Freezed mode reports
		// missCount on a win but swipesLeft on a loss.
		if (lives2 > 0)	
		{
			StatsScreen.showAchievementToast(0, levelNumber);
			state = 2;
			
			if(gameMode2==6)
				LevelSelectScreen.recordResult(missCount, IGT_GameActivity.gameValues.getInt2(102), true);
			else 
				GameView.resultDialog.show(true);
		}

		else if (lives2 <= 0)	
		{
			if(GameView.singlePlayer)
				GameView.menuButton.setBounds(114, 370, 92, 32);
			else
				GameView.menuButton.setBounds(114, 350, 92, 32);
			state= 3;
			
			if(gameMode2==6)
			{
				LevelSelectScreen.recordResult(swipesLeft, IGT_GameActivity.gameValues.getInt2(102), false);
			}
		}
	}

	static void drawLightSweep() 
	{
		if (boardDirty) 
		{		
				if (hasTarget) 
				{
					// shakeAmount advances by 1 per 100 ms and wraps once it passes 2. Because of
					// the int truncation, forDY steps through 0, 0.25 and 0.5, and forDX is 1 only
					// when shakeAmount is exactly 2.
					float timePassed8 = currentTime - lastTime;
					shakeAmount+=timePassed8/100;
					if (shakeAmount > 2) {
						shakeAmount = 0;
					}
					int forDX=((int)shakeAmount/2);
					float forDY=((int)shakeAmount/4f);
					
					
					// if the wave hasn't gone all the way beyond the window
					if (sweepLength < 320) 	{
						sweepLength += (timePassed8 / 2);
					} else {
						// Reaching 320 px, the board width, ends the sweep. Later calls draw the
						// full-board cross in the else branch while boardDirty stays set.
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
					dragX -= timePassed8 / 10;
				if (dragY > 80)
					dragY -= timePassed8 / 10;

			}
			else
			{
				float timePassed8 = currentTime - lastTime;
				shakeAmount+=timePassed8/100;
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
			
			// Clearing boardDirty3 makes the sound play once each time the flag is set.
			if (soundEnabled && boardDirty3==true)
			{
				GameView.playSound( 4);
				boardDirty3=false;
			}
		
		}

	}

	public static void reportMode() {
		if(GameView.singlePlayer){
			if(getGameMode()==5)
				IGT_GameActivity.logLevelEvent("Classic", levelNumber);
			else if(getGameMode()==6)
				IGT_GameActivity.logLevelEvent("Freezed", LevelSelectScreen.levels[LevelSelectScreen.currentLevel].number);
			else if(getGameMode()==4)
				IGT_GameActivity.logLevelEvent("Time", GameView.finalScore);
		}else{
			int onlineLevel = GameView.onlineLevel;
			IGT_GameActivity.logLevelEvent("Online", GameView.finalScore);
		}
		
	}
	
}
