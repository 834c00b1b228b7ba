/*
 * Turns a file link into a VideoSource passed to a callback, and fetches a page to pull a
 * comma-joined stream map out of it. resolveDownload requests the HTTPS form of the URL without
 * following redirects. A 301 or 302 uses the Location header as the link and keeps that response's
 * cookies; a 200 fetches the page again asynchronously and scrapes a download href; any other
 * status or an exception reports failure. Response cookies go into the player's or the download
 * session's shared list, chosen by the mode string, and the static cookieHeader carries the
 * redirect's cookies into addLink.
 */
package com.melvario.utils;

import android.util.Log;

import com.androidnetworking.interfaces.StringRequestListener;
import app.core.stream.VideoSource;

import com.symeza.squidcinemasmovies.DownloadSession;
import com.symeza.squidcinemasmovies.PlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamResolver {
    /**
     * Holds the Set-Cookie list of the last redirect as a bracketed list string, so addLink can
     * attach it to each entry. Each resolveDownload clears it first; it is shared by all calls.
     */
    private static String cookieHeader;

    /**
     * Returns the body with every line ending in "\n", or null on a read or close failure.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (final IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (final IOException e) {
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * The callback is called directly for a redirect, an unexpected status or an exception. For a
     * 200 response it is called later from the networking library's listener.
     */
    public static void resolveDownload(final String url, String mode, final app.core.stream.LinkFetcher.Callback callback) {
        URL url2;
        // Cleared first so that cookies from an earlier call are not attached to this call's link.
        cookieHeader = null;
        try {
            url2 = new URL(toHttps(url));

            // Initialize a new HTTP URL Connection
            HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
            // Redirects are not followed, so the 301/302 response and its Set-Cookie and Location
            // headers can be read here.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.addRequestProperty("User-Agent", PlayerActivity.userAgent);
            // The first getResponseCode call sends the request, and later calls return the same
            // code.
            Log.w("http", "fetch: " + connection.getResponseCode());
            // redirect qui
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> m = connection.getHeaderFields();
                Log.w("http", "makeServiceCall: headerfields= " + m);

                List<String> list = m.get("Set-Cookie");
                Log.w("http", "makeServiceCall: list cookie " + list);
                CookieManager cm = new CookieManager();

                if (list != null) {
                    // This is the list's toString form, such as "[a=1; Path=/, b=2]", not a joined
                    // Cookie header value.
                    cookieHeader = list.toString();
                    if (mode.equals("play")) {
                        if (PlayerActivity.cookies != null) {
                            PlayerActivity.cookies = new ArrayList<HttpCookie>();
                        }
                        Log.w("http", "makeServiceCall: " + mode);
                        for (String cookie : list) {
                            PlayerActivity.cookies.add(HttpCookie.parse(cookie).get(0));
                            cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    } else if (mode.equals("down")) {
                        if (DownloadSession.cookies != null) {
                            DownloadSession.cookies = new ArrayList<HttpCookie>();
                        }
                        Log.w("http", "makeServiceCall: " + mode);
                        for (String cookie : list) {
                            DownloadSession.cookies.add(HttpCookie.parse(cookie).get(0));
                            cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }

                } else {
                    Log.w("http", "makeServiceCall: cookie parse  " + connection.getResponseCode());
                }

                // Obtain the location
                final String newUrl = connection.getHeaderField("Location");
                connection.disconnect();

                ArrayList<VideoSource> links = new ArrayList<>();
                addLink(newUrl, "Normal", links);
                callback.onResolved(links, false);
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                // The check connection is closed, and the page is fetched again through the
                // networking library, which reads the body asynchronously.
                com.androidnetworking.common.ANRequest.GetRequestBuilder request = com.androidnetworking.AndroidNetworking.get(toHttps(url));

                request.addHeaders("User-Agent", PlayerActivity.userAgent);
                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(com.androidnetworking.error.ANError error) {
                        callback.onFailed();
                    }

                    @Override
                    public void onResponse(String source) {
                        // Needs a line break right after the aria-label attribute and takes the
                        // last href on the next line, because ".+" is greedy; the link ends at its
                        // closing quote.
                        final Pattern linkPattern = Pattern.compile("aria-label=\"Download file\"\\n.+href=\"([^\"]*)\"");
                        final Matcher matcher = linkPattern.matcher(source);
                        // Only the first match is used.
                        if (matcher.find()) {
                            ArrayList<VideoSource> links = new ArrayList<>();
                            addLink(matcher.group(1), "Normal", links);
                            callback.onResolved(links, false);
                        } else
                            callback.onFailed();
                    }
                });
            } else {
                connection.disconnect();
                callback.onFailed();
            }
        } catch (final Exception e) {
            // Any exception, such as a malformed URL or a failed connection, reports failure
            // instead of propagating.
            e.printStackTrace();
            callback.onFailed();
        }

    }

    private static String toHttps(final String url) {
        if (!url.startsWith("https")) {
            return url.replaceFirst("http", "https");
        }
        return url;
    }

    /**
     * Takes the quoted value after the first "fmt_stream_map"," marker, splits it on commas and
     * joins the parts again with a comma after each one. For ..."fmt_stream_map","a,b"... this
     * gives "a,b,". With no marker the result is an empty string.
     */
    public static String extractStreamMap(String urlraw) {
        String url = "";
        if (urlraw.contains("fmt_stream_map")) {
            String stringVal1[] = urlraw.split("fmt_stream_map\",");
            if (!Arrays.toString(stringVal1).isEmpty()) {
                // If the marker ends the string, split leaves one element and index 1 throws; in
                // postRequest that exception becomes null.
                String[] stringVal2 = stringVal1[1].split("\"")[1].split(",");

                for (String string : stringVal2) {
                    url += string+",";
                }
            }
        }


        return url;
    }

    /**
     * Adds nothing when the list already holds an entry with the same quality name, ignoring case,
     * or when url or name is null.
     */
    private static void addLink(final String url, final String name, final ArrayList<VideoSource> links) {
        // avoid dublicate entries
        for (final VideoSource entry : links) {
            if (entry.getQuality().equalsIgnoreCase(name)) {
                return;
            }
        }

        if (url != null && name != null) {
            VideoSource entry = new VideoSource();
            entry.setUrl(url);
            entry.setQuality(name);
            if (cookieHeader != null)
                entry.setCookie(cookieHeader);
            links.add(entry);
        }
    }


    /**
     * Fetches the page with GET despite the name, stores its cookies by mode, and returns the
     * extracted stream map. The result is an empty string when the body has no marker, and null
     * for a non-200 status, a read failure or any exception.
     */
    public String postRequest(String link, String mode) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", PlayerActivity.userAgent);

            URI.create(link);
            // Sending the request here follows redirects, because the connection keeps its default
            // redirect setting.
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> m = urlConnection.getHeaderFields();
                Log.w("http", "makeServiceCall: header= " + m);

                List<String> list = m.get("Set-Cookie");
                Log.w("http", "makeServiceCall: list header " + list);
                CookieManager cm = new CookieManager();
                if (list != null) {

                    if (mode.equals("play")) {
                        Log.w("http", "makeServiceCall: " + mode);
                        for (String cookie : list) {
                            // Unlike resolveDownload, these calls append to the shared lists
                            // rather than replacing them, so the lists must already exist.
                            PlayerActivity.cookies.add(HttpCookie.parse(cookie).get(0));
                            cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    } else if (mode.equals("down")) {
                        Log.w("http", "makeServiceCall: " + mode);
                        for (String cookie : list) {
                            DownloadSession.cookies.add(HttpCookie.parse(cookie).get(0));
                            cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }

                } else {
                    Log.w("http", "makeServiceCall: cookie parse  " + statusCode);
                }
                BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                String stringJSON = readStream(bis);
                // readStream gives null on a read failure, and so does this.
                if (stringJSON != null) {
                    return extractStreamMap(stringJSON);

                } else {
                    return stringJSON;
                }
            }
            // A status other than 200 gives null, and so does a thrown exception.
            return null;
        } catch(MalformedURLException e){
            return null;
        } catch(ProtocolException e){
            return null;
        } catch(IOException e){
            return null;
        } catch (Exception e){
            return null;
        } finally {
            // Disconnects after the return value has been computed, on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
