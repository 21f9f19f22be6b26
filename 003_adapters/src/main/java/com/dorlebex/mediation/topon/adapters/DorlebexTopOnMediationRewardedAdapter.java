/*
 * Handles rewarded ads with the same load path as the interstitial adapter. loadCustomNetworkAd
 * records the unit id and initializes the SDK if the shared manager reports it is not ready.
 * continueRequestRewardedAd then creates the manager's rewarded object if it is absent, wires
 * listeners, and either loads the ad or reports it as cached. The rewarded ad is typed as a
 * DorlebexInterstitial and driven through the same isLoaded, loadAd and show calls. Two listeners
 * are registered: one maps lifecycle events to the load and impression listeners, and one passes
 * reward events to a developer listener in the manager and to the mediation impression listener.
 */
package com.dorlebex.mediation.topon.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.util.Map;

/**
 * Adapter for Dorlebex rewarded ads under TopOn. The rewarded object is kept in the shared
 * DorlebexManager, so all adapter instances reuse one ad.
 */
public class DorlebexTopOnMediationRewardedAdapter extends CustomRewardVideoAdapter {

  private static final String TAG = "DorlebexTopOnMediationInterstitialAdapter";

  /**
   * Empty until a load sets it; reported as the placement id.
   */
  private String mUnitid = "";
  private DorlebexManager mDorlebexManager;

  public DorlebexTopOnMediationRewardedAdapter() {
    mDorlebexManager = DorlebexManager.getInstance();
  }

  @Override
  public void loadCustomNetworkAd(
      Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras
  ) {
    mUnitid = mDorlebexManager.getUnitIDFromParams(serverExtras);

    // Init is tracked by the singleton, so once it is recorded this branch is skipped on later
    // loads.
    if (!mDorlebexManager.getIsDorlebexInitialized()) {
      String publisherId = mDorlebexManager.getPublisherIdFromParams(serverExtras);
      String publisherToken = mDorlebexManager.getPublisherTokenFromParams(serverExtras);

      // Null or empty credentials end the load with code "1" before any init.
      if (publisherId != null && publisherToken != null && !publisherId.equals("") && !publisherToken.equals("")) {
        mDorlebexManager.setDorlebexPublisherId(publisherId);
        mDorlebexManager.setDorlebexPublisherToken(publisherToken);

        // Requires an Activity context; any other Context type fails this cast.
        Activity activity = (Activity) context;
        initDorlebex(activity);
      } else {
        mLoadListener.onAdLoadError("1", "dorlebexRewardedAdapter | missing publisher id or token");
      }
    } else {
      Activity activity = (Activity) context;
      continueRequestRewardedAd(activity);
    }
  }

  private void initDorlebex(final Activity activity) {
    // The rewarded request starts only after onInitSuccess; an init error fails the load with code
    // "1".
    mDorlebexManager.initDorlebexSDK(activity, new SDKEventListener() {
      @Override
      public void onInitSuccess() {
        Log.d(TAG, "dorlebexRewardedAdapter | onInitSuccess");
        continueRequestRewardedAd(activity);
      }

      @Override
      public void onInitError(String s) {
        mLoadListener.onAdLoadError("1", "dorlebexInterstitialAdapter | init Error");
        Log.d(TAG, "dorlebexRewardedAdapter | onInitError: " + s);
      }
    });
  }

  /**
   * Making request for dorlebex Rewarded
   */
  private void continueRequestRewardedAd(Activity activity) {

    // Created only when the manager holds none; after that, every instance of this adapter shares
    // it.
    if (mDorlebexManager.getRewarded() == null) {
      mDorlebexManager.createDorlebexRewadrded(activity);
    }

    // Runs on every request after the object exists, because setDorlebexAd reads it back from the
    // manager.
    setDorlebexAd();

    DorlebexInterstitial dorlebexInterstitial = mDorlebexManager.getRewarded();

    // A rewarded ad still loaded from an earlier request is reported as cached at once; otherwise
    // the result arrives through onReady, onLoadFailed or onNoOffers.
    if (!dorlebexInterstitial.isLoaded()) {
      dorlebexInterstitial.loadAd();
    } else {
      if (mLoadListener != null) {
        mLoadListener.onAdCacheLoaded();
      }
    }
  }

  private void setDorlebexAd() {
    // Takes two listeners: the lifecycle listener first, then a second listener that carries
    // reward events.
    mDorlebexManager.setupDorlebexRewadrded(
        mDorlebexManager.getRewarded(),
        new BaseInterstitial.IOnInterstitialEventListener() {
          @Override
          public void onClosed() {
            if (mImpressionListener != null) {
              mImpressionListener.onRewardedVideoAdClosed();
            }

            Log.d(TAG, "DorlebexRewardedAdapter | onAdClosed");
          }

          @Override
          public void onOpened() {
            // Opening is only logged; the start of playback is reported from onRewardedStarted
            // instead.
            Log.d(TAG, "DorlebexRewardedAdapter | onAdOpened");
          }

          @Override
          public void onReady() {
            if (mLoadListener != null) {
              mLoadListener.onAdCacheLoaded();
            }
            Log.d(TAG, "DorlebexRewardedAdapter | onAdReady");
          }

          @Override
          public void onLoadFailed() {
            // Load failures use code "0", while no offers, missing credentials and init errors use
            // "1".
            mLoadListener.onAdLoadError("0", "DorlebexRewardedAdapter | onLoadFailed");
            Log.d(TAG, "DorlebexRewardedAdapter | onLoadFailed");
          }

          @Override
          public void onNoOffers() {
            mLoadListener.onAdLoadError("1", "DorlebexRewardedAdapter | onNoOffers");
            Log.d(TAG, "DorlebexRewardedAdapter | onNoOffers");
          }
        },
        new BaseInterstitial.IOnInterstitialRewardedEventListener() {
          @Override
          public void onRewardReceived() {

            // The developer listener is read from the manager when the event fires, so whichever
            // listener is set at that moment is notified, and it is notified before the mediation
            // reward callback.
            BaseInterstitial.IOnInterstitialRewardedEventListener developerListener = mDorlebexManager.getDeveloperRewardedListener();
            if (developerListener != null) {
              developerListener.onRewardReceived();
            }

            if (mImpressionListener != null) {
              mImpressionListener.onReward();
            }

            Log.d(TAG, "DorlebexRewardedAdapter | onRewardReceived");
          }

          @Override
          public void onRewardedStarted() {

            // Same order as for rewards: the developer listener first, then the mediation
            // play-start callback.
            BaseInterstitial.IOnInterstitialRewardedEventListener developerListener = mDorlebexManager.getDeveloperRewardedListener();
            if (developerListener != null) {
              developerListener.onRewardedStarted();
            }

            if (mImpressionListener != null) {
              mImpressionListener.onRewardedVideoAdPlayStart();
            }

            Log.d(TAG, "DorlebexRewardedAdapter | onRewardedStarted");
          }
        }
    );
  }

  @Override
  public void destory() {

  }

  @Override
  public String getNetworkPlacementId() {
    return mUnitid;
  }

  @Override
  public String getNetworkSDKVersion() {
    if (mDorlebexManager != null) {
      return mDorlebexManager.getSDKVersion();
    }
    return "0";
  }

  @Override
  public String getNetworkName() {
    return DorlebexManager.getNetworkName();
  }

  @Override
  public boolean isAdReady() {
    // Returns false when no rewarded object exists yet and also when one exists but is not loaded.
    DorlebexInterstitial rewarded = mDorlebexManager.getRewarded();

    if (rewarded != null && rewarded.isLoaded()) {
      return true;
    }

    return false;
  }

  @Override
  public void show(Activity activity) {

    Log.d(TAG, "DorlebexRewardedAdapter | showRewarded");

    DorlebexInterstitial rewarded = mDorlebexManager.getRewarded();
    // Requires that an earlier load created the rewarded object, which is the state isAdReady
    // checks for.
    rewarded.show();
  }
}
