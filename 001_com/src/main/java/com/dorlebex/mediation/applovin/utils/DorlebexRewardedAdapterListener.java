/*
 * Forwards Dorlebex rewarded-ad events to a single AppLovin MAX rewarded adapter listener,
 * covering both the lifecycle events and the reward events. The MAX listener is given once at
 * construction, and each callback calls it first and then logs under the class tag. A plain load
 * failure and a no-offers result both reach the MAX load-failed callback with different error
 * codes. A reward is passed on with a fixed reward object built in place.
 */
package com.dorlebex.mediation.applovin.utils;

import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * Implements both Dorlebex listener interfaces so one object reports load, display and reward events
 * to the same MAX rewarded listener.
 */
public class DorlebexRewardedAdapterListener implements BaseInterstitial.IOnInterstitialEventListener, BaseInterstitial.IOnInterstitialRewardedEventListener {
    public static final String TAG = DorlebexRewardedAdapterListener.class.getSimpleName();
    /**
     * Set once in the constructor; every event method calls it, so a null listener throws at the
     * first event.
     */
    private final MaxRewardedAdapterListener maxRewardedAdapterListener;

    public DorlebexRewardedAdapterListener(MaxRewardedAdapterListener maxRewardedAdapterListener) {
        this.maxRewardedAdapterListener = maxRewardedAdapterListener;
    }

    @Override
    public void onClosed() {
        maxRewardedAdapterListener.onRewardedAdHidden();
        Log.d(TAG, "onClosed");
    }

    @Override
    public void onOpened() {
        maxRewardedAdapterListener.onRewardedAdDisplayed();
        Log.d(TAG, "onOpened");
    }

    @Override
    public void onReady() {
        maxRewardedAdapterListener.onRewardedAdLoaded();
        Log.d(TAG, "onReady");
    }

    @Override
    public void onLoadFailed() {
        // A plain load failure carries no detail, so it is reported as UNSPECIFIED.
        maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.UNSPECIFIED);
        Log.d(TAG, "onLoadFailed");
    }

    @Override
    public void onNoOffers() {
        // NO_FILL separates "nothing available" from the UNSPECIFIED code used for other load
        // failures.
        maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
        Log.d(TAG, "onNoOffers");
    }

    @Override
    public void onRewardReceived() {
        // Every reward is reported with the same fixed label and amount; nothing from the Dorlebex
        // event is passed on.
        maxRewardedAdapterListener.onUserRewarded(new MaxReward() {
            @Override
            public String getLabel() {
                return "";
            }

            @Override
            public int getAmount() {
                return 0;
            }
        });
        Log.d(TAG, "onRewardReceived");
    }

    @Override
    public void onRewardedStarted() {
        // This is reported apart from onOpened, so MAX gets both a display callback and a
        // video-start callback.
        maxRewardedAdapterListener.onRewardedAdVideoStarted();
        Log.d(TAG, "onRewardedStarted");
    }
}
