package app.util;

public class AdManager {

    /** How a request for an interstitial ended: the ad was shown and closed, or none was shown. */
    public interface AdCallback {
        void onAdClosed();

        /**
         * No ad appeared; MovieAdapter carries on here exactly as after onAdClosed.
         */
        void onAdNotShown();
    }
}
