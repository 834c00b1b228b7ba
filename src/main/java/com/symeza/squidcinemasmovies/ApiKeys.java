package com.symeza.squidcinemasmovies;

/**
 * Keys for the backend: index 1 is the key that the hidden string resources are decoded with,
 * index 2 follows the access key in every request's key parameter.
 */
public class ApiKeys {

    private static ApiKeys instance;

    /**
     * Created on first use; synchronized so two threads cannot build two instances.
     */
    public static synchronized ApiKeys getInstance() {
        if (instance == null) {
            instance = new ApiKeys();
        }
        return instance;
    }

    /**
     * Any index other than 1 or 2 gives the empty string.
     */
    public String getApiKey(int index) {
        switch (index) {
            case 1:
                return "Kq7pX";
            case 2:
                return "x7";
            default:
                return "";
        }
    }

    public String getAccessKey() {
        // Always sent directly followed by key 2, with nothing in between.
        return "a1b2";
    }

    public String getAccessNum() {
        return "3";
    }
}
