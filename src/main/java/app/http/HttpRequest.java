/*
 * Sends one HTTPS GET: execute appends the query parameters to the URL, logs the final URL,
 * applies the headers added through addHeader, and returns the status code with the whole body
 * read as UTF-8 text in an HttpResponse. Headers must be added before execute, and the stream and
 * connection are closed even when an exception is thrown.
 */
package app.http;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import app.logging.PackageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private final String url;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;


    public HttpRequest(final String url, final Map<String, String> params) {
        this.url = url;
        this.queryParams = params;
        this.headers = new HashMap<String, String>();
    }


    /**
     * Joins entries as key=value with & between them, URL-encoding values as UTF-8 but not keys,
     * in the map's iteration order. A null value gives "key=", {a: "x y"} gives a=x+y, and an
     * empty map gives an empty string.
     */
    private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }

        Map.Entry<String, String> entry = it.next();
        sb.append(entry.getKey()).append("=").append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");

        while (it.hasNext()) {
            entry = it.next();
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        return sb.toString();
    }

    /**
     * Joins with ? when the URL has no query, with & when it already has one, and directly when it
     * ends in &. For example "h?x=1" plus b=2 gives "h?x=1&b=2", and an empty query leaves the URL
     * unchanged.
     */
    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = encodeParams(params);
        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            return url + (!url.endsWith("&") ? "&" + query : query);
        }

        return url + "?" + query;
    }

    /**
     * Reads 8192-char chunks until the end of the stream; the reader is not closed here, because
     * execute closes the stream.
     */
    private String readStream(InputStream is) throws IOException {
        Reader reader = null;
        reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] rawBuffer = new char[8192];
        StringBuilder buffer = new StringBuilder();
        int readSize;
        while ((readSize = reader.read(rawBuffer)) != -1) {
            buffer.append(rawBuffer, 0, readSize);
        }
        return buffer.toString();
    }

    public HttpResponse execute() throws IOException {
        CrashlyticsWorkers.d();
        HttpsURLConnection urlConnection = null;
        InputStream inStream = null;
        String body = null;
        int responseCode = 0;
        try {
            String urlString = appendQuery(url, queryParams);
            PackageUtils.getInstance().log("GET Request URL: " + urlString);
            final URL url = new URL(urlString);
            // The cast needs an https URL; any other scheme fails with ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 10 seconds, given in milliseconds.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();

            // For a status of 400 or above getInputStream throws IOException, so such a response
            // reaches the caller as an exception and not as an HttpResponse.
            inStream = urlConnection.getInputStream();
            if (inStream != null) {
                body = readStream(inStream);
            }

        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new HttpResponse(responseCode, body);
    }

    public HttpRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }
}
