// Stand-in for the ad SDK's ad listener (com.google.android.gms.ads.AdListener): a class whose
// callbacks do nothing, for the helpers to override.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
