package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

public class LevelManager {

	static int remainingSeconds;

	// Shared renderer instance
	public static DrawCanvas renderer;

	// Timing
	public static long currentTime;
	public static long lastTime;

	public static int cellCount;

	// Current game view instance
	private static GameView activity;

	public static int count;
	public static boolean paused;
	public static boolean bonusActive;
	public static int boardX;
	public static int baseY;
	public static boolean gameOver;
	public static long lastBonusSoundTime;
	public static float cupX;
	public static int scoreDelta;
	public static boolean cascading;
	public static int tallyState;

	// Stats of the finished level
	public static int crateCount;
	public static int collectedCoins;
	public static int bonusCount2;

	public static boolean bonusRunning;

	// Overall stats
	public static int bestLevelScore;
	public static int chainLevel;

	public static boolean animating4;

	public static int chainCount;
	public static int gameMode;

	// Drawing bitmaps
	static Bitmap overlayBitmap;
	static Bitmap backgroundBitmap;

	public static int pieceCount;

	// Swinging hint bubble
	public static float hintOffsetX;
	public static boolean hintMovingLeft;

	public static boolean soundEnabled;
	public static int state;
	public static int gameMode2;
	public static int levelResult;
	public static boolean frozen;
	public static boolean menuOpen;
	public static boolean hasMoved;
	public static boolean bitmapReady;
	public static boolean allFruitsIdle;
	static SwipeState[] fruitPool;
	static int levelNumber;
	static CellEffect[] effects2;
	static GameState[][] cells;
	static Quad[] levels;
	static int[][] frameIndices;
	public static SlotState[][] slots;
	static int[] spriteIds;
	public static boolean animating;
	public static int swipesLeft;
	public static int matchedCount;
	public static boolean fastMode;
	static float accelX;
	public static long frameTime;
	public static int challengePhase;
	static float accelY;

	public static void drawScreen()
	{
		int goalScoreColor = Color.argb(255, 255, 209, 0);
		int goalScore = IGT_GameActivity.storage.getValue(102);
		if (GameView.running && !GameView.stopped) {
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

			if (fastMode && !GameView.pauseMenuOpen)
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

				if (gameMode2 == 5)
				{
					renderer.drawSlice(R.drawable.head_txt_hd, 110F, 5F, 100F, 26F, 0.42F, 0.26F, 0.75F, 0.35F, true);

					float secondsPassed = (currentTime - lastTime) / 1000F;

					String text = "";

					if (scoreDelta > 0)
						text = "Level Score";

					text += "\nLongest Chain";
					text += "\nCollected Coins";
					text += "\nUsed Power";

					renderer.drawMultilineText(text, 80, 180, 14, goalScoreColor, GameView.scoreFont, Paint.Align.LEFT, 5);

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
					text += "\n" + bonusCount2;
					text += "\n" + collectedCoins;
					scoreText = text;
					renderer.drawMultilineText(scoreText, 220, 180, 14, goalScoreColor, GameView.scoreFont, Paint.Align.LEFT, 5);

					if (scoreDelta == 0)
						if (remainingSeconds == 0)
						{
							String goalText = "" + (goalScore - scoreDelta);
							// This centres the number on x 153 at about 15 px per digit, using
							// integer division. Four digits give 153 - 30 = 123, and three digits
							// give 153 - 22 = 131.
							int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
							renderer.drawText(goalText, midx, 140, 30, -1, GameView.titleFont);
						}
						else
						{
							String goalText = "" + (goalScore - scoreDelta);
							int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
							renderer.drawText(goalText, midx, 140, 30, -1, GameView.titleFont);
						}
					else
					{
						String goalText = "" + (goalScore - scoreDelta);
						int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
						renderer.drawText(goalText, midx, 140, 30, -1, GameView.titleFont);
					}

				}
				else if (gameMode2 == 6)
				{
					renderer.drawSlice(R.drawable.head_txt_hd, 80F, 10F, 145F, 30F, 0.34F, 0.62F, 0.90F, 0.74F, true);

					String goalText = "" + (goalScore);
					int midx = 153 - String.valueOf(goalText).length() * 15 / 2;
					renderer.drawText(goalText, midx, 140, 30, -1, GameView.titleFont);

					drawCup();

					renderer.drawText("Challenge Completed", 65, 75, 20, -1, GameView.bodyFont);
				}
			}

		// This is the failure screen, shown whenever levelResult is zero or negative.
		if (levelResult <= 0)
		{
			if (gameMode2 == 6)
			{
				renderer.drawSlice(R.drawable.head_txt_hd, 80F, 10F, 145F, 30F, 0.34F, 0.62F, 0.90F, 0.74F, true);
				
				renderer.drawText("CHALLENGE FAILED", 69, 130, 20, -1, GameView.bodyFont);
				renderer.drawText("To complete", 115, 170, 18, -0x100, GameView.bodyFont);
				renderer.drawText("Unfreeze the fruits in", 85, 192, 18, -0x100, GameView.bodyFont);
				renderer.drawText(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].swipes + " swipes", 128, 212, 18, -0x100, GameView.bodyFont);
				renderer.drawText("Tip", 150, 250, 17, -1, GameView.titleFont);
				renderer.drawText("Swipe over 12 similar fruits", 70, 270, 16, -0x100, GameView.bodyFont);
				renderer.drawText("to use this power", 80, 290, 16, -0x100, GameView.bodyFont);
				
				LevelSelectScreen.drawPowerSlot(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].power);
	
			}
			else
			{
				renderer.drawSlice(R.drawable.head_txt_hd, 100F, 5F, 110F, 28F, 0.34F, 0.50F, 0.72F, 0.61F, true);
				renderer.drawImage(R.drawable.score_board, 65F, 110F, 185F, 48F, true);

				String goalText = "" + (goalScore);
				int midx = 150 - String.valueOf(goalText).length() * 15 / 2;
				renderer.drawText(goalText, midx, 140, 30, -1, GameView.titleFont);

				scoreText = scoreText + "Longest Chain";
				scoreText += "\nCollected Coins";
				scoreText += "\nSpecial Powers";
				renderer.drawMultilineText(scoreText, 80, 180, 14, goalScoreColor, GameView.scoreFont, Paint.Align.LEFT, 5);

				scoreText = "";
				scoreText += "" + (bestLevelScore);
				scoreText = scoreText + "";
				scoreText += "\n" + chainCount;
				scoreText += "\n" + chainLevel;

				renderer.drawMultilineText(scoreText, 220, 180, 14, goalScoreColor, GameView.scoreFont, Paint.Align.LEFT, 5);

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
		// The pool is walked as exactly 300 entries, so fruitPool must hold at least that many.
		for(int i = 0; i < 300; i++)
		{
			// Update particle animations
			if(!fruitPool[i].active)
			{
				allFruitsIdle = false;
			}
			else
			{
				allFruitsIdle = true;
				// count/16 and count/16 + 1/16 bound a slice 1/16 wide. A count of 3 gives 0.1875
				// to 0.25.
				float progress = fruitPool[i].count / 16F;
				float alpha = progress + 0.0625F;
				float size = fruitPool[i].startX * 30F;
				float lifeAlpha = progress > 16F ? 0.0F : progress;

				renderer.drawSliceRotated(fruitPool[i].index, fruitPool[i].accel[0], fruitPool[i].accel[1], size, size, lifeAlpha, 0, alpha, 1, false, accelX + i * 5);

				// The position moves along the unit direction pos, scaled by the speed in scale
				// and the elapsed seconds.
				fruitPool[i].accel[0] += fruitPool[i].pos[0] * (frameDelta / 1000F) * fruitPool[i].scale;
				fruitPool[i].accel[1] += fruitPool[i].pos[1] * (frameDelta / 1000F) * fruitPool[i].scale;

				fruitPool[i].pos[0] = fruitPool[i].pos[0] * fruitPool[i].scale;
				// The extra y term adds 3 × speed × seconds each frame, so paths bend downward
				// over time.
				fruitPool[i].pos[1] = fruitPool[i].pos[1] * fruitPool[i].scale + (fruitPool[i].scale * (frameDelta / 1000F)) * 3F;
				float len = (float)Math.sqrt(fruitPool[i].pos[0] * fruitPool[i].pos[0] + fruitPool[i].pos[1] * fruitPool[i].pos[1]);

				// The vector is renormalised so its length moves into scale and pos stays a unit
				// direction. A zero length is skipped to avoid dividing by zero.
				if(len > 0)
				{
					fruitPool[i].scale = len;
					fruitPool[i].pos[0] = fruitPool[i].pos[0] / len;
					fruitPool[i].pos[1] = fruitPool[i].pos[1] / len;
				}

				// The size factor grows by at least 1.6 per frame and is capped at startY.
				fruitPool[i].startX = fruitPool[i].startX * (1.6F + (frameDelta / 1000F) / 4F);

				if(fruitPool[i].startX > fruitPool[i].startY)
					fruitPool[i].startX = fruitPool[i].startY;

				// A particle is retired once it leaves the 320x480 play area.
				if(fruitPool[i].accel[0] < 0 || fruitPool[i].accel[0] > (int)320 || fruitPool[i].accel[1] < 0 || fruitPool[i].accel[1] > (int)480)
					fruitPool[i].active = false;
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
		if ( paused || animating4 || hasMoved  || cascading || animating || gameOver || bonusActive) return;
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

		// gameMode chooses where the bubble sits and which row of the text strip is shown. Case 7
		// is drawn without the swing.
		switch(gameMode)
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
		if ((levelNumber != 2) || (gameMode2 != 6) || (ScreenRenderer.slidePhase < 4) || (bonusRunning))
		{
			if ((levelNumber != 2) || (gameMode2 != 6))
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
									if(cells[i][j].bonus >= 0)
										renderer.drawSlice(spriteIds[cells[i][j].bonus], cells[i][j].posX+1, cells[i][j].posY+1, 38F, 38F, (float)0, (float)0, (float) 1/ 8F, (float) 1F, true);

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
						LevelSelectScreen.drawPowerIconAt(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].power, 267F, 30, 40, 40);

						// The swipe count is drawn only while more than 3 swipes remain.
						if (swipesLeft > 3)
						{
							renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200, 200, 200), GameView.bodyFont);
							renderer.drawOutlinedText("" + swipesLeft, 253, 58, 17, -256, GameView.bodyFont, Paint.Align.CENTER);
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
						renderer.drawText("Swiped ", 185, 22, 10, -256, GameView.bodyFont);
						renderer.drawText("" + matchedCount, 195, 35, 13, -256, GameView.bodyFont);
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
		if ( paused || frozen || menuOpen || hasMoved || animating4
				|| gameOver  || cascading || bonusActive || animating) return;
		renderer.fillRect(0F, 0F, activity.getWidth(), activity.getHeight(), 220);
		for(int i = 0; i < 8; ++i)
			for(int j = 0; j < 8; ++j)
				if (cells[i][j].active)
				{
					// Bonus values outside 0 to 14 are skipped, which keeps the spriteIds lookup
					// within that range.
					if(cells[i][j].bonus >= 0 && cells[i][j].bonus < 15)
						renderer.drawSlice(spriteIds[cells[i][j].bonus], cells[i][j].posX, cells[i][j].posY, 38F, 38F, (float)0, (float)0, (float) 1/ 8F, (float) 1F, true);

				}

	}

}
