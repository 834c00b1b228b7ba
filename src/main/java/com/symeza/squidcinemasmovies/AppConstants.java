package com.symeza.squidcinemasmovies;

/**
 * The app parameter sent with every backend request.
 */
public class AppConstants {

    /**
     * Sent as the version part of every backend request.
     */
    public static String getVersion() {
        return "1.0";
    }
}
