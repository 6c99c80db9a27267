/*
 * Builds the ad request used for the banner and the interstitial, attaching an AdMob extras bundle
 * with the "npa" and "rdp" flags each set to one.
 */
package com.lanrovan.app.uninstaller;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdReqBuilder {

    public static AdRequest get() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        extras.putInt("rdp", 1);
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

}
