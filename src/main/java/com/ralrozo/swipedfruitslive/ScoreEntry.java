package com.ralrozo.swipedfruitslive;

import java.util.ArrayList;

/**
 * A plain holder: count starts at zero and values starts empty.
 */
public class ScoreEntry {

	public int rankIndex, maxValue, minValue;
	ArrayList<Integer> values = new ArrayList<Integer>();
	public int count=0;
	
}
