package com.dorlebex.mediation.topon.adapters;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one manager that the TopOn adapters share: the publisher's credentials, the Dorlebex SDK's state
 * and the one interstitial and one rewarded ad that every adapter instance works on.
 */
public class DorlebexManager {

  private static final DorlebexManager INSTANCE = new DorlebexManager();

  private String mPublisherId;
  private String mPublisherToken;
  private DorlebexInterstitial mInterstitial;
  private DorlebexInterstitial mRewarded;
  private BaseInterstitial.IOnInterstitialRewardedEventListener mDeveloperRewardedListener;
  private final List<SDKEventListener> mPendingInitListeners = new ArrayList<>();

  public static DorlebexManager getInstance() {
    return INSTANCE;
  }

  public static String getNetworkName() {
    return "Dorlebex";
  }

  // The server extras carry the same keys as the MAX adapter's custom_parameters; an absent value
  // gives null.
  private static String getParam(Map<String, Object> serverExtras, String key) {
    Object value = serverExtras.get(key);
    return value == null ? null : value.toString();
  }

  public String getPublisherIdFromParams(Map<String, Object> serverExtras) {
    return getParam(serverExtras, "publisher_id");
  }

  public String getPublisherTokenFromParams(Map<String, Object> serverExtras) {
    return getParam(serverExtras, "token");
  }

  public String getUnitIDFromParams(Map<String, Object> serverExtras) {
    return getParam(serverExtras, "unit_id");
  }

  public void setDorlebexPublisherId(String publisherId) {
    mPublisherId = publisherId;
  }

  public void setDorlebexPublisherToken(String publisherToken) {
    mPublisherToken = publisherToken;
  }

  /**
   * Initializes the Dorlebex SDK with the stored id and token; the result goes to the given listener
   * and to those of the other loads still waiting for it, as the SDK holds only one listener.
   */
  public void initDorlebexSDK(Activity activity, SDKEventListener listener) {
    synchronized (mPendingInitListeners) {
      mPendingInitListeners.add(listener);
    }
    DorlebexSDK.setSDKListener(new SDKEventListener() {
      @Override
      public void onInitSuccess() {
        for (SDKEventListener pending : takePendingInitListeners()) {
          pending.onInitSuccess();
        }
      }

      @Override
      public void onInitError(String s) {
        for (SDKEventListener pending : takePendingInitListeners()) {
          pending.onInitError(s);
        }
      }
    });
    DorlebexSDK.initialize(activity, mPublisherId, mPublisherToken);
  }

  private List<SDKEventListener> takePendingInitListeners() {
    synchronized (mPendingInitListeners) {
      List<SDKEventListener> listeners = new ArrayList<>(mPendingInitListeners);
      mPendingInitListeners.clear();
      return listeners;
    }
  }

  public boolean getIsDorlebexInitialized() {
    return DorlebexSDK.isInitialised();
  }

  public String getSDKVersion() {
    return DorlebexSDK.getSDKVersion();
  }

  public DorlebexBannerView getDorlebexBanner(Activity activity) {
    return new DorlebexBannerView(activity);
  }

  public void setupDorlebexBanner(DorlebexBannerView banner, BANNER_POSITION position, DorlebexBannerListener listener) {
    banner.setBannerPosition(position);
    banner.setDorlebexBannerListener(listener);
  }

  public void createDorlebexInterstitial(Activity activity) {
    mInterstitial = new DorlebexInterstitial(activity);
  }

  public DorlebexInterstitial getInterstitial() {
    return mInterstitial;
  }

  public void setupDorlebexInterstitial(DorlebexInterstitial interstitial, BaseInterstitial.IOnInterstitialEventListener listener) {
    interstitial.setOnInterstitialEventListener(listener);
  }

  public void createDorlebexRewadrded(Activity activity) {
    mRewarded = new DorlebexInterstitial(activity);
  }

  public DorlebexInterstitial getRewarded() {
    return mRewarded;
  }

  public void setupDorlebexRewadrded(
      DorlebexInterstitial rewarded,
      BaseInterstitial.IOnInterstitialEventListener listener,
      BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener
  ) {
    rewarded.setOnInterstitialEventListener(listener);
    rewarded.setOnInterstitialRewardedEventListener(rewardedListener);
  }

  /**
   * The app's own listener for rewarded events; the rewarded adapter tells it of each before TopOn.
   */
  public void setDeveloperRewardedListener(BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
    mDeveloperRewardedListener = listener;
  }

  public BaseInterstitial.IOnInterstitialRewardedEventListener getDeveloperRewardedListener() {
    return mDeveloperRewardedListener;
  }
}
