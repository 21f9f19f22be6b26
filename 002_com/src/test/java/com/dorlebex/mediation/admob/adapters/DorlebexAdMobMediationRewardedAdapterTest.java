/*
 * Robolectric tests for the AdMob rewarded adapter, which is created by class name. Loads pass the
 * credentials as JSON under "parameter", and every AdMob callback is a proxy from host that
 * records its calls in order. onSuccess also keeps the returned ad in loaded and answers with a
 * recording rewarded-ad callback, so the later show events land in the same list. StandInSwitch
 * picks the SDK outcome, and ShadowLooper.idleMainLooper runs queued work after a load.
 */
package com.dorlebex.mediation.admob.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.StandInSwitch;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexAdMobMediationRewardedAdapterTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Each MediationRewardedAd given to onSuccess, in order; tests show ads from here and count
     * distinct instances.
     */
    private final List<MediationRewardedAd> loaded = new ArrayList<>();
    private Activity activity;
    private Adapter adapter;

    @Before
    public void setUp() throws Exception {
        StandInSwitch.set(StandInSwitch.Answer.FILL);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = (Adapter) Class.forName("com.dorlebex.mediation.admob.adapters.DorlebexAdMobMediationRewardedAdapter")
                .getConstructor().newInstance();
    }

    /** An AdMob callback that records each call; onSuccess keeps the ad and answers with a recording ad callback. */
    private <T> T host(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // onSuccess is logged without its arguments because it carries an ad object whose text
            // is not fixed.
            calls.add(method.getName() + (args == null || method.getName().equals("onSuccess") ? "" : Arrays.toString(args)));
            if (method.getName().equals("onSuccess")) {
                loaded.add((MediationRewardedAd) args[0]);
                // The adapter keeps this return value as its rewarded-ad callback, so the show
                // events are recorded here too.
                return host(MediationRewardedAdCallback.class);
            }
            return null;
        }));
    }

    private void load(String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        // Only the activity and the server Bundle matter to the adapter here; the other
        // configuration arguments are empty, false, null or zero.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, "", server, new Bundle(), false, null, 0, 0, "", ""),
                host(MediationAdLoadCallback.class));
    }

    private static String text(VersionInfo version) {
        // Rebuilds major.minor.micro text, so 2, 0 and 3 give "2.0.3", which can be compared with
        // the SDK's version string.
        return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getMicroVersion();
    }

    @Test
    public void initializeSucceedsAndVersionsAreGiven() {
        adapter.initialize(activity, host(InitializationCompleteCallback.class), List.of());

        assertEquals(List.of("onInitializationSucceeded"), calls);
        assertEquals("2.0.3", text(adapter.getVersionInfo()));
        assertEquals(DorlebexSDK.getSDKVersion(), text(adapter.getSDKVersionInfo()));
    }

    @Test
    public void rewardedAdLoadsAndShows() {
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        ShadowLooper.idleMainLooper();
        // No idle is needed after showAd: all six calls, including the reward and the close, are
        // expected right away.
        loaded.get(0).showAd(activity);

        assertEquals(List.of("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression"), calls.subList(0, 4));
        assertEquals(true, calls.get(4).startsWith("onUserEarnedReward"));
        assertEquals("onAdClosed", calls.get(5));
        assertEquals(6, calls.size());
    }

    @Test
    public void loadsStartedBeforeInitEndsAreAllAnswered() throws Exception {
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        // A second adapter instance starts its own load before init ends; the pending list is
        // static, so both loads still get an answer.
        adapter = adapter.getClass().getConstructor().newInstance();
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        ShadowLooper.idleMainLooper();

        // Two distinct ads in loaded means each instance received its own onSuccess.
        assertEquals(2, new HashSet<>(loaded).size());
    }

    @Test
    public void errorPaths() {
        // A null parameter fails at once, and JSON without a token fails with org.json's "No value
        // for token" message.
        load(null);
        load("{\"publisher_id\": \"pub\"}");
        StandInSwitch.set(StandInSwitch.Answer.INIT_REFUSED);
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        ShadowLooper.idleMainLooper();
        StandInSwitch.set(StandInSwitch.Answer.LOAD_ERROR);
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        ShadowLooper.idleMainLooper();
        StandInSwitch.set(StandInSwitch.Answer.FILL);
        load("{\"publisher_id\": \"pub\", \"token\": \"tok\"}");
        ShadowLooper.idleMainLooper();
        // The first show plays the ad; the second finds it no longer loaded and must end the list
        // with a failure to show.
        loaded.get(0).showAd(activity);
        loaded.get(0).showAd(activity);

        assertEquals(List.of(
                "onFailure[Missing Dorlebex parameter]",
                "onFailure[Unreadable Dorlebex parameter: No value for token]",
                "onFailure[Initialization refused]",
                "onFailure[Load failed]",
                "onSuccess"), calls.subList(0, 5));
        assertEquals("onAdFailedToShow[No Dorlebex rewarded ad is loaded]", calls.get(calls.size() - 1));
    }
}
