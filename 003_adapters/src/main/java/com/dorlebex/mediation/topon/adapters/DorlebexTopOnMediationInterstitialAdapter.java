/*
 * Drives one interstitial, held by the shared manager, through load and show. loadCustomNetworkAd
 * records the unit id, then either initializes the SDK (which needs non-empty credentials) or goes
 * directly to continueRequestInterstitialAd. That method creates the ad in the manager if it is
 * absent and registers this adapter's event listener through setDorlebexAd. It then either loads
 * the ad or reports an already loaded one at once. isAdReady and show read the same shared object,
 * and SDK events go to the load listener (ready, failure, no offers) and the impression listener
 * (open, close).
 */
package com.dorlebex.mediation.topon.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.util.Map;

/**
 * Adapter for Dorlebex interstitials under TopOn. The interstitial object lives in the shared
 * DorlebexManager, so every instance of this adapter works on the same ad.
 */
public class DorlebexTopOnMediationInterstitialAdapter extends CustomInterstitialAdapter {

  private static final String TAG = "DorlebexTopOnMediationInterstitialAdapter";

  /**
   * Empty until the first load, then holds the value extracted from the server extras.
   */
  private String mUnitid = "";
  private DorlebexManager mDorlebexManager;

  public DorlebexTopOnMediationInterstitialAdapter() {
    mDorlebexManager = DorlebexManager.getInstance();
  }

  @Override
  public void loadCustomNetworkAd(
      Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras
  ) {
    mUnitid = mDorlebexManager.getUnitIDFromParams(serverExtras);

    // Init state is shared through the singleton; once it is set, later loads skip the credential
    // checks entirely.
    if (!mDorlebexManager.getIsDorlebexInitialized()) {
      String publisherId = mDorlebexManager.getPublisherIdFromParams(serverExtras);
      String publisherToken = mDorlebexManager.getPublisherTokenFromParams(serverExtras);

      // Both values must be non-null and non-empty; otherwise error code "1" is reported and no
      // init is attempted.
      if (publisherId != null && publisherToken != null && !publisherId.equals("") && !publisherToken.equals("")) {
        mDorlebexManager.setDorlebexPublisherId(publisherId);
        mDorlebexManager.setDorlebexPublisherToken(publisherToken);

        // Requires an Activity context; another Context type fails this cast.
        Activity activity = (Activity) context;
        initDorlebex(activity);
      } else {
        mLoadListener.onAdLoadError("1", "dorlebexInterstitialAdapter | missing publisher id or token");
      }
    } else {
      Activity activity = (Activity) context;
      continueRequestInterstitialAd(activity);
    }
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
    // Returns false when no interstitial has been created yet and also when one exists but has not
    // finished loading.
    DorlebexInterstitial interstitial = mDorlebexManager.getInterstitial();

    if (interstitial != null && interstitial.isLoaded()) {
      return true;
    }

    return false;
  }

  @Override
  public void show(Activity activity) {
    Log.d(TAG, "dorlebexInterstitialAdapter | showInterstitial");

    DorlebexInterstitial interstitial = mDorlebexManager.getInterstitial();
    // Requires that an earlier load created the interstitial in the manager, which is the state
    // isAdReady checks for.
    interstitial.show();
  }

  /**
   * Making request for dorlebex Interstitial
   */
  private void continueRequestInterstitialAd(Activity activity) {

    // Created once and then reused, so later loads from any instance of this adapter find it in
    // the manager and skip creation.
    if (mDorlebexManager.getInterstitial() == null) {
      mDorlebexManager.createDorlebexInterstitial(activity);
    }

    // Runs after the creation step on every request, because setDorlebexAd reads the interstitial
    // back from the manager to attach this adapter's listener.
    setDorlebexAd();

    Log.d(TAG, "dorlebexInterstitialAdapter | continueRequestInterstitialAd");
    DorlebexInterstitial dorlebexInterstitial = mDorlebexManager.getInterstitial();

    // An ad that an earlier request already loaded is reported as cached at once instead of
    // loading again; otherwise the result arrives later through onReady, onLoadFailed or
    // onNoOffers.
    if (!dorlebexInterstitial.isLoaded()) {
      dorlebexInterstitial.loadAd();
    } else {
      if (mLoadListener != null) {
        mLoadListener.onAdCacheLoaded();
      }
    }
  }

  /**
   * Initializing dorlebex SDK with publisher id and token
   */
  private void initDorlebex(final Activity activity) {

    // The request continues only from onInitSuccess, so loading waits for init; an init error
    // fails the load with code "1".
    mDorlebexManager.initDorlebexSDK(activity, new SDKEventListener() {
      @Override
      public void onInitSuccess() {
        Log.d(TAG, "dorlebexInterstitialAdapter | onInitSuccess");
        continueRequestInterstitialAd(activity);
      }

      @Override
      public void onInitError(String s) {
        mLoadListener.onAdLoadError("1", "dorlebexInterstitialAdapter | init Error");
        Log.d(TAG, "dorlebexInterstitialAdapter | onInitError: " + s);
      }
    });
  }

  /**
   * Attaches a listener to the manager's current interstitial that maps SDK events to mediation
   * callbacks; it must run after the interstitial exists.
   */
  private void setDorlebexAd() {
    mDorlebexManager.setupDorlebexInterstitial(
        mDorlebexManager.getInterstitial(), new BaseInterstitial.IOnInterstitialEventListener() {
          @Override
          public void onClosed() {
            if (mImpressListener != null) {
              mImpressListener.onInterstitialAdClose();
            }
            Log.d(TAG, "dorlebexInterstitialAdapter | onAdClosed");
          }

          @Override
          public void onOpened() {
            if (mImpressListener != null) {
              mImpressListener.onInterstitialAdShow();
            }
            Log.d(TAG, "dorlebexInterstitialAdapter | onAdOpened");
          }

          @Override
          public void onReady() {
            if (mLoadListener != null) {
              mLoadListener.onAdCacheLoaded();
            }
            Log.d(TAG, "dorlebexInterstitialAdapter | onAdLoaded");
          }

          @Override
          public void onLoadFailed() {
            // Load failures use code "0" and no-offer results use code "1", so the two outcomes
            // can be told apart.
            mLoadListener.onAdLoadError("0", "dorlebexInterstitialAdapter | onLoadFailed");
            Log.d(TAG, "dorlebexInterstitialAdapter | onLoadFailed");
          }

          @Override
          public void onNoOffers() {
            mLoadListener.onAdLoadError("1", "dorlebexInterstitialAdapter | onNoOffers");
            Log.d(TAG, "dorlebexInterstitialAdapter | onNoOffers");
          }
        }
    );
  }

}
