/*
 * Adds no behavior; every member is inherited from DorlebexAdMobAdapter.
 */
package com.dorlebex.mediation.admob.adapters;

import androidx.annotation.Keep;

@Keep
public class DorlebexAdMobMediationRewardedAdapter extends DorlebexAdMobAdapter {

    public DorlebexAdMobMediationRewardedAdapter(){ }
}
