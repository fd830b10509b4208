package com.netease.lava.nertc.utillity.nos.extra;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * HttpURLConnection helpers of the uploader.
 */
public class HttpUtils {

    public static HttpURLConnection buildHttpURLConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
        }
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * For https, a non-empty verifyHost is the name the server certificate is checked against, so
     * a server reached by IP address still presents the certificate of its host.
     */
    public static void configUrlConnection(HttpURLConnection connection, String userAgent, int connectTimeout,
                                           int readTimeout, final String verifyHost) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("User-Agent", userAgent);
        if (connection instanceof HttpsURLConnection && !TextUtils.isEmpty(verifyHost)) {
            final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> verifier.verify(verifyHost, session));
        }
    }

    public static void configChunkSize(HttpURLConnection connection, int size) {
        connection.setFixedLengthStreamingMode(size);
    }

    public static boolean isHttpsConnection(HttpURLConnection connection) {
        return connection instanceof HttpsURLConnection;
    }

    public static void buildHeader(HttpURLConnection connection, String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public static void buildHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public static void postData(HttpURLConnection connection, byte[] data) throws IOException {
        OutputStream out = connection.getOutputStream();
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static String buildString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void safeCloseInputStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignore) {
        }
    }
}
