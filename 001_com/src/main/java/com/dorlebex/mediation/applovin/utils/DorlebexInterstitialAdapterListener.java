/*
 * Forwards Dorlebex interstitial lifecycle events to an AppLovin MAX interstitial adapter
 * listener. The MAX listener is given once at construction, and each Dorlebex callback calls it
 * first and then logs under the class tag. A plain load failure and a no-offers result both reach
 * the MAX load-failed callback and differ only in their error code.
 */
package com.dorlebex.mediation.applovin.utils;

import android.util.Log;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * Relays each Dorlebex interstitial event to exactly one AppLovin MAX interstitial callback.
 */
public class DorlebexInterstitialAdapterListener implements BaseInterstitial.IOnInterstitialEventListener {
    public static final String TAG = DorlebexInterstitialAdapterListener.class.getSimpleName();
    /**
     * Set once in the constructor; every event method calls it, so a null listener throws at the
     * first event.
     */
    private final MaxInterstitialAdapterListener maxInterstitialAdapterListener;

    public DorlebexInterstitialAdapterListener(MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        this.maxInterstitialAdapterListener = maxInterstitialAdapterListener;
    }

    @Override
    public void onClosed() {
        maxInterstitialAdapterListener.onInterstitialAdHidden();
        Log.d(TAG, "onClosed");
    }

    @Override
    public void onOpened() {
        maxInterstitialAdapterListener.onInterstitialAdDisplayed();
        Log.d(TAG, "onOpened");
    }

    @Override
    public void onReady() {
        maxInterstitialAdapterListener.onInterstitialAdLoaded();
        Log.d(TAG, "onReady");
    }

    @Override
    public void onLoadFailed() {
        // A plain load failure carries no detail, so it is reported as UNSPECIFIED rather than as
        // a missing fill.
        maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.UNSPECIFIED);
        Log.d(TAG, "onLoadFailed");
    }

    @Override
    public void onNoOffers() {
        // No offers means the request worked but nothing was available, so it maps to NO_FILL, not
        // an error.
        maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        Log.d(TAG, "onNoOffers");
    }
}
