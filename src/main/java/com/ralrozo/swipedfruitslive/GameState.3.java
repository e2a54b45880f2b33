package com.ralrozo.an.swipedfruitslive;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Collections;
import java.util.Random;

public class GameState
{
	public static BitmapCache renderer;
	private static String label;
	public static long currentTime;
	public static long lastTime;
	public static int boardX;
	public static int baseY;
	public static boolean paused;
	public static int cellCount2;
	public static boolean bonusAccepted;
	public static int comboCount;
	public static int fruitCount;
	public static int animTick;
	static Bitmap backgroundBitmap;
	public static int cellPixelY;
	static Bitmap overlayBitmap;
	public static int pieceCount;
	public static int bonusCounter2;
	public static long startTime2;
	public static float arrowSize;
	public static boolean hintVisible;
	public static boolean soundEnabled;
	public static int state;
	public static int gameMode2;
	static float animProgress;
	/** 1 = zoomed cells shrink, 2 = zoomed cells grow, 0 = no change */
	static int pulseState;
	public static float fallSpeed2;
	public static float cursorX;
	static Random random;
	public static float cursorY;
	public static int lives2;
	public static boolean frozen;
	public static float animX;
	public static boolean menuOpen;
	public static boolean hasMoved;
	public static boolean boardResetPending;
	static int levelIndex;
	static int levelNumber;
	public static long lastFrameTime4;
	static int[] columnHeights;
	static BoardCell[][] cells;
	static BoardCell[][] shadowCells;
	static int[][] frameIndices;
	public static SlotState[][] tiles;
	static ScoreEntry[] animations;
	static int[] spriteIds;
	public static int maxMoves;
	public static int maxDrops;
	static int[] fruitTypes;
	static int moveCount;
	public static boolean[] blocked;
	public static float[] blockX;
	public static float[] blockY;
	public static int[] colorTimers;
	public static boolean animating;
	public static int cellCount;
	public static int[][] blockedCells;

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
					if (cells[i][j].bonus >= 0 && (cells[i][j].checked) && cells[i][j].bonus != 26)
					{
						comboCount = cells[i][j].bonus;
						cells[i][j].depth = cells[i][j].bonus;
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
				if (cells[i][j].bonus == comboCount && !cells[i][j].idle)
				{
					if (!cells[i][j].checked)
					{
						// pieceCount grows only for matches that were not checked.
						pieceCount++;
					}

					boolean bombFound = false;

					// A match listed among the first cellCount entries of blockedCells, or with a
					// negative type, does not raise cellCount2.
					for (int l = 0; l < cellCount; l++)
					{
						if ((blockedCells[l][0] == i && blockedCells[l][1] == j) || cells[i][j].bonus < 0)
						{
							bombFound = true;
						}
					}

					if (!bombFound)
					{
						cellCount2++;
					}

					fruitCount++;
					cells[i][j].enabled = false;
					// Same pixel layout as resetBoard2: column*40 by row*40+80, so row 2, column 3
					// gives (120, 160).
					cells[i][j].rotation = j * 40;
					cells[i][j].speed = i * 40 + 80;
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
				else if (!cells[i][j].frozen && !cells[i][j].swiped && !cells[i][j].checked && !cells[i][j].wobbling && cells[i][j].bonus != 25 && cells[i][j].bonus != 27 && cells[i][j].bonus != 26 && cells[i][j].bonus != 30 && cells[i][j].bonus != 31 && cells[i][j].bonus != 32 && cells[i][j].bonus != 28
						&& cells[i][j].bonus != 29 && !cells[i][j].active && !cells[i][j].done && lives2 > 0)
				{
					if (cells[i][j].bonus >= 0)
					{
						fruitType = cells[i][j].bonus;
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
				else if (cells[i][j].bonus >= 0 && !cells[i][j].frozen && !cells[i][j].flipped && !cells[i][j].checked && cells[i][j].bonus != 25 && cells[i][j].bonus != 27 && cells[i][j].bonus != 26 && !cells[i][j].active && !cells[i][j].done && cells[i][j].bonus != 30
						&& cells[i][j].bonus != 31 && cells[i][j].bonus != 32 && cells[i][j].bonus != 28 && cells[i][j].bonus != 29)
				{
					fruitType = cells[i][j].bonus;
				}
				else if (cells[i][j].bonus < 0 && !cells[i][j].frozen && !cells[i][j].flipped && cells[i][j].checked && cells[i][j].bonus != 25 && cells[i][j].bonus != 29 && cells[i][j].bonus != 26 && cells[i][j].bonus != 28 && cells[i][j].bonus != 30
						&& cells[i][j].bonus != 31 && cells[i][j].bonus != 32 && cells[i][j].bonus != 27 && !cells[i][j].active && !cells[i][j].done)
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
					else if (!cells[i][j].frozen && !cells[i][j].swiped && !cells[i][j].checked && !cells[i][j].wobbling && cells[i][j].bonus != 25 && cells[i][j].bonus != 29 && cells[i][j].bonus != 26 && cells[i][j].bonus != 28 && cells[i][j].bonus != 30 && cells[i][j].bonus != 31
							&& cells[i][j].bonus != 32 && cells[i][j].bonus != 27 && !cells[i][j].done && !cells[i][j].active && lives2 > 0)
					{
						if (cells[i][j].bonus >= 0)
						{
							// Sprites are 38 px on a 40 px grid with a 1 px inset, using the first
							// eighth of the texture width.
							renderer.drawSliceOn(canvas, spriteIds[cells[i][j].bonus], pixelX + 1, pixelY + 1,
							        38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
							fruitType = cells[i][j].bonus;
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
					else if (cells[i][j].bonus >= 0 && !cells[i][j].frozen && !cells[i][j].flipped && !cells[i][j].checked && cells[i][j].bonus != 25 && cells[i][j].bonus != 26 && cells[i][j].bonus != 29 && cells[i][j].bonus != 30 && cells[i][j].bonus != 31 && cells[i][j].bonus != 32
							&& cells[i][j].bonus != 28 && cells[i][j].bonus != 27 && !cells[i][j].done && !cells[i][j].active)
					{
						// This stage draws at the cell's own posX/posY rather than the grid step,
						// so moved cells appear where they currently are.
						renderer.drawSliceOn(canvas, spriteIds[cells[i][j].bonus],
						        cells[i][j].posX + 1, cells[i][j].posY + 1, 38f, 38f, 0.000000f, 0.000000f, 0.125000f, 1.000000f, true);
						fruitType = cells[i][j].bonus;
					}
					else if (cells[i][j].bonus < 0 && !cells[i][j].frozen && !cells[i][j].flipped && cells[i][j].checked && cells[i][j].bonus != 25 && cells[i][j].bonus != 29 && cells[i][j].bonus != 26 && cells[i][j].bonus != 30 && cells[i][j].bonus != 31 && cells[i][j].bonus != 32
							&& cells[i][j].bonus != 28 && cells[i][j].bonus != 27 && !cells[i][j].done && !cells[i][j].active)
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
		if (!blocked[0])
		{
			renderer.drawSlice(R.drawable.knife, blockX[0], blockY[0], 40f, 40f, 0.500000f, 0.000000f, 0.750000f, 1.000000f, false);
		}

		if (!blocked[1])
		{
			renderer.drawSlice(R.drawable.knife, blockX[1], blockY[1], 40f, 40f, 0.000000f, 0.000000f, 0.250000f, 1.000000f, false);
		}

		if (!blocked[2])
		{
			renderer.drawSlice(R.drawable.knife, blockX[2], blockY[2], 40f, 40f, 0.750000f, 0.000000f, 1.000000f, 1.000000f, false);
		}

		if (!blocked[3])
		{
			renderer.drawSlice(R.drawable.knife, blockX[3], blockY[3], 40f, 40f, 0.250000f, 0.000000f, 0.500000f, 1.000000f, false);
		}

		// Knife 0 moves toward smaller x and y, 1 toward smaller x and larger y, 2 toward larger x
		// and smaller y, and 3 toward larger x and y.
		blockX[0] = (int) (blockX[0] - moveSpeed);
		blockY[0] = (int) (blockY[0] - moveSpeed);
		blockX[1] = (int) (blockX[1] - moveSpeed + 1);
		blockY[1] = (int) (blockY[1] + moveSpeed);
		blockX[2] = (int) (blockX[2] + moveSpeed);
		blockY[2] = (int) (blockY[2] - moveSpeed + 1);
		blockX[3] = (int) (blockX[3] + moveSpeed);
		blockY[3] = (int) (blockY[3] + moveSpeed);
		update();
		animProgress += moveSpeed;

		// animProgress wraps to 0 once it exceeds 7.
		if (animProgress > 7f)
		{
			animProgress = 0f;
		}
	}

	static void updateFrame2()
	{
		// High scores are updated only when bonusCounter2 is 10, no lives remain and gameMode2 is
		// not 6. loadScores always runs.
		if (bonusCounter2 == 10)
		{
			if (lives2 <= 0 && gameMode2 != 6)
			{
				updateHighScores();
			}
		}

		loadScores();
	}

	/**
	 * Gives a code from 0 to 7 for where the cursor lies relative to (animTick, cellPixelY).
	 * Larger x with equal y is 0, and the codes go round through larger x and larger y (1), larger
	 * y (2), up to larger x and smaller y (7). A cursor exactly on the point leaves fallSpeed2
	 * unchanged.
	 */
	public static void updateDirection()
	{
		if (cursorX < animTick && cursorY < cellPixelY)
		{
			fallSpeed2 = 5f;
		}

		if (cursorX < animTick && cursorY == cellPixelY)
		{
			fallSpeed2 = 4f;
		}

		if (cursorX < animTick && cursorY > cellPixelY)
		{
			fallSpeed2 = 3f;
		}

		if (cursorX > animTick && cursorY < cellPixelY)
		{
			fallSpeed2 = 7f;
		}

		if (cursorX > animTick && cursorY == cellPixelY)
		{
			fallSpeed2 = 0f;
		}

		if (cursorX > animTick && cursorY > cellPixelY)
		{
			fallSpeed2 = 1f;
		}

		if (cursorX == animTick && cursorY > cellPixelY)
		{
			fallSpeed2 = 2f;
		}

		if (cursorX == animTick && cursorY < cellPixelY)
		{
			fallSpeed2 = 6f;
		}
	}

	static void resetBoard2()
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
				shadowCells[i][j].bonus = cells[i][j].bonus;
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
				if (cells[i][j].bonus < 0)
				{
					cells[i][j].rotation = j * 40;
					cells[i][j].speed = i * 40 + 80;
					cells[i][j].size = 40f;

					if (!cells[i][j].checked)
					{
						cells[i][j].bonus = 15;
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

		if (gameMode2 == 4)
		{
			lastFrameTime4 = currentTime;
		}

		if (soundEnabled && !animating)
		{
			GameView.freezeCountdown(1);
		}
	}

	/**
	 * Draws the board fruits, pulsing the size of the zoomed cells
	 */
	static void animateFalling()
	{
		// Elapsed time since the last frame. This local hides the field of the same name.
		float currentTime = GameState.currentTime - lastTime;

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

						cells[i][j].rotation += currentTime / 10f / 2f;
						cells[i][j].speed += currentTime / 10f / 2f;
					}
					else if (pulseState == 2)
					{
						cells[i][j].size += currentTime / 5f;

						if (cells[i][j].size > 54f)
						{
							cells[i][j].size = 53f;
						}

						cells[i][j].rotation -= currentTime / 5f / 2f;
						cells[i][j].speed -= currentTime / 5f / 2f;
					}

					if (cells[i][j].depth >= 0 && cells[i][j].depth < 15)
					{
						renderer.drawSlice(spriteIds[cells[i][j].depth], cells[i][j].rotation, cells[i][j].speed, cells[i][j].size, cells[i][j].size, pieceScale, 0.000000f, columnPosition, 1.000000f, false);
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
				else if (!cells[i][j].frozen && !cells[i][j].checked && cells[i][j].bonus >= 0)
				{
					renderer.drawSlice(spriteIds[cells[i][j].bonus]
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
				animations[i].count = fruitTypes[i];
				animations[i].values.clear();

				for (int j = 0; j < 8; j++)
				{
					for (int k = 0; k < 8; k++)
					{
						if (animations[i].count == cells[j][k].bonus && flags[j][k] != -1)
						{
							int groupSize = floodFill(j, k, flags, animations[i].count, 1, i);
							animations[i].values.add(groupSize);
						}
					}
				}

				// Group sizes are sorted ascending, and minValue receives their sum.
				Collections.sort(animations[i].values);
				int total = 0;

				for (Integer integer : animations[i].values)
				{
					total += integer.intValue();
				}

				animations[i].minValue = total;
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
					if (cells[row][cellCenterX].bonus == comboCount && !cells[row][cellCenterX].enabled)
					{
						setCursor(row, cellCenterX);

						return;
					}
				}

				row = cellCenterY - i;

				if (isInBounds(row, cellCenterX))
				{
					if (cells[row][cellCenterX].bonus == comboCount && !cells[row][cellCenterX].enabled)
					{
						setCursor(row, cellCenterX);

						return;
					}
				}

				int column = cellCenterX + j;

				if (isInBounds(cellCenterY, column))
				{
					if (cells[cellCenterY][column].bonus == comboCount && !cells[cellCenterY][column].enabled)
					{
						setCursor(cellCenterY, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(cellCenterY, column))
				{
					if (cells[cellCenterY][column].bonus == comboCount && !cells[cellCenterY][column].enabled)
					{
						setCursor(cellCenterY, column);

						return;
					}
				}

				row = cellCenterY + i;
				column = cellCenterX + j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].bonus == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].bonus == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				row = cellCenterY - i;
				column = cellCenterX + j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].bonus == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}

				column = cellCenterX - j;

				if (isInBounds(row, column))
				{
					if (cells[row][column].bonus == comboCount && !cells[row][column].enabled)
					{
						setCursor(row, column);

						return;
					}
				}
			}
		}
	}

}
