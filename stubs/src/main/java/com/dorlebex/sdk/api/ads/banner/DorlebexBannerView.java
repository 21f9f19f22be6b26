// Stand-in for the Dorlebex ad SDK, which no registry serves: a plain coloured strip that the host
// places; a click on it is the user closing the banner.
package com.dorlebex.sdk.api.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.sdk.api.StandInSwitch;
import com.dorlebex.sdk.api.general.DorlebexError;

public class DorlebexBannerView extends TextView {
    private BannerAdCallback listener;

    public DorlebexBannerView(Activity activity) {
        super(activity);
        setText("Dorlebex banner");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 160));
        setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        setVisibility(GONE);
        setOnClickListener(view -> {
            setVisibility(GONE);
            listener.onAdClosed();
        });
    }

    /** This stand-in never shows a banner by itself, so there is nothing to turn off. */
    public void setLayoutWithoutShowing() {
    }

    public void setDorlebexBannerListener(BannerAdCallback bannerAdCallback) {
        listener = bannerAdCallback;
    }

    public void load() {
        DorlebexError error = StandInSwitch.loadError();
        if (error != null) {
            listener.onAdFailedToLoad(error);
        } else {
            listener.onAdLoaded();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        listener.onAdShown();
        listener.onAdImpression();
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
