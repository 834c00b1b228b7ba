// Stand-in for Facebook Audience Network, written for this project: offline, no network.
package com.facebook.ads;

public class AdSettings {
    /** Nothing is sent anywhere, so there is nothing to apply the options to. */
    public static void setDataProcessingOptions(String[] options) {
    }
}
