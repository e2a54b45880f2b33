package com.ralrozo.swipedfruitslive;

import android.content.Context;

public class BackEasing {

	public BackEasing(Context context) {}

	// Back easing in and out from b to c over duration d; s is ignored, the overshoot is fixed.
	public float easeOutBack(float t, float b, float c, float d, float s) { 
		float overshoot = 1.70158f;
		// The overshoot is multiplied by 1.525 once per call, in whichever branch runs: 1.70158 ×
		// 1.525 ≈ 2.595.
		if(( t /= d/2) < 1) return (c-b)/2 * (t*t*(((overshoot*=(1.525))+1)*t - overshoot))+ b; 	
		return (c-b)/2*((t-=2)*t*(((overshoot*=(1.525))+1)*t + overshoot) + 2) + b;
		}	

	// Back easing from b to c over duration d; s is ignored, the overshoot is fixed.
	public float easeInBack(float t, float b, float c, float d, float s) {
		float overshoot = 1.70158f;
		// Shifting t to t/d - 1 makes the curve end exactly at c when t equals d.
		t = t/d - 1;
		return (c-b)*(t*t*((overshoot+1)*t + overshoot) + 1) + b;
	}
}
