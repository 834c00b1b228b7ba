/* Stand-in for the stream-link library's TB host resolver: the shared LinkFetcher code, with the session token in the request. */
package app.core.stream;

import android.content.Context;

public class TbResolver {
    public static void resolve(Context context, String url, String token, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url + (url.contains("?") ? "&" : "?") + "token=" + token, callback);
    }
}
