/*
 * Drives the Dorlebex adapter under Robolectric the way AppLovin MAX would. The test builds an
 * activity whose content is a FrameLayout, creates an AppLovinSdk, and constructs the adapter by
 * name with that SDK. It then initializes the adapter and loads and shows an interstitial, a
 * rewarded ad and a banner, in that order. One proxy serves as both MAX parameter interfaces and
 * answers every call with the same server Bundle. Listener proxies print each call, and any call
 * whose first argument is a View adds that view to the container, which is how the banner gets
 * placed. The test ends by clicking the banner, destroying the adapter and printing how many views
 * remain.
 */
package com.dorlebex.example;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** Does AppLovin MAX's part: creates the adapter by its class name, then loads and shows each format. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxExample {

    /**
     * Receives any view handed to a listener; it must be set before a listener gets a View.
     */
    private FrameLayout adViewContainer;

    /** A MAX listener that prints each call it receives and places a banner view it is given. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Checks only the first argument, for example the view a banner load callback passes;
            // calls without arguments skip the check.
            if (args != null && args[0] instanceof View) {
                adViewContainer.addView((View) args[0]);
            }
            System.out.println("MAX received " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Returns null from every method, so all listener calls are treated as void.
            return null;
        }));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adViewContainer = new FrameLayout(activity);
        // Making the container the content view puts any banner added to it inside the activity's
        // view hierarchy.
        activity.setContentView(adViewContainer);
        // Android sets these on a phone; the AppLovin SDK reads them.
        ApplicationInfo info = activity.getApplicationInfo();
        info.sourceDir = System.getProperty("java.io.tmpdir");
        info.nativeLibraryDir = info.sourceDir;
        // The SDK instance is built from a placeholder key and is used only to construct the
        // adapter.
        AppLovinSdk sdk = AppLovinSdk.getInstance("example key", new AppLovinSdkSettings(activity), activity);
        // Looked up by name and built through a constructor that takes the AppLovinSdk, as MAX
        // adapters are.
        Object adapter = Class.forName("com.applovin.mediation.adapters.DorlebexMediationAdapter")
                .getConstructor(AppLovinSdk.class).newInstance(sdk);

        Bundle custom = new Bundle();
        custom.putString("publisher_id", "example-publisher");
        custom.putString("token", "example-token");
        Bundle server = new Bundle();
        server.putBundle("custom_parameters", custom);
        // Each method of either interface returns the server bundle regardless of which method it
        // is, so wherever the adapter reads parameters it finds custom_parameters holding the
        // publisher id and token.
        MaxAdapterResponseParameters parameters = (MaxAdapterResponseParameters) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MaxAdapterResponseParameters.class, MaxAdapterInitializationParameters.class}, (proxy, method, args) -> server);

        // A single object implements MaxAdapter and each format interface; the casts below fail at
        // run time if it lacks a format.
        MaxAdapter maxAdapter = (MaxAdapter) adapter;
        System.out.println("Dorlebex SDK " + maxAdapter.getSdkVersion() + ", adapter " + maxAdapter.getAdapterVersion());
        // The same proxy is cast to the initialization interface, which works because it
        // implements both interfaces.
        maxAdapter.initialize((MaxAdapterInitializationParameters) parameters, activity, listener(MaxAdapter.OnCompletionListener.class));

        // One listener is shared by load and show, so the show events print as well.
        MaxInterstitialAdapterListener interstitialListener = listener(MaxInterstitialAdapterListener.class);
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(parameters, activity, interstitialListener);
        // The rewarded and banner loads below run after this drain, so an init answer posted
        // earlier has already arrived by then.
        ShadowLooper.idleMainLooper(); // Dorlebex answers init on the main thread's next turn
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(parameters, activity, interstitialListener);

        MaxRewardedAdapterListener rewardedListener = listener(MaxRewardedAdapterListener.class);
        ((MaxRewardedAdapter) adapter).loadRewardedAd(parameters, activity, rewardedListener);
        ((MaxRewardedAdapter) adapter).showRewardedAd(parameters, activity, rewardedListener);

        ((MaxAdViewAdapter) adapter).loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, listener(MaxAdViewAdapterListener.class));
        System.out.println("The user clicks the banner to close it");
        // The container's first child exists only if a listener was given the banner view; the
        // click stands for the user closing it.
        adViewContainer.getChildAt(0).performClick();
        maxAdapter.onDestroy();
        // The count shows whether onDestroy took the banner out of the container.
        System.out.println("After onDestroy the container holds " + adViewContainer.getChildCount() + " views");
    }
}
