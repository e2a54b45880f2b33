/*
 * Finds swipeable paths by depth-first search over LevelManager.cells and turns them into touch
 * events on Play. It then draws frames until GameView.boardBusy, LevelManager.animating and
 * LevelManager.paused have stayed false. findPath and extend share the visits counter, which
 * findPath resets so each search is capped. swipe always ends in settle, and the other helpers
 * loop on frames against SystemClock.uptimeMillis deadlines.
 */
package com.ralrozo.swipedfruitslive;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: plays the board as a player would, through Play's touches. It finds a path of like
 * fruits on LevelManager.cells, swipes it cell centre to cell centre and lets the board settle.
 */
class SwipePlayer {
    final Play play;
    /**
     * Counts extend calls within one findPath. Past 50000 calls no branch grows, and the best path
     * found so far stands.
     */
    private int visits;

    SwipePlayer(Play play) {
        this.play = play;
    }

    /** The longest path of one fruit kind (0-14, no power on it) up to max cells, or null. */
    List<int[]> findPath(int max) {
        // extend fills best in place, copying the current path into it whenever that path is
        // longer.
        List<int[]> best = new ArrayList<>();
        visits = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                List<int[]> path = new ArrayList<>();
                path.add(new int[]{r, c});
                extend(path, best, max);
            }
        }
        // Fewer than three cells counts as no path, so callers get null rather than a one- or
        // two-cell list.
        return best.size() >= 3 ? best : null;
    }

    private void extend(List<int[]> path, List<int[]> best, int max) {
        // The copy happens before the checks, so a lone start cell can become best; findPath's
        // size test then rejects it.
        if (path.size() > best.size()) {
            best.clear();
            best.addAll(path);
        }
        int[] first = path.get(0);
        // The kind comes from the first cell, and every neighbour added must match it. A start
        // outside 0-14, or with a mode other than -1, ends the branch at once.
        int kind = LevelManager.cells[first[0]][first[1]].piece;
        if (path.size() >= max || ++visits > 50000 || kind < 0 || kind > 14
                || LevelManager.cells[first[0]][first[1]].mode != -1) {
            return;
        }
        int[] last = path.get(path.size() - 1);
        // Covers all eight neighbours. The (0, 0) case is the last cell itself, which contains
        // skips.
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int r = last[0] + dr, c = last[1] + dc;
                if (r < 0 || r > 7 || c < 0 || c > 7 || contains(path, r, c)
                        || LevelManager.cells[r][c].piece != kind || LevelManager.cells[r][c].mode != -1) {
                    continue;
                }
                path.add(new int[]{r, c});
                extend(path, best, max);
                // Backtracks, so the same list is reused for the next neighbour.
                path.remove(path.size() - 1);
            }
        }
    }

    private static boolean contains(List<int[]> path, int r, int c) {
        for (int[] cell : path) {
            if (cell[0] == r && cell[1] == c) {
                return true;
            }
        }
        return false;
    }

    /** Swipes the path (rows and columns of the board, 40 px cells below y 80), then settles. */
    void swipe(List<int[]> path) {
        // Cell centres come from column c giving x = 40c + 20 and row r giving y = 40r + 100. For
        // example, row 2, column 3 is (140, 180).
        float x = path.get(0)[1] * 40 + 20, y = path.get(0)[0] * 40 + 100;
        play.touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i < path.size(); i++) {
            float nx = path.get(i)[1] * 40 + 20, ny = path.get(i)[0] * 40 + 100;
            // Sends four MOVE events per cell step, each a quarter of the way, so the drag passes
            // through the points in between rather than jumping from centre to centre.
            for (int step = 1; step <= 4; step++) {
                play.touch(MotionEvent.ACTION_MOVE, x + (nx - x) * step / 4, y + (ny - y) * step / 4);
            }
            x = nx;
            y = ny;
        }
        play.touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** Swipes the longest path and lets the board go idle, as the options open only then. */
    void swipeUntilIdle() {
        swipe(findPath(16));
        // Allows up to four more settles while boardBusy stays set, since a single settle also
        // stops at its 4 s limit.
        for (int i = 0; i < 4 && GameView.boardBusy; i++) {
            settle();
        }
    }

    /** Frames until the board has been idle for ten frames in a row (at most 4 s). */
    void settle() {
        long end = SystemClock.uptimeMillis() + 4000;
        int idle = 0;
        while (idle < 10 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
            // Any busy, animating or paused frame resets the count, so the ten idle frames must be
            // consecutive.
            idle = GameView.boardBusy || LevelManager.animating || LevelManager.paused ? 0 : idle + 1;
        }
    }

    /** Swipes the longest paths while the round is in play (state 0), for at most millis. */
    void playRound(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (LevelManager.getState() == 0 && SystemClock.uptimeMillis() < end) {
            List<int[]> path = findPath(16);
            if (path == null) {
                // When there is no path, it waits 300 and searches again, as long as the round is
                // still in state 0 and time remains.
                play.waitFor(300);
            } else {
                swipe(path);
            }
        }
    }

    /** Once the board has flown in, taps away the level's hint panel, which holds the clock. */
    void dismissHint() {
        long end = SystemClock.uptimeMillis() + 15000;
        // First draws frames, on the shared 15 s deadline, until the paused flag clears.
        while (LevelManager.paused && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
        while (ScreenRenderer.slidePhase < 4 && SystemClock.uptimeMillis() < end) {
            // Taps the screen centre only while unpaused with slidePhase still 0, then keeps
            // drawing until slidePhase reaches 4 or time runs out.
            if (!LevelManager.paused && ScreenRenderer.slidePhase == 0) {
                play.touch(MotionEvent.ACTION_DOWN, 160, 240);
                play.touch(MotionEvent.ACTION_UP, 160, 240);
            }
            play.drawFrame();
        }
        settle();
    }

    /** Frames until the state leaves 0 (at most millis). */
    void waitForResult(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (LevelManager.getState() == 0 && SystemClock.uptimeMillis() < end) {
            play.drawFrame();
        }
    }
}
