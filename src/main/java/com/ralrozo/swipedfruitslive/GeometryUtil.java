package com.ralrozo.swipedfruitslive;

import android.graphics.Point;
import android.view.MotionEvent;

public class GeometryUtil {

	
	// Converts a device coordinate to app coordinate.
	static Point toScreenPoint(int actualWidth, int actualHeight, MotionEvent event) {
		Point a = new Point();
		a.x = (int) (320.0f / (float) actualWidth * event.getX());
		a.y = (int) (480.0f / (float) actualHeight * event.getY());
		return a;
	}

	
	//Distance between two points.
	static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Adding 0.5 before the cast rounds to the nearest whole unit, so a 3-4 delta gives 5.
		int d = (int) (Math.sqrt(dx * dx + dy * dy) + 0.5);
		return d;
	}
	
	
	//Angle between two vectors. First vector denoted by 1st and 2nd point. 
	//Second vector by 3rd & 4th point.
	static int angleBetween(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		float vec1[] = { x2 - x1, y2 - y1 };
		float vec2[] = { x4 - x3, y4 - y3 };
		float len1 = (float) (Math.sqrt(vec1[0] * vec1[0] + vec1[1] * vec1[1]));
		float len2 = (float) (Math.sqrt(vec2[0] * vec2[0] + vec2[1] * vec2[1]));
		// A zero-length vector gets a tiny length to avoid 0/0. Its dot product is 0, so the
		// result is 90 degrees.
		if (len1 == 0.0f) {
			len1 = 0.0000001f;
		}
		if (len2 == 0.0f) {
			len2 = 0.0000001f;
		}

		float dot = vec1[0] * vec2[0] + vec1[1] * vec2[1];
		float a = dot / (len1 * len2);
		// Float rounding can push the cosine just past ±1, where acos returns NaN.
		if (a >= 1.0f) {
			a = 1.0f;
		} else if (a <= -1.0f) {
			a = -1.0f;
		}		
		// Result is in whole degrees, from 0 to 180.
		int angle = (int)((Math.acos(a) * 180.0 / 3.141592654) + (0.5f));
		return angle;
	}
}
