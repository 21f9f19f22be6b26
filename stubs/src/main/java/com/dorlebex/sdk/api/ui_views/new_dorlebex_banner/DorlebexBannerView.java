// Stand-in for the older API of the Dorlebex ad SDK, which no registry serves: a plain coloured strip
// that adds itself to the Activity at its position when shown, unless a host placed it; a click on it
// is the user closing the banner.
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.StandInSwitch;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

public class DorlebexBannerView extends TextView {
    private final Activity activity;
    private BANNER_POSITION position = BANNER_POSITION.BOTTOM;
    private DorlebexBannerListener listener;

    public DorlebexBannerView(Activity activity) {
        super(activity);
        this.activity = activity;
        setText("Dorlebex banner");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 160));
        setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        setVisibility(GONE);
        setOnClickListener(view -> {
            setVisibility(GONE);
            listener.onBannerClose();
        });
    }

    public void setBannerPosition(BANNER_POSITION bannerPosition) {
        position = bannerPosition;
    }

    public void setDorlebexBannerListener(DorlebexBannerListener bannerListener) {
        listener = bannerListener;
    }

    /** This stand-in never shows a banner by itself, so there is nothing to turn off. */
    public void setLayoutWithoutShowing() {
    }

    public void load() {
        if (StandInSwitch.answer() == StandInSwitch.Answer.NO_OFFERS) {
            listener.onBannerNoOffers();
        } else if (StandInSwitch.answer() == StandInSwitch.Answer.LOAD_ERROR) {
            listener.onBannerError("Load failed");
        } else {
            listener.onBannerReady();
        }
    }

    public void show() {
        if (getParent() == null) {
            activity.addContentView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity));
        }
        setVisibility(VISIBLE);
        listener.onBannerViewAdded();
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
