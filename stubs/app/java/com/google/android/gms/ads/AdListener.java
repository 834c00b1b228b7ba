// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: offline, no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
