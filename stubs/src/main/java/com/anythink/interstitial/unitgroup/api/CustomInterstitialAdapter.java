// Stand-in for the TopOn host SDK, which no registry serves: the base of a custom interstitial adapter.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.CustomAdapter;

public abstract class CustomInterstitialAdapter extends CustomAdapter {

    public interface ImpressListener {
        void onInterstitialAdShow();

        void onInterstitialAdClose();
    }

    protected ImpressListener mImpressListener;

    /** The host's show call: hands in its listener, then asks the adapter to show. */
    public void show(Activity activity, ImpressListener impressListener) {
        mImpressListener = impressListener;
        show(activity);
    }

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);
}
