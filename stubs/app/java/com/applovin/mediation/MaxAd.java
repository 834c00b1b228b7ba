// Stand-in for AppLovin MAX, written for this project: offline, no network.
package com.applovin.mediation;

public class MaxAd {
}
