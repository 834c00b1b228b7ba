/* Stand-in for the stream-link library's MG host resolver: the shared LinkFetcher code. */
package app.core.stream;

import android.content.Context;

public class MgResolver {
    public void resolve(Context context, String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
