/*
 * Runs the Dorlebex rewarded adapter under Robolectric the way AdMob would. The adapter is loaded
 * by class name, its versions are printed, and then it is initialized, asked for a rewarded ad and
 * told to show that ad. Every callback is a dynamic proxy that prints each call it receives. The
 * load callback's onSuccess stores the ad in a field, and the test reads that field only after
 * draining the main looper, so show depends on the load having answered by then.
 */
package com.dorlebex.example;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Does AdMob's part: creates the rewarded adapter by its class name, initializes it, loads and shows an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdMobExample {

    /**
     * Stays null until a load callback's onSuccess arrives.
     */
    private MediationRewardedAd rewardedAd;

    /** An AdMob callback that prints each call it receives; onSuccess keeps the ad and answers with an ad callback. */
    private <T> T callback(Class<T> type) {
        // Works for any callback interface and returns null from every method except onSuccess.
        // MediationAdLoadCallback.onSuccess must hand back the callback that the ad reports its
        // show events to, so onSuccess returns a new printing MediationRewardedAdCallback.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println("AdMob received " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            if (method.getName().equals("onSuccess")) {
                // The first argument of onSuccess is the loaded ad; the cast assumes only the
                // rewarded load callback calls onSuccess.
                rewardedAd = (MediationRewardedAd) args[0];
                return callback(MediationRewardedAdCallback.class);
            }
            return null;
        }));
    }

    private static String text(VersionInfo version) {
        // Joins the three parts with dots, so major 4, minor 2 and micro 1 print as "4.2.1".
        return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getMicroVersion();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is looked up by name, so it only has to be on the classpath at run time; a
        // missing class fails here with ClassNotFoundException.
        Adapter adapter = (Adapter) Class.forName("com.dorlebex.mediation.admob.adapters.DorlebexAdMobMediationRewardedAdapter")
                .getConstructor().newInstance();
        System.out.println("Adapter " + text(adapter.getVersionInfo()) + ", Dorlebex SDK " + text(adapter.getSDKVersionInfo()));
        // Passes an empty list of mediation configurations.
        adapter.initialize(activity, callback(InitializationCompleteCallback.class), List.of());

        Bundle serverParameters = new Bundle();
        // The publisher id and token travel as one JSON string under the "parameter" server key.
        serverParameters.putString("parameter", "{\"publisher_id\": \"example-publisher\", \"token\": \"example-token\"}");
        // Besides the server parameters, everything is empty or off: no bid response, empty
        // extras, no test mode and no location.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, "", serverParameters, new Bundle(), false, null, 0, 0, "", ""),
                callback(MediationAdLoadCallback.class));
        ShadowLooper.idleMainLooper(); // Dorlebex answers init on the main thread's next turn
        rewardedAd.showAd(activity);
    }
}
