package com.ralrozo.swipedfruitslive;

import java.util.ArrayList;

/**
 * A plain holder: fruitType starts at zero and groupSizes starts empty.
 */
public class ScoreEntry {

	public int groupCol, groupRow, cellTotal;
	ArrayList<Integer> groupSizes = new ArrayList<Integer>();
	public int fruitType=0;
	
}
