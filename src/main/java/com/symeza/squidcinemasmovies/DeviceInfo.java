package com.symeza.squidcinemasmovies;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device parameter sent with every backend request.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without ANDROID_ID the model name is sent, which many devices share.
        return id != null ? id : Build.MODEL;
    }
}
