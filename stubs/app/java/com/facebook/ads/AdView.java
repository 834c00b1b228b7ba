// Stand-in for Facebook Audience Network, written for this project: offline, no network.
package com.facebook.ads;

/** The app only declares and destroys this banner; it never builds one. */
public class AdView {
    public void destroy() {
    }
}
