/* Stand-in for the stream-link library's Forshare host resolver: the shared LinkFetcher code. */
package app.core.stream;

import android.content.Context;

public class ForshareResolver {
    public static void resolve(Context context, String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
