// Stand-in for the TopOn host SDK, which no registry serves: the base of a custom banner adapter.
package com.anythink.banner.unitgroup.api;

import android.content.Context;
import android.view.View;

import com.anythink.core.api.CustomAdapter;

import java.util.Map;

public abstract class CustomBannerAdapter extends CustomAdapter {

    public interface ImpressionEventListener {
        void onBannerAdShow();

        void onBannerAdClose();
    }

    protected ImpressionEventListener mImpressionEventListener;

    /** The host's banner call: a banner may show as soon as it loads, so both listeners come in here. */
    public void load(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras,
                     LoadListener loadListener, ImpressionEventListener impressionEventListener) {
        mImpressionEventListener = impressionEventListener;
        load(context, serverExtras, localExtras, loadListener);
    }

    public abstract View getBannerView();
}
