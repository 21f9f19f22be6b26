// Stand-in for the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.ads.banner;

import com.dorlebex.sdk.api.general.DorlebexError;

public interface BannerAdCallback {
    void onAdLoaded();

    void onAdFailedToLoad(DorlebexError dorlebexError);

    void onAdShown();

    void onAdFailedToShow(DorlebexError dorlebexError);

    void onAdImpression();

    void onAdClosed();
}
