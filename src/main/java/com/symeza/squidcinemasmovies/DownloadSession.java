package com.symeza.squidcinemasmovies;

import java.net.HttpCookie;
import java.util.ArrayList;

/** The cookies of a download, filled by StreamResolver and ConfirmTokenClient in "down" mode. */
public class DownloadSession {
    /**
     * Static and null until assigned, so it holds the cookies of one download at a time.
     */
    public static ArrayList<HttpCookie> cookies;
}
