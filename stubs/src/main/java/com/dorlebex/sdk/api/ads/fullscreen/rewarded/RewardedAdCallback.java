// Stand-in for the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.ads.fullscreen.rewarded;

import com.dorlebex.sdk.api.general.DorlebexError;

public interface RewardedAdCallback {
    void onAdLoaded(RewardedAd rewardedAd);

    void onAdFailedToLoad(DorlebexError dorlebexError);

    void onAdShown(RewardedAd rewardedAd);

    void onAdFailedToShow(DorlebexError dorlebexError);

    void onAdImpression();

    void onAdClosed(RewardedAd rewardedAd);

    void onRewardReceived();
}
