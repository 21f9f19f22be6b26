// Stand-in for the older API of the Dorlebex ad SDK, which no registry serves.
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.view.Gravity;

public enum BANNER_POSITION {
    BOTTOM(Gravity.BOTTOM);

    final int gravity;

    BANNER_POSITION(int gravity) {
        this.gravity = gravity;
    }
}
