// Stand-in for the older API of the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

public interface DorlebexBannerListener {
    void onBannerReady();

    void onBannerViewAdded();

    void onBannerError(String errorMessage);

    void onBannerClose();

    void onBannerNoOffers();
}
