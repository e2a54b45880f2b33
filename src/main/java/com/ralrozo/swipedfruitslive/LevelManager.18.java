package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;

// Level state, the per-frame board update (falling and settling cells, their bounce sizes
// and the board reset), the coin animation and the back-easing helpers.
public class LevelManager {

	public static long currentTime, lastTime;

	public static float cursorX, cursorY;
	public static int lives;

	public static BitmapCache renderer;
	public static SpinWheel effects;

	static Bitmap backgroundBitmap;
	static Bitmap overlayBitmap;

	static int moveCount;

	public static int gameMode2;
	public static int cellCount2;

	static int[] spriteIds;
	public static int[] scoreTable;

	static float maxHeight;

	public static CellData[][] tiles;

	static ColumnInfo[] effects2;
	public static boolean animating2;
	public static boolean animating3;

	static GameState[][] cells;
	static int[][] frameIndices;

	public static boolean boardResetPending;
	public static float fallSpeed2;

	public static boolean cellsMoving;
	public static boolean finishing;

	public static boolean soundEnabled;
	public static boolean coinSoundPending;
	public static boolean boardDirty3;

	static int[] columnHeights;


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


	static void updateBoard() {
		float tmp = (currentTime - lastTime) / 5.0f;
		// Capped at 4 so a long frame cannot move a cell more than 4 units at once.
		float fallStep = (currentTime - lastTime) / 10.0f;
		if (fallStep > 4.0f) {
			fallStep = 4.0f;
		}
		boolean allSettled = true;
		if (fallSpeed2 <= 4) {
			// Picks one quarter-width slice of the sprite strip, e.g. fallSpeed2 2.6 rounds to 3,
			// giving 0.75 to 1.0.
			float startX = Math.round(fallSpeed2) / 4.0f;
			float endX = startX + 0.25f;
			// start moving the cells once
			if (fallSpeed2 >= 0 && !finishing) {
				fallSpeed2 = 0;
				cellsMoving = true;
				finishing = true;
			}
			renderer.drawSlice(spriteIds[32], cursorX - (maxHeight / 2), cursorY, maxHeight, maxHeight, startX, 0.0F, endX, 1.0F, true);

			if (maxHeight < 80) {
				maxHeight += tmp;
			} else {
				if (fallSpeed2 <= 3) {
					fallSpeed2 += 0.05f;
				}
			}
			if (fallSpeed2 >= 3) {
				fallSpeed2 = 3;
			}
		}
		// The flag is cleared so the sound plays once per set.
		if (soundEnabled && boardDirty3) {
			GameView.playSound(23);
			boardDirty3 = false;
		}
		if (cellsMoving) {
			float maxOvershoot;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked && cells[row][col].bonus >= 0) {
						float startX = cells[row][col].normX;
						float startY = cells[row][col].normY;
						float curX = cells[row][col].rotation;
						float curY = cells[row][col].speed;
						float travelFromStart = (float) Math.sqrt((curX - startX) * (curX - startX) + (curY - startY) * (curY - startY));
						float targetX = cells[row][col].posX;
						float targetY = cells[row][col].posY;
						float totalTravel = (float) Math.sqrt((targetX - startX) * (targetX - startX) + (targetY - startY) * (targetY - startY));
						float stepX = cells[row][col].normX - cells[row][col].posX;
						float stepY = cells[row][col].normY - cells[row][col].posY;
						cells[row][col].rotation += (stepX / totalTravel) * fallStep;
						cells[row][col].speed += (stepY / totalTravel) * fallStep;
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


						// Settling clears bonus and mode to -1, so later frames skip this cell.
						if (cells[row][col].size < 2.0f) {
							cells[row][col].size = 40;
							if (cells[row][col].bonus >= 0 && cells[row][col].bonus < 15) {
								cells[row][col].depth = cells[row][col].bonus;
							}
							if (cells[row][col].killed) {
								spawnEffect(row, col);
							}
							cells[row][col].bonus = -1;
							cells[row][col].mode = -1;
						} else {
							cells[row][col].lastX = travelFromStart;
							switch (cells[row][col].bonus) {
								// These bonus values are moved but not drawn.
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
									if (cells[row][col].rotation == startX && cells[row][col].speed == startY) {
										cells[row][col].checked = false;
									}
									if (gameMode2 == 6) {
										destroyIceAround(row, col);
									}
									drawRegion(cells[row][col].bonus, cells[row][col].rotation, cells[row][col].speed, cells[row][col].size, cells[row][col].size);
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
				fallSpeed2++;
			}
		} else {
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked && cells[row][col].bonus >= 0) {
						if (gameMode2 == 6) {
							destroyIceAround(row, col);
						}
						drawRegion(cells[row][col].bonus, cells[row][col].posX, cells[row][col].posY, 38, 38);
					}
				}
			}
		}
		// The reset waits until no cell is active and fallSpeed2 has reached 3. Cells are cleared
		// before dropTiles, resetBoard2 and addScore run.
		if (allSettled && fallSpeed2 >= 3) {
			boardResetPending = false;
			animating3 = false;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (cells[row][col].checked) {
						cells[row][col].lastX = 0;
						cells[row][col].checked = false;
						cells[row][col].idle = false;
						cells[row][col].depth = cells[row][col].bonus;
						cells[row][col].bonus = -1;
						cells[row][col].mode = -1;
						cells[row][col].stage = 15;
					}
				}
			}
			finishing = false;
			dropTiles();
			resetBoard2();
			addScore(cellCount2, 32);
		}
	}


	public static void updateCoin(int k) {
		float tmp, endX, cx, cy, targetCX, targetCY, midX, midY, dx, dy, d, shotD;
		double tmpX, tmpY;
		// For a 16 ms frame this is 16 / 600 * 32, about 0.85.
		tmp = ((currentTime - lastTime) / 600.0f) * 8 * 4;
		animating2 = true;
		float startX = (int) (effects2[k].frame + 1) / 16.0f;
        endX = startX + 0.0625f;
		cx = effects2[k].startX;
		cy = effects2[k].startY;
		dx = effects2[k].posX - cx;
		dy = effects2[k].posY - cy;
		d = (float) Math.sqrt(dx * dx + dy * dy);
		targetCX = effects2[k].targetX;
		targetCY = effects2[k].targetY;
		midX = targetCX - cx;
		midY = targetCY - cy;
		shotD = (float) Math.sqrt(midX * midX + midY * midY);

		// Unit vector pointing from the target back to the start.
		tmpX = (cx - effects2[k].targetX) / (double) shotD;
		tmpY = (cy - effects2[k].targetY) / (double) shotD;

		if (soundEnabled && coinSoundPending) {
			GameView.playSound(21);
			coinSoundPending = false;
		}
			effects2[k].travelTime += tmp;
			effects2[k].size -= 2;
			// The step grows with accumulated travelTime, which is capped at 10 below.
			effects2[k].posX += tmpX * effects2[k].travelTime;
			effects2[k].posY += tmpY * effects2[k].travelTime;


			// The coin arrives once its distance from the start is smaller than travelTime.
			if (d < effects2[k].travelTime) {
				effects2[k].moving = false;
				lives--;
				if (lives <= 0) {
						effects.wheelState = 3;
				}
		        IGT_GameActivity.gameValues.saveInt(118, IGT_GameActivity.gameValues.getInt2(118) + 1);
				IGT_GameActivity.gameValues.saveInt(121, IGT_GameActivity.gameValues.getInt2(121) + 1);
				IGT_GameActivity.gameValues.saveInt(124, IGT_GameActivity.gameValues.getInt2(124) + 1);
		        IGT_GameActivity.coinStore.increment(100, 1);
				animating2 = false;
			}
	 		renderer.drawSlice(R.drawable.s_coin,
					effects2[k].posX,
					effects2[k].posY,
					effects2[k].size,
					effects2[k].size,
					(float)startX,
					0.0f,
					(float)endX,
					1.0f,
					true);
			// Advancing by half a frame shows each of the 16 slices for two updates.
			effects2[k].frame += 0.5f;
			if(effects2[k].frame > 15){
				effects2[k].frame = 0;
			}

		// The size floor is applied after drawing.
		if (effects2[k].size < 20) {
			effects2[k].size = 20;
		}
		if (effects2[k].travelTime > 10) {
			effects2[k].travelTime = 10;
		}
	}


}
