/*
 * Controls one AdMob banner view through a static instance and a message handler. ViewHandler maps
 * message codes to actions: 0 removes the banner after an in-app purchase, 1 shows it, 2 hides it
 * and 3 requests a new ad. The static bShowBannerAd gates show, hide, in-app hide and load. In-app
 * removal also clears it and the interstitial flag, so later calls that check the flag do nothing.
 * Callers in Ad_Handler check getBannerObj() for null because the instance is only reachable
 * through that static field.
 */
package com.ralrozo.an.adlibrary2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class IGT_Ad_BannerManger {
    static IGT_Ad_BannerManger bannerAdManager;
    /**
     * Static, so it is shared with Ad_Handler.ad_all_InitialInAppStatus and the in-app removal
     * path.
     */
    public static boolean bShowBannerAd = true;
    public AdView adView = null;
    /**
     * Set once a view has actually been removed for in-app purchase, and it stops
     * inApp_HideAllViews from posting again.
     */
    public boolean bHideViewCalledOnce = false;
    Handler viewHandler;

    private IGT_Ad_BannerManger() {
    }

    public static IGT_Ad_BannerManger getBannerObj() {
        return bannerAdManager;
    }

    /**
     * Acts only on a visible banner, and pauses it after hiding it.
     */
    final void handleHideAd() {
        if (bShowBannerAd && this.adView != null && this.adView.getVisibility() == View.VISIBLE) {
            this.adView.setVisibility(View.GONE);
            this.adView.pause();
        }
    }

    /**
     * Unlike the other handlers, this runs whatever bShowBannerAd says, and it turns off both ad
     * types.
     */
    final void handlerInAppRemoveAd() {
        if (!(this.adView == null || this.adView.getVisibility() == View.GONE)) {
            this.adView.setVisibility(View.GONE);
            this.bHideViewCalledOnce = true;
        }
        bShowBannerAd = false;
        IGT_Ad_IntsData.bShowIntsAd = false;
    }

    /**
     * Resumes before making the view visible again, and only from the GONE state.
     */
    final void handlerShowAd() {
        if (bShowBannerAd && this.adView != null && this.adView.getVisibility() == View.GONE) {
            this.adView.resume();
            this.adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends nothing when bShowBannerAd is already false, when removal has already happened, or
     * when no handler is set.
     */
    public void inApp_HideAllViews() {
        if (bShowBannerAd && !this.bHideViewCalledOnce) {
            Message message = new Message();
            message.what = 0;
            if (this.viewHandler != null) {
                this.viewHandler.sendMessage(message);
            }
        }
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void requestAd(boolean z) {
        if (bShowBannerAd && this.adView != null) {
            this.adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Codes 0 to 3 each call one manager method. Any other code is ignored.
     */
    static class ViewHandler extends Handler {
        IGT_Ad_BannerManger bannerManager;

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
}
