package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

public class LevelManager {
	static int remainingSeconds;
	public static BitmapCache renderer;
	private static String label;
	public static long currentTime;
	private static String hintText;
	public static int delaySeconds;
	public static long lastTime;
	public static boolean paused;
	public static boolean bonusActive;
	public static boolean hintShown;
	public static boolean busy;
	public static boolean animating2;
	public static boolean animating3;
	public static float boardX2;
	public static boolean showBonus;
	public static boolean gameOver;
	public static float cupX;
	public static float coinAngle;
	public static boolean cascading;
	public static int bestChainLength;
	public static boolean animating4;
	public static int gameMode;
	static Bitmap backgroundBitmap;
	public static long lastFrameTime2;
	public static boolean soundEnabled;
	public static int state;
	public static int gameMode2;
	public static boolean animating5;
	public static boolean frozenCursor;
	static int bonusSeconds;
	public static int frameCounter;
	public static float targetY2;
	public static boolean frozen;
	public static float animX;
	public static boolean menuOpen;
	public static int animTop;
	public static boolean hasMoved;
	static int levelNumber;
	public static SlotState[][] tiles;
	public static boolean animating;
	public static String[] highScoreNames;
	public static long[] highScoreTimes;
	public static int[] durations;
	public static int swipesLeft;
	public static int matchedCount;
	public static int freezesLeft;
	public static boolean bonusRound;
	public static float comboScale;
	private static int overlayMask;
	public static int highScore;
	public static int scoreOffset;

	// Moves the tutorial hand along the swipe path of the current tutorial step;
	// comboScale is the progress along that path.
	private static void drawHandHint() {
		// The hand is drawn only while the board is idle; any pause, menu, animation or prior move
		// hides it for that frame without advancing comboScale.
		if ((paused) || (frozen) || (menuOpen)) {
			return;
		}

		if (hasMoved) {
			return;
		}
		if (cascading) {
			return;
		}
		if (animating4) {
			return;
		}
		if (gameOver) {
			return;
		}
		if (bonusActive) {
			return;
		}
		if (animating) {
			return;
		}

		switch (gameMode) {
		case 0: {
			float[] p0 = { 170.0F, 120.0F };
			float[] p1 = { 150.0F, 210.0F };
			float[] p2 = { 280.0F, 210.0F };
			float[] p3 = { 240.0F, 320.0F };
			float t1 = comboScale;

			// Cubic Bezier through p0..p3. At t=0 the hand sits on p0 and at t=1 on p3; p1 and p2
			// only bend the path.
			float hx = (1.0F - t1) * (1.0F - t1) * (1.0F - t1) * p0[0]
					+ 3.0F * (1.0F - t1) * (1.0F - t1) * t1 * p1[0] + 3.0F
					* (1.0F - t1) * t1 * t1 * p2[0]
					+ t1 * t1 * t1 * p3[0];
			float hy = (1.0F - t1) * (1.0F - t1) * (1.0F - t1) * p0[1]
					+ 3.0F * (1.0F - t1) * (1.0F - t1) * t1 * p1[1] + 3.0F
					* (1.0F - t1) * t1 * t1 * p2[1]
					+ t1 * t1 * t1 * p3[1];
			// The position is taken before t advances, so each frame draws the previous frame's
			// progress. The advance is elapsed/2000, so one pass takes two seconds; a 16 ms frame
			// adds 0.008.
			t1 += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t1 >= 1.0F)
				t1 = 0.0F;
			comboScale = t1;

			renderer.drawSized(R.drawable.hand, hx, hy, 64.0F, 128.0F, true);
			break;
		}
		case 1: {
			float[] p0 = { 130.0F, 90.0F };
			float[] p1 = { 90.0F, 240.0F };
			float[] p2 = { 310.0F, 230.0F };
			float[] p3 = { 240.0F, 400.0F };
			float t3 = comboScale;
			float hx3 = (1.0F - t3) * (1.0F - t3) * (1.0F - t3) * p0[0]
					+ 3.0F * (1.0F - t3) * (1.0F - t3) * t3 * p1[0] + 3.0F
					* (1.0F - t3) * t3 * t3 * p2[0]
					+ t3 * t3 * t3 * p3[0];
			float hy3 = (1.0F - t3) * (1.0F - t3) * (1.0F - t3) * p0[1]
					+ 3.0F * (1.0F - t3) * (1.0F - t3) * t3 * p1[1] + 3.0F
					* (1.0F - t3) * t3 * t3 * p2[1]
					+ t3 * t3 * t3 * p3[1];
			t3 += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t3 >= 1.0F)
				t3 = 0.0F;
			comboScale = t3;

			renderer.drawSized(R.drawable.hand, hx3, hy3, 64.0F, 128.0F, true);
			break;
		}
		case 2: {
			float[] p0 = { 250.0F, 290.0F };
			float[] p1 = { 250.0F, 390.0F };
			float t4 = comboScale;
			// A straight swipe, linearly interpolated from p0 to p1.
			float hx4 = (1.0F - t4) * p0[0] + t4 * p1[0];
			float hy4 = (1.0F - t4) * p0[1] + t4 * p1[1];
			t4 += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t4 >= 1.0F)
				t4 = 0.0F;
			comboScale = t4;

			renderer.drawSized(R.drawable.hand, hx4, hy4, 64.0F, 128.0F, true);
			break;
		}
		case 3: {
			float hx5 = 0.0F;
			float hy5 = 0.0F;
			float t5 = comboScale;
			float[] p0;
			float[] p1;
			float[] p2;
			float[] p3;
			
			// If comboScale is 2 or more on entry, neither branch runs and the hand draws at 0,0
			// for that frame before the wrap below resets it.
			if (t5 < 1.0F) {
				p0 = new float[] { 90.0F, 80.0F };
				p1 = new float[] { 260.0F, 70.0F };
				p2 = new float[] { 260.0F, 120.0F };
				p3 = new float[] { 250.0F, 230.0F };

				hx5 = (1.0F - t5) * (1.0F - t5) * (1.0F - t5) * p0[0]
						+ 3.0F * (1.0F - t5) * (1.0F - t5) * t5 * p1[0]
						+ 3.0F * (1.0F - t5) * t5 * t5 * p2[0]
						+ t5 * t5 * t5 * p3[0];
				hy5 = (1.0F - t5) * (1.0F - t5) * (1.0F - t5) * p0[1]
						+ 3.0F * (1.0F - t5) * (1.0F - t5) * t5 * p1[1]
						+ 3.0F * (1.0F - t5) * t5 * t5 * p2[1]
						+ t5 * t5 * t5 * p3[1];
			} else if (t5 < 2.0F) {
				t5 -= 1.0F;
				p0 = new float[] { 250.0F, 230.0F };
				p1 = new float[] { 260.0F, 340.0F };
				p2 = new float[] { 200.0F, 340.0F };
				p3 = new float[] { 120.0F, 340.0F };

				hx5 = (1.0F - t5) * (1.0F - t5) * (1.0F - t5) * p0[0]
						+ 3.0F * (1.0F - t5) * (1.0F - t5) * t5 * p1[0]
						+ 3.0F * (1.0F - t5) * t5 * t5 * p2[0]
						+ t5 * t5 * t5 * p3[0];
				hy5 = (1.0F - t5) * (1.0F - t5) * (1.0F - t5) * p0[1]
						+ 3.0F * (1.0F - t5) * (1.0F - t5) * t5 * p1[1]
						+ 3.0F * (1.0F - t5) * t5 * t5 * p2[1]
						+ t5 * t5 * t5 * p3[1];
			}

			// The advance is recomputed from comboScale, not from t5, because the second segment
			// already subtracted 1 from t5. Reusing t5 would set the hand back a segment every
			// frame. The wrap limit of 2 equals the number of segments.
			t5 = comboScale + (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t5 >= 2.0F)
				t5 = 0.0F;
			comboScale = t5;

			renderer.drawSized(R.drawable.hand, hx5, hy5, 64.0F, 128.0F, true);
			break;
		}
		case 4: {
			float[] p0 = { 130.0F, 330.0F };
			float[] p1 = { 220.0F, 330.0F };
			float t6 = comboScale;
			float hx6 = (1.0F - t6) * p0[0] + t6 * p1[0];
			float hy6 = (1.0F - t6) * p0[1] + t6 * p1[1];
			t6 += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t6 >= 1.0F)
				t6 = 0.0F;
			comboScale = t6;

			renderer.drawSized(R.drawable.hand, hx6, hy6, 64.0F, 128.0F, true);
			break;
		}
		case 5: {
			float hx7 = 0.0F;
			float hy7 = 0.0F;
			float t7 = comboScale;
			float[] p0;
			float[] p1;
			float[] p2;
			float[] p3;
			
			if (t7 < 1.0F) {
				p0 = new float[] { 130.0F, 80.0F };
				p1 = new float[] { 270.0F, 70.0F };
				p2 = new float[] { 320.0F, 140.0F };
				p3 = new float[] { 280.0F, 240.0F };

				hx7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[0]
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[0] + 3.0F
						* (1.0F - t7) * t7 * t7 * p2[0]
						+ t7 * t7 * t7 * p3[0];
				hy7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[1]
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[1] + 3.0F
						* (1.0F - t7) * t7 * t7 * p2[1]
						+ t7 * t7 * t7 * p3[1];
			} else if (t7 < 2.0F) {
				t7 -= 1.0F;
				p0 = new float[] { 280.0F, 240.0F };
				p1 = new float[] { 300.0F, 330.0F };
				p2 = new float[] { 260.0F, 400.0F };
				p3 = new float[] { 200.0F, 380.0F };

				hx7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[0]
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[0] 
						+ 3.0F * (1.0F - t7) * t7 * t7 * p2[0]
						+ t7 * t7 * t7 * p3[0];
				hy7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[1] 
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[1] 
						+ 3.0F * (1.0F - t7) * t7 * t7 * p2[1]
						+ t7 * t7 * t7 * p3[1];
			} else if (t7 < 3.0F) {
				t7 -= 2.0F;
				p0 = new float[] { 200.0F, 380.0F };
				p1 = new float[] { 120.0F, 380.0F };
				p2 = new float[] { 120.0F, 320.0F };
				p3 = new float[] { 120.0F, 240.0F };

				hx7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[0]
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[0] 
						+ 3.0F * (1.0F - t7) * t7 * t7 * p2[0]
						+ t7 * t7 * t7 * p3[0];
				hy7 = (1.0F - t7) * (1.0F - t7) * (1.0F - t7) * p0[1] 
						+ 3.0F * (1.0F - t7) * (1.0F - t7) * t7 * p1[1] 
						+ 3.0F * (1.0F - t7) * t7 * t7 * p2[1]
						+ t7 * t7 * t7 * p3[1];
			}

			// As in step 3, advance from comboScale because t7 was shifted into its segment. The
			// wrap limit of 3 matches the three chained curves, each starting where the previous
			// one ends.
			t7 = comboScale + (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t7 >= 3.0F) {
				t7 = 0.0F;
			}
			comboScale = t7;

			renderer.drawSized(R.drawable.hand, hx7, hy7, 64.0F, 128.0F, true);
			break;
		}
		case 6: {
			float[] p0 = { 130.0F, 250.0F };
			float[] p1 = { 220.0F, 250.0F };
			float t8 = comboScale;
			float hx8 = (1.0F - t8) * p0[0] + t8 * p1[0];
			float hy8 = (1.0F - t8) * p0[1] + t8 * p1[1];
			t8 += (currentTime - lastTime) / 8000.0F * 4.0F;
			if (t8 >= 1.0F) {
				t8 = 0.0F;
			}
			comboScale = t8;

			renderer.drawSized(R.drawable.hand, hx8, hy8, 64.0F, 128.0F, true);
			break;
		}
		case 7:
			// no hand in this step
			break;
		default:
			renderer.drawSized(R.drawable.hand, 0.0F, 0.0F, 64.0F, 128.0F, true);
			break;
		}
	}

	private static void drawLevelHud() {
		// The HUD is drawn only in state 0.
		if (state != 0) {
			return;
		}

		int targetScore = IGT_GameActivity.gameValues.getValue(102);
		int scoreDigits = String.valueOf(
				targetScore - scoreOffset - bestChainLength).length();

		int[] colors = new int[5];
		String[] labels = new String[5];
		for (int i = 0; i < 5; i++) {
			colors[i] = Color.YELLOW;
			labels[i] = null;
		}

		switch (gameMode2) {
		case 4:
			renderer.drawText("Score", 209, 30, 18,
					Color.rgb(254, 240, 140), GameView.scoreFont);
			renderer.drawText("Time", 17, 26, 18,
					Color.rgb(254, 240, 140), GameView.scoreFont);

			// digits*12/2 centres the number on x=228 at roughly 12 px per character. Three digits
			// start at 210. A minus sign counts as a digit.
			renderer.drawText((targetScore - scoreOffset - bestChainLength) + "", 228
					- (scoreDigits * 12 / 2), 60, 24, Color.WHITE,
					GameView.scoreFont);

			break;
		case 5:
			renderer.drawText("TARGET ", 189, 30, 10, Color.YELLOW,
					GameView.labelFont);
			renderer.drawText(highScore + "", 233, 30, 14, Color.YELLOW,
					GameView.labelFont);
			renderer.drawText("Level", 20, 25, 14, Color.WHITE, GameView.labelFont);
			renderer.drawText(levelNumber + "", 60, 25, 17, Color.WHITE,
					GameView.labelFont);

			renderer.drawText((targetScore - scoreOffset - bestChainLength) + "", 228
					- (scoreDigits * 12 / 2), 60, 24, Color.WHITE,
					GameView.scoreFont);

			break;
		case 6:
			renderer.drawText("Swiped ", 185, 22, 10, Color.YELLOW,
					GameView.labelFont);
			renderer.drawText(matchedCount + "", 195, 35, 13, Color.WHITE,
					GameView.labelFont);

			LevelSelectScreen.drawPowerIconAt(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].powerIcon,
					267.0F, 30, 40, 40);

			if (!(paused) && !(bonusRound)) {
				spawnSparks(250, 22, 215, 4);
			}
			renderer.drawText("Freezed", 17, 24, 11, Color.rgb(200, 200,
					200), GameView.labelFont);

			if (!(paused)) {
				renderer.drawText(freezesLeft + "", 65, 25, 15,
						Color.YELLOW, GameView.scoreFont);
			}

			renderer.drawTextAligned((targetScore - scoreOffset - bestChainLength) + "", 40,
					53, 14, Color.WHITE, GameView.labelFont, Paint.Align.CENTER);

			if (swipesLeft > 3) {
				renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200,
						200, 200), GameView.labelFont);
				renderer.drawTextAligned(swipesLeft + "", 253, 58, 17, Color.YELLOW,
						GameView.labelFont, Paint.Align.CENTER);
			} else if (swipesLeft != 0) {
				drawGlow();

				renderer.drawText("Swipes Left", 169, 57, 14, Color.rgb(200,
						200, 200), GameView.labelFont);

				// With one to three swipes left, the warning sound repeats at most every 3000 ms.
				// lastFrameTime2 is also the timer-tick throttle in modes 4 and 5. With zero
				// swipes nothing is drawn here.
				if ((currentTime - lastFrameTime2 > 3000L) && (!(frozen))
						&& (!(menuOpen))) {
					if ((soundEnabled) && (!(frozenCursor))) {
						GameView.playSound(31);
					}
					lastFrameTime2 = currentTime;
				}

			}

		}

		int timeColor = 0;
		if ((gameMode2 == 4) || (gameMode2 == 5)) {
			// Under four seconds the timer turns red and a tick plays at most once per 1000 ms.
			// The clamp writes 0 back into remainingSeconds, so a negative count never reaches the
			// display or later frames.
			if (remainingSeconds < 4) {
				timeColor = Color.RED;
				if (remainingSeconds < 0) {
					remainingSeconds = 0;
				}
				if ((currentTime - lastFrameTime2 > 1000L) && (!(frozen))
						&& (!(menuOpen))) {
					if ((soundEnabled) && (!(frozenCursor))) {
						GameView.playSound(3);
					}
					lastFrameTime2 = currentTime;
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
					GameView.displayFont);
		}
	}

	public static void drawEndScreen() {
		switch (gameMode2) {
		case 4:
			// Integer division truncates, so 60 to 119 seconds reads "1 minute." and anything
			// under 60 reads "0 minute.". Only two minutes or more take the plural.
			if (bonusSeconds / 60 <= 1) {
				renderer.drawText("Score as much as in",
						(int) (ScreenRenderer.slideX + 70.0F), 230, 20, Color.YELLOW, 
								GameView.labelFont);
				renderer.drawText(bonusSeconds / 60 + " minute.",
						(int) (ScreenRenderer.slideX + 120.0F), 252, 20,
						Color.YELLOW, GameView.labelFont);
			} else {
				renderer.drawText("Score as much as in",
						(int) (ScreenRenderer.slideX + 70.0F), 230, 20, Color.YELLOW, 
								GameView.labelFont);
				renderer.drawText(bonusSeconds / 60 + " minutes.",
						(int) (ScreenRenderer.slideX + 120.0F), 252, 20,
						Color.YELLOW, GameView.labelFont);
			}
			break;
		case 5:
			renderer.drawText("Score " + highScore + " in",
					(int) (ScreenRenderer.slideX + 90.0F), 230, 20, Color.YELLOW, 
							GameView.labelFont);
			renderer.drawText(delaySeconds / 60 + " minutes.",
					(int) (ScreenRenderer.slideX + 110.0F), 255, 20, Color.YELLOW, 
							GameView.labelFont);
			break;
		case 6:
			renderer.drawText("Clear all Freezed Fruits in",
					(int) (ScreenRenderer.slideX + 60.0F), 200, 17, Color.YELLOW, 
							GameView.labelFont);
			renderer.drawText(LevelSelectScreen.levels[LevelSelectScreen.currentLevel].swipeLimit
					+ " swipes", (int) (ScreenRenderer.slideX + 120.0F), 222,
					18, Color.YELLOW, GameView.labelFont);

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
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].trophyScores[2]
							+ "", (int) (ScreenRenderer.slideX + 100.0F), 280,
					14, Color.YELLOW, GameView.labelFont);
			renderer.drawText(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].trophyScores[1]
							+ "", (int) (ScreenRenderer.slideX + 145.0F), 280,
					14, Color.YELLOW, GameView.labelFont);
			renderer.drawText(
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].trophyScores[0]
							+ "", (int) (ScreenRenderer.slideX + 190.0F), 280,
					14, Color.YELLOW, GameView.labelFont);
		}

		// This line is drawn for every mode, including modes with no text above.
		renderer.drawText("Tap to continue...", 105, 302, 15, Color.GREEN, 
				GameView.labelFont);
	}

	// Floats the label and its hint upwards until they reach animTop.
	static void drawScrollingText() {
		// An empty label skips the animation. A null label throws here.
		if (label.length() <= 0) {
			return;
		}

		if ((animating3) || (busy) || (showBonus) || (gameOver)
				|| (bonusActive) || (animating5)) {
			return;
		}
		
		if (hintShown) {
			return;
		}
		
		if (cascading) {
			return;
		}

		float diff = currentTime - lastTime;
		// This rises diff/25 px per frame, for example 0.64 px at 16 ms. Once targetY2 reaches
		// animTop the text stops being drawn.
		float size = (float) (diff / 50.0F) * 2.0F;

		if (targetY2 > animTop) {
			targetY2 -= size;
			
			// The text is centre-aligned, and 12 px per character estimates its width. A
			// non-positive x is pushed right by one width. The x is then capped so the estimated
			// width stays within 320. A 5-letter label at x=290 becomes 260.
			if (animX <= 0.0F) {
				animX += (label.length() * 12);
			}
			if (animX + (label.length() * 12) > 320.0F) {
				animX = (320 - label.length() * 12);
			}
			
			renderer.drawTextAligned(label, (int) animX, (int) (targetY2 + 20.0F), 30,
					overlayMask, GameView.displayFont, Paint.Align.CENTER);
			// The hint sits 20 px below the label and shares its colour, overlayMask.
			renderer.drawTextAligned(hintText, (int) animX, ((int) (targetY2 + 20.0F)) + 20,
					16, overlayMask, GameView.displayFont, Paint.Align.CENTER);
		}
	}

	public static void drawHighScores() {
		// Five rows from y=283, 20 px apart, so the last is at 363. All three arrays need at least
		// five entries. A null name prints as "null".
		int t = 283;
		
		for (int i = 0; i < 5; i++) {

			renderer.drawText(highScoreNames[i] + "", 25, t, 15, Color.argb(255, 255, 209, 0),
					GameView.scoreFont);
			
			renderer.drawText(highScoreTimes[i] + "", 130, t, 15, Color.argb(255, 255, 209, 0),
					GameView.scoreFont);
			
			renderer.drawText(durations[i] + "", 255, t, 15, Color.argb(255, 255, 209, 0),
					GameView.scoreFont);

			t += 20;
		}
	}

}
