/*
 * Sends one file to the upload servers in blocks over HttpURLConnection and reports progress, each
 * new upload id and the result to an UploadListener. run gathers servers from a cached or fetched
 * LBS answer plus the default link. When an upload id is given, it asks the servers for the stored
 * offset. It then posts blocks with retries that cycle through the servers, taking the next offset
 * and context from each answer. request never throws; its Response carries the code, body and
 * exception that fail passes on.
 */
package com.netease.yunxin.nos.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.yunxin.nos.config.UploadConfig;
import com.netease.yunxin.nos.core.LocalCache;
import com.netease.yunxin.nos.model.UploadListener;
import com.netease.yunxin.nos.model.UploadResult;
import com.netease.yunxin.nos.model.UploadTarget;
import com.netease.yunxin.nos.sdk.NosComponent;
import com.netease.yunxin.nos.sdk.NosFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one file in blocks to the upload servers over HTTP. The servers come from the LBS answer
 * (cached under "netease_pomelo_nos_lbs") and the configured default link; none is built in.
 * A non-empty upload id resumes at the offset the server holds for it.
 */
final class Uploader {
    private static final String TAG = "NosUploader";
    private static final String LBS_CACHE_KEY = "netease_pomelo_nos_lbs";
    private static final String VERSION = "1.0";
    /** No upload server is known, so no request was made. */
    private static final int CODE_NO_SERVER = 10000;
    /** The request failed before an HTTP status was read. */
    private static final int CODE_EXCEPTION = 799;

    private final Context context;
    private final File file;
    private final Object payload;
    /**
     * Not final: a context from the server replaces it, and one the servers do not confirm is
     * cleared before the first block.
     */
    private String uploadId;
    private final UploadTarget target;
    private final UploadListener listener;

    private Uploader(Context context, File file, Object payload, String uploadId, UploadTarget target,
                     UploadListener listener) {
        this.context = context;
        this.file = file;
        this.payload = payload;
        this.uploadId = uploadId;
        this.target = target;
        this.listener = listener;
    }

    /**
     * Lets run assume a regular file, a listener and a non-empty token, bucket and object name;
     * target must not be null, as its fields are read without a check.
     */
    static Uploader create(Context context, File file, Object payload, String uploadId, UploadTarget target,
                           UploadListener listener) {
        if (context == null || file == null || !file.isFile() || listener == null || TextUtils.isEmpty(target.token)
                || TextUtils.isEmpty(target.bucket) || TextUtils.isEmpty(target.objectName)) {
            throw new IllegalArgumentException("invalid upload parameters, file: " + file);
        }
        return new Uploader(context, file, payload, uploadId, target, listener);
    }

    void run() {
        List<String> servers = getUploadServers();
        if (servers.isEmpty()) {
            fail(new Response(CODE_NO_SERVER, null, null, null), "no upload server");
            return;
        }
        long length = file.length();
        long offset = 0;
        if (!TextUtils.isEmpty(uploadId)) {
            Response query = null;
            for (String server : servers) {
                query = request(objectUrl(server) + "?uploadContext&context=" + encode(uploadId) + "&version=" + VERSION,
                        "GET", null);
                // Only a 200 or 404 ends the search; other codes try the next server, and the last
                // answer is kept when none ends it.
                if (query.code == 200 || query.code == 404) {
                    break;
                }
            }
            // Only an offset the server confirms is resumed; otherwise the upload starts anew.
            if (query.code == 200 && query.json != null) {
                offset = query.json.optLong("offset");
            } else {
                uploadId = null;
            }
        }
        int chunkSize = UploadConfig.getChunkSizeForNetwork();
        int maxRetries = NosSettings.getConfig().maxRetries;
        Response last;
        do {
            // With chunkSize 100 and a 250-byte file, blocks start at 0, 100 and 200, the last
            // holding 50 bytes with complete true since 200 + 50 >= 250. An empty file posts one
            // empty block with complete true and stops.
            int len = (int) Math.min(chunkSize, length - offset);
            byte[] block;
            try {
                block = read(offset, len);
            } catch (IOException e) {
                fail(new Response(CODE_EXCEPTION, null, null, e), "read file failed");
                return;
            }
            boolean complete = offset + len >= length;
            last = null;
            // Each block gets servers.size() * (maxRetries + 1) tries, cycling the servers: two
            // servers and maxRetries 2 give six posts, in the order A, B, A, B, A, B.
            for (int i = 0; i < servers.size() * (maxRetries + 1); i++) {
                String url = objectUrl(servers.get(i % servers.size())) + "?offset=" + offset + "&complete=" + complete
                        + (TextUtils.isEmpty(uploadId) ? "" : "&context=" + encode(uploadId)) + "&version=" + VERSION;
                last = request(url, "POST", block);
                // A 403 ends the retries at once and then fails below, like any non-200 left after
                // the last try.
                if (last.code == 200 || last.code == 403) {
                    break;
                }
                NosFacade.log(Log.WARN, TAG, "post block failed, code=" + last.code + ", try=" + (i + 1));
            }
            // A 200 whose body is not a JSON object also fails, since the offset and context are
            // read from that JSON.
            if (last.code != 200 || last.json == null) {
                fail(last, "post block failed");
                return;
            }
            String context = last.json.optString("context", null);
            // A new or changed context becomes the upload id for later blocks and goes to the
            // listener, so a later run can resume with it.
            if (!TextUtils.isEmpty(context) && !context.equals(uploadId)) {
                uploadId = context;
                listener.onUploadIdSaved(context);
            }
            // The server's offset wins; without one the offset moves just past this block.
            offset = last.json.optLong("offset", offset + len);
            listener.onProgress(payload, offset, length);
        } while (offset < length);
        // last holds the answer to the final block; its body is Base64-encoded into the result.
        listener.onSuccess(new UploadResult(payload, target.bucket, 200, target.objectName,
                Base64.encodeToString(last.body.getBytes(), Base64.NO_WRAP), "success", null));
    }

    private void fail(Response response, String message) {
        NosFacade.log(Log.ERROR, TAG, message + ", code=" + response.code + ", file=" + file);
        // Thrown requests and the no-server case have no body, so an empty string is encoded
        // instead.
        String body = response.body == null ? "" : response.body;
        listener.onFailure(new UploadResult(payload, target.bucket, response.code, target.objectName,
                Base64.encodeToString(body.getBytes(), Base64.NO_WRAP), message, response.exception));
    }

    /**
     * Servers of the cached or newly fetched LBS answer ("upload" list), then the default link.
     */
    private List<String> getUploadServers() {
        NosComponent component = NosFacade.getNosComponent();
        List<String> servers = new ArrayList<>();
        String lbs = LocalCache.get(context, LBS_CACHE_KEY);
        // The LBS address is asked only when nothing is cached, so a cached list is reused until
        // it fails to parse.
        if (lbs == null && !TextUtils.isEmpty(component.getLbsLink())) {
            Response response = request(component.getLbsLink() + "?version=" + VERSION + "&bucketname="
                    + encode(target.bucket), "GET", null);
            if (response.code == 200 && response.json != null) {
                lbs = response.body;
                LocalCache.put(context, LBS_CACHE_KEY, lbs);
            }
        }
        if (lbs != null) {
            try {
                JSONArray upload = new JSONObject(lbs).optJSONArray("upload");
                for (int i = 0; upload != null && i < upload.length(); i++) {
                    servers.add(upload.getString(i));
                }
            } catch (Exception e) {
                // An unparsable answer is dropped from the cache so the next run fetches it anew;
                // servers read before the error stay listed.
                LocalCache.put(context, LBS_CACHE_KEY, null);
            }
        }
        // The default link goes last, and is not added twice when the LBS list already names it.
        if (!TextUtils.isEmpty(component.getUploadDefaultLink()) && !servers.contains(component.getUploadDefaultLink())) {
            servers.add(component.getUploadDefaultLink());
        }
        return servers;
    }

    private String objectUrl(String server) {
        // Only the object name is percent-encoded: "a b.zip" becomes "a%20b.zip".
        return server + "/" + target.bucket + "/" + encode(target.objectName);
    }

    private byte[] read(long offset, int len) throws IOException {
        byte[] data = new byte[len];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            // readFully throws EOFException when fewer than len bytes remain past offset, which
            // run reports as a read failure.
            raf.readFully(data);
        } finally {
            raf.close();
        }
        return data;
    }

    /**
     * code stays 799 only when the exception comes before the status is read; a failure while
     * reading the body keeps the real status with a null body.
     */
    private Response request(String url, String method, byte[] body) {
        HttpURLConnection connection = null;
        int code = CODE_EXCEPTION;
        try {
            UploadConfig config = NosSettings.getConfig();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            connection.setUseCaches(false);
            final String verifyHost = NosFacade.getNosComponent().getUploadVerifyHost();
            // The certificate passes if it matches either the connected host or the configured
            // verify host, so a server reached under another name can pass.
            if (connection instanceof HttpsURLConnection && !TextUtils.isEmpty(verifyHost)) {
                final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> verifier.verify(host, session)
                        || verifier.verify(verifyHost, session));
            }
            connection.setRequestProperty("x-nos-token", target.token);
            if (body != null) {
                // Content and extra headers go only on requests with a body; extra headers are set
                // last and override same-named ones.
                if (!TextUtils.isEmpty(target.mimeType)) {
                    connection.setRequestProperty("Content-Type", target.mimeType);
                }
                if (!TextUtils.isEmpty(target.contentMd5)) {
                    connection.setRequestProperty("Content-MD5", target.contentMd5);
                }
                if (target.headers != null) {
                    for (Map.Entry<String, String> header : target.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            code = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which may be null and then counts
            // as an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readString(in);
            NosFacade.log(Log.DEBUG, TAG, method + " " + url + " -> " + code + " " + text);
            JSONObject json = null;
            try {
                // A body that is not a JSON object leaves json null, which callers treat as a
                // failed answer.
                json = new JSONObject(text);
            } catch (Exception ignore) {
            }
            return new Response(code, text, json, null);
        } catch (Exception e) {
            NosFacade.log(Log.ERROR, TAG, method + " " + url + " failed: " + e);
            return new Response(code, null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns spaces into "+", and those become "%20"; a literal "+" was already
            // encoded as "%2B" and stays so.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * body and json are null when the request threw, and exception is null when it did not.
     */
    private static final class Response {
        final int code;
        final String body;
        final JSONObject json;
        final Exception exception;

        Response(int code, String body, JSONObject json, Exception exception) {
            this.code = code;
            this.body = body;
            this.json = json;
            this.exception = exception;
        }
    }
}
