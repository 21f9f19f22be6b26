// Stand-in for the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String message);
}
