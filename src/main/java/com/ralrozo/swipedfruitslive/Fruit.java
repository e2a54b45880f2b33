/*
 * Holds one fruit's state as public fields: sprite, frame, scale, speed, rotation, grid column,
 * row and layer, three slot values and scoring counters. One constructor takes explicit values and
 * the other zeroes everything.
 */
package com.ralrozo.swipedfruitslive;

public class Fruit {
	public app.itemstore.GameSprite sprite;

	public int frame;
	public float scale;
	public float speedX;
	public float speedY;
	public int state;
	public int rotation;
	public int slots[];
	public int column;
	public int row;
	public int kind;
	public int count;
	public int layer;
	public int score;
	public int variant;
	public boolean flipped;
	public int size;
	public boolean active;
	public int hits;
	public int points;

	/**
	 * Fields not passed in here, such as speeds, scale, frame, hits and points, keep Java's
	 * default of zero, and sprite stays null.
	 */
	Fruit(int knd, int slot0, int slot1, int slot2, int cnt, int vrnt,
			int sze, boolean flip, boolean actv, int clm, int rw, int lyr,
			int scr) {
		slots = new int[3];
		kind = knd;
		slots[0] = slot0;
		slots[1] = slot1;
		slots[2] = slot2;
		variant = vrnt;
		flipped = flip;
		count = cnt;
		size = sze;
		active = actv;
		column = clm;
		row = rw;
		layer = lyr;
		score = scr;

	}

	Fruit() {
		slots = new int[3];
		scale = 0.0f;
		frame = 0;
		speedX = 0.0f;
		speedY = 0.0f;
		state = 0;
		rotation = 0;
		size = 0;
		column = 0;
		row = 0;
		layer = 0;
		kind = 0;
		slots[0] = 0;
		slots[1] = 0;
		slots[2] = 0;
		variant = 0;
		flipped = false;
		count = 0;
		active = false;
		hits = 0;
	}
}
