/* Stand-in for the stream-link library's Ru host resolver: the shared LinkFetcher code. */
package app.core.stream;

public class RuResolver {
    public static void resolve(String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
