/* Stand-in for the stream-link library's Dropbox host resolver: the shared LinkFetcher code. */
package app.core.stream;

import android.content.Context;

public class DropboxResolver {
    public static void resolve(Context context, String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
