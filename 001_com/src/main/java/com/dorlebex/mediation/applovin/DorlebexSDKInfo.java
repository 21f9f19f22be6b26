package com.dorlebex.mediation.applovin;

import com.dorlebex.sdk.api.DorlebexSDK;

/**
 * Version information for the Dorlebex mediation adapter.
 */
public class DorlebexSDKInfo {

    /**
     * Get the Dorlebex SDK version.
     *
     * @return The current Dorlebex SDK version string.
     */
    public static String getDorlebexSDKVersion() {
        // Reports the linked Dorlebex SDK's version, not this adapter's.
        return DorlebexSDK.getSDKVersion();
    }

    /**
     * Get the Dorlebex mediation adapter version for AppLovin.
     *
     * @return The adapter version string.
     */
    public static String getMediationAdapterVersion() {
        // Compile-time constant, independent of the SDK version reported above.
        return BuildConfig.ADAPTER_VERSION;
    }
}
