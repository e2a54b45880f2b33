// Stand-in for the ad SDK's interstitial (com.google.android.gms.ads.InterstitialAd). Nothing is
// fetched or drawn: loadAd marks the ad loaded and show() "shows" it, and each posts the listener
// callbacks to the main looper in the order the real SDK delivers them (loaded; opened then
// closed). onAdLeftApplication never fires.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds here after a single main-looper post. The SDK's InterstitialAd fetches over
     * the network and may call onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
