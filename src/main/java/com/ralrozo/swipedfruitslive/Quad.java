package com.ralrozo.swipedfruitslive;

/**
* A simple Quad class to store a width, a height and corner coordinates
*
*/

public class Quad {

	int width;
	
	int height; 
	
	// corners = the location of the corners (upper-left, upper-right, lower-right, lower-left)
	int corners [] = new int [8];
	
	int index;
	
	// Constructor to set the width and height
	public Quad(int w, int h) {
	
		this.width = w;
		this.height = h;
	}
	
	// Set the corner coordinates
	public void setCorners (int ul_x, int ul_y, 
		int ur_x, int ur_y,
	 	int lr_x, int lr_y,
		int ll_x, int ll_y ) {
		
		// Even indices hold x and odd indices hold y. For example, corners[4] and corners[5] are
		// the lower-right corner.
		corners[0] = ul_x;
		corners[1] = ul_y;
		corners[2] =  ur_x;
		corners[3] = ur_y;
		corners[4] = lr_x;
		corners[5] = lr_y;
		corners[6] = ll_x;
		corners[7] = ll_y;
	}	
}
