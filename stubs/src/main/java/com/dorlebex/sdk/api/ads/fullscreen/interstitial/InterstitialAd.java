// Stand-in for the Dorlebex ad SDK, which no registry serves: an interstitial that fills at once and
// "shows" by reporting its events, with no screen of its own.
package com.dorlebex.sdk.api.ads.fullscreen.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.StandInSwitch;
import com.dorlebex.sdk.api.general.DorlebexError;

public class InterstitialAd {
    private final InterstitialAdCallback callback;
    private boolean loaded = true;

    private InterstitialAd(InterstitialAdCallback callback) {
        this.callback = callback;
    }

    public static void load(Activity activity, InterstitialAdCallback callback) {
        DorlebexError error = StandInSwitch.loadError();
        if (error != null) {
            callback.onAdFailedToLoad(error);
        } else {
            callback.onAdLoaded(new InterstitialAd(callback));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            callback.onAdFailedToShow(new DorlebexError(3, "Ad is not loaded"));
            return;
        }
        loaded = false;
        callback.onAdShown(this);
        callback.onAdImpression();
        callback.onAdClosed(this);
    }
}
