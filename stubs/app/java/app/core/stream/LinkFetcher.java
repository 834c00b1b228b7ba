/*
 * Stand-in for the stream-link extraction library (shrunk as b.b.b, named app.core.stream by the
 * player). The one piece of code every resolver shares: GET the host page with the player's user
 * agent and cookies, find the media links it embeds (<source src>, <video src>, "file":"...",
 * og:video, with a quality label where the page gives one) and call back on the main looper.
 */
package app.core.stream;

import android.content.Context;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.symeza.squidcinemasmovies.PlayerActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkFetcher {
    public interface Callback {
        void onResolved(ArrayList<VideoSource> sources, boolean multipleSources);

        void onFailed();
    }

    private static final Pattern LINK = Pattern.compile(
            "<(?:source|video)\\b[^>]*?\\bsrc=\"([^\"]+)\"[^>]*>"
            + "|\"file\"\\s*:\\s*\"([^\"]+)\"(?:\\s*,\\s*\"label\"\\s*:\\s*\"([^\"]*)\")?"
            + "|og:video\"\\s+content=\"([^\"]+)\"");
    private static final Pattern LABEL = Pattern.compile("\\blabel=\"([^\"]*)\"");

    public LinkFetcher(Context context) {
    }

    static void fetch(String pageUrl, Callback callback) {
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(pageUrl);
        if (PlayerActivity.userAgent != null) request.addHeaders("User-Agent", PlayerActivity.userAgent);
        if (PlayerActivity.cookies != null && !PlayerActivity.cookies.isEmpty())
            request.addHeaders("Cookie", TextUtils.join("; ", PlayerActivity.cookies));
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String page) {
                ArrayList<VideoSource> list = findLinks(page);
                if (list.isEmpty()) callback.onFailed();
                else callback.onResolved(list, list.size() > 1);
            }

            @Override
            public void onError(ANError error) {
                callback.onFailed();
            }
        });
    }

    static ArrayList<VideoSource> findLinks(String page) {
        ArrayList<VideoSource> list = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        Matcher m = LINK.matcher(page);
        while (m.find()) {
            String url = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4);
            String label = m.group(3);
            if (m.group(1) != null) {
                Matcher l = LABEL.matcher(m.group());
                if (l.find()) label = l.group(1);
            }
            if (!seen.add(url)) continue;
            VideoSource source = new VideoSource();
            source.setUrl(url.replace("\\/", "/"));
            source.setQuality(label);
            list.add(source);
        }
        return list;
    }
}
