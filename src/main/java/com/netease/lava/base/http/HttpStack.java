/*
 * Sends blocking HTTP POST requests and packs the status, headers and body into an
 * HttpStackResponse. Both entry points go through post, which opens the connection and, for https,
 * can swap in SNI handling. It then writes the body and reads the reply from the error stream for
 * codes of 400 and above, or from the input stream otherwise. Any IO or runtime failure is logged
 * and turns into a null return, and an opened connection is disconnected in every case.
 */
package com.netease.lava.base.http;

import com.netease.lava.api.Trace;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Blocking HTTP POST over HttpURLConnection. */
public class HttpStack {
    private static final String TAG = "HttpStack";

    /** Posts body to url; returns null when no response could be read. */
    public static HttpStackResponse doPost(String url, Map<String, String> headers, byte[] body,
                                           int timeoutMs) {
        return post(url, headers, body, timeoutMs, null);
    }

    /**
     * Posts to an https url whose host is the ip, presenting host for SNI, the Host header and
     * certificate checking.
     */
    public static HttpStackResponse doPostSNI(String url, Map<String, String> headers, byte[] body,
                                              int timeoutMs, String ip, String host) {
        return post(url, headers, body, timeoutMs, host);
    }

    private static HttpStackResponse post(String url, Map<String, String> headers, byte[] body,
                                          int timeoutMs, String sniHost) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // SNI handling applies only when a host is given and the url is https. For plain http
            // the host is not used at all, not even as the Host header.
            if (sniHost != null && conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setSSLSocketFactory(new SniSocketFactory(sniHost));
                // The certificate is checked against sniHost rather than the connection's own
                // hostname, which here is the url's host, for example an ip.
                https.setHostnameVerifier((hostname, session) ->
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(sniHost, session));
                // Caller headers are applied after this, so a caller-supplied Host header replaces
                // it.
                conn.setRequestProperty("Host", sniHost);
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body writes nothing; the request still goes out when the response code is
            // read.
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            HttpStackResponse response = new HttpStackResponse();
            response.code = conn.getResponseCode();
            response.headers = headersToJson(conn.getHeaderFields());
            // For example, a 404 reads the error stream. That stream may be null, which leaves
            // result null while code and headers are still filled.
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.result = in == null ? null : readAll(in);
            return response;
        } catch (IOException | RuntimeException e) {
            Trace.w(TAG, "post " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // Try-with-resources closes the stream. The bytes are decoded as UTF-8 whatever charset
        // the response declares.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String headersToJson(Map<String, List<String>> fields) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                // The status line comes back under a null key and is skipped. The values of a
                // repeated header are joined, so ["a=1", "b=2"] becomes "a=1,b=2".
                if (field.getKey() != null) {
                    json.put(field.getKey(), String.join(",", field.getValue()));
                }
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** Opens TLS over the socket to the ip while naming the real host for SNI. */
    private static class SniSocketFactory extends SSLSocketFactory {
        /**
         * Every socket is made by the platform default factory; only the layered overload below
         * changes anything.
         */
        private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
        private final String host;

        SniSocketFactory(String host) {
            this.host = host;
        }

        @Override
        public Socket createSocket(Socket socket, String ignoredHost, int port, boolean autoClose)
                throws IOException {
            // Wraps the already connected socket in TLS under the stored host name instead of the
            // host the connection used, so the handshake names the real host.
            return delegate.createSocket(socket, host, port, autoClose);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String h, int port) throws IOException {
            return delegate.createSocket(h, port);
        }

        @Override
        public Socket createSocket(String h, int port, InetAddress localHost, int localPort)
                throws IOException {
            return delegate.createSocket(h, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return delegate.createSocket(address, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                   int localPort) throws IOException {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}
