/*
 * Runs the online room screens: the waiting room (screen state 5) and the round results (screen
 * state 9). Each frame update() draws the screen that ScreenRenderer reports and, on a timer,
 * starts a background worker. The worker sends a request through IGT_GameActivity.networkData and
 * polls until it is no longer busy. It then either shows a dialog and leaves the room, or copies
 * the server's room data into the static per-slot arrays through loadRoomState(). All state is
 * static and is read by the render calls while the worker threads write it, with no locking.
 * resetState() must run before any drawing because it sets canvas, and the constructor must run
 * before startRewardAnimation() because it creates the SpinWheel.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Message;

import java.util.Arrays;

public class RoomScreen {

    /**
     * Seconds left in the countdown, recomputed in update() as (countdownEnd - now in seconds) %
     * 30, so it stays within 0..29 while countdownEnd is ahead; 30 is only the reset value.
     */
    public static int               secondsLeft = 30;
    /**
     * Set once by the results worker when it applies the round results, and cleared by
     * resetState() and the constructor. It switches drawResults() from placeholder rows to ordered
     * rows, and drawProgress() toward the leaderboard phase.
     */
    public static boolean           finished;
    /**
     * Stops a first-place result from adding to the counter under key 153 more than once per
     * round.
     */
    public static boolean           winCounted;
    /**
     * Starts true and is set false by drawProgress() once the leaderboard animation begins.
     */
    public static boolean           idle = true;
    /**
     * Created in the constructor; startRewardAnimation() and the results screen need it to be
     * non-null.
     */
    public static SpinWheel         rewardAnimation;
    /**
     * Drawing target taken from GameView.getBitmapCache() in resetState(); every draw method here
     * uses it.
     */
    public static BitmapCache        canvas;
    /**
     * Loaded from key 133, which updateMedal() sets to 0..4; it indexes ScreenRenderer.rankNames
     * on stats page 0.
     */
    public static int               rankIndex;
    public static int               coins;
    /**
     * Snapshot of key 129, reloaded only by the constructor and resetState(); the results worker
     * raising key 129 does not change it until the next reset.
     */
    public static int               bestRating;
    /**
     * The today, weekly and all-time fields are snapshots of keys 108 to 116 taken in
     * resetState(); saveHighScores() updates the keys but not these fields.
     */
    public static int               today1;
    public static int               today2;
    public static int               today5;
    public static int               weekly1;
    public static int               weekly2;
    public static int               weekly5;
    public static int               allTime1;
    public static int               allTime2;
    public static int               allTime5;
    /**
     * Wall-clock second at which the room timer runs out, set in loadRoomState(); 0 means no
     * countdown yet.
     */
    public static long              countdownEnd;
    /**
     * In mode 0, each load wipes all per-slot arrays and always overwrites scores; in mode 1, the
     * old entries stay and a zero score from the server does not replace a stored one.
     */
    public static int               roomMode;
    /**
     * Counts timed requests on the results screen: values 0 to 2 start join requests, 3 to 5 start
     * results requests, and 6 is the value at which the results are applied.
     */
    public static int               syncStep;
    /**
     * Filled from preferences in joinRoom() before setPlayer(), and cleared again by
     * saveHighScores() and resetState().
     */
    public static int               deviceId;
    public static String            playerName;
    /**
     * GameView clock time of the last timed request; update() waits 5000 ms between syncs in the
     * waiting room and 2000 ms between requests on the results screen.
     */
    public static long              lastUpdate;

    /**
     * Cast to IGT_GameActivity by every worker to reach its dialog handler, so it must be that
     * activity.
     */
    static Context                  context;
    /**
     * Slot total reported by the server; it bounds every per-player loop, and the arrays hold 10
     * entries, so the loops assume at most 10 slots.
     */
    static int                      playerCount;
    /**
     * Above 1, it enables the countdown in update(); below 5, drawRoomInfo() shows the scrolling
     * stats panel.
     */
    static int                      playersInRoom;
    static int                      roomState;
    static int                      roundTimer;
    static int                      statsPage;
    /**
     * The per-slot arrays are indexed by slot number; playerOrder[i] gives the slot shown in row
     * i, so ordered loops read playerX[playerOrder[i]].
     */
    static int                      playerStates[] = new int[10];
    static int                      playerIds[] = new int[10];
    static int                      playerReady[] = new int[10];
    static int                      playerOrder[] = new int[10];
    static int                      playerScores[] = new int[10];
    static int                      playerPoints[] = new int[10];
    static int                      playerRatings[] = new int[10];
    static String                   playerNames[] = new String[10];

    /**
     * elapsedTime drives the results phases in drawProgress(), startTextScale grows from 10 to 150
     * in animateStartText(), and pulseScale swings between 220 and 250 in drawJoiningStatus().
     */
    static float                    elapsedTime, startTextScale = 10, pulseScale = 250;
    /**
     * scrollOffset cycles from 0 up past 70 to make text blink while it lies between 30 and 70;
     * leaderLeftX and leaderRightX bounce within 75..85 and 198..208.
     */
    static float                    scrollOffset = 0, leaderLeftX = 75, leaderRightX = 208;
    /**
     * Left edge of the scrolling stats panel, moved left each frame by drawStats().
     */
    static float                    statsX = 325;
    /**
     * One Bundle is reused for every dialog message, and its "decide" entry is overwritten each
     * time a worker posts.
     */
    static Bundle                   messageBundle;
    private static Message          pendingMessage;
    /**
     * leaderDirection true moves the leaderboard arrows inward-back; pulseUp true means pulseScale
     * is shrinking toward 220.
     */
    static boolean leaderDirection = false, pulseUp = true;
    
    
	/**
	 * Latest network thread. Each start method drops the old reference and starts a new thread; a
	 * thread still in its wait loop keeps running, because clearing the field does not stop it.
	 */
	static Thread worker;
    
    /**
     * Resets the round fields for a new screen but, unlike resetState(), does not set canvas.
     */
    public RoomScreen(Context context){
	    RoomScreen.context = context;
	    RoomScreen.messageBundle = new Bundle();
        rewardAnimation = new SpinWheel();
	    RoomScreen.finished = false;
	    RoomScreen.syncStep = 0;
	    RoomScreen.secondsLeft = 30;
	    // Starting from the current clock means the first timed request waits a full interval.
	    RoomScreen.lastUpdate = GameView.currentTimeMillis;
	    RoomScreen.countdownEnd = 0;
	    bestRating = IGT_GameActivity.gameValues.getInt(129);
    }
    /**
     * Entry point the workers call when the server flags new room data.
     */
    static void refreshRoom(){
        RoomScreen.loadRoomState();
    } 

    /**
     * Maps the value under key 104 to a band stored in key 133: below 200 gives 0, 200 to 499
     * gives 1, 500 to 999 gives 2, 1000 to 1999 gives 3, and 2000 or more gives 4. For example,
     * 750 gives 2, and a negative value gives 0.
     */
    private void updateMedal(){
        int rating = IGT_GameActivity.gameValues.getInt(104);
        if( rating < 200){ IGT_GameActivity.gameValues.saveInt(133,0);
        }else if( rating >= 200 && rating < 500 ){ IGT_GameActivity.gameValues.saveInt(133,1);
        }else if( rating >= 500 && rating < 1000 ){ IGT_GameActivity.gameValues.saveInt(133,2);
        }else if( rating >= 1000 && rating < 2000 ){ IGT_GameActivity.gameValues.saveInt(133,3);
        }else if( rating >= 2000 ){ IGT_GameActivity.gameValues.saveInt(133,4); }
	}
    /**
     * Copies the server's per-slot data into the arrays, then takes the timer, room counts and
     * state, and clears the data flag so the same response is not loaded twice.
     */
    private static void loadRoomState(){
	    if( RoomScreen.roomMode == 0){
	    	// Names are wiped to "" rather than null so later trim() calls on slots beyond the new
	    	// count still work.
	    	Arrays.fill( RoomScreen.playerNames, "");
	    	Arrays.fill( RoomScreen.playerRatings, 0);
	    	Arrays.fill( RoomScreen.playerScores, 0);
	    	Arrays.fill( RoomScreen.playerIds, 0); 
	    	Arrays.fill( RoomScreen.playerStates, 0);
	    	Arrays.fill( RoomScreen.playerReady, 0);
	    	Arrays.fill( RoomScreen.playerOrder, 0);
	    	Arrays.fill( RoomScreen.playerPoints, 0);
	    }
	    
	    playerCount = IGT_GameActivity.networkData.getSlotTotal(); //Read the number of players in the room, needed to read their data
	    for(int i=0;i<RoomScreen.playerCount;i++){
	    	RoomScreen.playerNames[i] = IGT_GameActivity.networkData.getPlayerName(i);
	    	RoomScreen.playerRatings[i] = IGT_GameActivity.networkData.getPlayerRating(i); 
	    	RoomScreen.playerReady[i] = IGT_GameActivity.networkData.getPlayerReady(i);
	    	RoomScreen.playerStates[i] = IGT_GameActivity.networkData.getPlayerState(i);
	    	RoomScreen.playerIds[i] = IGT_GameActivity.networkData.getPlayerId(i);
	    	// Points are fetched only for slots whose state is 2 or more, passing the value under
	    	// key 103; lower states always get 0 points.
	    	if(IGT_GameActivity.networkData.getPlayerState(i) < 2){
	    		RoomScreen.playerPoints[i] = 0;
	    	}
	    	else 
	    		RoomScreen.playerPoints[i] = IGT_GameActivity.networkData.getPlayerPoints(IGT_GameActivity.gameValues.getInt(103), i); 
	    	// && binds tighter than ||, so this reads as (mode 1 and a nonzero score) or mode 0. In
	    	// mode 1, a score already received is kept when the server later reports 0.
	    	if(RoomScreen.roomMode == 1 && IGT_GameActivity.networkData.getPlayerScore(i) != 0 || RoomScreen.roomMode == 0){
	    		RoomScreen.playerScores[i] =  IGT_GameActivity.networkData.getPlayerScore(i);
	    	}
	    	RoomScreen.playerOrder[i] =  IGT_GameActivity.networkData.getSlotMapping(i); //used to sort out the opponents playing in the room..
	    } 
	    // Raw timer from the server; update() treats a nonzero value as one of the conditions for
	    // the expired-countdown banner.
	    RoomScreen.roundTimer = IGT_GameActivity.networkData.getRoundTimer(); //get this from server
	    // Recomputed on every load, so it follows the server's remaining time; for example, with
	    // now at 1000 s and a timer of 25, countdownEnd becomes 1025.
	    RoomScreen.countdownEnd = (System.currentTimeMillis()/1000) + IGT_GameActivity.networkData.getRoundTimer(); //timer for counting down..
		RoomScreen.playersInRoom = IGT_GameActivity.networkData.getPlayersInRoom();
		RoomScreen.roomState = IGT_GameActivity.networkData.getRoomState(); 
		// With the flag cleared, drawRoomInfo() will not reload until a later response sets it
		// again.
		IGT_GameActivity.networkData.setStageFlag(0);//reset data flag
    }
    /**
     * Sends request 5 with the mode taken from key 103 and waits for the reply. It then either
     * leaves the room on stage 8 or 9, or refreshes and, at syncStep 6, applies the round results
     * to the stored totals.
     */
    private void startResultsThread(){
        if(worker != null){worker=null;}
        if (worker == null) { worker = new Thread(new Runnable() { public void run() {
            IGT_GameActivity.networkData.sendRequest(5); 	
			IGT_GameActivity.networkData.setMode(IGT_GameActivity.gameValues.getInt(103));
			// Polls every 10 ms until the network layer is idle; an interrupt is swallowed and
			// polling continues.
			while(IGT_GameActivity.networkData.isBusy() == true){ 
				try { Thread.sleep(10); //sleep until send data action is complete
				}catch (InterruptedException e) {}
			}
			// Stage 8 or 9 shows the roomNotFound dialog and sends the game, screen and level back
			// to state 0.
			if(IGT_GameActivity.networkData.getStage() == 8 || IGT_GameActivity.networkData.getStage() == 9){
			    pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
		        messageBundle.putString("decide", "roomNotFound");
		        pendingMessage.setData(messageBundle);
		        ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
		        GameView.setMode(0);
		        ScreenRenderer.setScreen(0);
		        LevelManager.setState(0);
			}else{	
				// The if governs only the refresh; the result block below runs whether or not the
				// flag was set.
				if(IGT_GameActivity.networkData.getStageFlag() == 1)
					refreshRoom();
				    // The step is read after the network wait, and update() increments it right
				    // after start(). So the request started at step 5 is the one expected to see
				    // 6; a slower one started earlier may see it too, and finished lets only the
				    // first apply the results.
				    if(RoomScreen.syncStep == 6 && !RoomScreen.finished){	
						RoomScreen.finished = true;  //apply the round results once
							RoomScreen.elapsedTime = 0;
							// For each ready slot whose name is not "None", that slot's points are
							// added to keys 117, 120 and 123.
							for(int j=0; j<RoomScreen.playerCount;j++){
								if(!RoomScreen.playerNames[RoomScreen.playerOrder[j]].trim().equals("None") && playerReady[RoomScreen.playerOrder[j]] == 1){
									IGT_GameActivity.gameValues.saveInt(117, IGT_GameActivity.gameValues.getInt(117)+playerPoints[playerOrder[j]]); 
									IGT_GameActivity.gameValues.saveInt(120, IGT_GameActivity.gameValues.getInt(120)+playerPoints[playerOrder[j]]); 
									IGT_GameActivity.gameValues.saveInt(123, IGT_GameActivity.gameValues.getInt(123)+playerPoints[playerOrder[j]]); 
									// Key 129 only ever rises: it takes the server rating when
									// that is higher.
									if(IGT_GameActivity.networkData.getRating() > IGT_GameActivity.gameValues.getInt(129)) 
										IGT_GameActivity.gameValues.saveInt(129, IGT_GameActivity.networkData.getRating()); 
									// Any nonzero points restart the coin animation through
									// startRewardAnimation().
									if(RoomScreen.playerPoints[RoomScreen.playerOrder[j]] != 0)
										RoomScreen.startRewardAnimation();
								} 
							} 
						// Position 1 adds one to key 153 once per round, and on API 9 or later
						// submits the new total as the GamesWon score.
						if(IGT_GameActivity.networkData.getPosition() == 1 && ! RoomScreen.winCounted){
							
							RoomScreen.winCounted = true; 
	                        IGT_GameActivity.gameValues.saveInt(153, IGT_GameActivity.gameValues.getInt(153) + 1); 
	                        if(StatsScreen.isApi9OrLater()){
	                          IGT_GameActivity.getGameServices()
							  .submitScore(RoomScreen.context.getString(R.string.GamesWon), IGT_GameActivity.gameValues.getInt(153));
	                        }
						}
				}
	        	// Runs on every non-error results reply, not just step 6, so key 104 and the medal
	        	// band follow the server rating each time.
	        	IGT_GameActivity.gameValues.saveInt(104,IGT_GameActivity.networkData.getRating());
	        	updateMedal();
		}
		}});}
		worker.start();
	}
    /**
     * Sends request 4 and waits; stage 8 or 9 shows roomNotFound and resets to state 0, and
     * otherwise flagged data is loaded.
     */
    private void startJoinThread(){
        if(worker != null){worker=null;}
        if (worker == null) { worker = new Thread(new Runnable() { public void run() {
            IGT_GameActivity.networkData.sendRequest(4);
			while(IGT_GameActivity.networkData.isBusy() == true){
				try { Thread.sleep(10);
				}catch (InterruptedException e) {}
			}
			if(IGT_GameActivity.networkData.getStage() == 8 || IGT_GameActivity.networkData.getStage() == 9){
			    pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
		        messageBundle.putString("decide", "roomNotFound");
		        pendingMessage.setData(messageBundle);
		        ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
		        GameView.setMode(0);
		        ScreenRenderer.setScreen(0);
		        LevelManager.setState(0);
			}else{
			if(IGT_GameActivity.networkData.getStageFlag() == 1)
				refreshRoom();
			}
		}});}
		worker.start();
	} 
    /**
     * Reports the value under key 102 as both bid and action bytes, raises the daily, weekly and
     * all-time bests for the current time-attack index, then sends request 3 and loads flagged
     * data.
     */
    public static void saveHighScores(){
        if(worker != null){worker=null;}
        if (worker == null) { worker = new Thread(new Runnable() { public void run() {
                // Clearing these means the next joinRoom() must read them again from preferences.
                RoomScreen.playerName = null;
                RoomScreen.deviceId = 0;
                IGT_GameActivity.networkData.setBidBytes(IGT_GameActivity.gameValues.getInt(102));
                IGT_GameActivity.networkData.setActionBytes(IGT_GameActivity.gameValues.getInt(102));
                // Each index has its own trio of best-score keys, read by resetState() as today,
                // weekly and all-time. For example, index 1 with 900 under key 102 and 700 under
                // key 109 sets key 109 to 900. An index outside 0 to 2 updates none.
                switch(GameView.timeAttackIndex){
                case 0 :
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(108)) 
                		IGT_GameActivity.gameValues.saveInt(108, IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(111)) 
                		IGT_GameActivity.gameValues.saveInt(111, IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(114)) 
                		IGT_GameActivity.gameValues.saveInt(114, IGT_GameActivity.gameValues.getInt(102));
                	break;
                case 1 : 
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(109)) 
                		IGT_GameActivity.gameValues.saveInt(109,  IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(112)) 
                		IGT_GameActivity.gameValues.saveInt(112, IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(115)) 
                		IGT_GameActivity.gameValues.saveInt(115, IGT_GameActivity.gameValues.getInt(102));
                	break;
                case 2 : 
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(110)) 
                		IGT_GameActivity.gameValues.saveInt(110, IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(113)) 
                		IGT_GameActivity.gameValues.saveInt(113,  IGT_GameActivity.gameValues.getInt(102));
                	if( IGT_GameActivity.gameValues.getInt(102) > IGT_GameActivity.gameValues.getInt(116)) 
                		IGT_GameActivity.gameValues.saveInt(116,  IGT_GameActivity.gameValues.getInt(102));
                	break;
                }
				// Request 3 goes out only after the bests have been saved, on this worker thread.
				IGT_GameActivity.networkData.sendRequest(3);
				while(IGT_GameActivity.networkData.isBusy() == true){
					try { Thread.sleep(10);
					}catch (InterruptedException e) {}
				}
				if(IGT_GameActivity.networkData.getStageFlag() == 1)
					refreshRoom();
		} });} 
		worker.start(); 
	}
    /**
     * Sends request 2 and waits; stage 8 shows playerNotFound, stage 9 shows roomNotFound, and
     * both reset to state 0.
     */
    public static void startWaitThread(){
        if(worker != null){worker=null;}
       if (worker == null) { worker = new Thread(new Runnable() { public void run() {
       IGT_GameActivity.networkData.sendRequest(2);
           while(IGT_GameActivity.networkData.isBusy() == true){
             try { Thread.sleep(10); //sleep until send data action is complete
              }catch (InterruptedException e) {e.printStackTrace();}
           }
            if(IGT_GameActivity.networkData.getStage() == 8){
              pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
              messageBundle.putString("decide", "playerNotFound");
              pendingMessage.setData(messageBundle);
              ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
              GameView.setMode(0);
              ScreenRenderer.setScreen(0);
              LevelManager.setState(0);
            }else if(IGT_GameActivity.networkData.getStage() == 9){
              pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
              messageBundle.putString("decide", "roomNotFound");
              pendingMessage.setData(messageBundle);
              ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
              GameView.setMode(0);
              ScreenRenderer.setScreen(0);
              LevelManager.setState(0);
            }else
              if(IGT_GameActivity.networkData.getStageFlag() == 1)
            	  refreshRoom(); 
          }});} 
            worker.start(); 
       }
  
   /**
    * Restarts the coin flight: all six coins go back to progress 0 and are marked revealed, and
    * the wheel enters state 1.
    */
   public static void startRewardAnimation(){ 
     rewardAnimation.coinsFlying = true;
     rewardAnimation.wheelState = 1;
     for(int i=0;i<6;i++){
     rewardAnimation.coinProgress[i] = 0;
     rewardAnimation.coinRevealed[i] = true;
     }
    }
    /**
     * Grows the start banner by 0.25 units per ms of frame time, from 10 to 150 in about 560 ms.
     * The banner is kept centred on x 154 with a height of half its width. Each call after the
     * scale reaches 150 hands off to GameView.startMatchedGame().
     */
    private void animateStartText(){
        float tickTime = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.05f;
        if(startTextScale < 150){startTextScale += tickTime*5;
        canvas.drawSlice( R.drawable.starttext, 154-(startTextScale/2), 230-(startTextScale/2)+4, startTextScale, startTextScale/2, 0, 0, 1, 1, true);
        }else{
           GameView.startMatchedGame();
        }
    }  
    /**
     * Registers the player with the server: refreshes the stats period, reads the name and device
     * id from preferences, and sends request 1 on the caller's thread. A separate thread then
     * waits for the reply. This thread is not stored in worker.
     */
    public static void joinRoom(){ 
    	StatsScreen.checkStatsPeriod();
    	playerName = IGT_GameActivity.prefs.getString("playerName", "");
	    deviceId = IGT_GameActivity.prefs.getInt("deviceId",0);
	    int points = IGT_GameActivity.gameValues.getInt(104);
	    IGT_GameActivity.networkData.setPlayer(deviceId, playerName, points, GameView.getTimeAttackScreenIdx(), GameView.timeAttackIndex, GameView.difficulty, GameView.timeAttackLevel);
	    IGT_GameActivity.networkData.sendRequest(1);
       new Thread (new Runnable() { @Override
	       public void run() {
		       	 // Progress message 3 is sent before the wait and message 4 after it, so the
		       	 // progress display brackets the request.
		       	 IGT_GameActivity.getProgressHandler().sendEmptyMessage(3);
		         while(IGT_GameActivity.networkData.isBusy() == true){ 
		           try { Thread.sleep(10); //sleep until send data action is complete
			              }catch (InterruptedException e) {e.printStackTrace();}
		         } 
		         IGT_GameActivity.getProgressHandler().sendEmptyMessage(4);
		         // A positive join result enters the waiting room (screen 5) and becomes the
		         // random seed; -1 shows ServerFull and 0 shows NetworkSlow, both going to screen
		         // 4.
		         if(IGT_GameActivity.networkData.getJoinResult() > 0){ //There was a response from server
		          ScreenRenderer.setScreen(5);
		          GameView.randomSeed = IGT_GameActivity.networkData.getJoinResult();
		          // The bid bytes are zeroed only on a successful join.
		          IGT_GameActivity.networkData.setBidBytes(0);
		         }
		         if(IGT_GameActivity.networkData.getJoinResult() == -1){
		        	pendingMessage =( (IGT_GameActivity)context).getDialogHandler().obtainMessage();
		            messageBundle.putString("decide", "ServerFull");
		            pendingMessage.setData(messageBundle);
		           ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
		           ScreenRenderer.setScreen(4);
		         }
		         if(IGT_GameActivity.networkData.getJoinResult() == 0){
		        	pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
		            messageBundle.putString("decide", "NetworkSlow");
		            pendingMessage.setData(messageBundle);
		            ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
		            ScreenRenderer.setScreen(4);
		         }
	        if(IGT_GameActivity.networkData.getStageFlag() == 1)
	        	refreshRoom();
		} }).start(); 
    }
    /**
     * Frame time is scaled by 0.02, so the width changes by 0.06 per ms and one 220 to 250 swing
     * takes about 500 ms.
     */
    private static void drawJoiningStatus(){
        float tickTime = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.02f;
        // pulse the status text between 220 and 250 wide
        if(pulseScale < 250 && pulseUp == false){
          if((pulseScale += tickTime * 3) >= 250){pulseScale =250;}
        }else
           {pulseUp = true;}
        if(pulseScale > 220 && pulseUp == true){
          if((pulseScale -= tickTime * 3) <= 220){pulseScale = 220;}
        }else
        	   {pulseUp = false;}
    // The same pulse drives joiningroom on screen 5 (unless an exit is pending) and
    // gatheringresults on screen 9 (until the results are applied).
    if(ScreenRenderer.getScreenState() == 5 && !GameView.exitPending)
       canvas.drawImage( R.drawable.joiningroom_txt_hd, (int)(155 - (pulseScale/2)), 220, (int)pulseScale, 60, true);
    if(ScreenRenderer.getScreenState() == 9 && !finished){  
         canvas.drawImage( R.drawable.gatheringresults_txt, (int)(155 - (pulseScale/2)), 220, (int)pulseScale, 60, true);
   	     canvas.drawText("Please Wait..", 100, 374,  19, Color.YELLOW, GameView.comicFont);
    } 
   }
    /**
     * Draws the room header, then the room number centred on x 155 by its digit count. For
     * example, 1234 has four digits and starts at 135. Then come duration and capacity, the stats
     * panel, and one row per filled slot.
     */
    private void drawRoomInfo(){ 
      int numd = String.valueOf( IGT_GameActivity.gameValues.getInt(103)).length(); 
  	  canvas.drawSlice( R.drawable.head_txt_hd, 71, 6, 200, 38, 0, 0.75f, 0.75f, 0.9f, true);
  	  canvas.drawSlice( R.drawable.roomsta_txt_hd, 30, 125, 245, 25, 0, 0f, 0.8f, 0.2f, true);
  	  canvas.drawSlice( R.drawable.joinroomhead_hd, 0, 45, 320, 57, 0, 0.34f, 1f, 0.6f, true);
  	  canvas.drawText(""+ IGT_GameActivity.gameValues.getInt(103), 155-(numd*10)/2, 90, 20, Color.rgb(255, 245, 191), GameView.countFont);
  	  canvas.drawText(""+ IGT_GameActivity.networkData.getRoomDuration(), 245, 95, 18, Color.WHITE, GameView.countFont);
	  canvas.drawText(""+ IGT_GameActivity.networkData.getRoomCapacity(), 35, 95, 18, Color.WHITE, GameView.countFont);
  	  // loadRoomState() clears the flag, so each server response is loaded once.
  	  if(IGT_GameActivity.networkData.getStageFlag() == 1)  //if flag
  		  loadRoomState();
  	  if(playersInRoom < 5){
  		drawStats();
  	  }
  	  // With no slots loaded yet, the joining animation stands in for the player list.
  	  if(RoomScreen.playerCount == 0)
  		 drawJoiningStatus();
  	  else{
    	int yy = 170;
    	for(int i=0; i < RoomScreen.playerCount ;i++){  
    		// Blank or "None" slots are skipped and yy advances only for drawn rows, so the list
    		// has no gaps.
    		if(!playerNames[playerOrder[i]].trim().equalsIgnoreCase("None") && !playerNames[playerOrder[i]].trim().equalsIgnoreCase("")){
    			// Ready players are drawn in green and others in a pale orange; the status text
    			// depends only on whether more than one player is in the room.
    			if(playerReady[playerOrder[i]] == 1){
    	        canvas.drawText(""+ playerNames[playerOrder[i]], 35, yy, 15, Color.rgb(0,255,0), GameView.comicFont);
    			canvas.drawText(""+ playerRatings[playerOrder[i]], 140, yy, 15, Color.rgb(0,255,0), GameView.countFont);
    			if(IGT_GameActivity.networkData.getPlayersInRoom() > 1)
    				canvas.drawText("Ready..", 210, yy, 15, Color.rgb(0,255,0), GameView.comicFont); 
    			else
    				canvas.drawText("Waiting", 210, yy, 15, Color.rgb(0,255,0), GameView.comicFont);
    			}else{
    				canvas.drawText(""+ playerNames[playerOrder[i]], 35, yy, 15, Color.rgb(255,215,152), GameView.comicFont);
        			canvas.drawText(""+ playerRatings[playerOrder[i]], 140, yy, 15, Color.rgb(255,215,152), GameView.countFont);
        			if(IGT_GameActivity.networkData.getPlayersInRoom() > 1)
        				canvas.drawText("Ready..", 210, yy, 15, Color.rgb(255,215,152), GameView.comicFont);
        			else
        				canvas.drawText("Waiting", 210, yy, 15, Color.rgb(255,215,152), GameView.comicFont);
    			}   
    		yy += 20;
    		}
    	}
  	  }    
    }
   /**
    * Frame time is scaled by 0.02: scrollOffset gains 0.1 per ms, so a 70-unit blink cycle lasts
    * about 700 ms, and elapsedTime gains 0.04 per ms, so it reaches 130 about 3250 ms after the
    * results worker resets it.
    */
   private static void drawProgress(){ 
	    float tickTime = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.02f;
	    scrollOffset += 5*tickTime;
	    elapsedTime += 2*tickTime;
		// Before the results, a single player in the room gets a blinking banner; after them, a
		// different banner blinks until elapsedTime reaches 130; after that, the leaderboard
		// arrows animate.
		if( scrollOffset > 30 && scrollOffset < 70 && IGT_GameActivity.networkData.getPlayersInRoom() < 2 && !finished){
			canvas.drawSlice( R.drawable.joinroomhead_hd, 0, 97, 320, 23, 0, 0.76f, 1, 0.84f, true); 
		}else if( scrollOffset > 30 && scrollOffset < 70 && finished && elapsedTime< 130){
			canvas.drawSlice( R.drawable.joinroomhead_hd, 0, 355, 320, 27, 0, 0.85f, 1, 0.95f, true); 
		}else if(elapsedTime >= 130 && finished){
		    // The arrows move by the frame tick in opposite directions and reverse when the left
		    // one reaches 85 or 75; the right one is clamped to 198..208.
		    idle = false;
			if(!leaderDirection){
			    leaderLeftX += tickTime;
				leaderRightX -= tickTime;
			}
		    if(leaderDirection){
				leaderLeftX -= tickTime;
			    leaderRightX += tickTime;
			}
		    if(leaderLeftX >= 85){ leaderDirection = true; leaderLeftX = 85;}
			if(leaderLeftX <= 75){ leaderDirection = false; leaderLeftX = 75;}
			if(leaderRightX <= 198){leaderRightX = 198;}
			if(leaderRightX >= 208){leaderRightX = 208;}
		    canvas.drawSlice( R.drawable.leaderboard_txt_hd, leaderLeftX, 353, 30, 32, 0.7f, 0f, 0.85f, 1f, true);
			canvas.drawSlice( R.drawable.leaderboard_txt_hd, leaderRightX, 353, 30, 32, 0.85f, 0f, 1f, 1f, true);
		} 
		// Wraps the blink cycle, so text shows only while scrollOffset lies between 30 and 70.
		if( scrollOffset > 70){ scrollOffset = 0;}
    }
  /**
   * Prepares for a new room: it clears round state, fetches the canvas, takes the stats snapshots
   * from stored keys and coin count, lays out the leaderboard button, and restarts every
   * animation.
   */
  public static void resetState(){
	  finished = false;
	  idle = true;
	  winCounted = false;
	  roomMode = 0;
	  syncStep = 0;
	  secondsLeft = 30;
	  canvas = GameView.getBitmapCache();
   	  countdownEnd = 0;
      playerName = null;
	  deviceId = 0;
	  playerCount = 0;
	  playersInRoom = 0;
	  roomState = 0;
	  roundTimer = 0;
	  startTextScale = 10;
	  lastUpdate = GameView.currentTimeMillis;
	  scrollOffset = 0;
	  elapsedTime = 0;
      statsX = 325;
	  statsPage = 0;
	  rankIndex = IGT_GameActivity.gameValues.getInt(133);
	  bestRating = IGT_GameActivity.gameValues.getInt(129);
	  coins = IGT_GameActivity.coinStore.getRemaining(100);
	  
	  today1 = IGT_GameActivity.gameValues.getInt(108);
	  today2 = IGT_GameActivity.gameValues.getInt(109);
	  today5 = IGT_GameActivity.gameValues.getInt(110);
	  
	  weekly1 = IGT_GameActivity.gameValues.getInt(111);
	  weekly2 = IGT_GameActivity.gameValues.getInt(112);
	  weekly5 = IGT_GameActivity.gameValues.getInt(113);
	  
	  allTime1 = IGT_GameActivity.gameValues.getInt(114);
	  allTime2 = IGT_GameActivity.gameValues.getInt(115);
	  allTime5 = IGT_GameActivity.gameValues.getInt(116);
	  
	  GameView.leaderboardBtn.setLayout(110, 350, 92, 32);
	  leaderLeftX = 75;
	  leaderRightX = 208;
	  leaderDirection = false;
  }
  /**
   * Leaves the waiting room's polling when the match starts or the player quits it: the room
   * worker still in flight is dropped, as each new request does before starting its own.
   */
  public static void disconnect(){
	  // Clearing the field does not stop a running thread; it only drops the reference.
	  worker = null;
  }
  /**
   * Sends request 2 only after a successful join (join result above 0) while room state is 0;
   * otherwise the thread ends without a request.
   */
  private void startRoomSync(){
      if(worker != null){worker=null;}
      if (worker == null) { worker = new Thread(new Runnable() { public void run() {
	        if(IGT_GameActivity.networkData.getJoinResult() > 0 && IGT_GameActivity.networkData.getRoomState() == 0){
		      IGT_GameActivity.networkData.sendRequest(2);
			  while(IGT_GameActivity.networkData.isBusy() == true){
				    try { Thread.sleep(10); //sleep until send data action is complete
				    }catch (InterruptedException e) {e.printStackTrace();}
			   }
					// Stage 10 is also treated as a lost room here, and the return goes to screen
					// 4 rather than screen 0.
					if(IGT_GameActivity.networkData.getStage() == 8 || IGT_GameActivity.networkData.getStage() == 9 || IGT_GameActivity.networkData.getStage() == 10){
					    pendingMessage = ((IGT_GameActivity)context).getDialogHandler().obtainMessage();
				        messageBundle.putString("decide", "roomNotFound");
				        pendingMessage.setData(messageBundle);
				        ((IGT_GameActivity)context).getDialogHandler().sendMessage(pendingMessage);
				        GameView.setMode(0);
				        ScreenRenderer.setScreen(4);
				        LevelManager.setState(0);
					}else
						if(IGT_GameActivity.networkData.getStageFlag() == 1)
							refreshRoom();
				}
				}});}
				worker.start();
  }
  /**
   * Draws the results header and one row per slot, then either the progress banners (after the
   * results are applied) or the gathering animation.
   */
  private void drawResults(){ 
	  canvas.drawSlice( R.drawable.head_txt_hd, 71, 6, 200, 38, 0, 0.75f, 0.75f, 0.9f, true);
	  canvas.drawSlice( R.drawable.roomsta_txt_hd, 10, 125, 270, 25, 0, 0f, 1f, 0.2f, true);
	  canvas.drawSlice( R.drawable.roomsta_txt_hd, 285, 125, 25, 25, 0.9f, 0.4f, 1f, 0.6f, true);
	  canvas.drawSlice( R.drawable.joinroomhead_hd, 5, 49, 320, 73, 0, 0f, 1f, 0.32f, true);
	    int yy = 170;  
        // Once finished, rows follow playerOrder and show points and scores. Before that they are
        // drawn in raw slot order with placeholders.
        if(finished){
        for(int i=0; i < playerCount; i++){ 
        	if(!playerNames[playerOrder[i]].trim().equals("None") && !playerNames[playerOrder[i]].trim().equalsIgnoreCase("")){
        	if(playerReady[playerOrder[i]] == 1){
    		// Digit counts centre the header numbers; for example, a score of 12345 has five
    		// digits and starts at 156 - 30 = 126.
    		int numt = String.valueOf(playerScores[playerOrder[i]]).length();
    		int numd = String.valueOf( IGT_GameActivity.networkData.getPosition()).length();
    		int nump = String.valueOf(playerPoints[playerOrder[i]]).length();
    	    canvas.drawText(""+ playerNames[playerOrder[i]], 15, yy, 14, Color.rgb(0,255,0), GameView.comicFont);
    	    // The header position, points and score at y 103 to 105 are drawn once per ready row
    	    // at the same spot.
    	    canvas.drawText(""+ IGT_GameActivity.networkData.getPosition(), 42-(numd*10)/2, 105, 20, Color.rgb(255, 245, 191), GameView.countFont);
    		if(finished){
    			canvas.drawText(""+ playerPoints[playerOrder[i]], 279-(nump*10)/2, 105, 20, Color.rgb(255, 245, 191), GameView.countFont); 
    			canvas.drawText(""+ IGT_GameActivity.networkData.getRating(), 100, yy, 14, Color.rgb(0,255,0), GameView.countFont);
    		}else{
    			canvas.drawText(""+ playerRatings[playerOrder[i]], 100, yy, 14, Color.rgb(0,255,0), GameView.countFont);
    		}
    		canvas.drawText(""+ playerPoints[playerOrder[i]], 295, yy, 14, Color.rgb(0,255,0), GameView.countFont); 
			canvas.drawText("Finished", 160, yy, 14, Color.rgb(0,255,0), GameView.comicFont); 
    		canvas.drawText(""+ playerScores[playerOrder[i]], 156-(numt*12)/2, 103,  28, Color.rgb(255, 245, 191), GameView.countFont);
    		canvas.drawText(""+ playerScores[playerOrder[i]], 230, yy, 14, Color.rgb(0,255,0), GameView.countFont);
        	}else{
        	canvas.drawText(""+ playerNames[playerOrder[i]], 15, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 
        	canvas.drawText(""+ playerRatings[playerOrder[i]], 100, yy, 14, Color.rgb(255,215,152), GameView.countFont);
        	canvas.drawText(""+ playerPoints[playerOrder[i]], 295, yy, 14, Color.rgb(255,215,152), GameView.countFont);
			canvas.drawText(""+ playerScores[playerOrder[i]], 230, yy, 14, Color.rgb(255,215,152), GameView.countFont);
			// State 0 with score 0 reads InActive, state 1 reads DNF, and anything else reads
			// Finished.
			if(IGT_GameActivity.networkData.getPlayerState(playerOrder[i]) == 0 && playerScores[playerOrder[i]] == 0){
				canvas.drawText("0", 230, yy, 14, Color.rgb(255,215,152), GameView.countFont);
	    		canvas.drawText("InActive", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);    			
			}else{		
	    		if(IGT_GameActivity.networkData.getPlayerState(playerOrder[i]) == 1){			    		
					canvas.drawText("DNF", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 		
	    		}else{			    		
					canvas.drawText("Finished", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 		
	    		}
			}
        }
        	yy += 20;
        	}
        	}
        // drawProgress() runs only after the results, so the leaderboard phase cannot start early.
        drawProgress();
        }else{
        // This loop reads raw slot order and filters only "None" names; ready slots get "--"
        // placeholders and the header is dashed out.
        for(int i=0; i < playerCount; i++){
        	if(!playerNames[i].trim().equals("None")){
        		if(playerReady[i] == 1){  
    			    canvas.drawText(""+ playerNames[i], 15, yy, 14, Color.rgb(0,255,0), GameView.comicFont);
    				canvas.drawText(""+ playerRatings[i], 100, yy, 14, Color.rgb(0,255,0), GameView.countFont);
    				canvas.drawText("--",  35, 105, 20, Color.rgb(255, 245, 191), GameView.countFont); 
    				canvas.drawText("--", 295, yy, 14, Color.rgb(0,255,0), GameView.countFont);
    				canvas.drawText("--", 269, 105, 20, Color.rgb(255, 245, 191), GameView.countFont);	
    				canvas.drawText("--------", 120, 105, 28, Color.rgb(255, 245, 191), GameView.countFont);	 				
    	    		canvas.drawText("----", 250, yy, 14, Color.rgb(0,255,0), GameView.countFont);
    				canvas.drawText("Updating", 160, yy, 14, Color.rgb(0,255,0), GameView.comicFont);
    			}else{
    	        canvas.drawText(""+ playerNames[i], 15, yy, 14, Color.rgb(255,215,152), GameView.comicFont);
    			canvas.drawText(""+ playerRatings[i], 100, yy, 14, Color.rgb(255,215,152), GameView.countFont);	  
    			canvas.drawText("--", 295, yy, 14, Color.rgb(255,215,152), GameView.countFont);
    			canvas.drawText("----", 250, yy, 14, Color.rgb(255,215,152), GameView.countFont);
    			// State 0 with score 0 reads InActive, state 1 reads Playing, and anything else
    			// reads Updating.
    			if(IGT_GameActivity.networkData.getPlayerState(i) == 0 && playerScores[i] == 0){			    		
    				canvas.drawText("InActive", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);
    			}else{
        			if(IGT_GameActivity.networkData.getPlayerState(i) == 1){			    		
						canvas.drawText("Playing", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 		
        			}else{			    		
						canvas.drawText("Updating", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 		
        			}
    			} 
    			}
        	yy += 20; 
        	}
        }
        // Keeps the gathering animation pulsing until the results worker sets finished.
        drawJoiningStatus();
		}
        
}
    /**
     * Results layout used while an exit is pending. A ready row shows the local value under key
     * 102 as its score, with 0 points, and reads Watching until the results are applied and DNF
     * after. Other slots show their state as in drawResults().
     */
    public static void drawFinished(){ 
		  canvas.drawSlice( R.drawable.head_txt_hd, 71, 6, 200, 38, 0, 0.75f, 0.75f, 0.9f, true);
		  canvas.drawSlice( R.drawable.roomsta_txt_hd, 10, 125, 270, 25, 0, 0f, 1, 0.2f, true);
		  canvas.drawSlice( R.drawable.roomsta_txt_hd, 285, 125, 25, 25, 0.9f, 0.4f, 1f, 0.6f, true);
		  canvas.drawSlice( R.drawable.joinroomhead_hd, 5, 49, 320, 73, 0, 0f, 1, 0.32f, true);
		    int yy = 170;   
	        for(int i=0; i < playerCount; i++){ 
	        	if(!playerNames[playerOrder[i]].trim().equals("None") && !playerNames[playerOrder[i]].trim().equalsIgnoreCase("")){
	        	if(playerReady[playerOrder[i]] == 1){
	        	int numd = String.valueOf( IGT_GameActivity.gameValues.getInt(102)).length();
	    		int numq = String.valueOf( IGT_GameActivity.networkData.getPosition()).length(); 

	    	    canvas.drawText(""+ playerNames[playerOrder[i]], 15, yy, 14, Color.rgb(0,255,0), GameView.comicFont);
	    	    canvas.drawText(""+ playerRatings[playerOrder[i]], 100, yy, 14, Color.rgb(0,255,0), GameView.countFont);
	    	    canvas.drawText(""+ IGT_GameActivity.networkData.getPosition(), 42-(numq*10)/2, 105, 20, Color.rgb(255, 245, 191), GameView.countFont);
	    	     if(!finished)
	    	    		canvas.drawText("Watching", 160, yy, 14, Color.rgb(0,255,0), GameView.comicFont);  	
	    	     else
	    	    		canvas.drawText("DNF", 160, yy, 14, Color.rgb(0,255,0), GameView.comicFont);  	 
	        	// Points are fixed at 0 in both the header and the row for the ready player.
	        	canvas.drawText("0", 269, 105, 20, Color.rgb(255, 245, 191), GameView.countFont); 
	        	canvas.drawText("0", 295, yy, 14, Color.rgb(0,255,0), GameView.countFont); 
	        	canvas.drawText(""+ IGT_GameActivity.gameValues.getInt(102), 157-(numd*12)/2, 105, 28, Color.rgb(255, 245, 191), GameView.countFont); 
	    		canvas.drawText(""+ IGT_GameActivity.gameValues.getInt(102), 230, yy, 14, Color.rgb(0,255,0), GameView.countFont);
	        }else{
	        	canvas.drawText(""+ playerNames[playerOrder[i]], 15, yy, 14, Color.rgb(255,215,152), GameView.comicFont); 
	        	canvas.drawText(""+ playerRatings[playerOrder[i]], 100, yy, 14, Color.rgb(255,215,152), GameView.countFont);
		    	canvas.drawText(""+ playerPoints[playerOrder[i]], 295, yy, 14, Color.rgb(255,215,152), GameView.countFont);
	        	// State 0 with score 0 shows InActive with 0; state 1 shows 0 with Playing, or DNF
	        	// once the results are applied; any other state shows the stored score as
	        	// Finished.
	        	if(IGT_GameActivity.networkData.getPlayerState(playerOrder[i]) == 0 && playerScores[playerOrder[i]] == 0){
	        		canvas.drawText("0", 230, yy, 14, Color.rgb(255,215,152), GameView.countFont);
	        		canvas.drawText("InActive", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);  	
	        	}else{		
	        		if(IGT_GameActivity.networkData.getPlayerState(playerOrder[i]) == 1){			    		
				 	    canvas.drawText("0", 230, yy, 14, Color.rgb(255,215,152), GameView.countFont);
				 	    if(!finished)
				 	    	canvas.drawText("Playing", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);  
				 	    else
				 	    	canvas.drawText("DNF", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);  	    	 
	        		}else{			    		
	        	       	canvas.drawText(""+ playerScores[playerOrder[i]], 230, yy, 14, Color.rgb(255,215,152), GameView.countFont);
    			 	    canvas.drawText("Finished", 160, yy, 14, Color.rgb(255,215,152), GameView.comicFont);  	    		
	        		}
	    		} 	
	        	
	        }
	        	
	        	yy += 20;
	        		}
	        	}
	        // The results phases take over from the gathering animation once finished is set.
	        if(finished)
	           drawProgress();
	        else
	    	  drawJoiningStatus();		    
	}
     public static void drawStats(){
      // Moves 400 units per 15000 ms of frame time, about 0.027 per ms, so crossing from 323 to
      // -150 takes about 17.7 s per page.
      float tickTime = (GameView.currentTimeMillis-GameView.lastFrameTime) / 15000f * 400;
      // scroll the stats panel to the left and move to the next page once it has left the screen
      statsX -= tickTime;
      // Leaving the screen restarts the panel at 323 on the next page, cycling through pages 0 to
      // 3.
      if(statsX < -150){statsX = 323; statsPage++;
      if(statsPage > 3){statsPage = 0;
      }}
      // Page 0 shows best rating, coins and rank name; pages 1 to 3 show the daily, weekly and
      // all-time bests per duration, all taken from the snapshots in resetState().
      switch(statsPage){
      case 0 :
     canvas.drawOutlinedText("Stats", (int)statsX+100, 280, 20, Color.YELLOW, GameView.comicFont, Align.LEFT);
	   
	   canvas.drawOutlinedText("Highest Rating", (int)statsX, 307, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
	   canvas.drawOutlinedText("Coins", (int)statsX, 329, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
	   canvas.drawOutlinedText("Rank", (int)statsX, 351, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
	   
	   canvas.drawOutlinedText(":  " + bestRating, (int)statsX+130, 307, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
	   canvas.drawOutlinedText(":  " + coins, (int)statsX+130, 329, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
	   canvas.drawOutlinedText(":  " + ScreenRenderer.rankNames[rankIndex], (int)statsX+130, 351, 18, Color.WHITE, GameView.georgiaFont, Align.LEFT); 
      break;
      case 1 :
    	  canvas.drawOutlinedText("Today's HighScore", (int)statsX-20, 280, 20, Color.YELLOW, GameView.comicFont, Align.LEFT);
    	  
    	   canvas.drawOutlinedText("1 Minute", (int)statsX, 307, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
     	   canvas.drawOutlinedText("2 Minutes", (int)statsX, 329, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
     	   canvas.drawOutlinedText("5 Minutes", (int)statsX, 351, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
    	   
     	  canvas.drawOutlinedText(":  " + today1, (int)statsX+95, 307, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
     	  canvas.drawOutlinedText(":  " + today2, (int)statsX+95, 329, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
    	  canvas.drawOutlinedText(":  " + today5, (int)statsX+95, 351, 19, Color.WHITE, GameView.georgiaFont, Align.LEFT);
      break;
    	case 2 :
    		 canvas.drawOutlinedText("Weekly HighScore", (int)statsX-20, 280, 20, Color.YELLOW, GameView.comicFont, Align.LEFT);
        	 
				canvas.drawOutlinedText("1 Minute", (int) statsX, 307, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText("2 Minutes", (int) statsX, 329, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText("5 Minutes", (int) statsX, 351, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);

				canvas.drawOutlinedText(":  " + weekly1, (int) statsX + 95, 307, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText(":  " + weekly2, (int) statsX + 95, 329, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText(":  " + weekly5, (int) statsX + 95, 351, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
    	 break;
    	case 3 :
    		canvas.drawOutlinedText("AllTime HighScore", (int)statsX-20, 280, 20, Color.YELLOW, GameView.comicFont, Align.LEFT);
    		
				canvas.drawOutlinedText("1 Minute", (int) statsX, 307, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText("2 Minutes", (int) statsX, 329, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText("5 Minutes", (int) statsX, 351, 19, Color.WHITE,
						GameView.georgiaFont, Align.LEFT);

				canvas.drawOutlinedText(":  " + allTime1, (int) statsX + 95, 307, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText(":  " + allTime2, (int) statsX + 95, 329, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
				canvas.drawOutlinedText(":  " + allTime5, (int) statsX + 95, 351, 19,
						Color.WHITE, GameView.georgiaFont, Align.LEFT);
    		break;
      }
    }
   /**
    * Called every frame; it draws the current room screen and starts at most one timed request per
    * call.
    */
   public void update(){
	  // waiting room
	  if( ScreenRenderer.getScreenState() == 5){
	    drawRoomInfo();
         // A room sync starts at most every 5000 ms of the GameView clock.
         if(GameView.currentTimeMillis - lastUpdate >= 5000){
      	   startRoomSync();
       	   lastUpdate = GameView.currentTimeMillis;
         }
	    // The countdown is shown only while the remainder modulo 30 is positive; for example,
	    // countdownEnd 1045 at now 1000 gives 45 % 30 = 15, shown as "15 seconds". At exactly 30
	    // or 60 seconds left, nothing is drawn.
	    if(RoomScreen.playersInRoom > 1 && RoomScreen.roomState == 0 && RoomScreen.countdownEnd > System.currentTimeMillis()/1000
	    		&& (RoomScreen.secondsLeft =  (int)((RoomScreen.countdownEnd - System.currentTimeMillis()/1000) % 30)) > 0) {
    	    // The seconds text blinks with scrollOffset gaining 0.04 per ms: about 750 ms hidden,
    	    // then about 1000 ms shown.
    	    float tickTime = (GameView.currentTimeMillis - GameView.lastFrameTime) * 0.02f;
    		scrollOffset += 2*tickTime;
    		canvas.drawText("Game starts in : ", 70, 114, 16, Color.YELLOW, GameView.countFont);
            if( scrollOffset > 30  &&  scrollOffset < 70){
            canvas.drawText((RoomScreen.secondsLeft % 30)+" seconds", 180, 114, 16, Color.YELLOW, GameView.countFont);
            }
    		if( scrollOffset > 70){ scrollOffset = 0;}
    	    }
        // In room state 1 the countdown is drawn in steady green; once it runs out, or fewer than
        // two players remain, the start banner animation takes over.
        if((RoomScreen.playersInRoom > 1 && RoomScreen.roomState == 1 && RoomScreen.countdownEnd > System.currentTimeMillis()/1000)){
        		RoomScreen.secondsLeft =  (int)((RoomScreen.countdownEnd - System.currentTimeMillis()/1000) % 30);
        		if(RoomScreen.secondsLeft > 0){
        		canvas.drawText("Game starts in : ", 70, 114, 16, Color.GREEN, GameView.countFont);
        		canvas.drawText((RoomScreen.secondsLeft % 30)+" seconds", 180, 114, 16, Color.GREEN, GameView.countFont);
        		}
            }else{
          if(RoomScreen.roomState == 1)
           animateStartText(); 
            }
          // When room state is 0, the countdown is over or at a multiple of 30, the round timer is
          // nonzero and the room status is 2, a fixed banner is drawn; in every other case
          // drawProgress() runs. A countdownEnd of 0 always counts as over.
          if(RoomScreen.roomState == 0 && (RoomScreen.countdownEnd - System.currentTimeMillis()/1000) % 30 <= 0 && RoomScreen.roundTimer != 0 && IGT_GameActivity.networkData.getRoomStatus() == 2){
      			canvas.drawSlice( R.drawable.joinroomhead_hd, 0, 98, 320, 23, 0, 0.58f, 1, 0.67f, true); 
      		}else{
      			drawProgress();
      		} 
	  }
    // results screen
    if( ScreenRenderer.getScreenState() == 9){
        // Unless an exit is pending, the normal results, the score tab and any flying reward coins
        // are drawn; otherwise drawFinished() is.
        if(!GameView.exitPending){
        drawResults();
        rewardAnimation.drawScoreTab();
        if( rewardAnimation.coinsFlying ){
          rewardAnimation.animateRewardCoins();
         }
        }else
        drawFinished();
        
        // Requests go out at most once every 2000 ms: steps 0 to 2 start join threads and steps 3
        // to 5 start results threads, after which syncStep stays at 6. Resetting lastUpdate inside
        // this block keeps the next block from also firing in the frame where the step moves from
        // 2 to 3.
        if(GameView.currentTimeMillis - lastUpdate >= 2000) 
        if(RoomScreen.syncStep < 3){
     	   startJoinThread();
     	   RoomScreen.syncStep++;
          lastUpdate = GameView.currentTimeMillis;
         }
           
        if(GameView.currentTimeMillis - lastUpdate >= 2000) 
       	   if(RoomScreen.syncStep >= 3 && RoomScreen.syncStep < 3 + 3){
        	   startResultsThread();
        	   RoomScreen.syncStep++;
        	   lastUpdate = GameView.currentTimeMillis; 
           }
      }
     }
   
   }
