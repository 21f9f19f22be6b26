/*
 * Robolectric tests for the TopOn banner, interstitial and rewarded adapters, each created by
 * class name and loaded with server extras that carry publisher_id, token and unit_id. The
 * adapters share the DorlebexManager singleton, which holds the credentials, the one interstitial
 * and rewarded ad, the app's rewarded listener and the pending init listeners. That state outlives
 * each adapter instance, and the tests rely on it. Every listener is a proxy from host that
 * records its calls in order. StandInSwitch picks the SDK outcome, and ShadowLooper.idleMainLooper
 * runs queued work after a load.
 */
package com.dorlebex.mediation.topon.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.CustomAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.StandInSwitch;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DorlebexTopOnAdaptersTest {

    /**
     * Prefix joined to a simple class name in create.
     */
    private static final String PACKAGE = "com.dorlebex.mediation.topon.adapters.";

    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        StandInSwitch.set(StandInSwitch.Answer.FILL);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A TopOn listener that records each call with its arguments. */
    private <T> T host(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /** Creates an adapter by its class name, as TopOn does. */
    private static <T> T create(String className) throws Exception {
        // The cast is unchecked; the caller's variable type decides which adapter type T is.
        return (T) Class.forName(PACKAGE + className).getConstructor().newInstance();
    }

    /**
     * HashMap accepts null values, so a null id or token reaches the manager's getParam, which
     * returns null for it; unit_id is always "unit-7".
     */
    private static Map<String, Object> extras(String publisherId, String token) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("publisher_id", publisherId);
        extras.put("token", token);
        extras.put("unit_id", "unit-7");
        return extras;
    }

    @Test
    public void bannerInitializesLoadsShowsClosesAndIsDestroyed() throws Exception {
        CustomBannerAdapter adapter = create("DorlebexTopOnMediationBannerAdapter");
        // The banner adapter takes an extra impression listener beside the load listener; both
        // record into the same list.
        adapter.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class),
                host(CustomBannerAdapter.ImpressionEventListener.class));
        ShadowLooper.idleMainLooper();
        // The view is taken only after the idle, once the load has finished.
        View banner = adapter.getBannerView();
        assertEquals(true, DorlebexSDK.isInitialised());
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // After destory the banner must have no parent.
        adapter.destory();

        assertEquals(List.of("onAdCacheLoaded", "onBannerAdShow", "onBannerAdClose"), calls);
        assertNull(banner.getParent());
    }

    @Test
    public void loadsStartedBeforeInitEndsAreAllAnswered() throws Exception {
        CustomBannerAdapter banner = create("DorlebexTopOnMediationBannerAdapter");
        CustomInterstitialAdapter interstitial = create("DorlebexTopOnMediationInterstitialAdapter");
        banner.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class),
                host(CustomBannerAdapter.ImpressionEventListener.class));
        interstitial.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class));
        ShadowLooper.idleMainLooper();

        // The banner reports its show right after its load, before the interstitial's load is
        // answered, even though both loads started before init ended.
        assertEquals(List.of("onAdCacheLoaded", "onBannerAdShow", "onAdCacheLoaded"), calls);
    }

    @Test
    public void interstitialLoadsShowsAndReportsACachedAd() throws Exception {
        CustomInterstitialAdapter adapter = create("DorlebexTopOnMediationInterstitialAdapter");
        adapter.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class));
        ShadowLooper.idleMainLooper();
        assertEquals(true, adapter.isAdReady());
        // The shared ad is still loaded, so a second load does not ask Dorlebex (which now has no offers).
        StandInSwitch.set(StandInSwitch.Answer.NO_OFFERS);
        CustomInterstitialAdapter second = create("DorlebexTopOnMediationInterstitialAdapter");
        second.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class));
        ShadowLooper.idleMainLooper();
        // The show goes through the second instance, yet the first one's isAdReady turns false
        // afterwards, because both work on the manager's single interstitial.
        second.show(activity, host(CustomInterstitialAdapter.ImpressListener.class));

        assertEquals(List.of("onAdCacheLoaded", "onAdCacheLoaded", "onInterstitialAdShow", "onInterstitialAdClose"), calls);
        assertEquals(false, adapter.isAdReady());
    }

    @Test
    public void rewardedShowsAndTellsTheAppsListenerFirst() throws Exception {
        // The app's rewarded listener is set on the singleton manager, so every rewarded adapter
        // uses it.
        DorlebexManager.getInstance().setDeveloperRewardedListener(host(BaseInterstitial.IOnInterstitialRewardedEventListener.class));
        CustomRewardVideoAdapter adapter = create("DorlebexTopOnMediationRewardedAdapter");
        adapter.load(activity, extras("pub", "tok"), null, host(CustomAdapter.LoadListener.class));
        ShadowLooper.idleMainLooper();
        adapter.show(activity, host(CustomRewardVideoAdapter.ImpressionListener.class));
        // Cleared because the singleton outlives this test and would otherwise pass the listener
        // on to later tests.
        DorlebexManager.getInstance().setDeveloperRewardedListener(null);

        // Each rewarded event reaches the app's listener before TopOn: onRewardedStarted comes
        // before the play start and onRewardReceived before onReward.
        assertEquals(List.of("onAdCacheLoaded", "onRewardedStarted", "onRewardedVideoAdPlayStart",
                "onRewardReceived", "onReward", "onRewardedVideoAdClosed"), calls);
        assertEquals(false, adapter.isAdReady());
    }

    @Test
    public void eachAdapterNamesItsNetworkVersionAndPlacement() throws Exception {
        for (String name : List.of("DorlebexTopOnMediationBannerAdapter", "DorlebexTopOnMediationInterstitialAdapter",
                "DorlebexTopOnMediationRewardedAdapter")) {
            CustomAdapter adapter = create(name);
            // The credentials are null, so the load fails, but the placement id is still read from
            // the extras; the recorded failures are not checked here.
            adapter.load(activity, extras(null, null), null, host(CustomAdapter.LoadListener.class));

            assertEquals("Dorlebex", adapter.getNetworkName());
            assertEquals(DorlebexSDK.getSDKVersion(), adapter.getNetworkSDKVersion());
            assertEquals("unit-7", adapter.getNetworkPlacementId());
        }
    }

    @Test
    public void errorPaths() throws Exception {
        CustomAdapter interstitial = create("DorlebexTopOnMediationInterstitialAdapter");
        CustomAdapter rewarded = create("DorlebexTopOnMediationRewardedAdapter");
        CustomAdapter banner = create("DorlebexTopOnMediationBannerAdapter");
        CustomAdapter.LoadListener listener = host(CustomAdapter.LoadListener.class);
        // An empty publisher id counts as missing, as does a null token, and no SDK initialization
        // is started for either.
        interstitial.load(activity, extras("", "tok"), null, listener);
        rewarded.load(activity, extras("pub", null), null, listener);
        assertEquals(false, DorlebexSDK.isInitialised());

        StandInSwitch.set(StandInSwitch.Answer.INIT_REFUSED);
        // Idles follow the refused init, the rewarded no-offers load and the failing interstitial
        // load, so each failure is recorded before the answer changes.
        banner.load(activity, extras("pub", "tok"), null, listener);
        ShadowLooper.idleMainLooper();
        StandInSwitch.set(StandInSwitch.Answer.NO_OFFERS);
        rewarded.load(activity, extras("pub", "tok"), null, listener);
        ShadowLooper.idleMainLooper();
        StandInSwitch.set(StandInSwitch.Answer.LOAD_ERROR);
        interstitial.load(activity, extras("pub", "tok"), null, listener);
        ShadowLooper.idleMainLooper();
        // No idle follows this last banner load, yet its error is expected in the list.
        banner.load(activity, extras("pub", "tok"), null, listener);

        // The first argument is 1 for the missing-credential, init and no-offer cases and 0 for
        // the two load failures; each message names the adapter that failed.
        assertEquals(List.of(
                "onAdLoadError[1, dorlebexInterstitialAdapter | missing publisher id or token]",
                "onAdLoadError[1, dorlebexRewardedAdapter | missing publisher id or token]",
                "onAdLoadError[1, dorlebexBannerAdapter | init Error]",
                "onAdLoadError[1, DorlebexRewardedAdapter | onNoOffers]",
                "onAdLoadError[0, dorlebexInterstitialAdapter | onLoadFailed]",
                "onAdLoadError[0, dorlebexBannerAdapter | onBannerError Error]"), calls);
    }
}
