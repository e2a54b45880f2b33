// Stand-in for the ad SDK's ad listener (com.google.android.gms.ads.b_2): a class whose callbacks
// do nothing, for the helpers to override.
package com.google.android.gms.ads;

public class b_2 {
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
