package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Level Manager class
 */
public class LevelManager {

	static Bitmap overlayBitmap;
	static Bitmap backgroundBitmap;
	
	public static BitmapCache renderer;

	static Context context;
	static int numColumns;
	static int levelNumber;

	public static int bonusTicks;
	private static String hintText;
	public static int direction;
	public static int chainLength;
	public static int pieceCount;
	private static String label;  // combo text
	public static float cursorX, cursorY;
	public static int combo;

	static int[] spriteIds;
	static int[] columnHeights;
	static float[] bonusMultipliers;
	
	public static int baseScore;
	private static int overlayMask;
	public static int scoreDelta;

	public static TileSprite[][] tiles;
	static BoardCell[][] cells;
	public static long currentTime;
	public static long startTime2;
	public static long frameStartTime;
	public static long lastFrameTime3;
	public static long lastTime;
	public static float fallSpeed;
	public static boolean boardResetPending;
	public static boolean soundEnabled;
	public static boolean boardDirty3;
	public static boolean animating5;

	public static int gameMode2;
	public static int state;
	public static int score;
	public static int combo2;
	public static int cellCount2;
	public static int[][] blockedCells;
	public static int blockedCount, scoreOffset;
	public static int[] counters;
	public static boolean[] blocked;
	public static boolean[] cellDone;
	public static float[] blockX;
	public static float[] blockY;
	public static float[] targetX;
	public static float[] targetY;

	static CellEffect[] effects2;

	/**
	 * Perform routine level update
	 */
	public static void update()
	{

		// 40 time units make dt 1. For example, 80 elapsed gives dt 2, frameStep 32 and step 16.8.
		float dt = (currentTime - lastTime) / 40f;
		float frameStep = 16f * dt;

		float frame = fallSpeed;
		if(frame < 8f) {
			// animation frame column inside the sprite strip
			float sliceU = (int) (frame + 0.5f) / 8f;
			renderer.drawSlice(spriteIds[22], cursorX - 12f, cursorY, 64f, 64f, sliceU, 0f, sliceU + 0.125f, 1f, true);
			// fallSpeed only wraps to 0 while bonusTicks is 0. Otherwise it climbs past 8 and the
			// strip is no longer drawn.
			float nextFrame = fallSpeed += frameStep / 1.5f;
			if(bonusTicks==0 && nextFrame>=7) {
				fallSpeed=0f;
			}
		}

		if(soundEnabled) {
			if(boardDirty3) {
				GameView.triggerEffect(18);
				boardDirty3=false;
			}
		}

		// Cells are 40 pixels and the board starts 80 pixels down, so cursorY 200 maps to row 3.
		int cursorRow = (int) ((cursorY-80)/40f);
		int cursorCol = (int) (cursorX/40f);
		float step = dt*4.2f*2f;

		boolean allBlocked = true;

		int firstHit0 = 0;
		int firstHit2 = 0;
		int edge0 = 0;
		int edge1 = 0;
		int edge2 = 0;
		int edge3 = 0;

		int row;
		int col;
		int k;

		for(row=0;row<8;++row) {
			for(col=0;col<8;++col) {
				if(cells[row][col].checked && cells[row][col].bonus>=0) {
					// The times are longs, so this passes whenever any time has passed since
					// frameStartTime. The same holds for the two time checks after the scan.
					if((currentTime - frameStartTime) > 0.00003) {

						// The four branches split moving cells by the sign of their offset from
						// rest (rotation against normX, speed against normY). Each branch uses its
						// own slot 0..3 in the target, block and done arrays.
						if(cells[row][col].rotation>cells[row][col].normX && cells[row][col].speed>cells[row][col].normY) {
							if(targetX[0]<=cells[row][col].posX && targetY[0]<=cells[row][col].posY) {
								cells[row][col].jumping=true;
								cellDone[0]=true;
								cells[row][col].size=0;
								// jammed makes sliceCell run only once per cell, even though the
								// cell keeps entering this branch on later frames.
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].bonus, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[0]==false) {
								targetX[0]=blockX[0];
								targetY[0]=blockY[0];
							}


							if(cells[row][col].jumping) {
								cells[row][col].rotation-=step;
								cells[row][col].speed-=step;

								// Slots 0 and 2 take their target from the first jumping cell in
								// scan order, while slots 1 and 3 take it from the last.
								if(firstHit0==0) {
									targetX[0]=cells[row][col].rotation;
									targetY[0]=cells[row][col].speed;
									firstHit0++;	
								}

								if(row+1==cursorRow || col+1==cursorCol) {
									blockX[0]=(int)(cells[row][col].rotation+24);
									blockY[0]=(int)(cells[row][col].speed+24);
								}
								
								// Overshooting rest snaps the cell back to normX and normY, and a
								// killed cell spawns its effect there.
								if(cells[row][col].rotation<=cells[row][col].normX || cells[row][col].speed<=cells[row][col].normY) {
									cells[row][col].rotation=cells[row][col].normX;
									cells[row][col].speed=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].rotation>cells[row][col].normX && cells[row][col].speed<cells[row][col].normY) {
							if(targetX[1]<=cells[row][col].posX+24 && targetY[1]>=cells[row][col].posY-24) {
								cells[row][col].jumping=true;
								cellDone[1]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].bonus, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[1]==false) {
								targetX[1]=blockX[1];
								targetY[1]=blockY[1];
							}

							if(cells[row][col].jumping) {
								cells[row][col].rotation-=step;
								cells[row][col].speed+=step;
								targetX[1]=cells[row][col].rotation;
								targetY[1]=cells[row][col].speed;

								
								if(row-1==cursorRow || col+1==cursorCol) {
									blockX[1]=(int)(cells[row][col].rotation+24);
									blockY[1]=(int)(cells[row][col].speed-24);
								}

								if(cells[row][col].rotation<=cells[row][col].normX || cells[row][col].speed>=cells[row][col].normY) {
									cells[row][col].rotation=cells[row][col].normX;
									cells[row][col].speed=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}

							}

						} else if(cells[row][col].rotation<cells[row][col].normX && cells[row][col].speed>cells[row][col].normY) {
							if(targetX[2]>=cells[row][col].posX-24 && targetY[2]<=cells[row][col].posY+24) {
								cells[row][col].jumping=true;
								cellDone[2]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].bonus, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[2]==false) {
								targetX[2]=blockX[2];
								targetY[2]=blockY[2];
							}

							if(cells[row][col].jumping) {
								cells[row][col].rotation+=step;
								cells[row][col].speed-=step;
								
								if(firstHit2==0) {
									targetX[2]=cells[row][col].rotation;
									targetY[2]=cells[row][col].speed;
									firstHit2++;	
								}
								
								if(row+1==cursorRow || col-1==cursorCol) {
									blockX[2]=(int)(cells[row][col].rotation-24);
									blockY[2]=(int)(cells[row][col].speed+24);
								}

								if(cells[row][col].rotation>=cells[row][col].normX || cells[row][col].speed<=cells[row][col].normY) {
									cells[row][col].rotation=cells[row][col].normX;
									cells[row][col].speed=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].rotation<cells[row][col].normX && cells[row][col].speed<cells[row][col].normY) {
							if(targetX[3]>=cells[row][col].posX-24 && targetY[3]>=cells[row][col].posY-24) {

								cells[row][col].jumping=true;
								cellDone[3]=true;
								cells[row][col].size=0;
								if(cells[row][col].jammed==false) {
									sliceCell(cells[row][col].bonus, row, col);
								}
								cells[row][col].jammed=true;
							}
							
							if(cellDone[3]==false) {
								targetX[3]=blockX[3];
								targetY[3]=blockY[3];
							}

							if(cells[row][col].jumping) {
								cells[row][col].rotation+=step;
								cells[row][col].speed+=step;
								
								targetX[3]=cells[row][col].rotation;
								targetY[3]=cells[row][col].speed;
								
								if(row-1==cursorRow || col-1==cursorCol) {
									blockX[3]=(int)(cells[row][col].rotation-24);
									blockY[3]=(int)(cells[row][col].speed-24);
								}

								if(cells[row][col].rotation >= cells[row][col].normX || cells[row][col].speed>=cells[row][col].normY) {
									cells[row][col].rotation=cells[row][col].normX;
									cells[row][col].speed=cells[row][col].normY;
									if(cells[row][col].killed) {
										spawnEffect(row, col);
									}
								}
							}

						} else if(cells[row][col].rotation==cells[row][col].normX && cells[row][col].speed==cells[row][col].normY) {
							// a sweep has left the board on each of the four sides
							if(blockX[0]<-10 || blockY[0]<80) {
								blocked[0]=true;
								blockY[0]=80;
								edge0=1;
							}

							if(blockX[1]<=0 || blockY[1]>370) {
								blocked[1]=true;
								blockY[1]=370;
								edge1=1;
							}

							if(blockX[2]>320 || blockY[2]<80) {
								blocked[2]=true;
								blockY[2]=80;
								edge2=1;
							}

							if(blockX[3]>320 || blockY[3]>370) {
								blocked[3]=true;
								blockY[3]=370;
								edge3=1;
							}
						}
					}

					// The edge flags are never reset during the scan, so once all four are set
					// every later checked cell adds a tick. allBlocked ends up reflecting the last
					// checked cell scanned, and it stays true when no cell is checked.
					if(edge0!=0 && edge1!=0 && edge2!=0 && edge3!=0) {
						++bonusTicks;
						allBlocked=true;
					} else {
						allBlocked=false;
					}
					
					if(gameMode2==6) {
						destroyIceAround(row, col);
					}

					drawRegion(cells[row][col].bonus, cells[row][col].posX, cells[row][col].posY, cells[row][col].size, cells[row][col].size);

				}

				// Shrinking by 0.4 while moving 0.2 right and down keeps the cell centred. It
				// stops once size drops below 0.
				if(cells[row][col].checked && cells[row][col].bonus<0 && cells[row][col].size>=0) {
					cells[row][col].posX+=0.2f;
					cells[row][col].posY+=0.2f;
					cells[row][col].size-=0.4f;
					if(cells[row][col].depth!=28 && cells[row][col].depth!=22) {
						if(gameMode2==6) {
							destroyIceAround(row, col);
						}
						drawRegion(cells[row][col].depth, cells[row][col].posX, cells[row][col].posY, cells[row][col].size, cells[row][col].size);
					}
				}
			}
		}



		if((currentTime - frameStartTime) > 0.003) {
			frameStartTime = currentTime;
		}
		
		if((currentTime - lastFrameTime3) > 0.05) {
			lastFrameTime3 = currentTime;
		}


		// This runs only once the strip has reached frame 7 and the last scanned cell saw all four
		// edges. Checked cells return to full size with their piece moved into depth.
		if(fallSpeed>=7 && allBlocked) {
			boardResetPending = false;
			animating5=false;
			fallSpeed=0;

			for(row=0;row<8;++row) {
				for(col=0;col<8;++col) {
					if(cells[row][col].checked) {
						cells[row][col].size=40;
						cells[row][col].idle = false;
						cells[row][col].checked = false;
						cells[row][col].depth=cells[row][col].bonus;
						cells[row][col].bonus=-1;
						cells[row][col].mode=-1;
						cells[row][col].stage=15;
						cells[row][col].jumping=false;
						for(k=0;k<4;k++) {
							blocked[k]=false;
						}
					}
				}
			}
			
			
			if(fallSpeed>=7) {
				fallSpeed=0;
			}
			dropTiles();
			resetBoard2();
			// addScore resets cellCount2 to 0, and passing 28 always adds the 1000 bonus here.
			addScore(cellCount2, 28);
		}
	}

	static void moveTowards(int type, int row, int col, int special) {
		int hitCount = 0;

		for(int index = 0; index < blockedCount; ++index) {
			int hitRow = blockedCells[index][0];
			int hitCol = blockedCells[index][1];
			// A negative row or column ends the whole method, so the special dispatch at the end
			// is skipped as well, not just this entry.
			if(hitRow < 0 || hitCol < 0) {
				return;
			}

			if(cells[hitRow][hitCol].bonus >= 0 && cells[hitRow][hitCol].bonus < 15) {
				combo = cells[hitRow][hitCol].bonus;
			}

			// Because && binds tighter than ||, a type-27 origin skips every hit in its own row or
			// column. Any other origin goes on, and so does a hit off both lines. The type-26
			// check below works the same way.
			if(cells[row][col].bonus != 27 && cells[row][col].mode != 27 || hitRow != row && hitCol != col) {
				// A type-29 origin skips itself, and direction records whether a hit shares its
				// row (0) or its column (1).
				if(cells[row][col].bonus == 29 || cells[row][col].mode == 29) {
					if(hitRow == row && hitCol == col) {
						continue;
					}

					if(hitRow == row) {
						direction = 0;
					} else if(hitCol == col) {
						direction = 1;
					}
				}

				if(cells[row][col].bonus != 26 && cells[row][col].mode != 26 || hitRow != row && hitCol != col) {
					boolean onDiagonal = false;
					if(cells[row][col].bonus == 28 || cells[row][col].mode == 28) {
						// A diagonal hit at any distance from 1 to 7 stays flagged, since the row
						// or column reset never matches a diagonal. For a mode-28 origin the
						// origin itself is flagged on every pass, so it is skipped too.
						for(int k = 1; k < 8; ++k) {
							if(hitRow == row + k && hitCol == col + k || hitRow == row - k && hitCol == col - k || hitRow == row - k && hitCol == col + k || hitRow == row + k && hitCol == col - k) {
								onDiagonal = true;
							}

							if(hitRow == row || hitCol == col) {
								onDiagonal = false;
							}

							if(cells[row][col].mode == 28 && hitRow == row && hitCol == col) {
								onDiagonal = true;
							}
						}
					}

					if(onDiagonal == true) {
						continue;
					}

					// Types 30 to 32 skip only the origin cell.
					if((cells[row][col].bonus == 30 || cells[row][col].bonus == 31 || cells[row][col].bonus == 32 || cells[row][col].mode == 30 || cells[row][col].mode == 32 || cells[row][col].mode == 31) && hitRow == row && hitCol == col) {
						continue;
					}

					// A type-25 origin skips every hit in the 3 by 3 block around it, itself
					// included.
					if(cells[row][col].bonus == 25 || cells[row][col].mode == 25) {
						boolean nearby = false;

						for(int r = row - 1; r <= row + 1; ++r) {
							for(int c = col - 1; c <= col + 1; ++c) {
								if(hitRow == r && hitCol == c) {
									nearby = true;
								}
							}
						}

						if(nearby == true) {
							continue;
						}
					}

					// Only plain pieces 0..14 are cleared. With type or special 26 the piece
					// stays, but its depth is still overwritten.
					if(cells[hitRow][hitCol].bonus >= 0 && cells[hitRow][hitCol].bonus < 15) {
						cells[hitRow][hitCol].depth = cells[hitRow][hitCol].bonus;
						if(type != 26 && special != 26) {
							cells[hitRow][hitCol].bonus = -1;
							cells[hitRow][hitCol].mode = -1;
							cells[hitRow][hitCol].stage = 15;
							if(cells[hitRow][hitCol].killed) {
								spawnEffect(hitRow, hitCol);
							}
						}
					}

					// The cursor ends on the last processed hit, at 40 pixels per cell below the
					// 80-pixel top.
					cursorX = hitCol * 40;
					cursorY = hitRow * 40 + 80;

					++pieceCount;
					// hitCount takes the full blockedCount, not the number of hits processed. It
					// stays 0 only when every hit was skipped.
					hitCount = blockedCount;
					chainLength = hitCount;

					if(gameMode2==6) {
						destroyIceAround(hitRow, hitCol);
					}

				}
			}
		}

		switch(special) {
		case 25:
			selectCell(type, row, col, hitCount, false);
			break;
		case 26:
			pickUp(type, row, col, hitCount, false);
			break;
		case 27:
			startSlide2(type, row, col, hitCount, false);
			break;
		case 28:
			startSlide(type, row, col, hitCount, false);
			break;
		case 29:
			startBurst(type, row, col, hitCount, false);
			break;
		case 30:
			initCell(type, row, col, hitCount, false);
			break;
		case 31:
			spawnCell(type, row, col, hitCount, false);
			break;
		case 32:
			resetCell(type, row, col, hitCount, false);
			break;
		default:
			break;
		}

	}

	private static void startSlide(int type, int row, int col, int hitCount, boolean flag) {
		animating5=true;
		bonusTicks=0;
		
		cells[row][col].depth=cells[row][col].bonus;
		cells[row][col].bonus=-1;
		cells[row][col].mode=-1;
		cells[row][col].stage=15;
		cells[row][col].score=0;
		
		float startX = cursorX = col*40;
		float startY = cursorY = row*40+80;
		boardDirty3=true;
		fallSpeed=0;
		beginSweep(row, col);
		// animating5 is tested again after beginSweep, so the cell is armed only if that call
		// leaves it set. The rest position is set equal to the start position.
		if(animating5) {
			cells[row][col].idle=true;
			cells[row][col].checked=true;
			cells[row][col].toggled=false;
			
			cells[row][col].posX=startX;
			cells[row][col].posY=startY;
			cells[row][col].normX=cells[row][col].posX;
			cells[row][col].normY=cells[row][col].posY;
			cells[row][col].size=40;
			
			sliceCell(cells[row][col].depth, row, col);
			if(gameMode2==6) {
				destroyIceAround(score, combo2);
			}
		}
	}

	static void addScore(int baseScore2, int blockType) {
    	// Mode 7 awards nothing and leaves cellCount2 untouched.
    	if(gameMode2 == 7) {
    		return;
    	}
        // This local shadows the static score field. The running total is read from and written
        // back to game value 102.
        int score = IGT_GameActivity.gameValues.getValue(102);
        float mult = 0.0f;
        // count is one more than the value passed in. For example, 3 gives count 4 and multiplier
        // slot 2.
        int count = baseScore2 + 1;
        int level = levelNumber - 1;
        if(count == 2) {
            mult = 1f;
        }
        if(count == 3) {
            mult = bonusMultipliers[1];
        }
        if(count == 4 || count == 5) {
            mult = bonusMultipliers[2];
        }
        if(count == 6 || count == 7) {
            mult = bonusMultipliers[3];
        }
        if(count == 8 || count == 9) {
            mult = bonusMultipliers[4];
        }
        if(count == 10 || count == 11) {
            mult = bonusMultipliers[5];
        }
        if(count >= 12 && count <= 14) {
            mult = bonusMultipliers[6];
        }
        if(count > 14) {
            mult = bonusMultipliers[7];
        }
        // A count of 1 or less leaves mult at 0, and any table value below 1 is raised to 1, so
        // the multiplier never shrinks the score.
        if(mult < 1.0f) {
            mult = 1f;
        }
        // With baseScore 10, count 4 and a multiplier of 1.5, the move is worth 60. Block types
        // 25..32 truncate and add 1000, giving 1060.
        float moveScore = count * baseScore * mult;
        if(blockType == 27 || blockType == 25 || blockType == 29 || blockType == 26 || blockType == 28 || blockType == 30 || blockType == 31 || blockType == 32) {
            moveScore = (int)moveScore + 1000;
        }
        int max2 = (int) (score + moveScore);

        // scoreDelta is the new total measured from scoreOffset.
        scoreDelta = max2 - scoreOffset;
        overlayMask = 0xffffff00;
        label = "" + (int)moveScore;
        hintText = "";


        IGT_GameActivity.gameValues.setValue(102, max2);
        cellCount2 = 0;
    }

}
