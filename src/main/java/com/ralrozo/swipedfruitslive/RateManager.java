/*
 * Decides when to ask for a rating and animates the prompt. The constructor records the first-run
 * time and counts launches in the rateApp preferences. When a prompt is due, checkRatePrompt
 * resets slideProgress, and drawRatePrompt then bounces a panel in and shows three GameView
 * buttons. resetRatePrompt and dismiss push slideProgress past 3, which stops all drawing. prefs,
 * prefsEditor and drawer are static, so the last instance constructed sets them for all.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

public class RateManager {

	public RateManager(Context context) {
		drawer = GameView.getBitmapCache();
		prefs = context.getSharedPreferences("rateApp", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// RateTime is written only when absent, so it keeps the first run's time and every wait
		// below counts from it.
		if (prefs.getLong("RateTime", 0) == 0) {
			prefsEditor.putLong("RateTime", System.currentTimeMillis());
		}
		if (prefs.getInt("LaunchValue", 0) == 0) {
			prefsEditor.putInt("LaunchValue", 2);
		}
		prefsEditor.putInt("LaunchCount", prefs.getInt("LaunchCount", 0) + 1);
		prefsEditor.putInt("SignInLaunch", prefs.getInt("SignInLaunch", 0) + 1);
		prefsEditor.commit();
		slideProgress = 4.0f;
	}

	boolean askPending = false;
	boolean hidden;
	static BitmapCache drawer;
	float slideProgress;
	
	
	public void checkRatePrompt() {

		if (prefs.getBoolean("dontshow", false)) {
			return;
		}

		// Stop once we've asked more than three times.
		if (prefs.getInt("RateAskCount", 0) > 3) {
			return;
		}

		// Check whether first-ever ask.
		if (prefs.getInt("RateAskCount", 0) == 0) {
			// Two days is 172,800,000 ms. Asks happen only while RateAskCount is 0 to 3, so there
			// are at most four.
			if (System.currentTimeMillis() >= prefs.getLong("RateTime", 0)
					+ (2 * 24 * 3600 * 1000)) {
				if (prefs.getInt("LaunchCount", 0) >= 10) {
					hidden = false;
					slideProgress = 0.0f;
					askPending = true;
					prefsEditor.putInt("RateAskCount",
							prefs.getInt("RateAskCount", 0) + 1);
					prefsEditor.putInt("LaunchCount", 0);

				}
			}
		} else {
			// Later asks need 7 days since the first run and 12 launches since the previous ask
			// zeroed LaunchCount.
			if (System.currentTimeMillis() >= prefs.getLong("RateTime", 0)
					+ (7 * 24 * 3600 * 1000)) {
				if (prefs.getInt("LaunchCount", 0) >= 12) {
					hidden = false;
					slideProgress = 0.0f;

					askPending = true;
					prefsEditor.putInt("RateAskCount",
							prefs.getInt("RateAskCount", 0) + 1);
					prefsEditor.putInt("LaunchCount", 0);
				}
			}
		}
		prefsEditor.commit();

	}

	public void resetRatePrompt() {
		hidden = true;
		slideProgress = 4.0f;
		askPending = false;
	}

	public void dismiss() {
		resetRatePrompt();
	}

	
	static SharedPreferences.Editor prefsEditor;
	public static SharedPreferences prefs;
	
	
	public void drawRatePrompt(Canvas canvas) {
		if (slideProgress > 3.0f) {
			return;
		}
		// Covers the whole 320x480 layout before the panel is drawn.
		drawer.fillRect(0, 0, BitmapCache.toScreenXInt(320.0f), BitmapCache.toScreenYInt(480.0f), 230);
		
		float y = 160.0f;
		if (!hidden) {
			y = easeOutBounce(slideProgress, -100, 160, 2.0f);
	
		} else {
			y = easeInBack(slideProgress, 160, -100, 3.0f);
		}
		drawer.drawImage(R.drawable.bg_rate, 6.0f, y, 308.0f, 160.0f, true);

		// At 0.1 per call, the bounce over d=2 takes 20 frames. slideProgress then holds at 2 and
		// the buttons are drawn on each frame.
		slideProgress += 0.1f;
		if (slideProgress > 2.0f && !hidden) {
			slideProgress = 2.0f;

			hidden = false;

			GameView.rateNowBtn.setEnabled(true);
			GameView.rateNowBtn.draw(canvas);
			
			GameView.laterBtn.setEnabled(true);
			GameView.laterBtn.draw(canvas);
			
			GameView.tickBtn.setEnabled(true);
			GameView.tickBtn.draw(canvas);


		}
				
	}	
	
	// Bounce easing from b to c over duration d.
	public static float easeOutBounce(float t, float b, float c, float d) {
		// Returns b at t=0 and c at t=d: the last branch ends at 7.5625 * 0.0455² + 0.984375 = 1.
		// So the call above moves the panel from y -100 to 160.
		if ((t /= d) < (1 / 2.75f)) {
			return (c - b) * (7.5625f * t * t) + b;
		} else if (t < (2 / 2.75f)) {
			return (c - b) * (7.5625f * (t -= (1.5f / 2.75f)) * t + .75f) + b;
		} else if (t < (2.5f / 2.75f)) {
			return (c - b) * (7.5625f * (t -= (2.25f / 2.75f)) * t + .9375f) + b;
		} else {
			return (c - b) * (7.5625f * (t -= (2.625f / 2.75f)) * t + .984375f) + b;
		}
	}

	// Back easing from b to c over duration d.
	public static float easeInBack(float t, float b, float c, float d) {
		// Starts at b and ends at c, first moving away from c. With s at 1.70158, the factor
		// (s+1)t - s stays negative until t/d is about 0.63.
		float s = 1.70158f;
		return (c - b) * (t /= d) * t * ((s + 1) * t - s) + b;
	}
	
}
