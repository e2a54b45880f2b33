package com.ralrozo.swipedfruitslive;

import android.graphics.Bitmap;
import android.graphics.Point;

public class LevelManager {
	public static BitmapCache renderer;
	public static int chainIndex;
	public static int baseY;
	public static boolean paused;
	public static boolean bonusActive;
	public static boolean hintShown;
	public static boolean busy;
	private static int chainFlag;
	public static boolean animating3;
	public static boolean showBonus;
	public static boolean gameOver;
	public static boolean dialogOpen;
	public static boolean boardLocked;
	public static int blockedCount;
	public static int cellCount2;
	public static boolean cascading;
	public static int gameMode;
	static Bitmap backgroundBitmap;
	public static boolean hasSelection;
	public static int pieceCount;
	public static boolean bonusDisabled;
	public static boolean soundEnabled;
	public static int state;
	static int pathStartRow;
	public static int gameMode2;
	static int pathStartCol;
	public static boolean animating5;
	public static long lastFrameTime3;
	static int bonusCounter2;
	public static float fallSpeed2;
	public static int selectedType;
	public static float cursorX;
	public static int selectedFruit;
	public static float cursorY;
	public static float targetY2;
	public static boolean frozen;
	public static float animX;
	public static boolean menuOpen;
	public static int animTop;
	public static boolean boardDirty3;
	public static boolean hasMoved;
	public static boolean boardResetPending;
	public static boolean dialogOpen2;
	public static long frameStartTime;
	static int[] columnHeights;
	static CellEffect[] effects2;
	static BoardCell[][] cells;
	public static SlotState[][] tiles;
	static ScoreEntry[] animations;
	public static float[] blockX;
	public static float[] blockY;
	public static float[] targetX;
	public static float[] targetY;
	public static int[] colorIndexes;
	public static int[] scoreTable;
	public static boolean[] cellDone;
	public static int[] cellIds;
	public static boolean animating;
	public static int swipesLeft;
	public static int matchedCount;
	public static int missCount;
	public static int[][] layoutA;
	public static int[][] layoutB;
	public static int[][] layoutC;
	public static int[][] layoutD;
	public static int[][] layoutE;
	public static int[][] layoutF;
	public static int[][] frozenMap;
	public static int[][] blockedCells;
	public static int lastRow;
	public static int lastCol;
	static float maxHeight;

	static void handleTouch(Point point) {

		if (paused == true || LevelManager.frozen == true
				|| menuOpen == true || dialogOpen2 == true)
			return;
		if (boardResetPending)
			return;
		if (hasMoved == true)
			return;
		if (hintShown == true)
			return;
		if (showBonus == true)
			return;
		if (busy == true)
			return;
		if (animating3 == true)
			return;
		if (bonusActive == true)
			return;
		if (gameOver == true)
			return;

		if (dialogOpen == true)
			return;
		int i;

		if (animating == true)
			return;
		if (animating5 == true)
			return;
		if (cascading == true)
			return;
		if (boardLocked == true)
			return;
		if (state != 0)
			return;

		if (ScreenRenderer.slidePhase == 0 && bonusDisabled == false
				&& GameView.tutorialActive) {
			ScreenRenderer.slideTime = 0;
			ScreenRenderer.slidePhase = 3;
			if (gameMode2 == 6 && state == 0) {
				GameView.tutorial.setActive(true);
			}
			return;
		}
		if (blockedCount > 2)
			chainFlag = 1;

		int x, y;

		if (GameView.pendingResolve) {
			// Resolution needs at least two cells in the path. A single cell just drops the
			// selection.
			if (blockedCount > 1) {
				// the start cell holds one of the modes 25 to 32
				if (hasSelection && bonusDisabled == false) {
					if (blockedCount >= cells[pathStartRow][pathStartCol].rows
							&& (cells[pathStartRow][pathStartCol].mode == 26
									|| cells[pathStartRow][pathStartCol].mode == 27
									|| cells[pathStartRow][pathStartCol].mode == 25
									|| cells[pathStartRow][pathStartCol].mode == 28
									|| cells[pathStartRow][pathStartCol].mode == 29
									|| cells[pathStartRow][pathStartCol].mode == 30
									|| cells[pathStartRow][pathStartCol].mode == 32
									|| cells[pathStartRow][pathStartCol].mode == 31)) {
						bonusCounter2 = 1;
						swipesLeft = swipesLeft - 1;
						matchedCount = matchedCount + 1;
						missCount = missCount + 1;
						resolveSwipe();
					} else if (blockedCount < cells[pathStartRow][pathStartCol].rows
							&& (cells[pathStartRow][pathStartCol].mode == 26
									|| cells[pathStartRow][pathStartCol].mode == 27
									|| cells[pathStartRow][pathStartCol].mode == 25
									|| cells[pathStartRow][pathStartCol].mode == 28
									|| cells[pathStartRow][pathStartCol].mode == 29
									|| cells[pathStartRow][pathStartCol].mode == 30
									|| cells[pathStartRow][pathStartCol].mode == 32
									|| cells[pathStartRow][pathStartCol].mode == 31)) {
						bonusCounter2 = 1;
						swipesLeft = swipesLeft - 1;
						matchedCount = matchedCount + 1;
						missCount = missCount + 1;
						hasSelection = false;
						resolveSwipe();
					} else {
						hasSelection = false;
					}
				} else if (bonusDisabled == false) {
					bonusCounter2 = 1;
					// resolveSwipe runs here before the counters change, unlike the branches
					// above.
					resolveSwipe();
					swipesLeft = swipesLeft - 1;
					matchedCount = matchedCount + 1;
					missCount = missCount + 1;
				}

				else if (bonusDisabled == true) {
					int currentRows;
					// This is the minimum path length per gameMode while bonusDisabled is set. An
					// unlisted mode gives 0, so any path of two or more cells resolves.
					switch (gameMode) {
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

					if (blockedCount >= currentRows) {
						bonusCounter2 = 1;
						resolveSwipe();
					}
				}
				// This is an equality test, so slotA rises once as matchedCount steps through 5.
				if (matchedCount == 5)
					LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slotA = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].slotA + 1;
			} else if (blockedCount <= 1)
				hasSelection = false;
			GameView.pendingResolve = false;
			blockedCount = 0;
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

		if (bonusDisabled) {

			for (int i1 = 1; i1 < 7; i1++) {

				if (gameMode == 7) {
					gameMode++;
					setupLevel(gameMode);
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
		if (GameView.selectStart) {
			blockedCount = 0;

			// The path holds at most 70 cells, and unused slots are -1.
			for (i = 0; i < 70; i++) {
				blockedCells[i][0] = -1;
				blockedCells[i][1] = -1;
			}

			selectedType = cells[cellColumn][cellRow].bonus;
			selectedFruit = cells[cellColumn][cellRow].mode;

			// In gameMode2 6, a visible cell with xIndex 3 or more can neither start a path here
			// nor join one below. selectStart stays set when this happens.
			if (gameMode2 == 6 && cells[cellColumn][cellRow].visible == true
					&& cells[cellColumn][cellRow].xIndex >= 3)
				return;
			else
				GameView.selectStart = false;
			blockedCells[0][0] = cellColumn;
			blockedCells[0][1] = cellRow;

			lastRow = cellColumn;
			lastCol = cellRow;
			if (bonusDisabled) {
				int rightRow = 0;
				int rightCol = 0;
				// The mode-to-table mapping is not in letter order: 3 uses layoutF, 4 uses
				// frozenMap and 5 uses layoutD. An unlisted mode leaves (0,0) as the required
				// start cell.
				switch (gameMode) {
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
			blockedCount++;

			if (soundEnabled == true)
				GameView.playSound(14);

		} else if (blockedCount > 0) {

			int lastColumn = lastRow;
			int lastX = lastCol;

			for (i = 0; i < blockedCount; i++) {
				// Going back to a cell already in the path only moves lastRow/lastCol there. The
				// path is not shortened.
				if (cellColumn == blockedCells[i][0]
						&& cellRow == blockedCells[i][1]) {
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

				GameView.pendingResolve = true;
				return;
			}

			if (adjacent == false)
				return;

			if (gameMode2 == 6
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
				if (GameView.pendingResolve)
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
	 * This is a depth-first search over the eight neighbours of cells whose bonus equals target.
	 * Visited cells are marked -1, so the caller must clear visited first. It returns count plus
	 * one for each cell reached, so a start count of 1 with two matching cells chained gives 3.
	 * Once the total passes 2, animations[start] holds the row and col of the outermost call.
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
					animations[start].maxValue = row;
					animations[start].rankIndex = col;
				}
			}
		}
		return count;
	}

	static boolean canJoinChain(int row, int col, int[][] visited, int target) {
		// Bounds are tested first so cells is never indexed off the board.
		if (row < 0 || row >= 8 || col < 0 || col >= 8
				|| target != cells[row][col].bonus)
			return false;
		return visited[row][col] != -1;
	}

	private static void resetCell(int cellRow, int currentRow, int currentCol,
			int cellColumn, boolean skipReset) {
		if (skipReset == true)
			return;

		// bonus is copied to depth before bonus and mode are set to -1, which marks the cell
		// empty.
		maxHeight = 40;
		cells[currentRow][currentCol].depth = cells[currentRow][currentCol].bonus;
		cells[currentRow][currentCol].bonus = -1;
		cells[currentRow][currentCol].mode = -1;
		cells[currentRow][currentCol].stage = 15;
		cells[currentRow][currentCol].score = 0;
		fallSpeed2 = 0f;

		// The cursor is the removed cell's top-left in screen space, with an 80 px top offset. Row
		// 2, col 3 gives (120, 160) and animTop 120.
		cursorX = currentCol * 40;
		cursorY = currentRow * 40 + 80;
		animX = cursorX;
		targetY2 = cursorY;
		animTop = (int) (cursorY - 40);
		frameStartTime = System.currentTimeMillis();
		lastFrameTime3 = System.currentTimeMillis();

		// Every on-board cell within 3 of the removed one (up to 49) is aimed 10 px below the
		// cursor. moveDistance is its straight-line distance to that point.
		for (int i = currentRow - 3; i <= currentRow + 3; i++) {
			for (int j = currentCol - 3; j <= currentCol + 3; j++) {
				if (i >= 0 && i <= 7 && j >= 0 && j <= 7) {
					boolean contains = false;
					// With blockedCount 0 this loop never runs, so empty cells are also counted in
					// cellCount2. pieceCount counts every cell in the square, including empty
					// ones.
					for (int k = 0; k < blockedCount; k++) {
						if ((blockedCells[k][0] == i && blockedCells[k][1] == j)
								|| cells[i][j].bonus < 0) {
							contains = true;
						}

					}

					if (contains == false) {
						cellCount2++;

					}
					cells[i][j].active = false;
					cells[i][j].toggled = false;
					cells[i][j].idle = true;
					cells[i][j].checked = true;
					cells[i][j].frozen = false;
					cells[i][j].posX = j * 40;
					cells[i][j].posY = i * 40 + 80;
					cells[i][j].rotation = cells[i][j].posX;
					cells[i][j].speed = cells[i][j].posY;
					cells[i][j].normX = cursorX;
					cells[i][j].normY = cursorY + 10;
					float dx = cells[i][j].normX - cells[i][j].rotation;
					float dy = cells[i][j].normY - cells[i][j].speed;
					cells[i][j].moveDistance = (float) Math.sqrt(dx * dx + dy
							* dy);
					pieceCount++;

				}
			}
		}

		LevelManager.animating3 = true;
		LevelManager.boardDirty3 = true;
	}

	private static void drawIceCube(float f1, float f2, float f3, float f4,
			int i, int j) {
		// xIndex 1 to 4 picks one quarter-width frame. For example, xIndex 2 gives u from 0.25 to
		// 0.5.
		float f5 = 0.25F * (float) cells[i][j].xIndex - 0.25F;
		renderer.drawSlice(R.drawable.icecube_hd, f1, f2, f3, f4,
				f5, 0.0F, f5 + 0.25F, 1.0F, true);
	}

	public static void startFruitMove(int currentRow, int currentCol) {
		IGT_GameActivity.gameValues.playSound(102);
		animX = cells[currentRow][currentCol].posX;

		computeDiagonals(currentRow, currentCol);
		// All four diagonal heads start at the start cell. They are copied into targetX/targetY
		// after the walk.
		blockX[0] = (int) cells[currentRow][currentCol].posX;
		blockY[0] = (int) cells[currentRow][currentCol].posY;
		blockX[1] = (int) cells[currentRow][currentCol].posX;
		blockY[1] = (int) cells[currentRow][currentCol].posY;
		blockX[2] = (int) cells[currentRow][currentCol].posX;
		blockY[2] = (int) cells[currentRow][currentCol].posY;
		blockX[3] = (int) cells[currentRow][currentCol].posX;
		blockY[3] = (int) cells[currentRow][currentCol].posY;

		int direction = 0;

		// walks the four diagonals from the start cell, one after another
		directions: for (;;) {
			// Each diagonal pass restarts at the start cell, so that cell is processed four times
			// and can add 4 to pieceCount and to cellCount2.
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
				cells[i][j].rotation = cells[i][j].posX;

				cells[i][j].speed = cells[i][j].posY;

				cells[i][j].size = 40;

				if (cells[i][j].bonus < 0) {
					cells[i][j].checked = false;
					cells[i][j].idle = false;
				} else {
					boolean contains = false;

					for (int k = 0; k < blockedCount; k++) {
						if (blockedCells[k][0] == i && blockedCells[k][1] == j)
							contains = true;
					}

					if (contains == false) {
						cellCount2++;
					}
				}
				if (cells[i][j].bonus >= 0)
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

				LevelManager.fallSpeed2 = 0f;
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
				targetX[a] = blockX[a];
				targetY[a] = blockY[a];
				cellDone[a] = false;
			}
			IGT_GameActivity.gameValues.playSound(102);
			break;
		}

	}

}
