// Stand-in for the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.ads.fullscreen.interstitial;

import com.dorlebex.sdk.api.general.DorlebexError;

public interface InterstitialAdCallback {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(DorlebexError dorlebexError);

    void onAdShown(InterstitialAd interstitialAd);

    void onAdFailedToShow(DorlebexError dorlebexError);

    void onAdImpression();

    void onAdClosed(InterstitialAd interstitialAd);
}
