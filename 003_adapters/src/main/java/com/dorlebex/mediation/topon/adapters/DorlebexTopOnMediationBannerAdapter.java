/*
 * Loads a banner for the mediation layer. loadCustomNetworkAd stores the unit id, then either
 * starts the SDK or goes straight to continueRequestBannerAd; the SDK is started only when the
 * manager reports it is not initialized and both publisher id and token are non-empty. A
 * successful init leads to that same request method, so both routes end there. The manager builds
 * and wires the banner view, and its listener turns SDK callbacks into load results (cached or
 * error) and impression events (show, close). getBannerView returns the stored view and destory
 * tears it down.
 */
package com.dorlebex.mediation.topon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.util.Map;

/**
 * Adapter that lets the TopOn mediation layer load a Dorlebex banner. SDK state is shared through the
 * DorlebexManager singleton.
 */
public class DorlebexTopOnMediationBannerAdapter extends CustomBannerAdapter {

  private static final String TAG = "DorlebexTopOnMediationBannerAdapter";

  /**
   * Every banner request uses this position, and no caller can pick another.
   */
  private static final BANNER_POSITION DEFAULT_BANNER_POSITION = BANNER_POSITION.BOTTOM;

  /**
   * Set only in continueRequestBannerAd, so it stays null until a request reaches that method;
   * until then getBannerView returns null and destory skips the destroy call.
   */
  private DorlebexBannerView mDorlebexBanner;
  private DorlebexManager mDorlebexManager;
  /**
   * Starts empty so getNetworkPlacementId never returns null before a load; each load overwrites
   * it with the value the manager extracts.
   */
  private String mUnitid = "";

  public DorlebexTopOnMediationBannerAdapter() {
    mDorlebexManager = DorlebexManager.getInstance();
  }

  @Override
  public void loadCustomNetworkAd(
      final Context context,
      Map<String, Object> serverExtras,
      Map<String, Object> localExtras
  ) {

    // Stored before the init check, so the placement id is available even if the load then fails.
    mUnitid = mDorlebexManager.getUnitIDFromParams(serverExtras);

    // Init state lives in the singleton, so only the first load pays for setup and later loads go
    // straight to the request.
    if (!mDorlebexManager.getIsDorlebexInitialized()) {
      String publisherId = mDorlebexManager.getPublisherIdFromParams(serverExtras);
      String publisherToken = mDorlebexManager.getPublisherTokenFromParams(serverExtras);

      // Credentials are written to the manager before init because initDorlebexSDK receives only
      // the activity and a listener; a null or empty value reports error code "1" instead.
      if (publisherId != null && publisherToken != null && !publisherId.equals("") && !publisherToken.equals("")) {
        mDorlebexManager.setDorlebexPublisherId(publisherId);
        mDorlebexManager.setDorlebexPublisherToken(publisherToken);

        // Requires an Activity context; any other Context type throws ClassCastException at this
        // cast.
        Activity activity = (Activity) context;
        initDorlebex(activity);
      } else if (mLoadListener != null) {
        mLoadListener.onAdLoadError("1", "dorlebexBannerAdapter | missing publisher id or token");
      }

    } else {
      Activity activity = (Activity) context;
      continueRequestBannerAd(activity);
    }
  }

  private void initDorlebex(final Activity activity) {
    // Loading resumes asynchronously from onInitSuccess; on init error the load listener gets code
    // "1" and no banner is created.
    mDorlebexManager.initDorlebexSDK(activity, new SDKEventListener() {
      @Override
      public void onInitSuccess() {
        Log.d(TAG, "dorlebexBannerAdapter | onInitSuccess");
        continueRequestBannerAd(activity);
      }

      @Override
      public void onInitError(String s) {
        if (mLoadListener != null) {
          mLoadListener.onAdLoadError("1", "dorlebexBannerAdapter | init Error");
        }
        Log.d(TAG, "dorlebexBannerAdapter | onInitError: " + s);
      }
    });
  }

  /**
   * Making request for dorlebex banner
   */
  private void continueRequestBannerAd(Activity activity) {

    // Kept in the field so the listener callbacks, getBannerView and destory all act on this same
    // view instance.
    mDorlebexBanner = mDorlebexManager.getDorlebexBanner(activity);

    mDorlebexManager.setupDorlebexBanner(mDorlebexBanner, DEFAULT_BANNER_POSITION, new DorlebexBannerListener() {
      @Override
      public void onBannerReady() {
        mDorlebexBanner.setBackgroundColor(Color.TRANSPARENT);

        if (mLoadListener != null) {
          // The fill is reported to the mediation layer before show() makes the view visible.
          mLoadListener.onAdCacheLoaded();
        }
        mDorlebexBanner.show();

        Log.d(TAG, "dorlebexBannerAdapter | onBannerReady");
      }

      @Override
      public void onBannerViewAdded() {

        if (mImpressionEventListener != null) {
          // The impression is counted when the view is added, not when the banner becomes ready.
          mImpressionEventListener.onBannerAdShow();
        }

        Log.d(TAG, "dorlebexBannerAdapter | onBannerViewAdded");
      }

      @Override
      public void onBannerError(String errorMessage) {
        Log.e(TAG, "dorlebexBannerAdapter | onBannerError: " + errorMessage);
        if (mLoadListener != null) {
          // SDK errors use code "0", while missing credentials, init failure and no offers use
          // "1".
          mLoadListener.onAdLoadError("0", "dorlebexBannerAdapter | onBannerError Error");
        }
      }

      @Override
      public void onBannerClose() {
        if (mImpressionEventListener != null) {
          mImpressionEventListener.onBannerAdClose();
        }
        Log.d(TAG, "dorlebexBannerAdapter | onBannerClose");
      }

      @Override
      public void onBannerNoOffers() {
        if (mLoadListener != null) {
          mLoadListener.onAdLoadError("1", "dorlebexBannerAdapter | onBannerNoOffers");
        }
        Log.d(TAG, "dorlebexBannerAdapter | onBannerNoOffers");
      }
    });

    // Layout is prepared without display so load() can run; the view is shown only later, in
    // onBannerReady.
    mDorlebexBanner.setLayoutWithoutShowing();
    mDorlebexBanner.load();
  }

  @Override
  public void destory() {
    Log.d(TAG, "dorlebexBannerAdapter | onDestroy");
    // Covers destroy being called before any request reached continueRequestBannerAd.
    if (mDorlebexBanner != null) {
      mDorlebexBanner.destroy();
    }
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
    // Returns "0" as the version string when no manager is available.
    return "0";
  }

  @Override
  public String getNetworkName() {
    return DorlebexManager.getNetworkName();
  }

  @Override
  public View getBannerView() {
    return mDorlebexBanner;
  }

}
