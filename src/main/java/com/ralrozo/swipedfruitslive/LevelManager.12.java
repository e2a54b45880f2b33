package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

// This file holds part of the LevelManager class: the per-cell animation loops, sprite
// assignment, cell spawning and cell selection for the board. The other parts hold the
// class's remaining members, which this code may also read or write.
// Members used here that are declared elsewhere in the class:
//   static void destroyIceAround(int, int)
//   static void addScore(int, int)
//   public static void spawnEffect(int, int)
//   static void dropTiles()
//   static void resetBoard2()
//   static void sliceCell(int, int, int)
//   public static void drawRegion(int, float, float, float, float)
public class LevelManager {
	public static DrawCanvas renderer;
	public static long currentTime;
	public static long lastTime;
	public static boolean bonusActive;
	public static boolean busy;
	public static float boardX2;
	static boolean boardDirty;
	public static boolean gameOver2;
	public static float coinAngle;
	public static float cupX;
	public static long lastPulse;
	public static int blockedCount;
	public static long lastMoveTime;
	public static int axis;
	public static int cellCount2;
	public static boolean selectionActive;
	public static boolean bonusAccepted;
	public static boolean boardReady;
	public static int fruitCount;
	public static int selRow;
	public static int selCol;
	static Bitmap backgroundBitmap;
	static Bitmap overlayBitmap;
	public static int piecesCount;
	public static long startTime;
	static Context context;
	public static boolean soundEnabled;
	public static int gameMode2;
	public static long lastFrameTime3;
	static float animProgress;
	public static float fallSpeed;
	public static float cursorX;
	public static float cursorY;
	public static int currentLine;
	public static float animY;
	public static float animX;
	public static int animTop;
	public static boolean boardDirty3;
	public static boolean boardResetPending;
	static int moveCount;
	public static long frameStartTime;
	static int levelNumber;
	static ColumnInfo[] effects2;
	static BoardCell[][] cells;
	static BoardCell[][] shadowCells;
	static int[][] cellValues;
	public static TileSprite[][] tiles;
	static int[] spriteIds;
	public static int activeRow;
	public static int activeCol;
	public static int[] gapColumns;
	public static int bonusCount;
	public static int bombCount;
	public static int fruitCount3;
	public static int[][] blockedCells;
	public static boolean settling;
	public static boolean finishing2;


    static void updateAnimations2() {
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
            // starts. finishing2 stops this from firing again until the board is reset below.
            if(animProgress<7f || finishing2 == true) {
            }
            else
            {
            	animProgress=7f;
            	settling=true;
            	finishing2 = true;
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
        	// spawnCell and selectCell set boardDirty3, so this call runs once per spawn or
        	// selection, and only with sound on.
        	if(boardDirty3==true)
        	{
        		GameView.freezeCountdown(4);
        		boardDirty3=false;
        	}
        }

		boolean flag14 = true;
		if (settling==true) {
            for (int m = 0; m < 8; m++) {
                for (int n = 0; n < 8; n++) {
                    if (!cells[m][n].checked || cells[m][n].bonus<0) {
                        continue;
                    }
                    // any piece still on the board keeps the settle phase running
                    flag14 = false;

                    // Pieces only step when more than 6 ms have passed since frameStartTime. That
                    // value is refreshed after the loop, so every cell in one frame sees the same
                    // test.
                    if ((currentTime-frameStartTime)>6) {
                        float avgx = cells[m][n].normX;
                        float avgy = cells[m][n].normY;
                        float newx = cells[m][n].rotation;
                        float newy = cells[m][n].speed;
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
                        cells[m][n].rotation += ((cells[m][n].normX-cells[m][n].posX) / ((double)trails)) * ringAngle;
                        cells[m][n].speed +=	((cells[m][n].normY-cells[m][n].posY) / ((double)trails)) * ringAngle;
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
                            if (cells[m][n].bonus >= 0 && cells[m][n].bonus < 15) {
                                cells[m][n].depth = cells[m][n].bonus;
                            }
                            cells[m][n].bonus = -1;
                            cells[m][n].mode = -1;
                            // the piece reached the centre and is not drawn this frame
                            continue;
                        }
                        cells[m][n].lastX= edgeDist;
                    }

                    if (cells[m][n].bonus >= 0) {
                        if(gameMode2==6)
                        	destroyIceAround(m, n);
                        drawRegion(cells[m][n].bonus, cells[m][n].rotation, cells[m][n].speed, cells[m][n].size, cells[m][n].size);
                    } else {
                        if(gameMode2==6)
                        	destroyIceAround(m, n);
                        drawRegion(cells[m][n].depth, cells[m][n].rotation, cells[m][n].speed, cells[m][n].size, cells[m][n].size);
                    }

                }
            }
            // The extra step moves the spin to 8, the first frame of the second half. Left at 7,
            // the slice offset would be -1/8.
            if (flag14==true) {
                settling=false;
                animProgress+=1f;
            }
        } else {
            for (int m=0;m<8;m++) {

                for (int n=0;n<8;n++) {
                    if (!cells[m][n].checked || cells[m][n].bonus<0)
                        continue;

                    if (gameMode2==6) {
                        destroyIceAround(m, n);
                    }
                    drawRegion(cells[m][n].bonus, cells[m][n].posX, cells[m][n].posY, 38f, 38f);
                }
            }
        }
        if ((currentTime-frameStartTime)>6) {
            frameStartTime = currentTime;
        }

        if ((currentTime-lastFrameTime3)>50) {
            lastFrameTime3 = currentTime;
        }

        // flag14 is true here only when no settle loop ran or the loop found no pieces. So the
        // board is cleared only once the spin reaches 15 and every piece has been retired.
        if(animProgress>=15 && flag14) {

			boardDirty = false;
			boardResetPending = false;
			bonusActive = false;
			finishing2 = false;

			for (int m = 0; m < 8; ++m) {
				for (int n = 0; n < 8; ++n) {
					if (cells[m][n].checked == true) {
						cells[m][n].idle = false;
						cells[m][n].checked = false;
						cells[m][n].lastX = 0;
						if (cells[m][n].bonus >= 0 && cells[m][n].bonus < 15) {
							cells[m][n].depth = cells[m][n].bonus;
						}
						cells[m][n].bonus = -1;
						cells[m][n].mode = -1;
						if (cells[m][n].killed == true) {
							spawnEffect(m, n);
						}
						cells[m][n].stage = 15;
					}
				}
			}
			dropTiles();
			resetBoard2();
			addScore(cellCount2, 27);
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

        if (gameMode2 == 6) {
            if (sprite >= 12)
            {
                shadowCells[cx][cy].mode = LevelSelectScreen.levels[LevelSelectScreen.currentLevel].bonusMode;
                shadowCells[cx][cy].rows = 3;
            }
        }
        else
        {
            if (sprite >= 8 && sprite < 12)
            {
                if (GameView.powerUpType1 != 25)
                {
                    shadowCells[cx][cy].mode = GameView.powerUpMode1;
                    shadowCells[cx][cy].rows = 3;
                    bonusCount++;

                    // The hint shows only for the first cell given this slot, while the counter
                    // keeps rising.
                    if (bonusCount == 1)
                        IGT_GameActivity.coinStore.showHint(GameView.powerUpType1);
                }
            }
            else if (sprite >= 12 && sprite < 16)
            {
                if (GameView.powerUpType2 != 25)
                {
                    shadowCells[cx][cy].mode = GameView.powerUpMode2;
                    shadowCells[cx][cy].rows = 3;
                    bombCount++;

                    if (bombCount == 1)
                        IGT_GameActivity.coinStore.showHint(GameView.powerUpType2);
                }
                else
                {
                    if (GameView.powerUpType1 != 25)
                    {
                        shadowCells[cx][cy].mode = GameView.powerUpMode1;
                        shadowCells[cx][cy].rows = 3;
                        bonusCount++;

                        if (bonusCount == 1)
                            IGT_GameActivity.coinStore.showHint(GameView.powerUpType1);
                    }
                }
            }
            else if (sprite >= 16)
            {
                if (GameView.powerUpType3 != 25)
                {
                    shadowCells[cx][cy].mode = GameView.powerUpMode3;
                    shadowCells[cx][cy].rows = 3;
                    fruitCount3++;

                    if (fruitCount3 == 1)
                        IGT_GameActivity.coinStore.showHint(GameView.powerUpType3);
                }
                else
                {
                    if (GameView.powerUpType2 != 25)
                    {
                        shadowCells[cx][cy].mode = GameView.powerUpMode2;
                        shadowCells[cx][cy].rows = 3;
                        bombCount++;

                        if (bombCount == 1)
                            IGT_GameActivity.coinStore.showHint(GameView.powerUpType2);
                    }
                    else
                    {
                        if (GameView.powerUpType1 != 25)
                        {
                            shadowCells[cx][cy].mode = GameView.powerUpMode1;
                            shadowCells[cx][cy].rows = 3;
                            bonusCount++;

                            if (bonusCount == 1)
                                IGT_GameActivity.coinStore.showHint(GameView.powerUpType1);
                        }
                    }
                }
            }
        }
    }

    static void updateFrame() {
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
                if (cells[m][n].checked && cells[m][n].bonus >= 0 && cells[m][n].height >= 0 && cells[m][n].height < 1) {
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

                    if(cells[m][n].bonus<16)
                    	renderer.drawSlice(spriteIds[cells[m][n].bonus],cells[m][n].posX,cells[m][n].posY-1f,40f,40f, cellTop, 0, cellBot, 1, true);

                    cells[m][n].endX += alphaDecay;

                    if (cells[m][n].endX >= 7f) {
                        cells[m][n].endX = 0;
                    }
                    if (gameMode2 == 6)
                        destroyIceAround(m, n);
                }
                if (cells[m][n].hidden && cells[m][n].height >= 0 && cells[m][n].height < (16)) {
                    double offsetY = cells[m][n].height + 0.5;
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
        	if(boardDirty3==true)
        	{
        		GameView.freezeCountdown(19);
        		boardDirty3=false;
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
        if (boardX2 <= 7f)
        	{
            int sprite = (int)boardX2;
            float normLeft = (float) sprite / 8f;
            float normRight = normLeft + .125f;
            if (axis == 0) {
                renderer.drawSlice(spriteIds[36], coinAngle - 12f, cupX - 20f, 64f, 64f, normLeft, 0, normRight, 1f, true);
            }
            if (axis == 1) {
                renderer.drawSlice(spriteIds[19], coinAngle - 12f, cupX - 20f, 64f, 64f, normLeft, 0, normRight, 1f, true);
            }
            boardX2 += normX;
            lastMoveTime = currentTime;
        	}
        if(boardX2>=7f)
        {
        	boardX2 = 0f;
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
		      cells[cellY][cellX].depth = cells[cellY][cellX].bonus;
			  cells[cellY][cellX].bonus=-1;
			  cells[cellY][cellX].mode=-1;
			  cells[cellY][cellX].stage = 15;
			  if(cells[cellY][cellX].killed)
			  		spawnEffect(cellY, cellX);
			  int value = cells[cellY][cellX].bonus;
			}
        }

        if (lineDone) {
        	boardResetPending = false;
            gameOver2 = false;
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
            resetBoard2();
            addScore(cellCount2,29);
        }
    }

    private static void spawnCell(int cols, int m, int n, int row, boolean skip) {

        if (skip) {
			return;
		}
        // The spawn cell is emptied before the loop. It is then pulled with bonus -1, so the
        // settle phase never draws it.
        cells[m][n].depth = cells[m][n].bonus;
        cells[m][n].bonus = -1;
        cells[m][n].mode = -1;
        cells[m][n].stage = 15;
        cells[m][n].score = 0;

        fallSpeed = 0f;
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
        lastFrameTime3 = System.currentTimeMillis();

        // pull every cell within two rows/columns towards the spawn point
        for (int d=m-2;d<=m+2;d++) {
        	for (int e=n-2;e<=n+2;e++) {
        		// Neighbours off the board are skipped, so a corner spawn touches 9 cells instead
        		// of 25.
        		if(d<0 || d>7 || e<0|| e>7)
    				continue;
        		boolean notBlocked = false;
            	for(int f=0;f<blockedCount;f++)
            	{
                	// cellCount2 counts a cell only when it is neither listed in blockedCells nor
                	// empty. The empty test sits inside this loop, so with blockedCount 0 every
                	// cell in range is counted.
                	if((blockedCells[f][0]==d && blockedCells[f][1]==e) || (cells[d][e].bonus<0))
                	{
                		notBlocked = true;
                	}
            	}
            	if(notBlocked==false)
            		cellCount2++;
    			// Every in-range cell, empty or not, is flagged for the settle phase and counted
    			// in piecesCount. Empty ones are skipped during the settle because their bonus is
    			// below 0.
    			cells[d][e].active = false;
    			cells[d][e].toggled = false;
    			cells[d][e].idle = true;
    			cells[d][e].checked =true;
    			cells[d][e].frozen=false;
    			cells[d][e].posX =(float)(e*40);
    			cells[d][e].posY =(float)(80+d*40);
    			cells[d][e].rotation = cells[d][e].posX;
    			cells[d][e].speed = cells[d][e].posY;

    			// The target is the centre of the spawn cell (grid corner + 20), and all pulled
    			// cells share it.
    			cells[d][e].normX = cursorX+20f;
    			cells[d][e].normY = cursorY+20f;

                float canvasW = cells[d][e].rotation-cells[d][e].normX;
                float canvasH = cells[d][e].speed-cells[d][e].normY;
                float r = (float)Math.sqrt((double)(canvasW*canvasW+canvasH*canvasH));
                cells[d][e].distance = r;


                piecesCount++;
        	}
        }
		busy = true;
		boardDirty3=true;
    }

    private static void selectCell(int cols, int m, int n, int row, boolean skip) {

        if (skip) {
			return;
		}

        // sliceCell receives the sprite before it is cleared below.
        sliceCell(cells[m][n].bonus,m, n);
        if(gameMode2==6)
        	destroyIceAround(activeRow,activeCol);
        cells[m][n].depth = cells[m][n].bonus;
        cells[m][n].bonus = -1;
        cells[m][n].mode = -1;
        fallSpeed = 0f;
        cells[m][n].stage = 15;

        selectionActive = true;

        boardDirty3 = true;
        cursorX = cells[m][n].posX;
        cursorY = cells[m][n].posY;
        // The grid position overrides the posX/posY values just read. Unlike spawnCell, the bottom
        // row is not pulled up to 320.
        cursorX = (float) (n * 40);
        cursorY = (float) (80 + m * 40);
        animX = cursorX;
        animY = cursorY;
        animTop = (int) (cursorY - 40f);

		boolean flag14 = true;
		if(flag14==true)
		{
			fallSpeed = 0f;
            selRow = m;
            selCol = n;
            bonusAccepted = false;
            boardReady = false;
            fruitCount =0;
		}
    }
}
