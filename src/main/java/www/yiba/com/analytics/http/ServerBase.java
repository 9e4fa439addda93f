package www.yiba.com.analytics.http;

/**
 * The one setting for where the app's servers are: the JVM system property
 * {@value #PROPERTY}, e.g. "http://127.0.0.1:8080". When it is set, {@link #url(String)} puts that
 * base in place of the scheme and host of a URL the code builds and keeps its path and query;
 * when it is not set, the URL keeps the host the code gives.
 */
public final class ServerBase {

    public static final String PROPERTY = "sharewe.server.base";

    private ServerBase() {
    }

    public static String url(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int scheme = url.indexOf("://");
        int hostStart = scheme < 0 ? 0 : scheme + 3;
        int rest = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < rest) {
                rest = i;
            }
        }
        return base + url.substring(rest);
    }
}
