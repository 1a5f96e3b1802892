// The setting that points the two fixed hosts that the app names at the content server (ContentServer) on this
// machine: the promotion host read by InAppCampaignPromotionUtil and the motivation API read by MotivationActivity.
// Once set, a URL stream handler for http and https answers in this Java process: an address on one of these hosts
// is fetched from the content server, under the folder named after the host (stubs/content-server/<host>/...), and
// every other address goes out as before. Set to no server, the two hosts are unknown, as on every machine.
package contentserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.List;

public final class FixedHosts {

    public static final List<String> HOSTS = List.of("promo-config.example", "motivation.example");

    /** The server's address, "" for none; a system property, so that each of Robolectric's class loaders sees it. */
    private static final String PROPERTY = "contentserver.fixedHosts";

    private FixedHosts() {
    }

    /** Points the fixed hosts at the given server, or, with null, at no machine. */
    public static synchronized void pointAt(ContentServer server) {
        if (System.getProperty(PROPERTY) == null) {
            if (server == null) {
                return;
            }
            try {
                // made before the factory is set, these keep the default handlers for every other host
                URL http = new URL("http://localhost/");
                URL https = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler(http)
                        : "https".equals(protocol) ? handler(https) : null);
            } catch (MalformedURLException cannot) {
                throw new IllegalStateException(cannot);
            }
        }
        System.setProperty(PROPERTY, server == null ? "" : server.getBaseUrl());
    }

    private static URLStreamHandler handler(URL outside) {
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOSTS.contains(url.getHost())) {
                    return new URL(outside, url.toString()).openConnection();
                }
                String server = System.getProperty(PROPERTY);
                if (server.isEmpty()) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URL(server + "/" + url.getHost() + url.getFile()).openConnection();
            }
        };
    }
}
