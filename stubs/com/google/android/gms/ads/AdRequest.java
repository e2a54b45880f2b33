// Stand-in for the ad SDK's ad request (com.google.android.gms.ads.AdRequest) and its Builder.
// The request carries nothing; it only has to exist for the helpers' load calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
