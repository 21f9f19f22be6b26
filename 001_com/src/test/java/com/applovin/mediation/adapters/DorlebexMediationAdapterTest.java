/*
 * Robolectric tests that drive the MAX adapter for Dorlebex through initialization, interstitial,
 * rewarded and banner ads, and through its failure paths. Each listener is a proxy from host that
 * appends every call to calls as text, and each test compares that list in order.
 * StandInSwitch.set picks the outcome the assertions expect from the Dorlebex SDK.
 * ShadowLooper.idleMainLooper runs queued main-looper work, so the tests idle after a load before
 * they show or assert. setUp builds a fresh Activity, SDK and adapter for every test.
 */
package com.applovin.mediation.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.StandInSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexMediationAdapterTest {

    /**
     * Every proxy from host appends here, so the calls of all listeners in a test share one
     * ordered list; JUnit makes a new test instance per test, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private DorlebexMediationAdapter adapter;
    /**
     * host adds any View handed to a listener into this layout, so the banner test finds the
     * banner as child 0 and can see it removed after onDestroy.
     */
    private FrameLayout hostView;

    @Before
    public void setUp() throws Exception {
        // FILL is set at the start of every test, so an error answer chosen in errorPaths does not
        // carry into the next test.
        StandInSwitch.set(StandInSwitch.Answer.FILL);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hostView = new FrameLayout(activity);
        ApplicationInfo info = activity.getApplicationInfo();
        // Both paths are pointed at the JVM's temporary directory so that they name a directory
        // that exists before AppLovinSdk.getInstance runs.
        info.sourceDir = System.getProperty("java.io.tmpdir");
        info.nativeLibraryDir = info.sourceDir;
        AppLovinSdk sdk = AppLovinSdk.getInstance("any key", new AppLovinSdkSettings(activity), activity);
        // The adapter is looked up by class name and built through its public constructor that
        // takes the AppLovinSdk.
        adapter = (DorlebexMediationAdapter) Class.forName("com.applovin.mediation.adapters.DorlebexMediationAdapter")
                .getConstructor(AppLovinSdk.class).newInstance(sdk);
    }

    /** A host listener of the given type that records each call with its arguments and places a view it is given. */
    private <T> T host(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A Proxy passes null for a method with no parameters, so args[0] is read only when
            // there is at least one argument. A View argument goes into hostView and is dropped
            // from the record, so a call with the banner view is logged by name alone, such as
            // onAdViewAdLoaded.
            if (args != null && args[0] instanceof View) {
                hostView.addView((View) args[0]);
                args = null;
            }
            // Other arguments are kept through Arrays.toString; a completion call with
            // INITIALIZED_SUCCESS and null is logged as onCompletion[INITIALIZED_SUCCESS, null].
            // Returning null fits only methods that return void or an object.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /**
     * Every method of the returned parameters answers with the same server Bundle. With a null
     * publisherId no custom_parameters bundle is added, which the adapter reports as a missing
     * publisherId and token; an empty token is reported the same way.
     */
    private MaxAdapterResponseParameters parameters(String publisherId, String token) {
        Bundle server = new Bundle();
        if (publisherId != null) {
            Bundle custom = new Bundle();
            custom.putString("publisher_id", publisherId);
            custom.putString("token", token);
            server.putBundle("custom_parameters", custom);
        }
        return (MaxAdapterResponseParameters) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MaxAdapterResponseParameters.class}, (proxy, method, args) -> server);
    }

    @Test
    public void initializeReportsSuccessAndVersions() {
        adapter.initialize(host(MaxAdapterInitializationParameters.class), activity, host(MaxAdapter.OnCompletionListener.class));

        assertEquals(List.of("onCompletion[INITIALIZED_SUCCESS, null]"), calls);
        assertEquals(DorlebexSDK.getSDKVersion(), adapter.getSdkVersion());
        assertEquals("1.1.0", adapter.getAdapterVersion());
    }

    @Test
    public void interstitialInitializesLoadsAndShows() {
        MaxInterstitialAdapterListener listener = host(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(parameters("pub", "tok"), activity, listener);
        // Runs the queued main-looper work so that the load has ended before the show.
        ShadowLooper.idleMainLooper();
        adapter.showInterstitialAd(parameters("pub", "tok"), activity, listener);

        assertEquals(true, DorlebexSDK.isInitialised());
        // No idle follows the show, so the display and hide calls must arrive during
        // showInterstitialAd itself.
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"), calls);
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        MaxRewardedAdapterListener listener = host(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(parameters("pub", "tok"), activity, listener);
        ShadowLooper.idleMainLooper();
        adapter.showRewardedAd(parameters("pub", "tok"), activity, listener);

        assertEquals(4, calls.size());
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed"), calls.subList(0, 2));
        // The reward call is matched by prefix only, since the text of its arguments is not fixed
        // here.
        assertEquals(true, calls.get(2).startsWith("onUserRewarded"));
        assertEquals("onRewardedAdHidden", calls.get(3));
    }

    @Test
    public void loadsStartedBeforeInitEndsAreAllAnswered() {
        // Both loads start before the looper is idled, so neither finds an initialized SDK; each
        // must still get its own loaded call.
        adapter.loadInterstitialAd(parameters("pub", "tok"), activity, host(MaxInterstitialAdapterListener.class));
        adapter.loadRewardedAd(parameters("pub", "tok"), activity, host(MaxRewardedAdapterListener.class));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("onInterstitialAdLoaded", "onRewardedAdLoaded"), calls);
    }

    @Test
    public void bannerLoadsShowsClosesAndIsDestroyed() {
        adapter.loadAdViewAd(parameters("pub", "tok"), MaxAdFormat.BANNER, activity, host(MaxAdViewAdapterListener.class));
        ShadowLooper.idleMainLooper();
        // The banner can reach hostView only through host, which adds the View given to the ad
        // view listener.
        View banner = hostView.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A click is expected to close the banner, giving onAdViewAdHidden, and onDestroy then
        // detaches it from hostView.
        banner.performClick();
        adapter.onDestroy();

        assertEquals("com.dorlebex.sdk.api.ads.banner.DorlebexBannerView", banner.getClass().getName());
        assertEquals(List.of("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdHidden"), calls);
        assertEquals(0, hostView.getChildCount());
    }

    @Test
    public void errorPaths() {
        MaxInterstitialAdapterListener interstitial = host(MaxInterstitialAdapterListener.class);
        MaxRewardedAdapterListener rewarded = host(MaxRewardedAdapterListener.class);
        // A show before any load is expected to report a load failure with NOT_INITIALIZED. The
        // next two loads fail at once, without an idle: one has no custom parameters and the other
        // has an empty token.
        adapter.showInterstitialAd(parameters("pub", "tok"), activity, interstitial);
        adapter.loadInterstitialAd(parameters(null, null), activity, interstitial);
        adapter.loadRewardedAd(parameters("pub", ""), activity, rewarded);
        // Each later answer is followed by an idle, so that its failure is recorded before the
        // switch changes again.
        StandInSwitch.set(StandInSwitch.Answer.INIT_REFUSED);
        adapter.loadRewardedAd(parameters("pub", "tok"), activity, rewarded);
        ShadowLooper.idleMainLooper();
        StandInSwitch.set(StandInSwitch.Answer.LOAD_ERROR);
        adapter.loadInterstitialAd(parameters("pub", "tok"), activity, interstitial);
        ShadowLooper.idleMainLooper();
        // No rewarded ad loaded successfully, so the show reports AD_NOT_READY.
        adapter.showRewardedAd(parameters("pub", "tok"), activity, rewarded);

        // Errors are compared by their text, since host records arguments through Arrays.toString.
        assertEquals(List.of(
                "onInterstitialAdLoadFailed[" + MaxAdapterError.NOT_INITIALIZED + "]",
                "onInterstitialAdLoadFailed[" + new MaxAdapterError(-5204, "Missing Dorlebex publisherId and token") + "]",
                "onRewardedAdLoadFailed[" + new MaxAdapterError(-5204, "Missing Dorlebex publisherId and token") + "]",
                "onRewardedAdLoadFailed[" + new MaxAdapterError(-5204, "Initialization refused") + "]",
                "onInterstitialAdLoadFailed[" + new MaxAdapterError(2, "Load failed") + "]",
                "onRewardedAdDisplayFailed[" + MaxAdapterError.AD_NOT_READY + "]"), calls);
    }
}
