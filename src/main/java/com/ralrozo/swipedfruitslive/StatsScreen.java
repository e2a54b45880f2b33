/*
 * Draws the game statistics screen from ints and texts stored in IGT_GameActivity.gameValues, and
 * zeroes the daily and weekly counters when the local day or week changes. A start method
 * (startTodayMode, or startOfflineMode through selectOfflineTab) fetches the shared BitmapCache
 * into drawer, sets the mode and tab flags and takes snapshots of stored values. drawStats then
 * reads those flags on each call to choose which slices, numbers and rank panel to draw. All state
 * is static and shared, so the constructor, which fills the threshold table and stores the
 * context, must run before drawTimeAttackRank or showAchievementToast rely on them.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import java.util.TimeZone;

public class StatsScreen {
	
	/**
	 * Rank thresholds indexed [row][band]. The constructor fills only rows 1 to 4; rows 0, 5 and 6
	 * stay at zero. drawStats reads rows 2 to 4, one per time-attack tier.
	 */
	static int[][] scoreThresholds = new int[7][4];
	/**
	 * bestScore and rating are snapshots taken by the start methods. rank is zeroed by the
	 * constructor and startOfflineMode, then set by loadScores.
	 */
	public static int bestScore, rating, rank;
	
	/**
	 * Sized for ten entries, but loadScores fills and drawHighScores reads only indices 0 to 4.
	 * Index 0 is the top entry, which the rank panels judge.
	 */
	public static String[] playerNames = new String[10];
	public static long[] playerScores = new long[10];
	public static int[] playerLevels = new int[10];
	
	/**
	 * The three tab flags pick the online score table, onlineMode and offlineMode pick the branch
	 * in drawStats, and the four tier flags pick the offline header. The tier flags are set by
	 * loadScores after startOfflineMode clears them.
	 */
	public static boolean  todaySelected, weeklySelected, allTimeSelected, offlineTier1, offlineTier2, offlineTier3, offlineTier4, onlineMode, offlineMode;
	/**
	 * Static, so every instance draws through the same cache. It stays null until a start method
	 * runs.
	 */
	public static BitmapCache drawer;
	private static String[] rankTitles = new String[5];	  

	/**
	 * Overwritten by each new instance; showAchievementToast resolves achievement ids through it.
	 */
	static Context appContext;
	
	 /**
	  * Writes static state, so constructing a second instance overwrites appContext and rank for
	  * all callers. checkStatsPeriod reads gameValues here, so that store must exist before
	  * construction.
	  */
	 public StatsScreen( Context ct )
	 {
		appContext=ct;
		rank = 0;
		checkStatsPeriod();
		
		scoreThresholds[1][0] = 3;
		scoreThresholds[1][1] = 6;
		scoreThresholds[1][2] = 9;
		scoreThresholds[1][3] = 12;
		
		scoreThresholds[2][0] = 25000;
		scoreThresholds[2][1] = 40000;
		scoreThresholds[2][2] = 60000;
		scoreThresholds[2][3] = 80000;
		
		scoreThresholds[3][0] = 40000;
		scoreThresholds[3][1] = 70000;
		scoreThresholds[3][2] = 100000;
		scoreThresholds[3][3] = 140000;
		
		scoreThresholds[4][0] = 100000;
		scoreThresholds[4][1] = 200000;
		scoreThresholds[4][2] = 250000;
		scoreThresholds[4][3] = 300000;
		
		rankTitles[0] = "Beginner";
		rankTitles[1] = "Pro Gamer";
		rankTitles[2] = "Expert";
		rankTitles[3] = "Master Swiper";
		rankTitles[4] = "Legendary Wizard";
	 }

	 /**
	  * True when the device's SDK level is 9 or higher.
	  */
	 public static boolean isApi9OrLater() {                      
		    return Build.VERSION.SDK_INT >= 9;
		}
	 
	/**
	 * Draws the day's counters: the value under key 126 large and white, then two groups of three
	 * in orange at y 230 to 280 and 325 to 379. These are the same seven keys that clearTodayStats
	 * zeroes.
	 */
	public static void drawTodayScores()
	 {
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(126),270,194,20,Color.WHITE, GameView.countFont);	
		
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(108),210,230,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(109),210,255,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(110),210,280,18,Color.rgb(255, 196, 103), GameView.countFont);	
		
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(117),210,325,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(118),210,352,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(119),210,379,18,Color.rgb(255, 196, 103), GameView.countFont);	
	 }
	 
	 /**
	  * Each of the five rows is 22 pixels below the last, so rows sit at y 260, 282, 304, 326 and
	  * 348. The score is outlined and centred on x 145, while the name and level are left-aligned.
	  * rank is drawn in the same spot that the online totals use.
	  */
	 public static void drawHighScores()
	 { 
		int rowY = 260;
		for(int i=0; i<5; i++ )
		{
			drawer.drawText(""+ playerNames[i],30,rowY,15,Color.YELLOW, GameView.georgiaFont);	
			drawer.drawOutlinedText(""+ playerScores[i],145,rowY,15,Color.YELLOW, GameView.georgiaFont,Paint.Align.CENTER);	
			drawer.drawText(""+ playerLevels[i],255,rowY,15,Color.YELLOW, GameView.georgiaFont);	
			rowY+=22;
		}
		drawer.drawText(""+ rank,270,194,20,Color.WHITE, GameView.countFont);	
	 }
	 
	 /**
	  * Zeroes the seven keys that drawTodayScores shows, so the next draw of the Today tab shows 0
	  * for each.
	  */
	 public static void clearTodayStats()
	 {
		IGT_GameActivity.gameValues.saveInt(108, 0);
		IGT_GameActivity.gameValues.saveInt(109, 0);
		IGT_GameActivity.gameValues.saveInt(110, 0);
		
		IGT_GameActivity.gameValues.saveInt(118, 0);
		IGT_GameActivity.gameValues.saveInt(117, 0);
		IGT_GameActivity.gameValues.saveInt(119, 0);
		
		IGT_GameActivity.gameValues.saveInt(126, 0);
	 }
	 
	 /**
	  * The drawer must be fetched before drawStats runs. bestScore and rating are read once here,
	  * so the screen shows these snapshots until a start method is called again.
	  */
	 public static void startTodayMode()
	 {
		// checkStatsPeriod runs before the snapshot so a stale day or week is cleared before it
		// can be drawn. The offline tier flags are left set, but offlineMode is false, so
		// drawStats skips them.
		drawer = GameView.getBitmapCache();
		checkStatsPeriod();
		todaySelected=true;
		weeklySelected = false;
		allTimeSelected = false;
		onlineMode = true;
		offlineMode = false;
		GameView.leaderboardBtn.setLayout(115, 390, 92, 32);
		bestScore = IGT_GameActivity.gameValues.getInt(129);
		rating = IGT_GameActivity.gameValues.getInt(104);
	 }

	/**
	 * Zeroes the seven keys that drawWeeklyScores shows. checkStatsPeriod calls it when the
	 * computed week number changes.
	 */
	public static void clearWeeklyStats() {
		IGT_GameActivity.gameValues.saveInt(111, 0);
		IGT_GameActivity.gameValues.saveInt(112, 0);
		IGT_GameActivity.gameValues.saveInt(113, 0);
		
		IGT_GameActivity.gameValues.saveInt(121, 0);
		IGT_GameActivity.gameValues.saveInt(120, 0);
		IGT_GameActivity.gameValues.saveInt(122, 0);
		
		IGT_GameActivity.gameValues.saveInt(127, 0);
	}

	/**
	 * Same layout as drawTodayScores, with the all-time keys. No method here zeroes these keys.
	 */
	public static void drawAllTimeScores() {
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(128),270,194,20,Color.WHITE, GameView.countFont);	
		
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(114),210,230,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(115),210,255,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(116),210,280,18,Color.rgb(255, 196, 103), GameView.countFont);	
		
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(123),210,325,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(124),210,352,18,Color.rgb(255, 196, 103), GameView.countFont);	
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(125),210,379,18,Color.rgb(255, 196, 103), GameView.countFont);			
		
	}

	/**
	 * Same layout as drawTodayScores, with the weekly keys; 127 is the large white total.
	 */
	public static void drawWeeklyScores() {
		drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(127),270,194,20,Color.WHITE, GameView.countFont);	
			
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(111),210,230,18,Color.rgb(255, 196, 103), GameView.countFont);	
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(112),210,255,18,Color.rgb(255, 196, 103), GameView.countFont);	
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(113),210,280,18,Color.rgb(255, 196, 103), GameView.countFont);	
			
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(120),210,325,18,Color.rgb(255, 196, 103), GameView.countFont);	
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(121),210,352,18,Color.rgb(255, 196, 103), GameView.countFont);	
			drawer.drawText(""+ IGT_GameActivity.gameValues.getInt(122),210,379,18,Color.rgb(255, 196, 103), GameView.countFont);	
		
	}
	 
	/**
	 * Ranks by the top entry's level in five bands: up to 3, 4 to 6, 7 to 9, 10 to 12, and above
	 * 12. A top level of 5 shows Pro Gamer with the next goal Level-7. A level of zero or below
	 * falls in the first band. Each band writes three lines at y near 80, 110 and 128.
	 */
	public void drawOfflineRank()
	 {
		 if(playerLevels[0] <= 3) 
		 {
			 drawer.drawText("Beginner",130,79,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			 drawer.drawText("Reach Level-4 in Classic to achieve",60,110,14,Color.WHITE, GameView.georgiaFont);	
			 drawer.drawText("Pro Gamer",123,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(playerLevels[0] > 3 && playerLevels[0] <=6)
		 {
			drawer.drawText("Pro Gamer",123,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach Level-7 in Classic to achieve",60,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Expert",138,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(playerLevels[0] > 6 && playerLevels[0] <=9)
		 {
			drawer.drawText("Expert",138,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach Level-10 in Classic to achieve",60,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Master Swiper",110,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(playerLevels[0] > 9 && playerLevels[0] <=12)
		 {
			drawer.drawText("Master Swiper",110,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach Level-13 in Classic to achieve",60,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Legendry Wizard",102,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(playerLevels[0] > 12)
		 {
			drawer.drawText("Legendry Wizard",102,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Well Done! ",127,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Play Well to retain your Rank ",73,128,14,Color.WHITE, GameView.georgiaFont);			
		 }
		   
	 }
	
	/**
	 * Uses the rating snapshot from the last start method, not the live stored value. Bands are
	 * below 200, 200 to 499, 500 to 999, 1000 to 1999, and 2000 or more. A rating of 750 shows
	 * Expert with the goal of reaching 1000+.
	 */
	public void drawOnlineRank() {
		 if(rating < 200)  
		 {
			 drawer.drawText("Beginner",130,79,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			 drawer.drawText("Reach 200+ rating to achieve",73,110,14,Color.WHITE, GameView.georgiaFont);	
			 drawer.drawText("Pro Gamer",123,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(rating >=200 && rating < 500)  
		 {
			drawer.drawText("Pro Gamer",123,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach 500+ rating to achieve",73,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Expert",138,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(rating >=500 && rating < 1000)  
		 {
			drawer.drawText("Expert",138,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach 1000+ rating to achieve",73,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Master Swiper",110,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(rating >=1000 && rating < 2000)  
		 {
			drawer.drawText("Master Swiper",110,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Reach 2000+ rating to achieve",73,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Legendry Wizard",102,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(rating >=2000)  
		 {
			drawer.drawText("Legendry Wizard",102,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Well Done! ",127,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Play Well to retain your Rank ",73,128,14,Color.WHITE, GameView.georgiaFont);			
		 }
		   
	 }
	
	 /**
	  * drawer must already be set by startTodayMode or startOfflineMode. The two header regions
	  * are drawn in both modes.
	  */
	 public void drawStats()
	 {
		 drawer.drawSlice(R.drawable.gamestats_txt_hd, 123.0f, 48.0f, 60.0f, 17.0f, .42f, .42f, .64f, .52f, true );
		 drawer.drawSlice(R.drawable.gamestats_txt_hd, 150.0f, 178.0f, 120.0f, 26.0f, .5f, .26f, 1.0f, .42f, true);
		// onlineMode is tested first, so if both mode flags were true the offline branch would be
		// skipped. With both false, only the two header slices above are drawn.
		if(onlineMode){	
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 10.0f, 38.0f, 60.0f, 28.0f, .0f, .0f, .25f, .22f, true );
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 205.0f, 38.0f, 60.0f, 28.0f, .25f, .0f, .5f, .22f, true );
					
				drawer.drawText(""+rating,75,59,20,Color.WHITE, GameView.countFont);
				drawer.drawText(""+bestScore,270,59,20,Color.WHITE, GameView.countFont);
				
				drawOnlineRank();
				
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 10.0f, 189.0f, 100.0f, 25.0f, .6f, .12f, 1.0f, .26f, true);
				
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 5.0f, 284.0f, 120.0f, 19.0f, .5f, .0f, 1.0f, .109f, true);   
		
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 70.0f, 305.0f, 125.0f, 85.0f, .0f, .23f, .46f, .9f, true);  
			 
				drawer.drawSlice(R.drawable.gamestats_txt_hd, 70.0f, 215.0f, 105.0f, 70.0f, .64f, .42f, 1.0f, 1.0f, true);
				
				// The tab checks are independent ifs, so two true flags would draw both tabs on
				// top of each other. startTodayMode sets only todaySelected.
				if(todaySelected)
				{
					drawer.drawImage(R.drawable.btn_today_tab, -3.0f, 133.0f, 325.0f, 50.0f, true);
					drawTodayScores();
				}
				if(weeklySelected)
				{
					drawer.drawImage(R.drawable.btn_weekly_tab, -3.0f, 133.0f, 325.0f, 50.0f, true);
					drawWeeklyScores();
				}
				if(allTimeSelected)
				{
					drawer.drawImage(R.drawable.btn_alltime_tab, -3.0f, 133.0f, 325.0f, 50.0f, true);
					drawAllTimeScores();  
				}
		}
		else if(offlineMode)
		{		   
			// The tier flags are independent ifs as well; startOfflineMode clears all four before
			// loadScores sets one. Tier 1 ranks by level and tiers 2 to 4 rank by score.
			if(offlineTier1)
			{
				drawer.drawSlice(R.drawable.btn_offline_head, -3.0f, 133.0f, 325.0f, 50.0f, .0f, .0f, 1.0f, .25f, true);
				drawOfflineRank();
			}
			if(offlineTier2)
			{
				drawer.drawSlice(R.drawable.btn_offline_head, -3.0f, 133.0f, 325.0f, 50.0f, .0f, .25f, 1.0f, .5f, true);
				drawTimeAttackRank(2);
			}
			if(offlineTier3)
			{
				drawer.drawSlice(R.drawable.btn_offline_head, -3.0f, 133.0f, 325.0f, 50.0f, .0f, .5f, 1.0f, .75f, true);
				drawTimeAttackRank(3);
			}
			if(offlineTier4)
			{
				drawer.drawSlice(R.drawable.btn_offline_head, -3.0f, 133.0f, 325.0f, 50.0f, .0f, .75f, 1.0f, 1.0f, true);
				drawTimeAttackRank(4);
			}
			
			// The score title and table are drawn whatever the tier, using the arrays loadScores
			// filled.
			drawer.drawImage(R.drawable.score_title, .0f, 197.0f, 320.0f,40.0f, true);
			drawHighScores();
		}
	 }
	 
	 /**
	  * Each tier reads five records from its own block of text keys, starting at 1, 11, 21 and 31,
	  * plus a rank int. Each record is split on "~" into name, score and level. A record with
	  * fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric score or
	  * level throws NumberFormatException. Any other levelTag sets no flag and leaves the arrays
	  * as they were.
	  */
	 public static void loadScores(int levelTag)
	 {
		switch(levelTag)
    	{
    		case 1:
    			offlineTier1=true;
	  			rank = IGT_GameActivity.gameValues.getInt(145);
    			for(int i=0; i<5; i++)
				{
					String scoreData[] = IGT_GameActivity.gameValues.getText(i+1).split("~");
					playerNames[i]= scoreData[0];
					playerScores[i]= Long.parseLong(scoreData[1]);
					playerLevels[i] = Integer.parseInt(scoreData[2]);
				}
    		break;
    		case 2:
    			offlineTier2=true;
	  			rank = IGT_GameActivity.gameValues.getInt(146);
    			for(int i=0; i<5; i++)
				{
					String scoreData[] = IGT_GameActivity.gameValues.getText(i+11).split("~");
					playerNames[i]= scoreData[0];
					playerScores[i]= Long.parseLong(scoreData[1]);
					playerLevels[i] = Integer.parseInt(scoreData[2]);
				}
    		break;
    		case 3:
    			offlineTier3=true;
	  			rank = IGT_GameActivity.gameValues.getInt(147);
    			for(int i=0; i<5; i++)
				{
					String scoreData[] = IGT_GameActivity.gameValues.getText(i+21).split("~");
					playerNames[i]= scoreData[0];
					playerScores[i]= Long.parseLong(scoreData[1]);
					playerLevels[i] = Integer.parseInt(scoreData[2]);
				}
    		break;
    		case 4:
    			offlineTier4=true;
	  			rank = IGT_GameActivity.gameValues.getInt(148);
    			for(int i=0; i<5; i++)
				{
					String scoreData[] = IGT_GameActivity.gameValues.getText(i+31).split("~");
					playerNames[i]= scoreData[0];
					playerScores[i]= Long.parseLong(scoreData[1]);
					playerLevels[i] = Integer.parseInt(scoreData[2]);
				}
    		break;
    	}
	 }
	 
	/**
	 * tier selects the threshold row (2-4) for the tier. A score equal to a threshold stays in the
	 * lower band. With row 2, 30000 is above 25000 and not above 40000, so it ranks Pro Gamer.
	 */
	public void drawTimeAttackRank(int tier) {
	   // The long score is compared against int thresholds by widening. A score that equals row
	   // 2's last value, 80000, stays in the Master Swiper band, and 80001 reaches the top band.
	   if(playerScores[0] <= scoreThresholds[tier][0]) 
		 {
			 drawer.drawText("Beginner",130,79,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			 drawer.drawText("Score "+scoreThresholds[tier][0]+" in TimeAttack to achieve",50,110,14,Color.WHITE, GameView.georgiaFont);	
			 drawer.drawText("Pro Gamer",123,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(playerScores[0] > scoreThresholds[tier][0] && playerScores[0] <=scoreThresholds[tier][1])
		 {
			drawer.drawText("Pro Gamer",123,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Score "+scoreThresholds[tier][1]+" in TimeAttack to achieve",50,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Expert",138,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
		 }
		 else if(playerScores[0] > scoreThresholds[tier][1] && playerScores[0] <=scoreThresholds[tier][2])
		 {
			drawer.drawText("Expert",138,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Score "+scoreThresholds[tier][2]+" in TimeAttack to achieve",50,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Master Swiper",110,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(playerScores[0] > scoreThresholds[tier][2] && playerScores[0] <=scoreThresholds[tier][3])
		 {
			drawer.drawText("Master Swiper",110,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Score "+scoreThresholds[tier][3]+" in TimeAttack to achieve",50,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Legendry Wizard",102,128,15,Color.rgb(255, 250, 140), GameView.georgiaFont);			
		 }
		 else if(playerScores[0] > scoreThresholds[tier][3])
		 {
			drawer.drawText("Legendry Wizard",102,80,15,Color.rgb(255, 250, 140), GameView.georgiaFont);	
			drawer.drawText("Well Done! ",127,110,14,Color.WHITE, GameView.georgiaFont);	
			drawer.drawText("Play Well to retain your Rank ",73,128,14,Color.WHITE, GameView.georgiaFont);			
		 } 
	}

	/**
	 * Clears all four tier flags before loadScores sets one, so only one header is drawn. The
	 * online tab flags are left as they were, but onlineMode is false. Unlike startTodayMode, this
	 * does not call checkStatsPeriod.
	 */
	public static void startOfflineMode(int tag) {
		drawer = GameView.getBitmapCache();
		offlineTier1 = offlineTier2 = offlineTier3 = offlineTier4  =false;
		onlineMode = false;
		offlineMode = true;
		rank=0;
		bestScore = IGT_GameActivity.gameValues.getInt(129);
		rating = IGT_GameActivity.gameValues.getInt(104);
		GameView.leaderboardBtn.setLayout(115, 390, 92, 32);
		loadScores(tag);
	  		
	}

	/**
	 * Runs a full restart of offline mode for the new tier, which refetches the drawer and the
	 * snapshots.
	 */
	public static void selectOfflineTab(int tag) {
		startOfflineMode(tag);
	}

	/**
	 * Runs clearTodayStats once the local day has changed since the last check, and
	 * clearWeeklyStats once the week (Monday to Sunday) has. The last day and week seen are kept
	 * under keys 155 and 156.
	 */
	public static void checkStatsPeriod() {
		// Adding the zone offset before dividing by 86400000, the milliseconds in a day, makes the
		// day number change at local midnight rather than UTC midnight.
		long now = System.currentTimeMillis();
		int day = (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
		// Day 0, 1 January 1970, was a Thursday, so adding 3 makes each week start on a Monday.
		int week = (day + 3) / 7;
		// Any stored value that differs from today's, including a value from an earlier day,
		// triggers the clear. Saving the new day afterwards makes the clear run once per day.
		if(IGT_GameActivity.gameValues.getInt(155) != day) {
			clearTodayStats();
			IGT_GameActivity.gameValues.saveInt(155, day);
		}
		if(IGT_GameActivity.gameValues.getInt(156) != week) {
			clearWeeklyStats();
			IGT_GameActivity.gameValues.saveInt(156, week);
		}
	}
	 
	/**
	 * Needs appContext from the constructor and the global GameView.offlineMode, not this class's
	 * flag. In offline mode 6, achieve must equal one of the listed counts exactly; 7, for
	 * example, unlocks nothing.
	 */
	public static void showAchievementToast(int achieve,int level)
	 {
		if(GameView.offlineMode) 
		{
			if(LevelManager.gameMode == 6){
					switch(achieve) 
					{	                                
						case 5:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits5), false, 100);
						break;
						case 10:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits10), false, 100);
						break;
						case 20:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits20), false, 100);
						break;
						case 50:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits50), false, 100);
						break;
						case 100:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits100), false, 100);
						break;
						case 200:
							IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.FreezedFruits200), false, 100);
						break;
					}
				} else {
					// Only the highest band the level reaches is unlocked on each call. Level 11
					// unlocks only the second id, and a level of 3 or below unlocks nothing.
					if(level > 12){
						IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.Legend), false, 100);
					} else if(level > 9){
						IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.MasterTactitian), false, 100);
					} else if(level > 6){
						IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.progamer), false, 100);
					} else if(level > 3){
						IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.GoodLearner), false, 100);
					}
				}
		} else {
			// A local variable that hides the static rating field, read fresh from key 104 rather
			// than from the snapshot.
			int rating =   IGT_GameActivity.gameValues.getInt(104);  

			// Only exact matches unlock, so a rating that moves from 140 to 160 unlocks nothing
			// for 150.
			switch(rating) 
			{
				case 150:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer150), false, 100);
				break;
				case 200:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer200), false, 100);
				break;
				case 250:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer250), false, 100);
				break;
				case 300:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer300), false, 100);
				break;
				case 400:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer400), false, 100);
				break;
				case 500:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer500), false, 100);
				break;
				case 600:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer600), false, 100);
				break;
				case 1000:
					IGT_GameActivity.getGameServices().unlockAchievement(appContext.getString(R.string.OnlineGamer1000), false, 100);
				break;
			}
		}
	 }
}
