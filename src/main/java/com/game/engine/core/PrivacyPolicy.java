/*
 * Shows a modal dialog of fixed text over the game, using the activity held by GameContextHolder,
 * so that holder must already be set. The static showing flag tracks the dialog. It is raised
 * before the dialog appears and lowered by the dismiss listener, which runs whether the Close
 * button or Back ends the dialog.
 */
package com.game.engine.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralrozo.swipedfruitslive.GameContextHolder;

/**
 * The privacy page opened from the about screen: a dialog over the game, closed by its button or
 * by Back. While it is open, showing is true and the about screen ignores touches.
 */
public class PrivacyPolicy {
    public static boolean showing;

    public static void show() {
        // Raised before the dialog is built, so touches that arrive while it opens are already
        // ignored.
        showing = true;
        new AlertDialog.Builder(GameContextHolder.getContext())
                .setTitle("Privacy Policy")
                .setMessage("This game keeps your player name, scores, coins and settings on this device."
                        + " When you play online, your player name, a random device number and your scores"
                        + " are sent to the game server to match you with other players and rank the results."
                        + " Nothing else is collected.")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        showing = false;
                    }
                })
                .show();
    }
}
