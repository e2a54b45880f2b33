/*
 * Static holder of the running activity; getContext and getActivity return the same object, which
 * is null until onCreate sets it.
 */
package com.ralrozo.swipedfruitslive;

import android.content.Context;

/**
 * Hands the running activity to code that has no Context of its own. IGT_GameActivity sets it
 * first thing in onCreate.
 */
public class GameContextHolder {
    static IGT_GameActivity activity;

    public static Context getContext() {
        return activity;
    }

    public static IGT_GameActivity getActivity() {
        return activity;
    }
}
