/*
 * Draws an animated loading screen, one frame per call to draw. Phase 0 shows the background and
 * logo, waits 700 ms, then advances introProgress each frame until it reaches 8; it then loads the
 * tagline bitmap and switches to phase 1. Phase 1 bounces the dot, reveals the tagline as
 * barProgress grows, and once barProgress passes 96 runs a two-second LOADING fill clipped by a
 * wave path, setting loaded when time is up. Frame time comes from GameView.lastFrameTime, and the
 * constructor counts launches in shared preferences.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class LoadingScreen {


	/**
	 * Zero means the timed fill has not started; drawLoading stamps it on its first call.
	 */
	long startTime = 0;
	float textY = 0.0f;
	float logoWidth = GameView.scaleX(160.0f);
	float logoHeight = GameView.scaleY(100.0f);
	float dotSize = GameView.scaleX(16.0f);
	/**
	 * The dot sits 3 scaled units in from the left and 6 down from the top of a logo-sized box
	 * centred on screen. That box does not include the 16-unit upward shift applied to logoRect.
	 */
	float dotX = IGT_GameActivity.gameWidth / 2.0f - logoWidth / 2.0f + GameView.scaleX(3.0f);
	float dotY = IGT_GameActivity.gameHeight / 2.0f - logoHeight / 2.0f	+ GameView.scaleY(6.0f);
	
	
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;


	BitmapFactory.Options opts;
	Bitmap backgroundBitmap;
	Bitmap logoBitmap;
	Bitmap dotBitmap;
	Bitmap taglineBitmap;
	Paint fillPaint;
	Paint bitmapPaint;
	Paint strokePaint;
	
	long lastTime;

	/**
	 * 0 while the intro runs and 1 once the tagline is loaded; draw branches on it.
	 */
	short phase;
	float introProgress;
	float dotProgress;
	float barProgress;
	boolean loaded;
		
    Rect logoRect;
    float wavePhase;
    Rect textBounds;
	Path clipPath;

	
	public LoadingScreen(Context c) {
		context = c;
	    prefs = context.getSharedPreferences("LOADING_LAUNCH_COUNT", Context.MODE_PRIVATE);
	    prefsEditor = prefs.edit();
	    // Reads the stored count, adds one and commits, so each construction counts as one launch.
	    int launches=prefs.getInt("key_loading_launches_count", 0);
	    prefsEditor.putInt("key_loading_launches_count", launches+1);
	    prefsEditor.commit();
	    
		opts = new BitmapFactory.Options();
		// Images decode at their stored pixel size, with no density scaling, in 32-bit colour.
		opts.inSampleSize = 1;
		opts.inScaled = false;
		opts.inDensity = 0;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		logoBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logonotdot, opts);
		dotBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.dot, opts);
		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.bg_loading, opts);
		bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
		lastTime = 0;
		startTime = 0;
		introProgress = 0.0f;
		phase = 0;
		barProgress = 0.0f;
		dotProgress = 0.0f;
		loaded=false;
		
		clipPath = new Path();
		textBounds = new Rect();
		// Paints for the LOADING text
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.rgb(0x99, 0x68, 0x0d));
		strokePaint.setTextSize(scaleWidth(20.0f));
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setFilterBitmap(true);
		strokePaint.setTypeface(Typeface.createFromAsset(c.getAssets(), "Insanibu.ttf"));
		strokePaint.setStrokeWidth(scaleWidth(0.6f));
		strokePaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.rgb(0xee, 0xad, 0x37));
		fillPaint.setTextSize(scaleWidth(20.0f));
		fillPaint.setTextAlign(Paint.Align.CENTER);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setTypeface(Typeface.createFromAsset(c.getAssets(), "Insanibu.ttf"));
		// Measures all ten characters of the text so the wave clip box in drawProgressBar matches
		// its size.
		fillPaint.getTextBounds("LOADING...", 0, 10, textBounds);

		logoRect = new Rect();
		logoRect.left = (int) (IGT_GameActivity.gameWidth / 2.0f - logoWidth / 2.0f);
		logoRect.top = (int) (IGT_GameActivity.gameHeight / 2.0f - logoHeight / 2.0f) - GameView.scaleY(16.0f);
		logoRect.right = (int) (logoRect.left + logoWidth);
		logoRect.bottom = (int) (logoRect.top + logoHeight);
		// Places textY five-sixths of the way down the logo rect (1/2 + 1/3 of logoHeight).
		textY = (int)(logoRect.top + logoHeight / 2.0f + logoHeight / 3);
	}
	
	private void drawLoading(Canvas canvas) {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - startTime;
		// For example, 500 ms elapsed gives 25%. After 2000 ms the value is pinned at 100 and
		// loaded is set, though drawProgressBar caps it at 98.
		float percentage = (elapsedTime * 100.0f) / 2000.0f;
		if (elapsedTime > 2000) {
			percentage = 100.0f;
			loaded = true;
		}	
		drawProgressBar(canvas, percentage);	
	}
	
	private static float scaleHeight(float y) {
		return (y * IGT_GameActivity.gameHeight / 480.0f);
	}
	public void draw(Canvas canvas) {
		
	Rect drawSourceRect= new Rect(0, 0, backgroundBitmap.getWidth(),backgroundBitmap.getHeight());
			RectF drawDestinationRect=new RectF(0, 0, IGT_GameActivity.gameWidth, IGT_GameActivity.gameHeight);
				canvas.drawBitmap(backgroundBitmap, drawSourceRect, drawDestinationRect,bitmapPaint );
				
		drawSourceRect= new Rect(0,0,logoBitmap.getWidth(),logoBitmap.getHeight());
		canvas.drawBitmap(logoBitmap, drawSourceRect, logoRect, bitmapPaint);

		
		if (phase == 0) {
			// delta is elapsed milliseconds over 60, so a 30 ms frame adds 0.5. About 16 such
			// frames bring introProgress to 8 once the 700 ms wait is over.
			float delta = (System.currentTimeMillis() - GameView.lastFrameTime) / 60.0f;
			if(lastTime==0)
				lastTime = System.currentTimeMillis();
			if (System.currentTimeMillis() - lastTime > 700)
				introProgress += delta;
			if (introProgress >= 8.0f) {
				introProgress = 8.0f;
				phase = 1;
				taglineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tagline, opts);

			}
		} else if (phase == 1) {

			// Once barProgress passes 96 it is pinned there on every frame, so the tagline stays
			// fully shown and the timed fill is drawn on each later frame.
			if (barProgress > 96) {
				barProgress = 96;
				drawLoading(canvas);
			}
			float offset=waveOffset(dotProgress);
			offset=scaleHeight(offset);
			
			drawSourceRect = new Rect(0, 0, dotBitmap.getWidth(), dotBitmap.getHeight());
			// The dot keeps its size and is lifted by the bounce offset.
			Rect dotDestinationRect = new Rect((int) dotX, (int) ( dotY-offset), (int)(dotX+dotSize), (int) (dotY+ dotSize-offset));
			canvas.drawBitmap(dotBitmap, drawSourceRect, dotDestinationRect, bitmapPaint);
			
			float barLeft = GameView.scaleX(80.0f);
			float barTop = textY;
			float barRight = GameView.scaleX(240.0f);
			float barBottom = textY+GameView.scaleY(16.0f);

			// Reveal the tagline from the left as the bar fills
			float sourceRight=(barProgress /96.0f)*taglineBitmap.getWidth();	
			float sourceBottom=taglineBitmap.getHeight();

	    	drawSourceRect= new Rect(0,0,(int)sourceRight,(int)sourceBottom);
	    	
			drawDestinationRect= new RectF(barLeft,barTop,barRight,barBottom);
			canvas.drawBitmap(taglineBitmap, drawSourceRect, drawDestinationRect,bitmapPaint );
						
			// barProgress grows by 12 per second, so it reaches 96 after about 8 s. dotProgress
			// grows by one unit per 900 ms and is capped at 10, long after the bounce has died
			// away.
			dotProgress += (System.currentTimeMillis() - GameView.lastFrameTime) / 900.0f;
			barProgress += (System.currentTimeMillis() - GameView.lastFrameTime) / (1000.0f / 12);

			if (dotProgress > 10.0f) {
				dotProgress = 10.0f;
			}
			
		}
	}
	
    private static float scaleWidth(float x) {
	return (x * IGT_GameActivity.gameWidth / 320.0f);
    }
    
	// Damped bouncing offset for the dot.
	public float waveOffset(float time) {

		// Doubling time gives two bounces per unit. abs keeps the dot above its rest line, and exp
		// shrinks each bounce. At time 0.125 the sine is 1 and the result is 50 / 1.284, about
		// 38.9.
		double modifier = Math.PI * 2;
		time *= 2;
		return (float) Math.abs(50 * Math.sin(modifier * time) / Math
				.exp(time));
	}

	private void drawProgressBar(Canvas canvas, float percentage) {
		
		// Capping at 98 keeps the wave baseline 2% of the box height below its top.
		if (percentage > 98.0f) {
			percentage = 98.0f;
		}
		// The clip box starts text width / 1.8 left of centre, and its top sits one text height
		// above the 420 baseline.
		float textWidth = scaleWidth(160.0f) -textBounds.width() / 1.8f;
		float textHeight = scaleHeight(420.0f) - textBounds.height();
		float textMaxWidth = textBounds.width();
		float textMaxHeight = textBounds.height();
		buildWavePath(textWidth, textHeight, textMaxWidth, textMaxHeight,
				percentage);

		// Only the fill is clipped to the area under the wave. The stroke is drawn unclipped, so
		// every letter's outline always shows.
		canvas.save();
		canvas.clipPath(clipPath);
		canvas.drawText("LOADING...", scaleWidth(160.0f), scaleHeight(420), fillPaint);
		canvas.restore();
		canvas.drawText("LOADING...", scaleWidth(160.0f), scaleHeight(420), strokePaint);
	}

	private void buildWavePath(float localLeft, float localTop,
			float boxWidth, float boxHeight, float percentage) {

		clipPath.reset();
		float maxHeight =  scaleHeight(1.8f);
		float widthStep =  scaleWidth(1.2f);
		
		// The modulo wraps the stored phase into 0..360 and also sets the starting angle, so the
		// wave shifts sideways from frame to frame.
		float angle = wavePhase %= 360;
		// At 0% the baseline is the bottom of the box; at 98% it sits near the top.
		float baseline = localTop + boxHeight * (100 - percentage) / 100.0f;

		float y = baseline;
		float y1;

		float x = localLeft;
		// The loop stops only when i has reached 3440 and x has passed the right edge. The first
		// pass just moves to the start point. Each later pass steps 30 degrees and draws one
		// quadratic curve, with its control point at angle i and its end at i+15, advancing x by
		// two widthStep.
		for (int i = (int) (angle); i < 3440 || (x <= (localLeft + boxWidth)); i += 30) {

			if (i == (int) angle) {
				clipPath.moveTo(x, y);
				continue;
			}

			y = (float) Math.sin(Math.toRadians(i)) * maxHeight + baseline;
			y1 = (float) Math.sin(Math.toRadians(i + 15)) * maxHeight + baseline;

			x += widthStep;

			clipPath.quadTo(x, y, x + widthStep, y1);
			x += widthStep;
		}
		// Drops to the bottom right and back to the bottom left, closing the region below the
		// wave.
		clipPath.lineTo(x, localTop + boxHeight);
		clipPath.lineTo(localLeft, localTop + boxHeight);
		clipPath.close();
		
		// Advances the phase by 3 degrees per 25 ms of frame time.
		wavePhase += 3.0f * (System.currentTimeMillis() - GameView.lastFrameTime) / 25.0f;
	}
}
