/*
 * Robolectric tests that pass Dorlebex interstitial events through the relay listeners and check
 * which MAX callbacks they reach. One DorlebexInterstitial is loaded and shown under the FILL,
 * NO_OFFERS and LOAD_ERROR answers in turn. Each MAX call is recorded in order through a proxy
 * from host.
 */
package com.dorlebex.mediation.applovin.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.StandInSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexAdapterListenersTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * The Activity is only built, not set up, and this single ad is reused by every loadAndShow in
     * a test.
     */
    private final DorlebexInterstitial ad = new DorlebexInterstitial(Robolectric.buildActivity(Activity.class).get());

    private <T> T host(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /**
     * Loads and shows at once without idling the looper; after a failed load, the show adds
     * nothing to the list.
     */
    private void loadAndShow(StandInSwitch.Answer answer) {
        StandInSwitch.set(answer);
        ad.loadAd();
        ad.show();
    }

    @Test
    public void interstitialEventsReachTheirMaxCallbacks() {
        ad.setOnInterstitialEventListener(new DorlebexInterstitialAdapterListener(host(MaxInterstitialAdapterListener.class)));
        loadAndShow(StandInSwitch.Answer.FILL);
        // NO_OFFERS is expected to end in NO_FILL and LOAD_ERROR in UNSPECIFIED.
        loadAndShow(StandInSwitch.Answer.NO_OFFERS);
        loadAndShow(StandInSwitch.Answer.LOAD_ERROR);

        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden",
                "onInterstitialAdLoadFailed[" + MaxAdapterError.NO_FILL + "]",
                "onInterstitialAdLoadFailed[" + MaxAdapterError.UNSPECIFIED + "]"), calls);
    }

    @Test
    public void rewardedEventsReachTheirMaxCallbacks() {
        DorlebexRewardedAdapterListener relay = new DorlebexRewardedAdapterListener(host(MaxRewardedAdapterListener.class));
        // One relay is set as both the event listener and the rewarded listener, so all events
        // land in one list. That gives 7 calls: loaded, displayed and video started, the reward,
        // hidden, then the two load failures.
        ad.setOnInterstitialEventListener(relay);
        ad.setOnInterstitialRewardedEventListener(relay);
        loadAndShow(StandInSwitch.Answer.FILL);
        loadAndShow(StandInSwitch.Answer.NO_OFFERS);
        loadAndShow(StandInSwitch.Answer.LOAD_ERROR);

        assertEquals(7, calls.size());
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdVideoStarted"), calls.subList(0, 3));
        assertEquals(true, calls.get(3).startsWith("onUserRewarded"));
        assertEquals(List.of("onRewardedAdHidden",
                "onRewardedAdLoadFailed[" + MaxAdapterError.NO_FILL + "]",
                "onRewardedAdLoadFailed[" + MaxAdapterError.UNSPECIFIED + "]"), calls.subList(4, 7));
    }
}
