/* Stand-in for the stream-link library's Fb host resolver: the shared LinkFetcher code. */
package app.core.stream;

public class FbResolver {
    public static void resolve(String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
