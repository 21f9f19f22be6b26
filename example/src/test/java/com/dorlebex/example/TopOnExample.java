/*
 * Runs the three Dorlebex TopOn adapters (banner, interstitial and rewarded) under Robolectric the
 * way TopOn's host would. Each adapter is built by reflection from its format name and loaded
 * through the host's base-class load with the same server extras, using printing listener proxies.
 * The banner is loaded first, with both a load listener and an impression listener, and the main
 * looper is drained only once, after that load. After the banner is clicked and destroyed, the
 * interstitial and rewarded adapters report isAdReady and are then shown with their own impression
 * listeners.
 */
package com.dorlebex.example;

import android.app.Activity;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.CustomAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/** Does TopOn's part: creates each adapter by its class name, loads it with server extras and shows it. */
@RunWith(RobolectricTestRunner.class)
public class TopOnExample {

    /** A TopOn listener that prints each call it receives. */
    private static <T> T listener(Class<T> type) {
        // Holds no state and returns null from every method.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println("TopOn received " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    private static Object create(String format) throws Exception {
        // Builds the class name from the format, so "Banner" gives
        // DorlebexTopOnMediationBannerAdapter; each class needs a public no-argument constructor.
        return Class.forName("com.dorlebex.mediation.topon.adapters.DorlebexTopOnMediation" + format + "Adapter")
                .getConstructor().newInstance();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Map.of builds an immutable map, so an adapter that tries to change these extras gets
        // UnsupportedOperationException.
        Map<String, Object> serverExtras = Map.of("publisher_id", "example-publisher", "token", "example-token", "unit_id", "example-unit");

        CustomBannerAdapter banner = (CustomBannerAdapter) create("Banner");
        banner.load(activity, serverExtras, Map.of(), listener(CustomAdapter.LoadListener.class),
                listener(CustomBannerAdapter.ImpressionEventListener.class));
        // This is the only drain; the interstitial and rewarded loads run after it, so the init
        // answer has already arrived.
        ShadowLooper.idleMainLooper(); // Dorlebex answers init on the main thread's next turn
        System.out.println(banner.getNetworkName() + " SDK " + banner.getNetworkSDKVersion() + ", placement " + banner.getNetworkPlacementId());
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        System.out.println("The banner view is shown: " + banner.getBannerView().isShown() + "; the user clicks it to close it");
        // The click stands for the user closing the banner.
        banner.getBannerView().performClick();
        banner.destory();

        CustomInterstitialAdapter interstitial = (CustomInterstitialAdapter) create("Interstitial");
        interstitial.load(activity, serverExtras, Map.of(), listener(CustomAdapter.LoadListener.class));
        // Printed after load and before show.
        System.out.println("Interstitial ready: " + interstitial.isAdReady());
        interstitial.show(activity, listener(CustomInterstitialAdapter.ImpressListener.class));

        CustomRewardVideoAdapter rewarded = (CustomRewardVideoAdapter) create("Rewarded");
        rewarded.load(activity, serverExtras, Map.of(), listener(CustomAdapter.LoadListener.class));
        System.out.println("Rewarded ready: " + rewarded.isAdReady());
        rewarded.show(activity, listener(CustomRewardVideoAdapter.ImpressionListener.class));
    }
}
