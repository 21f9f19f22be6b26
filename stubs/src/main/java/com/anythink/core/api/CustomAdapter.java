// Stand-in for the TopOn host SDK, which no registry serves: what its custom network adapters share.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class CustomAdapter {

    /** How the host hears of a load. */
    public interface LoadListener {
        void onAdCacheLoaded();

        void onAdLoadError(String code, String message);
    }

    protected LoadListener mLoadListener;

    /** The host's load call: hands in its listener, then asks the adapter for an ad. */
    public void load(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, LoadListener loadListener) {
        mLoadListener = loadListener;
        loadCustomNetworkAd(context, serverExtras, localExtras);
    }

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();
}
