// Stand-in for the AdMob Facebook mediation adapter, written for this project: offline, no network.
package com.google.ads.mediation.facebook;

/** Only names the adapter whose extras an AdRequest carries. */
public class FacebookAdapter {
}
