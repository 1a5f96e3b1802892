/*
 * Creates a new HttpRequest on each call from a URL and a query map.
 */
package app.http;

import java.util.Map;

public class HttpRequestFactory {
    public HttpRequest create(String url, Map<String, String> params) {
        return new HttpRequest(url, params);
    }
}
