/*
 * Computes a start point and a distance for one of five entry animations and runs them on an
 * Android Scroller over 800 ms, while GameSprite reads the scroller's current x and y each frame.
 * setup must come before prepareSlide, which must come before startScroll. The static frame
 * duration also sets the sprite shake speed.
 */
package app.itemstore;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Scroller;

public class SlideTransition {

	public enum SlideDirection {
		LEFT_IN, RIGHT_IN, TOP_IN, BOTTOM_IN, ZOOM_IN
	};
	RectF bounds;
	SlideDirection mode;
	Scroller scroller;
	float startX, startY;
	float deltaX, deltaY;
	private static long frameDuration;

	public SlideTransition(Context context) {
		scroller = new Scroller(context);
		bounds = new RectF();

	}

	public static long getFrameDuration() {
		return frameDuration;
	}

	public void prepareSlide() {
		switch (mode) {
		case LEFT_IN:
			startX = 0 - (bounds.right - bounds.left);
			startY = bounds.top;
			deltaX = bounds.left - startX;
			deltaY = 0;
			break;
		case RIGHT_IN:
			// Side entries start just off a 320 by 480 virtual screen; LEFT_IN and TOP_IN start
			// one sprite size before 0.
			startX = 320;
			startY = bounds.top;
			deltaX = bounds.left - startX;
			deltaY = 0;
			break;
		case TOP_IN:
			startX = bounds.left;
			startY = 0 - (bounds.bottom - bounds.top);
			deltaX = 0;
			deltaY = bounds.top - startY;
			break;

		case BOTTOM_IN:
			startX = bounds.left;
			startY = 480;
			deltaX = 0;
			deltaY = bounds.top - startY;
			break;

		case ZOOM_IN:
			// ZOOM_IN scrolls size, not position, from 0 by 0 to the full width and height.
			startX = 0;
			startY = 0;
			deltaX = bounds.right - bounds.left;
			deltaY = bounds.bottom - bounds.top;
		}

	}

	/**
	 * Start and delta values are truncated to int.
	 */
	public void startScroll() {
		scroller
				.startScroll((int) startX, (int) startY, (int) deltaX,
						(int) deltaY, 800);
	}

	public void setup(SlideDirection dir, RectF rect) {
		mode = dir;
		bounds.left = rect.left;
		bounds.top = rect.top;
		bounds.right = rect.right;
		bounds.bottom = rect.bottom;
	}

	public static void setFrameDuration(long dur) {
		frameDuration = dur;
	}
}
