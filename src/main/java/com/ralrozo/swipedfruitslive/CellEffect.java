/*
 * Plain mutable record of one flying coin with no behaviour; pool owners set and read its fields
 * directly.
 */
package com.ralrozo.swipedfruitslive;

/**
 * A coin flying from a cleared cell (targetX/targetY) to the coin counter (startX/startY) in
 * LevelManager.flyingCoins; travelTime is its step, frame the frame of its 16-frame strip.
 */
public class CellEffect {
    public boolean active;
    public float frame, startX, startY, posX, posY, targetX, targetY, travelTime, size;
}
