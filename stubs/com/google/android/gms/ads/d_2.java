// Stand-in for the ad SDK's ad request (com.google.android.gms.ads.d_2) and its builder a_2.
// The request carries nothing; it only has to exist for the helpers' load calls.
package com.google.android.gms.ads;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
