/*
 * Fetches a page with GET, copies any Set-Cookie headers into one of two shared cookie lists
 * chosen by a mode string, and then cuts a short confirm token out of the body. readStream turns
 * the response into text. hashDigest is a separate helper that hex-encodes a message digest of a
 * string.
 */
package com.melvario.utils;

import android.util.Log;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class ConfirmTokenClient {

    /**
     * Same as StreamResolver.readStream: an I/O error gives null.
     */
    private static String readStream(InputStream is) {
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
     * Returns the digest as uppercase hex, two digits per byte, or null for an unknown algorithm
     * name. The string is encoded with the platform default charset.
     */
    public static String hashDigest(String str, String algo) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance(algo); // Digest algorithm
            mdEnc.update(str.getBytes());
            byte[] md = mdEnc.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // OR-ing with 0x100 forces three hex digits, so small bytes keep their leading
                // zero: byte 0x0A gives "10a", and substring(1, 3) leaves "0a".
                sb.append(Integer.toHexString(md[i] & 0xFF | 0x100).substring(1, 3));
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }


    /**
     * Returns the four-character confirm token, or null on failure or when the page has none.
     */
    public String fetchConfirmToken(String link, String mode) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("User-Agent", PlayerActivity.userAgent);
            urlConnection.setRequestMethod("GET");

            URI.create(link);

            // Reading the header fields sends the request, so the cookies come from this response
            // before the body is read.
            Map<String, List<String>> m = urlConnection.getHeaderFields();
            Log.w("FBAudienceNetwork", "makeServiceCall: header= " + m);

            List<String> list = m.get("Set-Cookie");
            Log.w("FBAudienceNetwork", "makeServiceCall: list cookie " + list);
            CookieManager cm = new CookieManager();
            if (list != null) {

                // Mode "play" fills the player's list and "down" fills the download list; any
                // other mode keeps no cookies, and a null mode throws, which gives null.
                if (mode.equals("play")) {
                    Log.w("FBAudienceNetwork", "makeServiceCall: " + mode);
                    for (String cookie : list) {
                        // The session cookie lists must be non-null before this call, or the add
                        // throws and null is returned.
                        PlayerActivity.cookies.add(HttpCookie.parse(cookie).get(0));
                        // cm is local and is dropped when the call ends, so only the shared lists
                        // keep the cookies.
                        cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                } else if (mode.equals("down")) {
                    Log.w("FBAudienceNetwork", "makeServiceCall: " + mode);
                    for (String cookie : list) {
                        DownloadSession.cookies.add(HttpCookie.parse(cookie).get(0));
                        cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

            }

            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

            String stringData = readStream(bis);

            // the token is the four characters following "confirm="
            int confirmStart = stringData.indexOf("confirm=") + 8;
            // indexOf gives -1 when "confirm=" is missing, and -1 + 8 is 7. Fewer than four
            // characters after the marker, or a null body, makes the next steps throw, which the
            // catch turns into null.
            if (confirmStart == 7) return null;

            // A body containing "confirm=ab12&id=x" gives "ab12".
            String returnToken = stringData.substring(confirmStart,confirmStart+4);

            urlConnection.disconnect();

            return returnToken;
        } catch(MalformedURLException e){
            return null;
        } catch(ProtocolException e){
            return null;
        } catch(IOException e){
            return null;
        } catch (Exception e){
            return null;
        }
        finally {
            // Runs on every path, including the early null return and caught exceptions.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
