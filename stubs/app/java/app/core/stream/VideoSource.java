/*
 * Stand-in for the stream-link extraction library (shrunk as b.b.b, named app.core.stream by the
 * player): one stream found on a host page, with its quality label and the cookie it needs.
 */
package app.core.stream;

public class VideoSource {
    private String url, quality, cookie;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getQuality() { return quality; }

    public void setQuality(String quality) { this.quality = quality; }

    public void setCookie(String cookie) { this.cookie = cookie; }
}
