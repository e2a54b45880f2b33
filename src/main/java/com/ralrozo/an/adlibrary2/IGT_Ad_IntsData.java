/*
 * Manages one AdMob interstitial through a static instance and decides when to load and show it.
 * The constructor reads the startup, exit and interval settings from preferences, sets the first
 * deadline and starts the HTTP config fetch. After that, infoAdMobMedInts builds the ad, its
 * listener and a Handler. The *ByHandler methods post codes 1 (show or load), 2 (load) and 3 (exit
 * ad), which the handler sends on to the work methods. Deadlines are epoch seconds, and an ad is
 * due once now reaches them. Every path needs isAdObjInstantiated, and all but showExitAd also
 * need the static bShowIntsAd.
 */
package com.ralrozo.an.adlibrary2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import c.c.a.a.c_2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class IGT_Ad_IntsData extends IGT_Ad_IntsDataHelper {
    /**
     * Epoch seconds. The constructor resets it, and showOrLoadAdMobMedInts compares it with now to
     * catch a clock that moved backwards.
     */
    public static long currentAppLaunchTime = (System.currentTimeMillis() / 1000);
    public static boolean bShowIntsAd = true;
    public static IGT_Ad_IntsData intsData = null;
    /**
     * Static, so every instance shares one ad object.
     */
    static InterstitialAd adMobMedInts;
    AdRequest adReq;
    Context gameActivityContext;
    private boolean bShowExitAd;
    public boolean bShowFirstAdOnAppOpen;
    public boolean bShowFirstAdOnOpenTriggered;
    private boolean bShowStartUpAd;
    /**
     * Milliseconds, unlike the second-based deadlines below.
     */
    public long lastAdShownMS;
    c_2 panelDataV3;
    private String key_lastAdMS = "KEY_LASTADMS";
    public boolean isAdObjInstantiated = false;
    /**
     * Epoch-second deadline for the next regular ad. The constructor overwrites it.
     */
    public long timeToShowNextAdInSecs = (System.currentTimeMillis() / 1000);
    public long timeToShowExitAdInSecs = (System.currentTimeMillis() / 1000);
    Handler intsViewHandler;

    /**
     * Returns now plus the given seconds. For example, 180 gives a time three minutes ahead.
     */
    private long addWithCurrentTime(int seconds) {
        return (System.currentTimeMillis() / 1000) + seconds;
    }

    /**
     * Replaces any previous instance, and each call starts a new HTTP fetch.
     */
    public static void createIntsDataObj(Context context) {
        intsData = new IGT_Ad_IntsData(context);
    }

    public static IGT_Ad_IntsData getIntsDataObj() {
        return intsData;
    }

    /**
     * Stores milliseconds. The constructor reads this back to drop a startup ad within 30 seconds
     * of the last one.
     */
    private void putLastAdShownTimeInPref() {
        SharedPreferences.Editor edit = this.gameActivityContext.getSharedPreferences("LASTAD_PREF", Context.MODE_PRIVATE).edit();
        edit.putLong(this.key_lastAdMS, System.currentTimeMillis());
        edit.commit();
    }

    /**
     * A stored non-zero int means enabled, and missing keys read as 0, which means off. A stored
     * interval below 2, for example 1, becomes 2. When no interval is stored, the default of 3 is
     * used. bShowIntsAd false overrides the startup setting.
     */
    private void updateValuesFromPref() {
        boolean showStartUp = false;
        if (this.adMonthPref.getInt(this.key_startUp, 0) != 0) {
            showStartUp = true;
        }
        this.bShowStartUpAd = showStartUp;
        this.bShowExitAd = this.adMonthPref.getInt(this.key_exitAd, 0) != 0;
        this.bShowFirstAdOnAppOpen = this.bShowStartUpAd;
        if (!bShowIntsAd) {
            this.bShowFirstAdOnAppOpen = false;
            this.bShowStartUpAd = false;
        }
        this.nTimeIntervalMinForNextAd = this.adMonthPref.getInt(this.key_mins, this.nDefTimeIntervalMinForNextAd);
        if (this.nTimeIntervalMinForNextAd < 2) {
            this.nTimeIntervalMinForNextAd = 2;
        }
    }

    public void createPanelobjV3(Context context, int i, RelativeLayout relativeLayout, String str, int i2) {
        this.panelDataV3 = new c_2(context, i, relativeLayout, str, i2);
    }

    public c_2 getPanelDataObjV3() {
        return this.panelDataV3;
    }

    public boolean hasInternetConn() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.gameActivityContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The flag is cleared first so that a failed setup leaves it false. Any exception also turns
     * interstitials off for the process.
     */
    public void infoAdMobMedInts(Context context, String adUnitId) {
        try {
            this.isAdObjInstantiated = false;
            if (bShowIntsAd) {
                adMobMedInts = new InterstitialAd(context);
                adMobMedInts.setAdUnitId(adUnitId);
                this.adReq = new AdRequest.Builder().build();
                adMobMedInts.setAdListener(new AdListener() {
                    // igtIntsAdListener must be set before an ad closes. Closing queues a fresh
                    // load with message 2 so the next ad is ready.
                    public void onAdClosed() {
                        igtIntsAdListener.IntsAdClosed();
                        IGT_Ad_IntsData.this.setAdBgScreenStatus(false);
                        super.onAdClosed();
                        IGT_Ad_IntsData.this.loadIntsByHandler();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    // IntsAdClosed is sent only when there is no V3 panel or its r flag is clear.
                    public void onAdLeftApplication() {
                        if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() == null || !IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().r) {
                            igtIntsAdListener.IntsAdClosed();
                        }
                        IGT_Ad_IntsData.this.setAdBgScreenStatus(false);
                        super.onAdLeftApplication();
                    }

                    // When the load came from the first-on-open path, both flags are cleared, the
                    // ad is shown and the next regular ad is pushed one interval out. For example,
                    // 3 minutes gives now + 180.
                    public void onAdLoaded() {
                        Log.d("Ads", "onAdLoaded");
                        IGT_Ad_IntsData intsData = IGT_Ad_IntsData.this;
                        if (intsData.bShowFirstAdOnOpenTriggered) {
                            intsData.bShowFirstAdOnOpenTriggered = false;
                            intsData.bShowFirstAdOnAppOpen = false;
                            intsData.timeToShowNextAdInSecs = intsData.addWithCurrentTime(intsData.nTimeIntervalMinForNextAd * 60);
                            adMobMedInts.show();
                        }
                        super.onAdLoaded();
                    }

                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                // Created with no Looper argument, so it binds to the calling thread's looper. On
                // a thread without one this throws, and the catch below turns interstitials off.
                this.intsViewHandler = new Handler() {
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            IGT_Ad_IntsData.this.showOrLoadAdMobMedInts();
                        }
                        if (message.what == 2) {
                            IGT_Ad_IntsData.this.loadAdmobMedInts();
                        }
                        if (message.what == 3) {
                            IGT_Ad_IntsData.this.showExitAd();
                        }
                    }
                };
                // Set only after the ad, listener and handler all exist.
                this.isAdObjInstantiated = true;
            }
        } catch (Exception e) {
            this.isAdObjInstantiated = false;
            bShowIntsAd = false;
            e.printStackTrace();
        }
    }

    protected boolean isTimeToShowAd() {
        // Zero counts as due. For example, a deadline of 1000 and a current time of 1000 gives 0,
        // which is true.
        return this.timeToShowNextAdInSecs - (System.currentTimeMillis() / 1000) <= 0;
    }

    public boolean isTimeToShowExitAd() {
        return this.timeToShowExitAdInSecs - (System.currentTimeMillis() / 1000) <= 0;
    }

    /**
     * Loads without any time check.
     */
    public void loadAdmobMedInts() {
        if (bShowIntsAd && this.isAdObjInstantiated) {
            adMobMedInts.loadAd(this.adReq);
        }
    }

    public void loadIntsByHandler() {
        if (this.isAdObjInstantiated && bShowIntsAd) {
            Message message = new Message();
            message.what = 2;
            if (this.intsViewHandler != null) {
                this.intsViewHandler.sendMessage(message);
            }
        }
    }

    /**
     * Does not check bShowIntsAd. It shows only when exit ads are enabled and isLoaded() returns true,
     * and then holds off further exit ads for 30 seconds.
     */
    public void showExitAd() {
        // Exit ads need bShowExitAd, which comes from the preferences read at construction.
        if (this.isAdObjInstantiated && this.bShowExitAd) {
            if (adMobMedInts != null && this.adReq != null && adMobMedInts.isLoaded()) {
                adMobMedInts.show();
                this.timeToShowExitAdInSecs = addWithCurrentTime(30);
            }
        }
    }

    /**
     * Unlike the other posting methods, this does not check bShowIntsAd.
     */
    public void showIntsByHandler() {
        if (this.isAdObjInstantiated) {
            Message message = new Message();
            message.what = 3;
            if (this.intsViewHandler != null) {
                this.intsViewHandler.sendMessage(message);
            }
        }
    }

    public void showOrLoadAdMobMedInts() {
        if (bShowIntsAd && this.isAdObjInstantiated) {
            // If the stored launch time lies in the future, the deadline is moved (interval + 5)
            // minutes into the past so an ad is due at once. For example, 3 minutes gives now -
            // 480.
            if (currentAppLaunchTime > System.currentTimeMillis() / 1000) {
                this.timeToShowNextAdInSecs = (System.currentTimeMillis() / 1000) - (this.nTimeIntervalMinForNextAd + 5) * 60;
                currentAppLaunchTime = System.currentTimeMillis() / 1000;
            }
            if (adMobMedInts != null && this.adReq != null) {
                // First-open path: it requests a load and marks it triggered so onAdLoaded shows
                // the ad. It records the show time, pushes the deadline one interval out and
                // starts the background screen through the listener unless it is already on.
                if (this.bShowFirstAdOnAppOpen) {
                    this.bShowFirstAdOnAppOpen = false;
                    adMobMedInts.loadAd(this.adReq);
                    this.bShowFirstAdOnOpenTriggered = true;
                    putLastAdShownTimeInPref();
                    this.timeToShowNextAdInSecs = addWithCurrentTime(this.nTimeIntervalMinForNextAd * 60);
                    if (!getAdBgScreenStatus()) {
                        IGT_Ad_IntsDataHelper.igtIntsAdListener.IntsBgScrStart();
                        setAdBgScreenStatus(true);
                        return;
                    }
                    return;
                }
                Log.d("Ads", "onAdLoaded = " + adMobMedInts.isLoaded());
                // When isLoaded() is true, the ad is shown only if it is due, and the method returns
                // either way. Otherwise a request is issued.
                if (adMobMedInts.isLoaded()) {
                    if (isTimeToShowAd()) {
                        Log.d("Ads", "onAdDisplay");
                        adMobMedInts.show();
                        IGT_Ad_IntsDataHelper.igtIntsAdListener.IntsAdDisplayed();
                        // The next regular ad waits one interval, and exit ads are held off for 30
                        // seconds.
                        this.timeToShowNextAdInSecs = addWithCurrentTime(this.nTimeIntervalMinForNextAd * 60);
                        this.timeToShowExitAdInSecs = addWithCurrentTime(30);
                        putLastAdShownTimeInPref();
                    }
                    return;
                }
                // Not loaded yet: only a request is made here, and a later call shows the ad.
                adMobMedInts.loadAd(this.adReq);
            }
        }
    }

    public void showOrLoadIntsByHandler() {
        if (this.isAdObjInstantiated) {
            Message message = new Message();
            message.what = 1;
            if (this.intsViewHandler != null) {
                this.intsViewHandler.sendMessage(message);
            }
        }
    }

    /**
     * Must be created through createIntsDataObj after uri is set, because the fetch thread reads
     * uri.
     */
    private IGT_Ad_IntsData(Context context) {
        this.gameActivityContext = context;
        currentAppLaunchTime = System.currentTimeMillis() / 1000;
        initPreference(context);
        updateValuesFromPref();
        // The fetch runs on its own thread after the preferences were read. It can update the
        // interval at once, but the startup and exit settings it stores take effect only on the
        // next construction.
        getAdInfoFromHttp(context);
        // With no stored value, the default is two minutes ago, so a first run passes the
        // 30-second check below.
        this.lastAdShownMS = context.getSharedPreferences("LASTAD_PREF", Context.MODE_PRIVATE).getLong(this.key_lastAdMS, System.currentTimeMillis() - 120000);
        this.bShowFirstAdOnOpenTriggered = false;
        if (this.bShowStartUpAd) {
            // For example, a last ad 10 seconds ago gives 10 < 30, so the startup ad is dropped
            // and the first ad waits 120 seconds. Otherwise the deadline is 180 seconds in the
            // past and the first show-or-load finds it due.
            if ((System.currentTimeMillis() / 1000) - (this.lastAdShownMS / 1000) < 30) {
                this.timeToShowNextAdInSecs = addWithCurrentTime(120);
                this.bShowStartUpAd = false;
                this.bShowFirstAdOnAppOpen = false;
            } else {
                this.timeToShowNextAdInSecs = addWithCurrentTime(-180);
            }
        } else {
            // With no startup ad, the first ad waits one full interval. For example, 3 minutes
            // gives now + 180.
            this.timeToShowNextAdInSecs = addWithCurrentTime(this.nTimeIntervalMinForNextAd * 60);
        }
        setAdBgScreenStatus(false);
    }
}
