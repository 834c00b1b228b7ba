/* Stand-in for the stream-link library's Vb host resolver: the shared LinkFetcher code. */
package app.core.stream;

public class VbResolver {
    public static void resolve(String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
