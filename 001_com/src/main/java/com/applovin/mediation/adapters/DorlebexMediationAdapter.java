/*
 * Connects AppLovin MAX load and show requests to the Dorlebex SDK for interstitial, rewarded and
 * banner ads. Each load method first checks DorlebexSDK.isInitialised(). If the SDK is not ready,
 * initDorlebexSDK reads the publisher_id and token from the response, queues a callback and starts
 * Dorlebex. On success that callback re-runs the same load method, and on failure it reports a
 * load failure to MAX. Loaded full-screen ads are kept in instance fields for the show methods and
 * dropped in onDestroy, while the pending-callback list and initListener are static and shared by
 * every adapter instance.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.dorlebex.mediation.applovin.DorlebexSDKInfo;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.ads.banner.BannerAdCallback;
import com.dorlebex.sdk.api.ads.banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAd;
import com.dorlebex.sdk.api.ads.fullscreen.interstitial.InterstitialAdCallback;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAd;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAdCallback;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AppLovin MAX mediation adapter for Dorlebex interstitial, rewarded and banner ads.
 * The Dorlebex SDK is initialized lazily on the first ad load.
 */

public class DorlebexMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {

    /**
     * Simple class name, used as the tag for every Log.d call in the adapter.
     */
    public static final String TAG = DorlebexMediationAdapter.class.getSimpleName();

    /**
     * Set only from the interstitial onAdLoaded callback and read by showInterstitialAd, so a
     * later successful load replaces the ad an earlier one stored.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Reassigned to a new view on each banner load that finds the SDK initialised, and destroyed
     * in onDestroy.
     */
    private DorlebexBannerView mDorlebexBanner;

    // The Dorlebex SDK holds one listener, so every load that waits for init is kept here and told
    // the result by initListener.
    private static final List<SDKEventListener> pendingInitListeners = new ArrayList<>();
    /**
     * Single static listener handed to DorlebexSDK.setSDKListener. Each init result goes to every
     * callback queued at that moment, and each callback is told once. Example: two loads that
     * arrive before init finishes both queue a callback, both receive onInitSuccess, and the list
     * is then empty.
     */
    private static final SDKEventListener initListener = new SDKEventListener() {
        @Override
        public void onInitSuccess() {
            // Iterates a snapshot taken under the lock, so the callbacks run outside it. A
            // callback that adds a new entry while this loop runs neither blocks nor is lost; it
            // waits for the next result.
            for (SDKEventListener listener : takePendingInitListeners()) {
                listener.onInitSuccess();
            }
        }

        @Override
        public void onInitError(String s) {
            // The Dorlebex error text s reaches each queued callback unchanged.
            for (SDKEventListener listener : takePendingInitListeners()) {
                listener.onInitError(s);
            }
        }
    };

    /**
     * Copies and clears the queue in one synchronized block. A listener is therefore either
     * delivered by this result or left for a later one, never both. An empty queue returns an
     * empty list, and no callbacks run.
     */
    private static List<SDKEventListener> takePendingInitListeners() {
        synchronized (pendingInitListeners) {
            List<SDKEventListener> listeners = new ArrayList<>(pendingInitListeners);
            pendingInitListeners.clear();
            return listeners;
        }
    }

    /**
     * Passes the AppLovinSdk to MediationAdapterBase; no Dorlebex state is touched here.
     */
    public DorlebexMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
        Log.d(TAG, "constructor");
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        Log.d(TAG, "initialize");

        // Always reports success without starting the Dorlebex SDK. The publisher_id and token come
        // only with ad response parameters, so the real init happens in initDorlebexSDK on the first
        // load.
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    /**
     * Posts a DOES_NOT_APPLY status with an empty message to the UI thread of the given activity,
     * so activity must not be null.
     */
    private void onSDKInitialized(final Activity activity, final OnCompletionListener onCompletionListener) {

        activity.runOnUiThread(() -> onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, ""));

    }

    @Override
    public String getSdkVersion() {
        // Both version strings come from DorlebexSDKInfo; getAdapterVersion returns the same value
        // that initDorlebexSDK passes to Dorlebex under the "max" extension.
        return DorlebexSDKInfo.getDorlebexSDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return DorlebexSDKInfo.getMediationAdapterVersion();
    }

    /**
     * Only the banner gets an explicit destroy call. The interstitial and rewarded ads are just
     * dereferenced. The null check lets this run before any banner load or more than once.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        interstitialAd = null;
        rewardedAd = null;
        if (mDorlebexBanner != null) {
            mDorlebexBanner.destroy();
        }
        mDorlebexBanner = null;
    }

    private void initDorlebexSDK(final MaxAdapterResponseParameters parameters, final Activity activity, SDKEventListener onInitialized) {
        // A missing custom_parameters bundle gives null here, which sends the request down the
        // error branch below.
        Bundle serverParameters = parameters.getServerParameters().getBundle("custom_parameters");

        // TextUtils.isEmpty treats null and "" alike, so both keys must be present and non-empty.
        // Example: publisher_id set but token "" fails this test, and the callback gets the
        // "Missing…" error at once, on the calling thread.
        if (serverParameters != null && (!TextUtils.isEmpty(serverParameters.getString("publisher_id"))) && !TextUtils.isEmpty(serverParameters.getString("token"))) {
            String publisherID = serverParameters.getString("publisher_id");
            String token = serverParameters.getString("token");
            // The adapter version is set under the "max" extension key and the listener is
            // registered before initialize is called, so the init result is delivered to this
            // load's callback and to those of the loads still waiting for it.
            DorlebexSDK.setExtension("max", DorlebexSDKInfo.getMediationAdapterVersion());
            synchronized (pendingInitListeners) {
                pendingInitListeners.add(onInitialized);
            }
            // The same static initListener is registered each time, so repeated calls leave one
            // listener. Every load that arrives before init completes repeats the setExtension,
            // queueing and initialize steps.
            DorlebexSDK.setSDKListener(initListener);
            DorlebexSDK.initialize(activity, publisherID, token);
        } else {
            // On this path the callback is never queued, so a later init result started by another
            // load does not reach it.
            onInitialized.onInitError("Missing Dorlebex publisherId and token");
        }

    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        // All banner work runs on the UI thread because DorlebexBannerView is created from the
        // activity. The retry after init calls back into this method, so it is posted to the UI
        // thread again.
        activity.runOnUiThread(() -> {
            // The check runs inside the posted runnable, so the SDK state is read on the UI thread
            // when the runnable executes, not when MAX made the call.
            if (DorlebexSDK.isInitialised()) {
                Log.d(TAG, "loadBanner SDK initialized");
                // Creating the view from the activity is why this block must run on the UI thread;
                // each load builds a fresh view.
                mDorlebexBanner = new DorlebexBannerView(activity);//banner container

                mDorlebexBanner.setLayoutWithoutShowing();//the banner will not be shown automatically when it is ready.
                mDorlebexBanner.setDorlebexBannerListener(new BannerAdCallback() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "Banner onAdLoaded");
                        // MAX receives the banner view before show() is called, because
                        // setLayoutWithoutShowing stops Dorlebex from displaying it on its own.
                        listener.onAdViewAdLoaded(mDorlebexBanner);
                        mDorlebexBanner.show();
                    }

                    @Override
                    public void onAdFailedToLoad(DorlebexError dorlebexError) {
                        Log.d(TAG, "Banner onAdFailedToLoad:: " + dorlebexError.toString());
                        // The Dorlebex error code and message are copied into the MaxAdapterError,
                        // so MAX sees Dorlebex's own codes for load failures.
                        listener.onAdViewAdLoadFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                    }

                    @Override
                    public void onAdShown() {
                        Log.d(TAG, "Banner onAdShown");
                        listener.onAdViewAdDisplayed();
                    }

                    @Override
                    public void onAdFailedToShow(DorlebexError dorlebexError) {
                        Log.d(TAG, "Banner onAdFailedToShow:: " + dorlebexError.toString());
                        listener.onAdViewAdDisplayFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                    }

                    @Override
                    public void onAdImpression() {
                        // Impressions are only logged. No MAX callback is fired, and MAX learns of
                        // display through onAdShown.
                        Log.d(TAG, "Banner onAdImpression");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(TAG, "Banner onAdClosed");
                        // Closing the banner maps to MAX's hidden event.
                        listener.onAdViewAdHidden();
                    }

                });
                // Load is started only after the callback is attached, so no result can arrive
                // before the listener exists.
                mDorlebexBanner.load();

            } else {
                Log.d(TAG, "loadBanner initializing SDK");
                initDorlebexSDK(parameters, activity, new SDKEventListener() {
                    @Override
                    public void onInitSuccess() {
                        Log.d(TAG, "loadBanner onInitSuccess");
                        // The retry re-enters loadAdViewAd with the original arguments. Once the
                        // SDK reports itself initialised, the banner branch above runs.
                        loadAdViewAd(parameters, adFormat, activity, listener);
                    }

                    @Override
                    public void onInitError(String s) {
                        Log.d(TAG, "Failed to init SDK::" + s);
                        // Init failures are reported to MAX with ERROR_CODE_NOT_INITIALIZED and the Dorlebex message,
                        // separate from Dorlebex's own load error codes.
                        listener.onAdViewAdLoadFailed(new MaxAdapterError(MaxAdapterError.ERROR_CODE_NOT_INITIALIZED, s));
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        // Unlike the banner path, this is not posted to the UI thread and runs on whatever thread
        // MAX calls from.
        if (DorlebexSDK.isInitialised()) {
            Log.d(TAG, "loadInterstitialAd SDK initialized");
            InterstitialAd.load(activity, new InterstitialAdCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Log.d(TAG, "Interstitial onAdLoaded");
                    // The qualified this is needed because the callback parameter shadows the
                    // field. This stores the ad for showInterstitialAd.
                    DorlebexMediationAdapter.this.interstitialAd = interstitialAd;
                    listener.onInterstitialAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(DorlebexError dorlebexError) {
                    Log.d(TAG, "Interstitial onAdFailedToLoad:: " + dorlebexError.toString());
                    // Same error mapping as the banner: Dorlebex code and message passed through.
                    listener.onInterstitialAdLoadFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                }

                @Override
                public void onAdShown(InterstitialAd interstitialAd) {
                    Log.d(TAG, "Interstitial onAdShown");
                    listener.onInterstitialAdDisplayed();
                }

                @Override
                public void onAdFailedToShow(DorlebexError dorlebexError) {
                    Log.d(TAG, "Interstitial onAdFailedToShow:: " + dorlebexError.toString());
                    listener.onInterstitialAdDisplayFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                }

                @Override
                public void onAdImpression() {
                    // As with banners, impressions produce only a log line.
                    Log.d(TAG, "Interstitial onAdImpression");
                }

                @Override
                public void onAdClosed(InterstitialAd interstitialAd) {
                    Log.d(TAG, "Interstitial onAdClosed");
                    // Closing the interstitial is reported to MAX as hidden.
                    listener.onInterstitialAdHidden();
                }

            });
        } else {
            Log.d(TAG, "loadInterstitialAd initializing SDK");
            initDorlebexSDK(parameters, activity, new SDKEventListener() {
                @Override
                public void onInitSuccess() {

                    // Retries the whole load after init, so the InterstitialAd.load branch runs
                    // with the same activity and listener.
                    loadInterstitialAd(parameters, activity, listener);
                }

                @Override
                public void onInitError(String s) {
                    Log.d(TAG, "Failed to init SDK::" + s);
                    // Same ERROR_CODE_NOT_INITIALIZED init-failure code as the banner path.
                    listener.onInterstitialAdLoadFailed(new MaxAdapterError(MaxAdapterError.ERROR_CODE_NOT_INITIALIZED, s));
                }
            });
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        // The checks run in order: SDK initialised, an ad stored, and that ad still loaded.
        // Example: after a successful load whose ad has already been shown, isLoaded() decides
        // whether MAX gets AD_NOT_READY.
        if (DorlebexSDK.isInitialised()) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }

        } else {
            // When the SDK is not initialised, show reports through the load-failed callback with
            // NOT_INITIALIZED, not through the display-failed one.
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        // Same init-then-retry structure as loadInterstitialAd, also without a UI-thread post.
        if (DorlebexSDK.isInitialised()) {
            Log.d(TAG, "loadRewardedAd SDK initialized");
            RewardedAd.load(activity, new RewardedAdCallback() {

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    Log.d(TAG, "Rewarded onAdLoaded");
                    // Stored for showRewardedAd; a newer successful load overwrites the previous
                    // ad.
                    DorlebexMediationAdapter.this.rewardedAd = rewardedAd;
                    listener.onRewardedAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(DorlebexError dorlebexError) {
                    Log.d(TAG, "Rewarded onAdFailedToLoad:: " + dorlebexError.toString());
                    // Load errors keep the Dorlebex code and message.
                    listener.onRewardedAdLoadFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                }

                @Override
                public void onAdShown(RewardedAd rewardedAd) {
                    Log.d(TAG, "Rewarded onAdShown");
                    listener.onRewardedAdDisplayed();
                }

                @Override
                public void onAdFailedToShow(DorlebexError dorlebexError) {
                    Log.d(TAG, "Rewarded onAdFailedToShow:: " + dorlebexError.toString());
                    // Show errors are mapped the same way, through onRewardedAdDisplayFailed.
                    listener.onRewardedAdDisplayFailed(new MaxAdapterError(dorlebexError.getErrorCode(), dorlebexError.getMessage()));
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Rewarded onAdImpression");
                }

                @Override
                public void onAdClosed(RewardedAd rewardedAd) {
                    Log.d(TAG, "Rewarded onAdClosed");
                    // Closing the rewarded ad maps to MAX's hidden event; the reward is reported
                    // separately through onRewardReceived.
                    listener.onRewardedAdHidden();
                }

                @Override
                public void onRewardReceived() {
                    Log.d(TAG, "Rewarded onRewardReceived");
                    // Each Dorlebex reward event produces one onUserRewarded call. The MaxReward is
                    // built inline and always returns an amount of 0.
                    listener.onUserRewarded(new MaxReward() {
                        @Override
                        public String getLabel() {
                            // An empty label is returned for every reward.
                            return "";
                        }

                        @Override
                        public int getAmount() {
                            return 0;
                        }
                    });
                }
            });
        } else {
            Log.d(TAG, "loadRewardedAd initializing SDK");
            initDorlebexSDK(parameters, activity, new SDKEventListener() {
                @Override
                public void onInitSuccess() {
                    // Retries the rewarded load once initListener reports success.
                    loadRewardedAd(parameters, activity, listener);
                }

                @Override
                public void onInitError(String s) {
                    Log.d(TAG, "Failed to init SDK::" + s);
                    // Same ERROR_CODE_NOT_INITIALIZED init-failure code as the banner path.
                    listener.onRewardedAdLoadFailed(new MaxAdapterError(MaxAdapterError.ERROR_CODE_NOT_INITIALIZED, s));
                }
            });
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        if (DorlebexSDK.isInitialised()) {
            // A rewarded ad is shown only after a successful load and only while Dorlebex still
            // reports it as loaded. Otherwise MAX gets AD_NOT_READY.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        } else {
            // Like showInterstitialAd, an uninitialised SDK is reported through the load-failed
            // callback with NOT_INITIALIZED.
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

}
