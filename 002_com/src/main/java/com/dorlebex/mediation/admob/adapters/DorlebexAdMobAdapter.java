/*
 * Lets AdMob mediation load and show Dorlebex rewarded ads. initialize reports success at once.
 * Each loadRewardedAd either loads straight away or, while the SDK is not initialized, reads the
 * credentials, queues a listener in the static pending list and starts SDK initialization. The
 * shared initListener hands the init result to every queued listener. A loaded ad is kept on the
 * adapter instance, together with the callback that AdMob's onSuccess returns; the Dorlebex ad
 * events are forwarded to that callback, and showAd plays the ad if it is still loaded.
 */
package com.dorlebex.mediation.admob.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAd;
import com.dorlebex.sdk.api.ads.fullscreen.rewarded.RewardedAdCallback;
import com.dorlebex.sdk.api.general.DorlebexError;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import net.dorlebex.mediation.admob.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * AdMob mediation adapter for Dorlebex rewarded ads. As in the MAX adapter, the Dorlebex SDK is
 * initialized on the first load, which brings the Activity and the publisher_id and token.
 */
public class DorlebexAdMobAdapter extends Adapter implements MediationRewardedAd {

  private static final String TAG = DorlebexAdMobAdapter.class.getSimpleName();

  /**
   * Set only by a successful load and replaced by each later one; it is null before the first
   * success, which showAd checks for.
   */
  private RewardedAd mRewardedAd;
  /**
   * The callback returned by onSuccess; every ad event after the load, and the failure branch of
   * showAd, report through it.
   */
  private MediationRewardedAdCallback mRewardedAdCallback;

  // The Dorlebex SDK holds one listener, so every load that waits for init is kept here and told
  // the result by initListener.
  private static final List<SDKEventListener> pendingInitListeners = new ArrayList<>();
  /**
   * One static listener is installed on every init attempt. Because it drains the whole pending
   * list, each queued load hears the result exactly once, whichever adapter instance queued it.
   */
  private static final SDKEventListener initListener = new SDKEventListener() {
    @Override
    public void onInitSuccess() {
      // Listeners run outside the lock; a load queued after the take waits for the next init
      // result.
      for (SDKEventListener listener : takePendingInitListeners()) {
        listener.onInitSuccess();
      }
    }

    @Override
    public void onInitError(String s) {
      for (SDKEventListener listener : takePendingInitListeners()) {
        listener.onInitError(s);
      }
    }
  };

  /**
   * Copies and clears under one lock, so a listener can neither be lost nor be called twice when
   * loads are added while a result is being handed out.
   */
  private static List<SDKEventListener> takePendingInitListeners() {
    synchronized (pendingInitListeners) {
      List<SDKEventListener> listeners = new ArrayList<>(pendingInitListeners);
      pendingInitListeners.clear();
      return listeners;
    }
  }

  @Override
  public void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations) {
    // Nothing to start yet: the credentials come with the load.
    callback.onInitializationSucceeded();
  }

  @Override
  public VersionInfo getVersionInfo() {
    return toVersionInfo(BuildConfig.ADAPTER_VERSION);
  }

  @Override
  public VersionInfo getSDKVersionInfo() {
    return toVersionInfo(DorlebexSDK.getSDKVersion());
  }

  /** Reads a version of the form major.minor.micro. */
  private static VersionInfo toVersionInfo(String version) {
    // For "2.0.3" the result is VersionInfo(2, 0, 3); a version with fewer than three parts throws
    // ArrayIndexOutOfBoundsException, and a part that is not a number throws
    // NumberFormatException.
    String[] parts = version.split("\\.");
    return new VersionInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
  }

  /**
   * The server parameter under "parameter" is JSON with publisher_id and token; it is read only while
   * the SDK is not initialized.
   */
  @Override
  public void loadRewardedAd(
      MediationRewardedAdConfiguration configuration,
      final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback
  ) {
    // The context is cast without a check, so it must be an Activity or a ClassCastException
    // follows.
    final Activity activity = (Activity) configuration.getContext();
    // Once the SDK is initialized the server parameter is not read at all, so even a missing one
    // does not stop the load.
    if (DorlebexSDK.isInitialised()) {
      loadDorlebexRewardedAd(activity, callback);
      return;
    }
    String parameter = configuration.getServerParameters().getString("parameter");
    if (parameter == null) {
      callback.onFailure("Missing Dorlebex parameter");
      return;
    }
    String publisherId;
    String token;
    try {
      // JSONObject.getString throws for an absent key, so {"publisher_id": "pub"} fails with
      // "Unreadable Dorlebex parameter: No value for token"; text that is not JSON fails the same
      // way.
      JSONObject json = new JSONObject(parameter);
      publisherId = json.getString("publisher_id");
      token = json.getString("token");
    } catch (JSONException e) {
      callback.onFailure("Unreadable Dorlebex parameter: " + e.getMessage());
      return;
    }
    DorlebexSDK.setExtension("admob", BuildConfig.ADAPTER_VERSION);
    // Each waiting load gets its own listener, bound to its own activity and AdMob callback, so
    // concurrent loads are answered separately.
    SDKEventListener onInitialized = new SDKEventListener() {
      @Override
      public void onInitSuccess() {
        loadDorlebexRewardedAd(activity, callback);
      }

      @Override
      public void onInitError(String s) {
        Log.d(TAG, "Failed to init SDK::" + s);
        callback.onFailure(s);
      }
    };
    // Queued before the SDK listener is set and initialize is called, so a result given during
    // initialize still reaches this load.
    synchronized (pendingInitListeners) {
      pendingInitListeners.add(onInitialized);
    }
    DorlebexSDK.setSDKListener(initListener);
    DorlebexSDK.initialize(activity, publisherId, token);
  }

  private void loadDorlebexRewardedAd(
      Activity activity,
      final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback
  ) {
    // The event callbacks close over this adapter instance, so a later load on the same instance
    // replaces the ad and callback that earlier events use.
    RewardedAd.load(activity, new RewardedAdCallback() {
      @Override
      public void onAdLoaded(RewardedAd rewardedAd) {
        mRewardedAd = rewardedAd;
        mRewardedAdCallback = callback.onSuccess(DorlebexAdMobAdapter.this);
      }

      @Override
      public void onAdFailedToLoad(DorlebexError dorlebexError) {
        Log.d(TAG, "Rewarded onAdFailedToLoad:: " + dorlebexError);
        callback.onFailure(dorlebexError.getMessage());
      }

      @Override
      public void onAdShown(RewardedAd rewardedAd) {
        // Opened comes before video start, which is the order AdMob sees in the tests.
        mRewardedAdCallback.onAdOpened();
        mRewardedAdCallback.onVideoStart();
      }

      @Override
      public void onAdFailedToShow(DorlebexError dorlebexError) {
        mRewardedAdCallback.onAdFailedToShow(dorlebexError.getMessage());
      }

      @Override
      public void onAdImpression() {
        mRewardedAdCallback.reportAdImpression();
      }

      @Override
      public void onAdClosed(RewardedAd rewardedAd) {
        mRewardedAdCallback.onAdClosed();
      }

      @Override
      public void onRewardReceived() {
        // AdMob's default reward item is reported; no amount from Dorlebex is passed on.
        mRewardedAdCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
      }
    });
  }

  @Override
  public void showAd(Context context) {
    // isLoaded is expected to be false once the ad has been shown, so a second showAd reports a
    // failure to show.
    if (mRewardedAd != null && mRewardedAd.isLoaded()) {
      mRewardedAd.show();
    } else {
      mRewardedAdCallback.onAdFailedToShow("No Dorlebex rewarded ad is loaded");
    }
  }
}
