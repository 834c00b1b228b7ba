// Stand-in for AppLovin MAX, written for this project: offline, no network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final Settings settings = new Settings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class Settings {
        private boolean muted;

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public boolean isMuted() {
            return muted;
        }

        /** No ads are fetched, so there are no test devices to name. */
        public void setTestDeviceAdvertisingIds(List<String> ids) {
        }
    }

    /** Reports, on the main looper, that the SDK is ready. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** One SDK for the app, so its settings last. */
    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /** MAX is the only mediation the stand-in knows, so the choice changes nothing. */
    public void setMediationProvider(String provider) {
    }

    public Settings getSettings() {
        return settings;
    }
}
