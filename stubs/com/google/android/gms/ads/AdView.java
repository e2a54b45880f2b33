// Stand-in for the ad SDK's banner view (com.google.android.gms.ads.AdView), which the project
// cannot ship. Only the members the ad helpers call: loadAd, pause and resume.
// It is an empty frame that shows no ad; nothing else creates one.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Loads nothing here, whereas the SDK's AdView fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
