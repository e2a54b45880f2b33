// Stand-in for the ad SDK's panel ad (c.c.a.a.c_2), built by Ad_Handler.ad_panelints_initV3.
// The panel never opens: r (showing) stays false and h() (Back consumed by the panel) answers
// false.
package c.c.a.a;

import android.content.Context;
import android.widget.RelativeLayout;

public class c_2 {
    public boolean r;

    public c_2(Context context, int resId, RelativeLayout parent, String url, int flags) {
    }

    public boolean h() {
        if (r) {
            r = false;
            return true;
        }
        return false;
    }
}
