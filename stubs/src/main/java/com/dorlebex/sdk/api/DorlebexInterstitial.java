// Stand-in for the older API of the Dorlebex ad SDK, which no registry serves: a fullscreen ad that
// fills at once and "shows" by reporting its events; with a rewarded listener it is a rewarded ad.
package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

public class DorlebexInterstitial extends BaseInterstitial {
    private IOnInterstitialEventListener listener;
    private IOnInterstitialRewardedEventListener rewardedListener;
    private boolean loaded;

    public DorlebexInterstitial(Activity activity) {
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener eventListener) {
        listener = eventListener;
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener eventListener) {
        rewardedListener = eventListener;
    }

    public void loadAd() {
        if (StandInSwitch.answer == StandInSwitch.Answer.NO_OFFERS) {
            listener.onNoOffers();
        } else if (StandInSwitch.answer == StandInSwitch.Answer.LOAD_ERROR) {
            listener.onLoadFailed();
        } else {
            loaded = true;
            listener.onReady();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing unless an ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onOpened();
        if (rewardedListener != null) {
            rewardedListener.onRewardedStarted();
            rewardedListener.onRewardReceived();
        }
        listener.onClosed();
    }
}
