// Stand-in for the ad SDK's banner view (com.google.android.gms.ads.AdView), which the project
// cannot ship. Only the members the ad helpers call: a(d_2) loads, b() pauses, c() resumes.
// It is an empty frame that shows no ad; nothing else creates one.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void a(d_2 request) {
    }

    public void b() {
    }

    public void c() {
    }
}
