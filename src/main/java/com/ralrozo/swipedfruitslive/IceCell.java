/*
 * Plain pooled particle record. active marks a pool entry in use, and the position, direction and
 * quat arrays are allocated once per instance and reused.
 */
package com.ralrozo.swipedfruitslive;

/**
 * A spark or trail particle of LevelManager.sparkPool / trailPool: drawableId is its drawable,
 * position and direction its place and unit heading, sizeFactor its size factor
 * (capped at maxSizeFactor) and count the frame of its 16-frame strip.
 */
public class IceCell {
    public boolean active;
    public int drawableId, level, count;
    public float speed, sizeFactor, maxSizeFactor;
    public float[] position = new float[3];
    public float[] direction = new float[3];
    public float[] quat = new float[4];
}
