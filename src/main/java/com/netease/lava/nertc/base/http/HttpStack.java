/*
 * Sends a POST with a raw, gzipped or multipart body and collects the status code and response
 * text. Both public methods build a BodyWriter and hand it to post. post opens the connection,
 * applies the timeouts and headers, lets the writer fill the request stream, then reads the reply.
 * Each call opens and disconnects its own connection and blocks the calling thread until the reply
 * is read or a timeout ends it.
 */
package com.netease.lava.nertc.base.http;

import com.netease.lava.api.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Blocking HTTP POST over HttpURLConnection; null is returned when no response was read. */
public class HttpStack {
    private static final String TAG = "HttpStack";
    /**
     * Multipart uploads use this fixed 30 second connect and read timeout instead of a caller
     * value.
     */
    private static final int MULTIPART_TIMEOUT_MS = 30 * 1000;

    public static class HttpStackResponse {
        /**
         * HTTP status code as returned by the connection.
         */
        public int code;
        /**
         * Reply body decoded as UTF-8; stays null when the connection offers no stream to read.
         */
        public String result;
    }

    /** Writes the parts of a multipart body; writer and outputStream feed the same stream. */
    public interface MultipartWriter {
        void write(PrintWriter writer, OutputStream outputStream) throws IOException;
    }

    /**
     * Fills the request body; post owns the stream and closes it after write returns.
     */
    private interface BodyWriter {
        void write(OutputStream out) throws IOException;
    }

    /** With a "Content-Encoding: gzip" header the body is sent gzipped. */
    public static HttpStackResponse doPost(String url, Map<String, String> headers, byte[] body, int timeoutMs) {
        // Map.get is case-sensitive, so the header name must be spelled exactly
        // "Content-Encoding", while its value matches "gzip" in any case.
        boolean gzip = headers != null && "gzip".equalsIgnoreCase(headers.get("Content-Encoding"));
        return post(url, headers, timeoutMs, out -> {
            if (body == null) {
                return;
            }
            if (gzip) {
                // finish writes the gzip trailer without closing out, which post closes
                // afterwards.
                GZIPOutputStream zip = new GZIPOutputStream(out);
                zip.write(body);
                zip.finish();
            } else {
                out.write(body);
            }
        });
    }

    /** The closing boundary line follows the parts written by parts. */
    public static HttpStackResponse multipartPost(String url, String boundary, String lineFeed,
                                                  Map<String, String> headers, MultipartWriter parts) {
        return post(url, headers, MULTIPART_TIMEOUT_MS, out -> {
            // PrintWriter autoflush acts only on println, printf and format, so text added with
            // append stays buffered; a part writing raw bytes to outputStream must flush the
            // writer first, or those bytes land ahead of the earlier text.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
            parts.write(writer, out);
            // Closing delimiter: for boundary "abc" this writes "--abc--" followed by lineFeed.
            writer.append("--").append(boundary).append("--").append(lineFeed);
            writer.flush();
        });
    }

    private static HttpStackResponse post(String url, Map<String, String> headers, int timeoutMs, BodyWriter body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // One value covers both limits: connect bounds setting up the link, read bounds each
            // wait for reply data.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body must be complete and its stream closed before getResponseCode, which waits
            // for the server's status line.
            try (OutputStream out = conn.getOutputStream()) {
                body.write(out);
            }
            HttpStackResponse response = new HttpStackResponse();
            response.code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, where getInputStream
            // would throw instead; getErrorStream may return null, which leaves result null.
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = input.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    // All chunks are gathered before decoding, so a multi-byte UTF-8 character
                    // split across two reads still decodes whole.
                    response.result = bytes.toString("UTF-8");
                }
            }
            return response;
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, such as a malformed URL or a timeout, is logged with the
            // URL and reported as null, which callers can tell apart from an error status code.
            Trace.w(TAG, "post " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
