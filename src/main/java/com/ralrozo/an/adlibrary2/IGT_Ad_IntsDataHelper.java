/*
 * Base class for the interstitial object that holds its remote settings and callbacks. It keeps
 * the "admonthpref" preferences and their three keys, the interval in minutes, a background-screen
 * flag, and the static listener and uri. getAdInfoFromHttp reads space-separated numbers from uri
 * on a new thread and writes them through putValuesInPref. initPreference must run first, because
 * putValuesInPref uses adMonthEditor. The subclass reads the same keys back when it is
 * constructed.
 */
package com.ralrozo.an.adlibrary2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IGT_Ad_IntsDataHelper {
    /**
     * Static and shared. The subclass calls it without a null check, so it must be set before ads
     * are shown or closed.
     */
    public static IGT_IntsAdListener igtIntsAdListener;
    /**
     * Read by the fetch thread when it runs, not when the fetch is started.
     */
    public static String uri;
    SharedPreferences.Editor adMonthEditor;
    SharedPreferences adMonthPref;
    private boolean bShowingAdBgScr = false;
    /**
     * Used when no interval is stored.
     */
    int nDefTimeIntervalMinForNextAd = 3;
    int nTimeIntervalMinForNextAd = 3;
    String key_startUp = "startUpStatusKey";
    String key_mins = "adIntervalMinsKey";
    String key_exitAd = "exitAdStatusKey";

    /**
     * An interval below 2 becomes 2. One of 60 or more discards the whole update, so nothing is
     * written and the interval stays as it was. For example, 0 is stored as 2, and 90 changes
     * nothing. This runs on the fetch thread.
     */
    private void putValuesInPref(int startUp, int intervalMins, int exitAd) {
        if (intervalMins < 2) {
            intervalMins = 2;
        }
        if (intervalMins >= 60) {
            return;
        }
        this.nTimeIntervalMinForNextAd = intervalMins;
        this.adMonthEditor.putInt(this.key_startUp, startUp);
        this.adMonthEditor.putInt(this.key_mins, intervalMins);
        this.adMonthEditor.putInt(this.key_exitAd, exitAd);
        this.adMonthEditor.commit();
    }

    public static void setIgtAdListener(IGT_IntsAdListener listener) {
        igtIntsAdListener = listener;
    }

    /**
     * Only a stored boolean. Nothing here draws a screen.
     */
    public boolean getAdBgScreenStatus() {
        return this.bShowingAdBgScr;
    }

    /**
     * Reads the whole response from uri on a new thread, joining lines with no separator, then
     * splits on single spaces. Two tokens set startUp and interval. Three or four also set the
     * exit flag. Five or six set startUp and interval and turn exit ads off. Other counts change
     * nothing, and IO errors and tokens that are not numbers are only printed.
     */
    public void getAdInfoFromHttp(Context context) {
        new Thread(new Runnable() {
            public void run() {
                String line;
                HttpURLConnection httpURLConnection = null;
                try {
                    // A null uri makes the URL constructor throw MalformedURLException, which is
                    // only printed.
                    httpURLConnection = (HttpURLConnection) new URL(IGT_Ad_IntsDataHelper.uri).openConnection();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String response = "";
                    while (true) {
                        line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines are joined with no separator, so "1 3" followed by a line "1"
                        // becomes "1 31".
                        response = response + line;
                    }
                    // Trailing empty tokens are dropped, so "1 3 " gives two tokens. A double
                    // space such as "1  3" gives three tokens, including an empty one that
                    // parseInt rejects.
                    String[] split = response.split(" ");
                    if (split.length == 2) {
                        // For example, "1 5" sets startUp 1 and interval 5 and leaves the exit key
                        // unchanged.
                        IGT_Ad_IntsDataHelper.this.putValuesInPref(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                    } else if (split.length == 3 || split.length == 4) {
                        // A fourth token is ignored.
                        IGT_Ad_IntsDataHelper.this.putValuesInPref(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                    } else if (split.length == 5) {
                        IGT_Ad_IntsDataHelper.this.putValuesInPref(Integer.parseInt(split[0]), Integer.parseInt(split[1]), 0);
                    } else if (split.length == 6) {
                        IGT_Ad_IntsDataHelper.this.putValuesInPref(Integer.parseInt(split[0]), Integer.parseInt(split[1]), 0);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every caught error.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Must run before any fetch result arrives, because putValuesInPref writes through
     * adMonthEditor.
     */
    public void initPreference(Context context) {
        this.adMonthPref = context.getSharedPreferences("admonthpref", Context.MODE_PRIVATE);
        this.adMonthEditor = this.adMonthPref.edit();
    }

    public boolean setAdBgScreenStatus(boolean showing) {
        this.bShowingAdBgScr = showing;
        return showing;
    }

    /**
     * Same clamp and limit as the three-argument version, but it leaves the exit key unchanged.
     */
    private void putValuesInPref(int startUp, int intervalMins) {
        if (intervalMins < 2) {
            intervalMins = 2;
        }
        if (intervalMins >= 60) {
            return;
        }
        this.nTimeIntervalMinForNextAd = intervalMins;
        this.adMonthEditor.putInt(this.key_startUp, startUp);
        this.adMonthEditor.putInt(this.key_mins, intervalMins);
        this.adMonthEditor.commit();
    }

    /**
     * IntsAdClosed is sent on close and also when the user leaves the app. IntsAdDisplayed is sent
     * after a regular show, and IntsBgScrStart when the first-open load begins.
     */
    public interface IGT_IntsAdListener {
        void IntsAdClosed();

        void IntsAdDisplayed();

        void IntsBgScrStart();
    }
}
