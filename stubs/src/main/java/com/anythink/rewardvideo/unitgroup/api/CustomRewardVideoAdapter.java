// Stand-in for the TopOn host SDK, which no registry serves: the base of a custom rewarded video adapter.
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.CustomAdapter;

public abstract class CustomRewardVideoAdapter extends CustomAdapter {

    public interface ImpressionListener {
        void onRewardedVideoAdPlayStart();

        void onReward();

        void onRewardedVideoAdClosed();
    }

    protected ImpressionListener mImpressionListener;

    /** The host's show call: hands in its listener, then asks the adapter to show. */
    public void show(Activity activity, ImpressionListener impressionListener) {
        mImpressionListener = impressionListener;
        show(activity);
    }

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);
}
