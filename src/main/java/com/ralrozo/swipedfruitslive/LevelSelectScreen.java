/*
 * Shows the scrollable list of levels, keeps each level's record in gameValues, and derives new
 * levels once the fixed set is used up. Records are 19 fields joined by "~": the player's records
 * live at keys 1011 onward, the constructor writes one template per fixed level at keys 201 to
 * 220, and key 149 counts levels passed for the first time. The constructor seeds the twenty fixed
 * levels and their templates, recordResult updates a level after play and calls generateLevel when
 * a new one is needed, and saveProgress writes every record back. layoutButtons gives each row a
 * sprite, draw repositions and paints rows from scrollOffset every frame, and handleTouch with the
 * gesture callbacks moves that offset and forwards taps to the rows.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import app.itemstore.GameSprite;
import app.itemstore.SlideTransition;
import app.itemstore.TextStyle;

import java.util.Random;

public class LevelSelectScreen implements GameSprite.SpriteClickListener,GestureDetector.OnGestureListener {
		 /**
		  * Scroll bounds in screen pixels: scrollMax (85 design pixels) is set by the constructor,
		  * scrollMin is recomputed by layoutButtons and each draw; flings are clamped to them and
		  * a release past either end springs back.
		  */
		 public static float scrollMin;
		 public static float scrollMax;
		 Scroller scroller;
		 /**
		  * Vertical list offset in screen pixels, moved by drags in handleTouch, by the scroller
		  * during flings and snap-backs, and by layoutButtons; draw converts it to design pixels.
		  */
		 float scrollOffset;
		 /**
		  * lastTouchY and touchDownY let onScroll tell a drag from a tap; prevY is the last y used
		  * to compute each drag step.
		  */
		 float lastTouchY;
		 float prevY;
		 float touchDownY;
		 /**
		  * Index into levels of the row being played, set by onClick and read by recordResult.
		  */
		 public static int currentLevel;
		 /**
		  * Template number from 1 to maxLevels chosen by generateLevel and read by
		  * isDuplicateLevel.
		  */
		 public static int pickedLevel=40;
		 /**
		  * Counts every random pick in generateLevel, rejected duplicates included.
		  */
		 static int attempts;
		 public static int maxLevels=20;
		 /**
		  * levelCount usually mirrors key 149; levelTotal is one more, so the list always has one
		  * extra row, the locked next level.
		  */
		 static int levelCount,levelTotal;
		 /**
		  * Column indices into levelTable rows and each Fruit's slots: A to C are three swipe
		  * thresholds from loosest to tightest, D the swipe limit, E the size.
		  */
		 public static int slotA=0,slotB=1,slotC=2,slotD=3,slotE=4;
		 /**
		  * One row per fixed level, columns laid out as slotA to slotE; e.g. {9,8,7,10,8} is
		  * thresholds 9, 8, 7, limit 10, size 8.
		  */
		 public static int levelTable[][];
		/**
		 * Field delimiter of every stored record.
		 */
		static String SEPARATOR="~";
	    GestureDetector gestureDetector;
		/**
		 * Level records from index 0; on-screen row i is levels[i], and generateLevel replaces the
		 * whole array.
		 */
		static Fruit levels[];
		static Context context;
		/**
		 * Set by initDrawer; draw and the power icon helpers need it set first.
		 */
		static BitmapCache drawer;
		/**
		 * Indexed by template number minus one: generateLevel takes its harder branch only when
		 * its 0 to 99 roll is at least this value. Only the first 20 entries are reachable, since
		 * pickedLevel never exceeds maxLevels.
		 */
		public static int levelChance[];
		/**
		 * Upper bound for a derived level's size, indexed like levelChance.
		 */
		public static int levelCapacity[];
		static{
		  levelTable = new int[][]{
			 {9,8,7,	10,8},
			 {16,15,14,	17,8},
			 {12,11,10,	13,8},
			 {15,13,12,	18,8},
			 {16,15,14,	18,8},
			 {22,21,20,	24,6},
			 {17,16,15,	19,6},
			 {29,28,27,	31,6},
			 {19,18,17,	20,6},
			 {25,24,22,	27,6},
			 {29,28,26,	31,6},
			 {25,24,23,	27,6},
			 {32,31,30,	33,6},
			 {34,31,29,	35,6},
			 {34,33,32,	36,6},
			 {36,35,34,	38,6},
			 {43,42,41,	44,6},
			 {26,25,24,	28,6},
			 {36,35,34,	37,6},
			 {46,45,44,	53,6},
		     };
		  levelChance = new int[]{20 ,20 ,20 ,30 ,40 ,45 ,50 ,50 ,55 ,55 ,60 ,60 ,30 ,40 ,65, 70 ,70 ,70 ,70 ,40 ,70 ,70 ,40 ,60 ,20   };  
	      levelCapacity = new int[]{20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20, 20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20 ,20   };  
		    
		}

		 public LevelSelectScreen(GameView parent, Context context) {
			 this.context=context;
			 parent.getResources();
			 scroller= new Scroller(context);
			 // The list starts 85 design pixels down; with gameHeight 800 that is 142 screen
			 // pixels.
			 scrollOffset= scrollMax=toScreenPixels(85);
			 currentLevel=1;
			 pickedLevel=20;
			 maxLevels=20;
			 // The stored count decides between seeding the fixed levels and allocating empty
			 // entries for loadLevels to fill.
			 levelCount=IGT_GameActivity.gameValues.getInt(149);
			 levelTotal=levelCount+1;
			 
			 // Up to maxLevels passed, the array has maxLevels+1 entries: twenty fixed levels plus
			 // a spare for the locked row.
			 if(levelCount<=maxLevels){
		          levels = new Fruit[maxLevels+1];
		          for(int i=0;i<maxLevels+1;++i) {
		        	  levels[i]=new Fruit();
		          }
		          
			        // Only the first fixed level gets true as its first flag argument, the same
			        // flag generateLevel passes for a newly unlocked level.
			        levels[0]= new Fruit(1,   11,10,8,  12 ,  25, 2,  true,   false,  1, 0, 0,    5);
			        levels[1]= new Fruit(2,   13,12,11, 16 ,  30, 3,  false,  false,  2, 0, 0,    8);
			        levels[2]= new Fruit(3,   14,12,11, 16 ,  29, 3,  false,  false,  3, 0, 0,    8);
			        levels[3]= new Fruit(4,   14,12,11, 17 ,  26, 4,  false,  false,  4, 0, 0,    9);
			        levels[4]= new Fruit(5,   15,14,13, 17 ,  29, 6,  false,  false,  0, 1, 0,   10);
			        levels[5]= new Fruit(6,   21,20,19, 24 ,  28, 7,  false,  false,  0, 3, 0,   16);
			        levels[6]= new Fruit(7,   16,15,14, 18 ,  30, 7,  false,  false,  0, 4, 0,   12);
			        levels[7]= new Fruit(8,   28,27,26, 30 ,  27, 7,  false,  false,  0, 5, 0,   22);
			        levels[8]= new Fruit(9,   18,17,16, 19 ,  26, 7,  false,  false,  0, 0, 1,   13);
			        levels[9]= new Fruit(10,  24,23,21, 26 ,  25, 7,  false,  false,  0, 0, 2,   18);
			        levels[10]=new Fruit(11,  29,28,26, 32 ,  32, 7,  false,  false,  0,13, 3,   20);
			        levels[11]=new Fruit(12,  24,23,22, 26 ,  31, 8,  false,  false,  0, 0, 4,   18);
			        levels[12]=new Fruit(13,  31,30,29, 32 ,  26, 8,  false,  false,  0, 0, 5,   25);
			        levels[13]=new Fruit(14,  32,29,27, 35 ,  28, 7,  false,  false,  0,12, 6,   22);
			        levels[14]=new Fruit(15,  33,32,31, 35 ,  27, 8,  false,  false,  0, 9, 7,   27);
			        levels[15]=new Fruit(16,  36,35,34, 38 ,  25, 8,  false,  false,  0, 0, 8,   27);
			        levels[16]=new Fruit(17,  42,41,40, 43 ,  32, 8,  false,  false,  0, 0,9,    35);
			        levels[17]=new Fruit(18,  25,24,23, 27  , 29, 8,  false,  false,  0, 0,12,   19);
			        levels[18]=new Fruit(19,  35,34,33, 36 ,  26, 8,  false,  false,  0, 7,11,   28);
			        levels[19]=new Fruit(20,  46,45,44, 52 ,  27, 7,  false,  false,  0, 0,10,   35);
			      
			 // Store the level templates used later to generate new levels
			 for(int i=0; i<maxLevels; ++i){
				 // points holds a level's source template number; for fixed levels it is their own
				 // kind, and isDuplicateLevel compares it.
				 levels[i].points=levels[i].kind;
		         // Same 19-field order as saveProgress, but the three thresholds, swipe limit and
		         // size come from levelTable rather than the Fruit.
		         IGT_GameActivity.gameValues.saveText(i+201,(levels[i].kind+SEPARATOR+levels[i].frame+SEPARATOR+levels[i].speedX+SEPARATOR+levels[i].variant+SEPARATOR+levelTable[i][slotA]+SEPARATOR+levelTable[i][slotB]+SEPARATOR+levelTable[i][slotC]+SEPARATOR+levelTable[i][slotD]+SEPARATOR+levels[i].flipped+SEPARATOR+levels[i].active+SEPARATOR+levels[i].points+SEPARATOR+levels[i].column+SEPARATOR+levels[i].row+SEPARATOR+levels[i].layer+SEPARATOR+levels[i].state+SEPARATOR+levels[i].rotation+SEPARATOR+levels[i].score+SEPARATOR+levelTable[i][slotE]+SEPARATOR+levels[i].hits));
			 }
			 }else{
		        // Past maxLevels only empty entries are made; loadLevels fills them from storage.
		        levels = new Fruit[levelTotal];
				for(int i=0; i<levelTotal; ++i){
				 levels[i]=new Fruit();
				}
			 }
			 // Key 154 stays 0 until saveProgress first runs, so a first start writes the initial
			 // records.
			 if(IGT_GameActivity.gameValues.getInt(154)==0){
                 saveProgress();
			 }
		 }
		 
		 
		 /**
		  * numSwipes is rated 1 to 3 against the level's thresholds into speedY, the best rating
		  * so far is kept in speedX, and all records are saved on either outcome.
		  */
		 public static void recordResult(int numSwipes, int time, boolean levelPassed){
			 // One text style shared by every continueButton layout below.
			 TextStyle ts = new TextStyle();
		     ts.fontName="BRLNSR.TTF";
		     ts.size=BitmapCache.toScreenXInt(20);
		     ts.color=Color.rgb(241,238,199);
		     ts.shadowColor = Color.BLACK;
		     ts.strokeWidth = BitmapCache.toScreenXInt(3);
			 if(levelPassed){
				 // First pass of this level only: bump the stored count, unlock the next row and
				 // mark this one active.
				 if(!levels[currentLevel].active){
				     // Key 149 is raised before generateLevel so reloadLevelData sees the new
				     // count.
				     IGT_GameActivity.gameValues.saveInt(149, 1+IGT_GameActivity.gameValues.getInt(149));
				     // Uses the in-memory count from before this pass: with 19 counted, passing
				     // the twentieth fixed level only unlocks spare row 20; from 20 on, each first
				     // pass derives a level.
				     if(levelCount>=maxLevels) generateLevel();
				     
		    		 levels[currentLevel].flipped=true;
		    		 // The spare entry, or the extra one generateLevel allocates, provides
		    		 // currentLevel+1.
		    		 levels[currentLevel+1].flipped=true;
		    		 levels[currentLevel].active=true;
		    		 StatsScreen.showAchievementToast(currentLevel+1, 0);
				 }
	    		 // Default layout with try-again shown and continue at the left; replaced below
	    		 // only for a top rating.
	    		 GameView.showTryAgain=true;
		         GameView.continueButton.setLayout(30,380,116,64);
		         GameView.continueButton.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
		         GameView.continueButton.initText(context, ts);
		         GameView.continueButton.setTextPosition(58, 52);
		         GameView.leaderboardBtn.setLayout(114,340,92,32);
			     // Scans thresholds from tightest to loosest; the first one numSwipes does not
			     // exceed gives rating p+1, else speedY stays 4. With slots 9,8,7 and 8 swipes, 7
			     // is skipped and 8 gives rating 2.
			     for(int p=2;p>=0;--p){ 
					 levels[currentLevel].speedY=4;
					 if(levels[currentLevel].slots[p]<numSwipes){  }else{
					   levels[currentLevel].speedY=p+1;
					   // speedX keeps the best rating reached; a new best resets rotation to 0.
					   if(levels[currentLevel].speedY>=levels[currentLevel].speedX){
					     if(levels[currentLevel].speedX<levels[currentLevel].speedY){levels[currentLevel].rotation=0;}
					     levels[currentLevel].speedX=p+1;
					   }
					   // Rating 3 hides try-again and centres the continue button.
					   if(levels[currentLevel].speedY==3){ GameView.showTryAgain=false; 
						 GameView.continueButton.setLayout(102,368,116,64);
				         GameView.continueButton.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
				         GameView.continueButton.initText(context, ts);
				         GameView.continueButton.setTextPosition(58, 52);
				         GameView.leaderboardBtn.setLayout(114,325,92,32);
			             levels[currentLevel].rotation=0;
					   }
					   break;
					 }
		         }
			     // frame keeps the largest time seen.
			     if(time>levels[currentLevel].frame){ levels[currentLevel].frame=time;}
			     
			     // state 0 means no pass recorded yet, so the first pass always sets it.
			     if(numSwipes<=levels[currentLevel].state || levels[currentLevel].state==0){//has a lower swipe count
			    	 levels[currentLevel].state=numSwipes;
			     }
			 }else{// going back to level select after a failure
		    	 GameView.continueButton.setLayout(30,380,116,64);
		         GameView.continueButton.setSlide(SlideTransition.SlideDirection.ZOOM_IN);
		         GameView.continueButton.initText(context, ts);
		         GameView.continueButton.setTextPosition(58, 52);
		         GameView.leaderboardBtn.setLayout(114,340,92,32);
			 }
			 saveProgress();
		 }

		// true if the picked template was already used by one of the last 15 levels
		public static boolean isDuplicateLevel(){
			 boolean result=false;
			  for(int l=0;l<15;++l){
				 // Checks entries levelCount down to levelCount-14, so levelCount must be at least
				 // 14; generateLevel calls it with 20 or more.
				 if(levels[pickedLevel-1].points==levels[levelCount-l].points){
					  result=true;
					  break;
				 }
			   }
			  
			 return result;
		 }

		/**
		 * Fills levels[0..levelCount-1] from keys 1011 onward; the array must have that many
		 * entries and each record 19 fields in saveProgress order.
		 */
		public static void loadLevels(){
			levelCount=IGT_GameActivity.gameValues.getInt(149);
			levelTotal=levelCount+1;
			for(int i=0;i<levelCount;++i){  
                 String lev=IGT_GameActivity.gameValues.getText(i+1011);
                 String[] saveVal=lev.split(SEPARATOR);
                 levels[i].kind=Integer.parseInt(saveVal[0]);
                 levels[i].frame=Integer.parseInt(saveVal[1]);
                 // Stored as text of a float; draw casts it to int to pick the trophy.
                 levels[i].speedX=Float.parseFloat(saveVal[2]);
                 levels[i].variant=Integer.parseInt(saveVal[3]);
                 
                 levels[i].slots[slotA]=Integer.parseInt(saveVal[4]);
                 levels[i].slots[slotB]=Integer.parseInt(saveVal[5]);
                 levels[i].slots[slotC]=Integer.parseInt(saveVal[6]);
                 // The fourth threshold field is the swipe limit, drawn as "N swipes".
                 levels[i].count=Integer.parseInt(saveVal[7]);
                 
                 levels[i].flipped=Boolean.parseBoolean(saveVal[8]);
                 levels[i].active=Boolean.parseBoolean(saveVal[9]);
                 levels[i].points=Integer.parseInt(saveVal[10]);
                 levels[i].column=Integer.parseInt(saveVal[11]);
                 levels[i].row=Integer.parseInt(saveVal[12]);
                 levels[i].layer=Integer.parseInt(saveVal[13]);
                 levels[i].state=Integer.parseInt(saveVal[14]);
                 levels[i].rotation=Integer.parseInt(saveVal[15]);
                 levels[i].score=Integer.parseInt(saveVal[16]);
                 levels[i].size=Integer.parseInt(saveVal[17]);
                 levels[i].hits=Integer.parseInt(saveVal[18]);
			 }
	     }
		
		/**
		 * Parses like loadLevels but one record fewer, because key 149 already counts the level
		 * generateLevel is about to add and its record is not written yet. With stored 21 it reads
		 * records 0 to 19, leaving levelCount 20 as the new level's index and levelTotal 22.
		 */
		public static void reloadLevelData(){
			levelCount=IGT_GameActivity.gameValues.getInt(149);
			levelTotal=levelCount+1;
			levelCount=(levelCount-1);
			for(int i=0;i<levelCount;++i){  
                 String lev=IGT_GameActivity.gameValues.getText(i+1011);
                 String[] saveVal=lev.split(SEPARATOR);
                 levels[i].kind=Integer.parseInt(saveVal[0]);
                 levels[i].frame=Integer.parseInt(saveVal[1]);
                 levels[i].speedX=Float.parseFloat(saveVal[2]);
                 levels[i].variant=Integer.parseInt(saveVal[3]);
                 
                 levels[i].slots[slotA]=Integer.parseInt(saveVal[4]);
                 levels[i].slots[slotB]=Integer.parseInt(saveVal[5]);
                 levels[i].slots[slotC]=Integer.parseInt(saveVal[6]);
                 levels[i].count=Integer.parseInt(saveVal[7]);
                 
                 levels[i].flipped=Boolean.parseBoolean(saveVal[8]);
                 levels[i].active=Boolean.parseBoolean(saveVal[9]);
                 levels[i].points=Integer.parseInt(saveVal[10]);
                 levels[i].column=Integer.parseInt(saveVal[11]);
                 levels[i].row=Integer.parseInt(saveVal[12]);
                 levels[i].layer=Integer.parseInt(saveVal[13]);
                 levels[i].state=Integer.parseInt(saveVal[14]);
                 levels[i].rotation=Integer.parseInt(saveVal[15]);
                 levels[i].score=Integer.parseInt(saveVal[16]);
                 levels[i].size=Integer.parseInt(saveVal[17]);
                 levels[i].hits=Integer.parseInt(saveVal[18]);
			 }
	     }
		
         /**
          * Takes the count from key 149, writes levels[0..count-1] to keys 1011 onward and sums
          * their frame values.
          */
         public static void saveProgress(){
        	 levelCount=IGT_GameActivity.gameValues.getInt(149);
        	 int total=0;
        	 for(int i=0; i<levelCount; ++i){
        		 // An all-zero, all-"false" record with the same 19 fields goes to setDefaultText
        		 // first.
        		 IGT_GameActivity.gameValues.setDefaultText(i+1011,"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"false"+SEPARATOR+"false"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0"+SEPARATOR+"0");
		         IGT_GameActivity.gameValues.saveText(i+1011,(levels[i].kind+SEPARATOR+levels[i].frame+SEPARATOR+levels[i].speedX+SEPARATOR+levels[i].variant+SEPARATOR+levels[i].slots[slotA]+SEPARATOR+levels[i].slots[slotB]+SEPARATOR+levels[i].slots[slotC]+SEPARATOR+levels[i].count+SEPARATOR+levels[i].flipped+SEPARATOR+levels[i].active+SEPARATOR+levels[i].points+SEPARATOR+levels[i].column+SEPARATOR+levels[i].row+SEPARATOR+levels[i].layer+SEPARATOR+levels[i].state+SEPARATOR+levels[i].rotation+SEPARATOR+levels[i].score+SEPARATOR+levels[i].size+SEPARATOR+levels[i].hits));
	             total+=levels[i].frame;
        	 }
        	 // The total only moves key 152 upward, and zero is never stored or logged.
        	 if(total>=IGT_GameActivity.gameValues.getInt(152)){
        	   if(total>0){
        	     IGT_GameActivity.gameValues.saveInt(152,total);
	             // Logged to the game services only when isExist() is false.
	             if(!IGT_GameActivity.gameValues.isExist()) IGT_GameActivity.getGameServices().logLevelEvent(context.getString(R.string.FreezedFruits), total);
	             LevelManager.freezeTotal=total;
        	   }
        	 }
             // Marks that records were saved, so the constructor stops forcing a save.
             if(IGT_GameActivity.gameValues.getInt(154)==0){
            	 IGT_GameActivity.gameValues.saveInt(154,1);
             }
         }

         // Derives a new level from a randomly picked template level
         public static void generateLevel(){
        	 // Sized from levelTotal before reloadLevelData updates it, leaving one entry for the
        	 // new level and one for the locked row after it: old levelTotal 21 gives 22 entries.
        	 levels = new Fruit[levelTotal+1];
        	   for(int i=0;i<levelTotal+1;++i) { levels[i]=new Fruit(); }
        	 reloadLevelData();// Reloads all stats for Levels
        	 Random rg = new Random();
        	 
        	 // Repeats the 1 to maxLevels pick until the template was not the source of any of the
        	 // last 15 levels.
        	 do{
	             pickedLevel=1 + rg.nextInt(maxLevels);
	             ++attempts;
        	 }while(isDuplicateLevel());
        	 
        	 // Roll from 0 to 99, compared with the template's levelChance.
        	 int spawnSuccess=rg.nextInt(100);
        	 // The stored template may already hold values from an earlier derivation rather than
        	 // levelTable.
        	 String lev=IGT_GameActivity.gameValues.getText(pickedLevel-1+201);
        	 String[] saveVal=lev.split(SEPARATOR);
        	 
        	 int swipeLimit=Integer.parseInt(saveVal[7]);
        	 int slot0=Integer.parseInt(saveVal[4]);
        	 int slot1=Integer.parseInt(saveVal[5]);
        	 int slot2=Integer.parseInt(saveVal[6]);
        	 int variant=Integer.parseInt(saveVal[3]);
        	 int currentSize=Integer.parseInt(saveVal[17]);
        	 int currentScore=Integer.parseInt(saveVal[16]);
        	 
        	 int increase=0;
        	 // Grows size by 2 if that stays within capacity, else by 1, else 0; size 19 with
        	 // capacity 20 grows by 1.
        	 if(currentSize+2<=levelCapacity[pickedLevel-1]){
        		 increase=2;
        	 }else if(currentSize+1<=levelCapacity[pickedLevel-1]){
        	     increase=1;	 
        	 }
        	 // Harder branch: thresholds and swipe limit all drop by one, needing a roll at least
        	 // the chance and the tightest dropped threshold not below the score field. Chance 20,
        	 // roll 57: 9,8,7 become 8,7,6.
        	 if(spawnSuccess>=levelChance[pickedLevel-1] && slot2-1>=currentScore){
    			 levels[levelCount] = new Fruit((levelCount+1),slot0-1,slot1-1,slot2-1,swipeLimit-1,variant,currentSize+increase,true,false,levels[pickedLevel-1].column,levels[pickedLevel-1].row,levels[pickedLevel-1].layer,levels[pickedLevel-1].score);
		    	 // Records the source template's kind for isDuplicateLevel.
		    	 levels[levelCount].points=levels[pickedLevel-1].kind;
        	 }else{
        	   // Otherwise size grows with thresholds unchanged while within capacity; failing
        	   // that the harder version is tried, and last the template is copied with size
        	   // unchanged.
        	   if(currentSize+increase<=levelCapacity[pickedLevel-1]){
    			 levels[levelCount] = new Fruit((levelCount+1),slot0,slot1,slot2,swipeLimit,variant,currentSize+increase,true,false,levels[pickedLevel-1].column,levels[pickedLevel-1].row,levels[pickedLevel-1].layer,levels[pickedLevel-1].score);
		    	 levels[levelCount].points=levels[pickedLevel-1].kind;
        	   }else if(slot2-1>=currentScore){
        		 levels[levelCount] = new Fruit((levelCount+1),slot0-1,slot1-1,slot2-1,swipeLimit-1,variant,currentSize+increase,true,false,levels[pickedLevel-1].column,levels[pickedLevel-1].row,levels[pickedLevel-1].layer,levels[pickedLevel-1].score);
		    	 levels[levelCount].points=levels[pickedLevel-1].kind;
        	   }else{
        		 levels[levelCount] = new Fruit((levelCount+1),slot0,slot1,slot2,swipeLimit,variant,currentSize,true,false,levels[pickedLevel-1].column,levels[pickedLevel-1].row,levels[pickedLevel-1].layer,levels[pickedLevel-1].score);
		    	 levels[levelCount].points=levels[pickedLevel-1].kind;
        	   }
        	 }
	    	 // hits counts uses of the template; the new level copies that count.
	    	 levels[pickedLevel-1].hits+=1;
	    	 levels[levelCount].hits=levels[pickedLevel-1].hits;
	    	 // Writes the new level back as the template with stored hits "0", so the next pick of
	    	 // this template starts from these derived values.
	    	 IGT_GameActivity.gameValues.saveText(pickedLevel-1+201,(levels[levelCount].kind+SEPARATOR+levels[levelCount].frame+SEPARATOR+levels[levelCount].speedX+SEPARATOR+levels[levelCount].variant+SEPARATOR+levels[levelCount].slots[slotA]+SEPARATOR+levels[levelCount].slots[slotB]+SEPARATOR+levels[levelCount].slots[slotC]+SEPARATOR+levels[levelCount].count+SEPARATOR+levels[levelCount].flipped+SEPARATOR+levels[levelCount].active+SEPARATOR+levels[levelCount].points+SEPARATOR+levels[levelCount].column+SEPARATOR+levels[levelCount].row+SEPARATOR+levels[levelCount].layer+SEPARATOR+levels[levelCount].state+SEPARATOR+levels[levelCount].rotation+SEPARATOR+levels[levelCount].score+SEPARATOR+levels[levelCount].size+SEPARATOR+"0"));
    	 // currentLevel now indexes the freshly reloaded array.
    	 levels[currentLevel].rotation=0;
	}
	 /**
	  * Must run before draw, drawPowerIconAt or the row icons.
	  */
	 public static void initDrawer(){
		 drawer = GameView.getBitmapCache();
	 }
	 /**
	  * Stops any fling, picks the starting offset and lower bound, then gives each row a sprite
	  * and position.
	  */
	 public void layoutButtons() {
		 if(!scroller.isFinished()){ scroller.forceFinished(true); }
       if(levelTotal>4){
    	 float roughOffsetY=78;
  		 // More than four rows: the offset moves up 78 design pixels per row beyond four; 10 rows
  		 // give -468 design, -779 screen pixels at gameHeight 800.
  		 scrollOffset= toScreenPixels(-1*roughOffsetY*(levelTotal-4));
  		 // Uses scale values from the previous layout or draw, since the loop below sets them only
  		 // afterwards.
  		 scrollMin= toScreenPixels(levels[0].scale-levels[levelTotal-4].scale);
       }else{
    	 float roughOffsetY=78;
    	 // levelTotal-(levelTotal+1) is -1, so the offset is +78 design pixels.
    	 scrollOffset= toScreenPixels(-1*roughOffsetY*(levelTotal-(levelTotal+1)));
    	 // All rows fit, so the list scrolls no lower than at four rows, where the bound is 0.
    	 scrollMin= 0;
       }
       
	   for (int i = 0; i < levelTotal; i++) {
		 // Interim position; draw sets scale to 78*i plus the offset every frame.
		 levels[i].scale=-78*i + scrollOffset;
	     // Completed background for passed rows, lock for the last row, plain background for
	     // unlocked rows; a row matching none keeps its earlier sprite.
	     if(levels[i].flipped && levels[i].active){
	    	 // Each sprite gets row index i; onClick indexes levels by sprite.extra.
	    	 levels[i].sprite = new GameSprite(context, R.drawable.cod_bg_hd, 0, i);
	     }else if(i==levelTotal-1){
	    	 levels[i].sprite = new GameSprite(context, R.drawable.cod_bglock, 0, i);
	     }else if(levels[i].flipped){
    	     levels[i].sprite = new GameSprite(context, R.drawable.cod_bg_comp, 0, i);
	     }
	     levels[i].sprite.setLayout(5,Math.round(levels[i].scale),304,76);
	     levels[i].sprite.setClickListener(this);
	     levels[i].sprite.setEnabled(true);
	   }
     }
	 @Override
	 public boolean onDown(MotionEvent e) {
		// A new touch stops any fling or snap-back.
		if(!scroller.isFinished()){ scroller.forceFinished(true); }
		prevY = e.getY();
		return true;// Must return true!
	 }
	 
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
	     float velocityY) {
		 // Flings from the current offset within scrollMin and scrollMax; draw reads the
		 // scroller's position. Clearing touched keeps the release from counting as a tap.
		 scroller.fling(0, (int) scrollOffset, (int)velocityX,(int)velocityY, 0, 0, (int)scrollMin, (int)scrollMax);
		 for (int i = 0; i < levelTotal; i++) {
			levels[i].sprite.touched=false;
		 }
		 return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	  }
	
	@Override
	 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			 float distanceY) {
			 // Uses positions saved by handleTouch, not the distance arguments: a drag of 10
			 // design pixels or more cancels pending row taps. handleTouch forwards the event
			 // before updating lastTouchY, so the check sees the previous move.
			 int moveY = toDesignPixels(Math.abs(touchDownY-lastTouchY));
			 if( moveY>=10){
				 for (int i = 0; i < levelTotal; i++) {
					levels[i].sprite.touched=false;
				 }
		     }
			 return true;
	 }
	
	 @Override
	 public void onShowPress(MotionEvent e) {
	 }
	
	 @Override
	 public boolean onSingleTapUp(MotionEvent e) {
		return true;
	 }
	 
	 /**
	  * Design screens are 480 pixels tall; adding 0.5 rounds positive values to nearest, so 85 at
	  * gameHeight 800 gives 142.
	  */
	 public int toScreenPixels(float designPixels) {
			return (int)(designPixels / 480.0f * IGT_GameActivity.gameHeight + 0.5f);
	 }
	 /**
	  * Advances any fling, refreshes scrollMin, paints rows only in screen state 18, and always
	  * paints the frame overlays.
	  */
	 public void draw(Canvas canvas) {
		 int screenState = ScreenRenderer.getScreenState();
         // While the scroller runs it owns scrollOffset.
         if(scroller.computeScrollOffset()){ scrollOffset=scroller.getCurrY(); }
		 if(levelTotal>4){
    	 scrollMin= toScreenPixels(levels[0].scale-levels[levelTotal-4].scale);
		 }else{
		 scrollMin= 0;// will show all so no offset needed
		 }
		 
       if(screenState==18){
		 for (int i = 0; i < levelTotal; i++) {
			 // Rows are 78 design pixels apart; with offset 0, row 3 is at 234.
			 levels[i].scale=78*i + toDesignPixels(scrollOffset);
			 levels[i].sprite.setLayout(5,Math.round(levels[i].scale),304,76);
			 levels[i].sprite.draw(canvas);
		     
			 // Details only for unlocked rows between -20 and 400 design pixels, which skips rows
			 // off screen.
			 if(levels[i].flipped &&  (levels[i].scale>=-20) && (levels[i].scale<=400)){
		        drawPowerIcon(levels[i].variant,i);
				drawer.drawText((levels[i].count)+" swipes",88, Math.round(levels[i].scale+22),15, Color.rgb(236,226,108), GameView.georgiaFont);
				drawer.drawOutlinedText(""+levels[i].frame,265, Math.round(levels[i].scale+22), 15, Color.rgb(236,226,108), GameView.georgiaFont,Paint.Align.CENTER);
				
		        // Best rating 1 to 3 picks that quarter of the trophy sheet; 0 picks the last
		        // quarter only for an active row.
		        switch((int)levels[i].speedX){
	        	case(1):drawer.drawSlice(R.drawable.trophy_hd,192,Math.round(levels[i].scale+18) ,50,50,0f,0f,0.25f,1f,true);break;
	        	case(2):drawer.drawSlice(R.drawable.trophy_hd,192,Math.round(levels[i].scale+18) ,50,50,0.25f,0f,0.5f,1f,true);break;
	        	case(3):drawer.drawSlice(R.drawable.trophy_hd,192,Math.round(levels[i].scale+18) ,50,50,0.5f,0f,0.75f,1f,true);break;
	        	case(0):{ if(levels[i].active){ drawer.drawSlice(R.drawable.trophy_hd,192,Math.round(levels[i].scale+18) ,50,50,0.75f,0f,1f,1f,true);}break;}
		        }

		        if(levels[i].active){
			        drawer.drawOutlinedTextWidth(levels[i].kind+"", 40, Math.round(levels[i].scale+44), 20, Color.rgb(112,5,0), GameView.countFont, 0, Paint.Align.CENTER);
			        for(int p=0;p<3;++p){
			        drawer.drawOutlinedTextWidth(levels[i].slots[p]+"", 75+(36*p), Math.round(levels[i].scale+63), 11, Color.rgb(112,5,0), GameView.georgiaFont, 0, Paint.Align.LEFT);
			        }
					// Ratings 1 to 3 show the best swipe count; other values show "Completed".
					if(levels[i].speedX>0.0f&&levels[i].speedX<4.0f){
						  drawer.drawOutlinedTextWidth("in "+levels[i].state+" swipes", 240, Math.round(levels[i].scale+39), 13, Color.rgb(112,5,0), GameView.georgiaFont, 0, Paint.Align.LEFT);
					}else{
						  drawer.drawOutlinedTextWidth("Completed", 238, Math.round(levels[i].scale+39), 13, Color.rgb(112,5,0), GameView.georgiaFont, 0, Paint.Align.LEFT);
					}
		        }else if(!levels[i].active){
			        drawer.drawOutlinedTextWidth("Tap to play", 238, Math.round(levels[i].scale+39), 13, Color.rgb(255,255,255), GameView.georgiaFont, 0, Paint.Align.LEFT);
			        drawer.drawOutlinedTextWidth(levels[i].kind+"", 40, Math.round(levels[i].scale+44), 20, Color.rgb(255,255,255), GameView.countFont, 0, Paint.Align.CENTER);
			        for(int p=0;p<3;++p){
				    drawer.drawOutlinedTextWidth(levels[i].slots[p]+"", 75+(36*p), Math.round(levels[i].scale+63), 11, Color.rgb(255,255,255), GameView.georgiaFont, 0, Paint.Align.LEFT);
			        }
		        }
		     }
		 }
        }
		 // Last Place To Draw Items
		  drawer.drawSlice(R.drawable.bg_time,0 , 0, 320, 69, 0f, 0f, 1f, 0.145f, false);
		  // Drawn after the rows so the bars cover rows scrolled under the top or bottom.
		  drawer.drawImage(R.drawable.bg_time_bottom,0 , 340, 320, 175, false);
		  drawer.drawSlice(R.drawable.head_txt_hd,80,37,145,30,0.34f,0.62f,0.9f,0.74f,true);
	}
	 
	 /**
	  * Variants 25 to 32 each select one eighth-wide column of the power icon sheet, at x 171 and
	  * 30 below the row top; other values draw nothing.
	  */
	 private void drawPowerIcon(int variant, int i){
	    switch(variant){
		  case 25:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.875f, 0f, 1f, 1f,true);break;}
		  case 26:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0f, 0f, 0.125f, 1f,true);break;}
		  case 27:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.125f, 0f, 0.25f, 1f,true);break;}
		  case 28:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.375f, 0f, 0.5f, 1f,true);break;}
		  case 29:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.625f, 0f, 0.75f, 1f,true);break;}
		  case 30:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.75f, 0f, 0.875f, 1f,true);break;}
		  case 31:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.5f, 0f, 0.625f, 1f,true);break;}
		  case 32:{drawer.drawSlice(R.drawable.power_of_day_hd,171, Math.round(levels[i].scale+30),40,40, 0.25f, 0f, 0.375f, 1f,true);break;}
		}
	 }
	 
	 /**
	  * Same variant-to-column mapping as drawPowerIcon, at the caller's position and size.
	  */
	 public static void drawPowerIconAt(int variant, float xx, int yy, int radius, int height){
		    switch(variant){
			  case 25:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.875f, 0f, 1f, 1f,true);break;}
			  case 26:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0f, 0f, 0.125f, 1f,true);break;}
			  case 27:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.125f, 0f, 0.25f, 1f,true);break;}
			  case 28:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.375f, 0f, 0.5f, 1f,true);break;}
			  case 29:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.625f, 0f, 0.75f, 1f,true);break;}
			  case 30:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.75f, 0f, 0.875f, 1f,true);break;}
			  case 31:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.5f, 0f, 0.625f, 1f,true);break;}
			  case 32:{drawer.drawSlice(R.drawable.power_of_day_hd,xx,yy,radius,height, 0.25f, 0f, 0.375f, 1f,true);break;}
			}
		 }
	 
	 /**
	  * Draws the GameView sprite for the variant in a fixed 50 by 50 slot; other values draw
	  * nothing.
	  */
	 public static void drawPowerSlot(int variant){
		 switch(variant){
		  case 25:{GameView.drawWitchSprite(210,272,50,50);break;}
		  case 26:{GameView.drawBladeSprite(210,272,50,50);break;}
		  case 27:{GameView.drawWaterSprite(210,272,50,50);break;}
		  case 28:{GameView.drawShieldSprite(210,272,50,50);break;}
		  case 29:{GameView.drawSquirrelSprite(210,272,50,50);break;}
		  case 30:{GameView.drawMonkeySprite(210,272,50,50);break;}
		  case 31:{GameView.drawGlassSprite(210,272,50,50);break;}
		  case 32:{GameView.drawBasketSprite(210,272,50,50);break;}
		 }
	 }
	 
	 @Override//onClick through OnTouch
	 public void onClick(GameSprite sprite) {
		 if(levels[sprite.extra].kind!=0){
			 currentLevel=sprite.extra;
			 // Seed from 0 to 499.
			 GameView.randomSeed=(int)((Math.random()*1000)%500);
			 LevelManager.startGame(6);
			 LevelManager.prepareLevel(true);
			 GameView.setMode(1);
			  LevelManager.setState(0);
		 } 
	 }
	
    /**
     * Drags move scrollOffset by the finger's screen-pixel change; presses and releases on a row
     * reach its sprite as codes 6 and 5. Always returns true.
     */
    public boolean handleTouch(int xPx, int yPx, int virtualX, int virtualY, MotionEvent e){
		  // Created on the first touch, bound to this object's gesture callbacks.
		  if(gestureDetector==null){ gestureDetector = new GestureDetector(this); }
		  gestureDetector.onTouchEvent(e);// Important or other gesture events not called!
		  if (e.getAction()== MotionEvent.ACTION_MOVE) {
				// A finger moving from y 300 to 320 shifts the list 20 screen pixels down.
				float dy = e.getY() - prevY;
                scrollOffset += dy;
                
				prevY = e.getY();
				lastTouchY = prevY;
		   }
		  if (e.getAction() == MotionEvent.ACTION_DOWN ) {
			  prevY = e.getY();
	          touchDownY=prevY;
	          lastTouchY = prevY; 
	          
			  // Stops a fling so the hit test below runs; rows are tested only when the scroller
			  // is idle.
			  if(!scroller.isFinished()){ scroller.forceFinished(true); }
	          
	          // A row is hit-tested only when the value passed as virtualY lies in the row's
	          // band (scale+10 to scale+75) and in 70 to 390. Code 6 is sent on down and 5 on up.
	          // The loop stops before levelCount, so the locked last row is never pressed.
	          for(int i = 0; i < levelCount; i++) {
	        	  if(scroller.isFinished()){
	        		  if(virtualX<=300){ 
 	        	      if((virtualY>=levels[i].scale+10) && (virtualY<=levels[i].scale+75)){
 	        	    	if(virtualY>=70 && virtualY<=390){
	       	        	   levels[i].sprite.onTouch(xPx, yPx, 6);
 	                      }
 	        	      }
 	                 }
	              }
	          }
		   }
		   if(e.getAction() == MotionEvent.ACTION_UP ){
				  // Released past the top, the list animates back to scrollMax over 1000 ms; past
				  // the bottom, back to scrollMin.
				  if(scrollOffset>scrollMax){
					  scroller.forceFinished(true);
					  scroller.startScroll(0, (int)scrollOffset, 0, (int)(scrollMax-scrollOffset), 1000);
			      }
				  if(scrollOffset<scrollMin){
					  scroller.forceFinished(true);
					  scroller.startScroll(0, (int)scrollOffset, 0, (int)(scrollMin-scrollOffset), 1000);
			      }
		      
		       for(int i = 0; i < levelCount; i++) {
		    	 // Only rows still marked touched get the release, so a drag or fling that cleared
		    	 // the flag yields no click.
		    	 if(levels[i].sprite.touched && virtualX<=300){
		    	  if((virtualY>=levels[i].scale+10) && (virtualY<=levels[i].scale+75)){
				      if(virtualY>=70 && virtualY<=390){
				      levels[i].sprite.onTouch(xPx, yPx, 5);
				      }
                  }
                 }
		        }
			}
		  
		 return true;
	 }
	 
	 /**
	  * Inverse of toScreenPixels but truncating: 142 at gameHeight 800 gives 85.
	  */
	 public int toDesignPixels(float screenPixels) {return (int)(screenPixels / IGT_GameActivity.gameHeight * 480.0f);}

	/**
	 * Loads before layout so the sprites match the stored flags.
	 */
	public void refresh(){
		levelCount=IGT_GameActivity.gameValues.getInt(149);
		levelTotal=levelCount+1;
		loadLevels();
		layoutButtons();
	}
}
