package com.ralrozo.swipedfruitslive;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import java.util.Random;

/**
 * Board animations (zooming tiles, falling fruit, spawning) and saving of the game state.
 */
public class LevelManager {
	
	public static int[][] blockedCells;
	
	public static boolean blockedB = false;


	static GameState[][] cells;
	 public static int gameMode = 0;
	 static int[] columnHeights;
	 
	 public static int gameMode2 = 0;
	 public static int scoreOffset;
	 public static float targetX[];
	 public static float targetY[];
	 static String levelKey;
	 public static float comboScale = 0;
	 public static int score;
	 public static int bonusTotal;
	 public static boolean boardDirty2 = false;
	static Random random;
	
	public static int highScore;
	public static boolean cascading = false;
	public static boolean animating5 = false;
	
	 public static boolean showBonus = false;
	 public static BitmapCache renderer;
	 public static int bonusCounter = 0;
	 public static int bonusCount2 = 0;
	 public static boolean bonusRound = false;
	public  static long startTime;
	public  static long startTime2;
	 
	 
	 public static boolean menuOpen = false;
	 public static boolean gameOver = false;
	 public static boolean dialogOpen = false;
	 
	 
	static int[][] frameIndices;
	static Bitmap backgroundBitmap;
	static Bitmap overlayBitmap;
	public static int bonusTimer;
	static int levelNumber;
	static SharedPreferences.Editor prefsEditor;
	
	public static int bestLevelScore;

	 public static boolean boardLocked = false;
	public static int bounceCount = 0;

	public static long currentTime;
	public static long frameStartTime;
	static int remainingSeconds;
	public static long lastTime;
	public static TileSprite[][] tiles;
	static GameState[][] shadowCells;
	static BoardElement[] boardElements;
	public static int lives2;
	public static int chainCount;
	public static int chainLevel;
	public static boolean dialogOpen2;
	public static boolean hasMoved = false;
	public static int swipesLeft;
	public static long lastFrameTime4;
	public static boolean frozen = false;
	public static boolean paused = false;
	public static int animFrame;
	public static int frameCounter;
	public static boolean animating4;
	public static float displayScale;
	public static float fadeAmount;
	public static boolean[] cellFlags;

	static private int colorIndex;
	public static int collectedCoins;
	static int[] spriteIds;

	static int[] fruitTypes;

	public static boolean bonusActive = false;
	public static boolean hintShown = false;
	
	public static int pieceCount;
	
	public static boolean animating3 = false;
	
	private static int chainFlag = 0;
	
	public static boolean boardResetPending = false;

	public static boolean bonusDisabled = false;

	public static boolean busy = false;
	
public static int crateCount;

static void updateTiles(){
	float elapsed = currentTime - lastTime;
	// The frame step scales with elapsed time: 75 ms gives 1.0.
	float stepSize = (float) elapsed/600 * 8;
	boolean finished = true;

	
	 for(int row = 0; row < 8; row++) {
		for (int col = 0; col < 8; col++) {
	
			 if(cells[row][col].zoomed) {
				 // endX is the strip frame 0-7, each one eighth of the texture, so endX 3 draws
				 // the 0.375-0.5 slice. Past 7 the zoom is over.
				 if (cells[row][col].endX <= 7){
					 	float sliceStart = cells[row][col].endX/8;
					 	float sliceEnd = 0.1250f + sliceStart;
					if(cells[row][col].size >= 0) {
						cells[row][col].size -= elapsed/10;
			    		cells[row][col].rotation += elapsed/20;
			    		cells[row][col].speed += elapsed/20;
			    		// rotation and speed hold the drawn position of the shrinking sprite; once
			    		// both leave the band from 5 px before to 45 px after the cell origin,
			    		// they snap back to it.
			    		if ((cells[row][col].rotation < cells[row][col].posX-5 || cells[row][col].rotation > cells[row][col].posX+45) && (cells[row][col].speed < cells[row][col].posY-5 || cells[row][col].speed > cells[row][col].posY+45)){
			    			cells[row][col].rotation = cells[row][col].posX;
			    			cells[row][col].speed = cells[row][col].posY;
			    		}
						}
				renderer.drawSlice(spriteIds[cells[row][col].bonus], cells[row][col].posX+1,cells[row][col].posY+1, 38, 38, (float) sliceStart, 0f, sliceEnd, 1, false);
				if (cells[row][col].depth >= 0 && cells[row][col].depth < 15){
		    	renderer.drawSlice(spriteIds[cells[row][col].depth], cells[row][col].rotation,cells[row][col].speed, cells[row][col].size, cells[row][col].size, (float) sliceStart, 0f, sliceEnd, 1, false);
				}
				finished = false;
				}
			else{
					// Only bonus values 0-14 become depth, which keeps the spriteIds lookup for
					// depth within that range.
					if (cells[row][col].bonus >= 0 && cells[row][col].bonus < 15){
				cells[row][col].depth = cells[row][col].bonus;
				}
				cells[row][col].bonus = -1;
				cells[row][col].mode = -1;
	    		   cells[row][col].zoomed = false;
			}
			 // The strip starts advancing only once the sprite has shrunk to 35 or less.
			 // round(endX + step + 0.5) moves at least one frame per call: endX 3 with step 1
			 // gives 5.
			 if (cells[row][col].size <= 35){
				 cells[row][col].endX = Math.round(cells[row][col].endX+stepSize+0.5f);
			 }
			 }
	else if (!cells[row][col].frozen && !cells[row][col].checked && cells[row][col].bonus >= 0 && cells[row][col].bonus != 25 && cells[row][col].bonus != 27 && cells[row][col].bonus != 30 && cells[row][col].bonus != 31 && cells[row][col].bonus != 32 && cells[row][col].bonus != 26 && cells[row][col].bonus != 20 && cells[row][col].bonus != 21 && cells[row][col].bonus != 22 && cells[row][col].bonus != 28 && cells[row][col].bonus != 29 && cells[row][col].bonus != 19 && cells[row][col].bonus != 36){
	renderer.drawSlice(spriteIds[cells[row][col].bonus], cells[row][col].posX+1, cells[row][col].posY+1, 38, 38, 0f, 0f, 0.1250f, 1, false);
	}
}
}
	// Blocked cells are cleared only when no cell is zooming and no other animation or overlay is
	// active; blockedCells needs at least 70 rows of two.
	if (finished && !hintShown && !bonusActive && !gameOver && !cascading && !animating5 && !showBonus && !busy && !animating3){
		boardResetPending = false;
		for (int i = 0; i < 70; i++){
			blockedCells[i][0] = -1;
			blockedCells[i][1] = -1;
		}
	}
	
	if (currentTime - startTime2 > .006d){
		startTime2 = currentTime;
	}
}

/**
 * Cells are 40 px square and the board starts 80 px down, so row 2, col 3 sits at (120, 160).
 */
static void resetTilePositions(){
	lastFrameTime4 = currentTime;
for (int row = 0; row < 8; row++) {
		for (int col = 0; col < 8; col++) {
			cells[row][col].posX = col*40;
			cells[row][col].posY = row*40+80;
		}
	}
}

static void updateFallingFruit() {
	float elapsed = currentTime - lastTime;
	// Base fall per frame: 20 ms elapsed gives 6 px.
	float fallStep = (float) elapsed/20 * 6;
	boolean moving = false;
	boolean speedCaptured = false;
	float fallingSpeed1 = 0;
	float fallingVal = 1;
	
	for(int row = 0; row < 8; row++) {
		int lastRow = -1;
		for(int col = 0; col < 8; col++) {
			if (cells[row][col].bonus >= 0 && cells[row][col].flipped){
				if ((int)cells[row][col].posY >= (int)cells[row][col].normY){
			    	cells[row][col].flipped = false;
				}
			    else{
			    if (cells[row][col].posY < cells[row][col].normY){
			    	// Extra speed grows with height: scaleY = posY * 0.0175, so a fruit at y 200
			    	// adds 3.5 px per frame.
			    	fallingSpeed1 = cells[row][col].posY / 400 * 100;
			    	cells[row][col].scaleY = 0+fallingSpeed1*7/100;
			    	// The first falling cell's speed is kept so shadow cells can be capped to it.
			    	if (!speedCaptured){
			    		fallingVal = cells[row][col].scaleY;
			    		speedCaptured = true;
			    	}
			    	cells[row][col].posY = cells[row][col].posY+cells[row][col].scaleY+fallStep;
			    	// Clamp so a fruit never passes its resting row.
			    	if (cells[row][col].posY >= cells[row][col].normY){
			    		cells[row][col].posY = cells[row][col].normY;
			    	}
			    }
			    	moving = true;
			    }
				if (!cells[row][col].frozen && cells[row][col].bonus != 25 && cells[row][col].bonus != 29 && cells[row][col].bonus != 26 && cells[row][col].bonus != 28 && cells[row][col].bonus != 30 && cells[row][col].bonus != 27 && cells[row][col].bonus != 31 && cells[row][col].bonus != 32){
			renderer.drawSlice(spriteIds[cells[row][col].bonus], cells[row][col].posX+1,cells[row][col].posY+1, 38, 38, 0f,0f, 0.1250f, 1, false);
				}
			}
			if (shadowCells[row][col].bonus >= 0 && shadowCells[row][col].dragging){
				  if (shadowCells[row][col].posY >= shadowCells[row][col].normY){
					   shadowCells[row][col].posX = col*40;   
					   shadowCells[row][col].posY = row*40+80;
					   if (shadowCells[row][col].flipped){
					   // Each landed flipped cell counts frameCounter down; below zero the fall is
					   // treated as finished.
					   frameCounter--;
					   shadowCells[row][col].flipped = false;
					   // animFrame counts each row once, however many cells in it land in the same
					   // frame.
					   if (lastRow != row){
							      lastRow = row;
								  animFrame++;
								  }
					   }
				}
				else if (shadowCells[row][col].posY < shadowCells[row][col].normY){
						    // num rows of 40 px are added so a shadow cell falls as fast as if it
						    // started num rows higher, still capped at the captured speed.
						    fallingSpeed1 = (shadowCells[row][col].posY + (shadowCells[row][col].num*40)) / 400 * 100;
						    shadowCells[row][col].scaleY = 0+fallingSpeed1*7/100;
						    if (speedCaptured){
						    	if (shadowCells[row][col].scaleY > fallingVal){
						    		shadowCells[row][col].scaleY = fallingVal;
						    	}
						    }
						   shadowCells[row][col].posY = shadowCells[row][col].posY+shadowCells[row][col].scaleY+fallStep;
						  if (shadowCells[row][col].posY >= shadowCells[row][col].normY){
						    		 shadowCells[row][col].posX = col*40;   
									   shadowCells[row][col].posY = row*40+80;
			    		 }
						 moving = true;
				}
				// Shadows are drawn only where the matching cell has reached the board top at y
				// 80.
				if (cells[row][col].posY >= 80){
						drawRegion(shadowCells[row][col].bonus, shadowCells[row][col].posX, shadowCells[row][col].posY, 40, 40);
						if (shadowCells[row][col].mode == 26 || shadowCells[row][col].mode == 25 || shadowCells[row][col].mode == 27 || shadowCells[row][col].mode == 28 || shadowCells[row][col].mode == 29 || shadowCells[row][col].mode == 31){
							renderer.drawSlice(spriteIds[shadowCells[row][col].mode], shadowCells[row][col].posX-3,shadowCells[row][col].posY+20, 25, 25, 0f,0f, 0.125f, 1, true);
						}
						else if (shadowCells[row][col].mode == 32 || shadowCells[row][col].mode == 30){
							renderer.drawSlice(spriteIds[shadowCells[row][col].mode], shadowCells[row][col].posX-3,shadowCells[row][col].posY+20, 25, 25, 0f,0f, 0.25f, 1, true);
						}
						
				}
			    if (frameCounter < 0){
					 moving = false;
					 }
						  }
		}
	}
		
	// Once nothing moves the board is rebuilt; a bonus round resets when bonusCounter reaches 3.
	if (!moving && !bonusDisabled) {
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
				cells[row][col].flipped = false;
				cells[row][col].wobbling = false;
	    	    shadowCells[row][col].dragging = false;
	    	    if (shadowCells[row][col].bonus == 25 || shadowCells[row][col].bonus == 27 || shadowCells[row][col].bonus == 26 || shadowCells[row][col].bonus == 28 || shadowCells[row][col].bonus == 30 || shadowCells[row][col].bonus == 31 || shadowCells[row][col].bonus == 32 || shadowCells[row][col].bonus == 29){
					int cellBonus = shadowCells[row][col].bonus;
				}
			}
		}
    	    boardDirty2 = false;
    	    refreshBoard();
    	    hasMoved = false;
    	    chainFlag = 1;
    	    
    	    blockedB = false;
    	    
    	    if (bonusRound){
    	    	if (bonusCounter == 3){
    	    		resetBoard();
    	    	}
    	    }

	}
	
	else if (!moving && bonusDisabled) {
	    	  comboScale = 0;
	    	    animating4 = false;
	    	    
	    	    
				for(int row = 0; row < 8; row++) {
					
					for(int col = 0; col < 8; col++) {
						cells[row][col].flipped = false;
						cells[row][col].wobbling = false;
						shadowCells[row][col].dragging = false;
						cells[row][col].active = false;
						cells[row][col].offset = 0;
					}
				}
				boardDirty2 = false;
			    refreshBoard();
			    hasMoved = false;
			    
			    blockedB = false;
			    
			    // Modes 1, 3 and 5 step to the next mode and set it up instead of sliding the
			    // board in.
			    if (gameMode == 1 || gameMode == 3 || gameMode == 5){
			    	++gameMode;
			    	setupLevel(gameMode);
			    }
			    else{
			    // Place every cell off to the right so it can slide into the board
			    for(int row = 0; row < 8; row++) {
					for(int col = 0; col < 8; col++) {
						cells[row][col].checked = true;
						cells[row][col].done = true;
		    			cells[row][col].normX = col*40+20+400;
		    		    cells[row][col].normY = row*40+80;
		    		    cells[row][col].posX = col*40+20;
		    		    cells[row][col].posY = row*40+80;
		    		    cells[row][col].rotation = cells[row][col].posX;
		    		    cells[row][col].speed = cells[row][col].posY;
		    		    cells[row][col].size = 40;
		    		    float startX = (float)  cells[row][col].normX;
		    		  float startY = (float)  cells[row][col].normY;
		    		  float currentX = (float)  cells[row][col].rotation;
		    		  float currentY = (float)  cells[row][col].speed;
		    		  float scaleX = (float) (currentX-startX);
		    		  float scaleY = (float) (currentY-startY);
		    		  // Start and target differ only by 400 px in x, so R is 400 for every cell.
		    		  float distance = (float) Math.sqrt(scaleX*scaleX + scaleY*scaleY);
		    		  cells[row][col].R = distance;
					}
				}
			    
			    // bounceCount restarts so animateSpawn runs its first pass again.
			    animating4 = true;
				bounceCount = 0;
			    }
			    

	}
		
}

public static void saveGameState2(){
	// A state with any of these pause, menu, dialog, animation or pending-board flags set is never
	// written.
	if (!paused && !frozen && !busy && !animating3 && !menuOpen && !dialogOpen2 && !boardResetPending && !hasMoved && !hintShown && !showBonus && !bonusActive && !dialogOpen && !boardLocked){
		// Must run first, because every key below is built from levelKey.
		chooseLevelKey();
		// The index order is the storage layout: 0 levelNumber, 1 scoreOffset, 2 lives2, 3
		// pieceCount, 4-67 cell bonus, 68-131 toggled, 132-139 fruitTypes, 140-148 the counters,
		// then 149-276 killed and mode pairs. Inserting or reordering a put shifts every later
		// key.
		int stateIndex = 0;
		// Each value is stored with a key made of levelKey followed by a running index

        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), levelNumber);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), scoreOffset);
        
        // Saved through gameValues rather than under levelKey, so it does not advance stateIndex.
        IGT_GameActivity.gameValues.saveInt(colorIndex, IGT_GameActivity.gameValues.getInt2(102));
        
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), lives2);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), pieceCount);
        
        // Bonus type of each board cell
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
                prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].bonus);
			}
		}
        
        // Toggle state of each board cell
        for(int row = 0; row < 8; row++) {
            for(int col = 0; col < 8; col++) {
                prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].toggled ? 1 : 0);
            }
        }
        
        // Fruit type of each column
        for(int col = 0; col < 8; col++) {
            prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), fruitTypes[col]);
        }
        
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), crateCount);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), collectedCoins);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), bonusCount2);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), bestLevelScore);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), chainLevel);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), chainCount);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), remainingSeconds);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), bonusTotal);
        prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), highScore);
        
        // Mark that a saved game exists for the current mode
        if (gameMode2 == 5){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_cl_gamestate", 1);
        }
        else if (gameMode2 == 6){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_fg_gamestate", 1);
        }
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 1){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta1_gamestate", 1);
        }
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 2){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta2_gamestate", 1);
        }
        else if (gameMode2 == 4 && IGT_GameActivity.badge == 5){
        	prefsEditor.putInt("SwipedFruitsLivev1.0.0_ta5_gamestate", 1);
        }
        
        // Killed flag and mode of each cell
		for(int row = 0; row < 8; row++) {
			for(int col = 0; col < 8; col++) {
                // Killed and mode alternate, so each cell takes two consecutive indices.
                prefsEditor.putBoolean(String.valueOf(levelKey + stateIndex++), cells[row][col].killed);
		    	prefsEditor.putInt(String.valueOf(levelKey + stateIndex++), cells[row][col].mode);
		    }
		}
		
		// Store the current game mode for restoring on resume
		prefsEditor.putInt("SwipedFruitsLivev1.0.0_gameexit", gameMode2);
		
		if(gameMode2 == 6) {
			// Swipes left are stored only for mode 6.
			prefsEditor.putInt("UnfreezeMoves", swipesLeft);
		}
		
		// commit writes synchronously before returning.
		prefsEditor.commit();
	}
}

static void animateSpawn(){	
	
		double spawnStep = (currentTime - lastTime)/10f * 3.5f;
		boolean finished = true;
		
			 for(int row = 0; row < 8; row++) {
		 			for(int col = 0; col < 8; col++) {
		 				if (cells[row][col].checked){
		 					  cells[row][col].size = 38;
		 					  float drawX;
									// Only the first slide, with bounceCount 0, eases in; the
									// second eases out.
									if (bounceCount < 1){
										drawX = easeInBack(cells[row][col].offset, cells[row][col].posX, cells[row][col].normX, 3, 1);
									}
									else{
										drawX = easeOutBack(cells[row][col].offset, cells[row][col].posX, cells[row][col].normX, 3, 1);
									}
					    		  // offset advances per call, not per millisecond: 0.1 a frame
					    		  // reaching 3 takes 30 frames.
					    		  cells[row][col].offset += 0.1f;
					    		  
				    		  renderer.drawSlice(spriteIds[cells[row][col].bonus], drawX, cells[row][col].posY, cells[row][col].size, cells[row][col].size, 0, 0, 0.1250f, 1, true);
				    		  
				    		 if (cells[row][col].offset >= 3){
				    			 cells[row][col].checked = false;
				    		 }
				    		 	finished = false;
				    		 
		    		}
		 			}
				
		 		  }
			if (currentTime - startTime > 0.001){
			 startTime = System.currentTimeMillis();
			}
			
			// After the first pass the next mode is set up and the slide repeats; after the
			// second, every cell returns to its grid slot and the animation ends.
			if (finished){
				bounceCount++;
				if (bounceCount < 2){
					setupLevel(++gameMode);
				}
				else{
		 
		
		for(int row = 0; row < 8; row++) {
			
			for(int col = 0; col < 8; col++) {
				cells[row][col].toggled = false;
				cells[row][col].posX = col*40;
		    	cells[row][col].posY = row*40+80;
		    	cells[row][col].rotation = cells[row][col].posX;
		    	cells[row][col].speed = cells[row][col].posY;
		    	cells[row][col].normX = cells[row][col].posX;
		    	cells[row][col].normY = cells[row][col].posY;
				cells[row][col].fruitType = 8;
				cells[row][col].checked = false;
				cells[row][col].done = false;
			}
	}
		animating4 = false;
				}
			}
			
}
}
