/*
 * Shows the exit confirmation screen using three button sprites held as static state. init builds
 * the buttons with fixed layouts and click listeners, and must run before draw or onTouch. Each
 * frame, draw disables every button. Only when the screen state is 19 does it paint the panel and
 * enable them again. onTouch forwards presses and releases to the buttons. The volatile drawing
 * and touching flags stop draw and onTouch from overlapping when they are called from different
 * threads.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.itemstore.GameSprite;
import app.itemstore.MoreGamesPanel;

public class ExitScreen {

	
	private static Context context = null;
	private static GameSprite btnExit = null;
	private static GameSprite btnCancel = null;
	private static GameSprite btnMoreGames = null;
	private static int screenWidth;
	private static int screenHeight;
	
	private static Paint textPaint = null;
	private static Paint paint = null;

	private static volatile boolean drawing = false;
	private static volatile boolean touching = false;

	
	public static void init(Context c, int bmpResId, int frames, int x, int y,
			int sw, int sh) {
		context = c;
		// Clearing the button fields makes the null check below always true, so every call to init
		// creates new sprites and new listeners.
		btnExit = null;
		btnCancel = null;
		btnMoreGames = null;

		textPaint = null;
		paint = null;
		drawing = false;
		touching = false;

		textPaint = new Paint();
		paint = new Paint();

		textPaint.setAntiAlias(true);
		paint.setAntiAlias(true);
		screenWidth = sw;
		screenHeight = sh;

		if (btnExit == null || btnCancel == null || btnMoreGames == null) {

			btnExit = new GameSprite(context, R.drawable.cross_btn_exit, 0);
			btnExit.setLayout(10, 288, 76, 36);
			btnCancel = new GameSprite(context, R.drawable.cross_btn_cancel, 0);
			btnCancel.setLayout(234, 288, 76, 36);
			btnMoreGames = new GameSprite(context, R.drawable.cross_btn_moreigt, 0);
			btnMoreGames.setLayout(96, 278, 128, 56);
		}

		// Every listener first does nothing while MoreGamesPanel is visible, then plays sound 12
		// if LevelManager.soundEnabled is set. Exit then posts message 5 to
		// IGT_GameActivity.messageHandler, but only when that handler exists.
		btnExit.setClickListener(new GameSprite.SpriteClickListener() {
			
			@Override
			public void onClick(GameSprite sprite) {
				
				if (!MoreGamesPanel.isVisible()) {
					if(LevelManager.soundEnabled){
						GameView.playSound(12);

					}
					if(IGT_GameActivity.messageHandler!=null) {
						IGT_GameActivity.messageHandler.sendEmptyMessage(5);	
					}
				}
				
			}
		});

		btnCancel.setClickListener(new GameSprite.SpriteClickListener() {
			
			@Override
			public void onClick(GameSprite sprite) {
				if (!MoreGamesPanel.isVisible()) {
					if(LevelManager.soundEnabled){
						GameView.playSound(12);

					}
					// Cancel switches to screen state 0, where draw leaves all three buttons
					// disabled.
					ScreenRenderer.setScreen(0);
				}
				
			}
		});

		
		btnMoreGames.setClickListener(new GameSprite.SpriteClickListener() {
			
			@Override
			public void onClick(GameSprite sprite) {
			
			
				if (!MoreGamesPanel.isVisible()) {
					if(LevelManager.soundEnabled){
						GameView.playSound(12);

					}
					MoreGamesPanel.show();
				}
				
			}
		});
	}
	
	public static void draw(int screen, Canvas canvas, BitmapCache drawer) {
		// draw and onTouch wait on each other's flag, so button enabled state is not changed by a
		// touch in the middle of a frame. Each raises its own flag first; draw lowers its flag
		// while it waits, so the touch goes first.
		drawing = true;
		while (touching) {
			drawing = false;
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			drawing = true;
		}
		// Disabling first means the buttons stay disabled on any screen other than 19;
		// drawExitScreen turns them back on after painting.
		btnExit.setEnabled(false);
		btnCancel.setEnabled(false);
		btnMoreGames.setEnabled(false);
		
		// 19 is the exit screen state
		if (screen == 19) {
			drawExitScreen(canvas, drawer);
		}
		drawing=false;
	}

	private static void drawExitScreen(Canvas canvas, BitmapCache drawer) {

		// Opaque black covers whatever the previous screen left behind the panel.
		canvas.drawColor(Color.argb(255, 0, 0, 0));

		drawer.drawImage(R.drawable.exit_screen, -10.0f, 155.0f, 340.0f, 152.0f, false);
		drawer.drawImage(R.drawable.swipedfruitlive_br, 54.0f, 182.0f, 212.0f, 74.0f, true);
		drawer.drawSlice(R.drawable.title_hd, 90.0f, 188.0f, 133.0f, 50.0f, 0.0f, 0.0f, 1.0f, 1.0f, true);
		drawer.drawSlice(R.drawable.live_img, 195.0f, 228.0f, 22.0f, 6.0f, 0.0f, 0.0f, 1.0f, 1.0f, true);
	
		drawOutlinedText(canvas, "* Thanks for Playing Swiped Fruits Live *", 160.f, 175.0f, 12, Color.YELLOW, GameView.georgiaFont,
				Paint.Align.CENTER, 2.0f, Color.BLACK);
		
		drawOutlinedText(canvas, "Do You want to exit Swiped Fruits Live ?", 160.f, 260.0f, 14, Color.WHITE, GameView.georgiaFont,
				Paint.Align.CENTER, 3.0f, Color.BLACK);

		// Buttons are enabled and drawn after the images and text so they sit on top of them.
		btnMoreGames.setEnabled(true);
		btnMoreGames.draw(canvas);
		btnExit.setEnabled(true);
		btnCancel.setEnabled(true);
		btnExit.draw(canvas);
		btnCancel.draw(canvas);

	}

	
	private static void updateButtons(int x, int y, int action) {
		
		if (action == MotionEvent.ACTION_DOWN) {
			btnExit.onTouch(x, y, 6);
			btnCancel.onTouch(x, y, 6);
			btnMoreGames.onTouch(x, y, 6);
		} else if (action == MotionEvent.ACTION_UP) {
			btnExit.onTouch(x, y, 5);
			btnCancel.onTouch(x, y, 5);
			btnMoreGames.onTouch(x, y, 5);
		} 
	}
	

	public static void onTouch(MotionEvent event) {

		// Only handle touches on the main (0) and exit (19) screens
		if ((ScreenRenderer.getScreenState() != 0)
				&& (ScreenRenderer.getScreenState() != 19))
			return;
		
		// The flag is raised before waiting, so draw's own loop sees it and backs off. onTouch
		// then waits only for a frame already under way.
		touching = true;
		while (drawing) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// On state 19 the buttons are enabled before the event is passed on. On state 0 they keep
		// the state the last draw left them in.
		if (ScreenRenderer.getScreenState() == 19) {
			btnExit.setEnabled(true);
			btnCancel.setEnabled(true);
			btnMoreGames.setEnabled(true);
		}
		updateButtons((int) event.getX(), (int) event.getY(), event.getAction());
		touching = false;
	}
	

	
	
/**
 * Scales a 320-wide layout to the real screen. For screenWidth 640, xFS is 2, size 14 becomes 28
 * px, outline 3 becomes a 6 px stroke, and x 160 maps to dx 320; y is scaled against a height of
 * 480. The stroked copy is drawn first and the filled copy over it, so only the outer part of the
 * stroke shows.
 */
private static void drawOutlinedText(Canvas canvas, String str, float x, float y, int fs, int color, Typeface typeface, Paint.Align align, float outline, int outlinecolor) {
		
		float xFS = screenWidth / 320.0f;
		float fontSize = fs * xFS;
		textPaint.setTextSize(fontSize);
		textPaint.setColor(color);
		textPaint.setFakeBoldText(true);
		textPaint.setTypeface(typeface);
		textPaint.setTextAlign(align);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setTypeface(typeface);
		paint.setStrokeWidth(xFS * outline);
		paint.setColor(outlinecolor);
		paint.setTextAlign(align);
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);

		int dx = (int) (0.5f + x * screenWidth / 320.0f);
		int dy = (int) (0.5f + y * screenHeight / 480.0f);
		canvas.drawText(str, dx, dy, paint);
		canvas.drawText(str, dx, dy, textPaint);
	}
}
