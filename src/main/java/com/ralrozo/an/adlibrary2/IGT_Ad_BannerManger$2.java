package com.ralrozo.an.adlibrary2;

import android.os.Handler;
import android.os.Message;

class IGT_Ad_BannerManger$2 extends Handler {
    IGT_Ad_BannerManger bannerManager;

    /**
     * Message codes: 0 removes the banner and disables ads, 1 shows, 2 hides, 3 requests a new ad.
     */
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            this.bannerManager.handlerInAppRemoveAd();
        } else if (what == 2) {
            this.bannerManager.handleHideAd();
        } else if (what == 1) {
            this.bannerManager.handlerShowAd();
        } else if (what == 3) {
            this.bannerManager.requestAd(true);
        }
    }
}
