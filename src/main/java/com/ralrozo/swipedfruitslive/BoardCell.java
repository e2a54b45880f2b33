/*
 * Mutable per-square state with no behaviour of its own. Board code reads and writes the public
 * fields directly, and one instance is reused for its square from frame to frame and round to
 * round.
 */
package com.ralrozo.swipedfruitslive;

/**
 * One square of the 8x8 board (LevelManager.cells and shadowCells). piece is the fruit (0-14),
 * 15 while a refill falls, 25-32 for a special and 33 for a path cell in flight, -1 when empty;
 * mode is the power-up on the cell (25-32) or -1. posX/posY are the grid point (col*40,
 * row*40+80), flightX/flightY the drawn x/y during a flight and normX/normY its target.
 */
public class BoardCell {
    public int piece, depth, mode, rows, columns, combo, fruitType, xIndex, num;
    public int stage, kind, variant, score, speedLevel, fade, scale;
    /**
     * By the grid formula, the cell in column 3, row 2 has posX 120 and posY 160.
     */
    public float posX, posY, normX, normY, flightX, flightY, size, lastX, endX, gravity;
    public float scaleX, scaleY, offset, height, minY, tiltX, tiltY, targetRadius;
    public float R, travel, travelDistance, moveDistance, distance;
    public double phase, total;
    public long timer, cellIndex;
    public boolean checked, idle, killed, toggled, frozen, active, visible, won, glowing, zoomed;
    public boolean flipped, wobbling, dragging, exploded, done, jammed, jumping, hidden, enabled;
    public boolean highlighted, marked, bounced, swiped, touched, pulse, arrow, selected, visited;

    // The frame-strip animations of drawBubbles, drawSpinningCells, drawPulsingCells,
    // updateTimedCells and drawSpecialCells: the strip (type 25-32), its frame and frame count.
    public int type, frameCount, id;
    public float frame, moveX, moveY;
    public long frameTime;
    /**
     * Holds the time of the last frame step, which the frame-strip code compares against to
     * advance frame.
     */
    public double lastTime;
    public boolean moving, locked;
    // drawSpecialCells draws a cell still marked atStart at startX/startY.
    public float startX, startY;

    // Reset by startLevel(boolean) for a new round.
    public int dx, dy, points, countdown, linkIndex;
    public boolean matched, exploding, hit, atStart;
}
