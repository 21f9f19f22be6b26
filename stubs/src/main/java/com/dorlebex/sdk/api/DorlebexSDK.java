// Stand-in for the Dorlebex ad SDK, which no registry serves: it answers init on the main
// thread's next turn, as after a round trip to its server, and keeps no account.
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import java.util.HashMap;
import java.util.Map;

public class DorlebexSDK {

    static final Map<String, String> extensions = new HashMap<>();
    static SDKEventListener listener;
    static boolean initialised;

    public static void setExtension(String key, String value) {
        extensions.put(key, value);
    }

    public static void setSDKListener(SDKEventListener sdkEventListener) {
        listener = sdkEventListener;
    }

    /** The answer goes to the listener that is set when it comes. */
    public static void initialize(Activity activity, String publisherId, String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(token)) {
                listener.onInitError("Publisher id and token are required");
            } else if (StandInSwitch.answer == StandInSwitch.Answer.INIT_REFUSED) {
                listener.onInitError("Initialization refused");
            } else {
                initialised = true;
                listener.onInitSuccess();
            }
        });
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static String getSDKVersion() {
        return "4.2.1";
    }
}
