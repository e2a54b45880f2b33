/*
 * Static entry points that forward calls to two singletons, the banner manager and the
 * interstitial data object, and set their shared static flags bShowBannerAd and bShowIntsAd.
 * ad_ints_init must run first: it stores the config uri, creates the interstitial object and
 * builds the ad. Most interstitial calls check for a null object and do nothing without one, but
 * ad_panelints_initV3 and ad_ints_skip_setIgtAdListener do not. Showing and loading are not done
 * here directly. They are posted as handler messages to the interstitial object.
 */
package com.ralrozo.an.adlibrary2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

public class Ad_Handler {
    /**
     * Calls getIntsDataObj() with no null check, so ad_ints_init must have created the
     * interstitial object first.
     */
    public static void ad_panelints_initV3(Context context, int i, RelativeLayout relativeLayout, String str, int i2) {
        IGT_Ad_IntsData.getIntsDataObj().createPanelobjV3(context, i, relativeLayout, str, i2);
    }

    /**
     * adFree true turns both banner and interstitial ads off, and false turns both on. The
     * interstitial flag also decides whether ad_ints_init builds an ad at all.
     */
    public static void ad_all_InitialInAppStatus(boolean adFree) {
        if (adFree) {
            IGT_Ad_BannerManger.bShowBannerAd = false;
            IGT_Ad_IntsData.bShowIntsAd = false;
        } else {
            IGT_Ad_BannerManger.bShowBannerAd = true;
            IGT_Ad_IntsData.bShowIntsAd = true;
        }
    }

    /**
     * Does nothing until a banner manager instance exists. The hiding itself happens later through
     * the banner handler's message 0.
     */
    public static void ad_all_InApp_Hide() {
        if (IGT_Ad_BannerManger.getBannerObj() != null) {
            IGT_Ad_BannerManger.getBannerObj().inApp_HideAllViews();
        }
    }

    public static void ad_ints_skip_setIgtAdListener(IGT_Ad_IntsDataHelper.IGT_IntsAdListener listener) {
        IGT_Ad_IntsDataHelper.setIgtAdListener(listener);
    }

    public static void ad_all_onPause(Context context) {
        if (IGT_Ad_BannerManger.getBannerObj() != null) {
            IGT_Ad_BannerManger.getBannerObj().onPause();
        }
    }

    public static void ad_all_onResume(Context context) {
        if (IGT_Ad_BannerManger.getBannerObj() != null) {
            IGT_Ad_BannerManger.getBannerObj().onResume();
        }
    }

    /**
     * Returns true only when a V3 panel exists, its r flag is set and its h() returns true.
     * Otherwise it returns false.
     */
    public static boolean ad_all_onBackPressed() {
        if (IGT_Ad_IntsData.getIntsDataObj() == null || IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() == null || !IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().r) {
            return false;
        }
        return IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().h();
    }

    /**
     * The uri must be stored before createIntsDataObj, because that constructor starts the HTTP
     * thread that reads IGT_Ad_IntsDataHelper.uri.
     */
    public static void ad_ints_init(Context context, String adUnitId, String uri) {
        IGT_Ad_IntsDataHelper.uri = uri;
        IGT_Ad_IntsData.createIntsDataObj(context);
        IGT_Ad_IntsData.getIntsDataObj().infoAdMobMedInts(context, adUnitId);
    }

    /**
     * Shows an exit ad only once the 30-second exit hold-off has passed. The show is queued as
     * handler message 3.
     */
    public static void ad_ints_show_exit_ad() {
        if (IGT_Ad_IntsData.getIntsDataObj() != null && IGT_Ad_IntsData.getIntsDataObj().isTimeToShowExitAd()) {
            IGT_Ad_IntsData.getIntsDataObj().showIntsByHandler();
        }
    }

    /**
     * Skipped while a V3 panel has its r flag set. Otherwise it queues message 1, which either
     * shows a loaded ad that is due or requests one.
     */
    public static void ad_ints_displayAd() {
        if (IGT_Ad_IntsData.getIntsDataObj() == null) {
            return;
        }
        if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() == null || !IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().r) {
            IGT_Ad_IntsData.getIntsDataObj().showOrLoadIntsByHandler();
        }
    }

    public static boolean hasInternetConn(Context context) {
        // getActiveNetworkInfo may return null, and that counts as no connection.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
