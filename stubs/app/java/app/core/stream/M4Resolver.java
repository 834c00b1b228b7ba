/* Stand-in for the stream-link library's M4 host resolver: the shared LinkFetcher code. */
package app.core.stream;

public class M4Resolver {
    public static void resolve(String url, LinkFetcher.Callback callback) {
        LinkFetcher.fetch(url, callback);
    }
}
