package com.ralrozo.swipedfruitslive;

/**
 * A spark or trail particle of LevelManager.sparkPool / trailPool: index is its drawable,
 * position and direction its place and unit heading, scale its speed, startX its size factor
 * (capped at startY) and count the frame of its 16-frame strip.
 */
public class IceCell {
    public boolean active;
    public int index, level, count;
    public float scale, startX, startY;
    public float[] position = new float[3];
    public float[] direction = new float[3];
    public float[] quat = new float[4];
}
