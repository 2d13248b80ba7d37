/*
 * Holds one interstitial ad and one rewarded ad from StandInAds for an activity, and puts native
 * ad views into frames that callers pass in. Each full-screen ad is taken out of its field before
 * it is shown, so it shows at most once. The interstitial reloads itself when it closes, while the
 * rewarded ad must be loaded again with createRewardedAd. Callers learn of loads, closes and
 * rewards through the small callback interfaces.
 */
package com.selvilia.faw2020.adManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import adnetwork.StandInAds;

/**
 * The app's ads: an interstitial kept until it is shown, a rewarded ad, and native ads put into
 * the frames that the screens hand in. The ads come from the ad network (here its stand-in).
 */
public class AdNetworks {
    private final Activity activity;
    /**
     * Null when none is loaded or once it has been handed to showInterstitialAd.
     */
    private StandInAds.FullScreenAd interstitialAd;
    /**
     * Null until a posted createRewardedAd load succeeds, and again once the ad is shown.
     */
    private StandInAds.FullScreenAd rewardedAd;

    public interface CallBacksInterstitialAd {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    public interface CallBacksShowInterstitial {
        void onShowComplete();
    }

    public interface CallBacksRewardedAd {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    public interface CallBacksRewardedAdGranted {
        void onRewarded(Boolean isreward);
    }

    public interface CallBacksNativeAd {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    public AdNetworks(Activity activity) {
        this.activity = activity;
    }

    public void createInterstitialAd() {
        // A null result is treated as a failed load; false asks for the non-rewarded kind, and
        // true is passed for rewarded ads.
        interstitialAd = StandInAds.loadFullScreen(false);
    }

    public void createInterstitialAd(CallBacksInterstitialAd callBacks) {
        createInterstitialAd();
        // The callback runs at once, on the caller's thread, before this method returns.
        if (interstitialAd != null) callBacks.onAdLoaded();
        else callBacks.onAdFailedToLoad();
    }

    /**
     * Shows the loaded interstitial and completes when it is closed, or completes at once when
     * none is loaded. An interstitial is shown once; the next one is loaded when it closes.
     */
    public void showInterstitialAd(CallBacksShowInterstitial callBacks) {
        StandInAds.FullScreenAd ad = interstitialAd;
        // Cleared before showing, so a second call while the ad is open finds none and completes
        // at once.
        interstitialAd = null;
        if (ad == null) {
            callBacks.onShowComplete();
            return;
        }
        // The reward flag is ignored for interstitials; closing reloads the ad and then reports
        // completion.
        ad.show(activity, rewardEarned -> {
            createInterstitialAd();
            callBacks.onShowComplete();
        });
    }

    /** Answers on the main thread's next turn, as a network answers a load later, never at once. */
    public void createRewardedAd(CallBacksRewardedAd callBacks) {
        // Loading waits for the main thread's next turn, so callers get the callback after this
        // method has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedAd = StandInAds.loadFullScreen(true);
            if (rewardedAd != null) callBacks.onAdLoaded();
            else callBacks.onAdFailedToLoad();
        });
    }

    /** Shows the loaded rewarded ad; the callback runs once its reward is earned. */
    public void showRewardedAdIntent(CallBacksRewardedAdGranted callBacks) {
        StandInAds.FullScreenAd ad = rewardedAd;
        rewardedAd = null;
        // When no ad is loaded nothing happens, and the callback never runs.
        if (ad == null) return;
        ad.show(activity, rewardEarned -> {
            // onRewarded only ever receives true; an ad closed without a reward makes no call.
            if (rewardEarned) callBacks.onRewarded(true);
        });
    }

    public void createNativeAd(FrameLayout frameLayout, CallBacksNativeAd callBacks) {
        View ad = StandInAds.loadNative(activity);
        if (ad == null) {
            callBacks.onAdFailedToLoad();
            return;
        }
        // Earlier views are removed first, so the frame holds a single ad; on a failed load the
        // frame keeps what it had.
        frameLayout.removeAllViews();
        frameLayout.addView(ad);
        callBacks.onAdLoaded();
    }
}
