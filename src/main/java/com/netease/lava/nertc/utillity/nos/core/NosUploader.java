/*
 * Uploads one file to a storage service in chunks, and resumes from a server-side offset when an
 * upload context is given. upload() first records network statistics and fills in the content MD5.
 * When a context is present it asks the upload servers for the break offset (getBreakOffset,
 * retryQuery, executeQueryTask). It then sends the remaining bytes through putFile, retryPutFile
 * and post, and reports the outcome through onCompleted to the Callback. The fields uploadContext,
 * offset and canceled are shared by these steps, and cancel() may run on another thread to stop
 * them. setCallback must be called before upload(), because the callback is used without a null
 * check.
 */
package com.netease.lava.nertc.utillity.nos.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.nertc.utillity.nos.exception.InvalidOffsetException;
import com.netease.lava.nertc.utillity.nos.extra.HttpUtils;
import com.netease.lava.nertc.utillity.nos.extra.MD5;
import com.netease.lava.nertc.utillity.nos.extra.NimLog;
import com.netease.lava.nertc.utillity.nos.extra.Servers;
import com.netease.lava.nertc.utillity.nos.model.CallRet;
import com.netease.lava.nertc.utillity.nos.model.Callback;
import com.netease.lava.nertc.utillity.nos.model.HttpResult;
import com.netease.lava.nertc.utillity.nos.model.StatisticItem;
import com.netease.lava.nertc.utillity.nos.model.WanNOSObject;
import com.netease.lava.nertc.utillity.nos.protocol.NosUploadProtocol;
import com.netease.lava.nertc.utillity.nos.util.FileInput;
import com.netease.lava.nertc.utillity.nos.util.Util;
import com.netease.lava.nertc.utillity.nos.wrapper2.NosUploadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class NosUploader {
    private static final String TAG = Util.makeLogTag(NosUploader.class);

    protected Context context;
    /**
     * Volatile so that cancel() on another thread sees the connection in flight. post() and
     * executeQueryTask() set these and clear them in their finally blocks.
     */
    protected volatile HttpURLConnection post;
    protected volatile HttpURLConnection get;
    /**
     * Never reset to false, so once cancel() has run, every later upload() returns null straight
     * away.
     */
    protected volatile boolean canceled = false;
    protected String token;
    protected String bucketName;
    protected String fileName;
    protected File file;
    protected Object fileParam;
    /**
     * Server-issued context for resumable uploads. Null or empty means a fresh upload; putFile
     * replaces it with the context from each accepted chunk.
     */
    protected String uploadContext;
    /**
     * Byte position confirmed by the server. It is set only from a successful break-offset query
     * and otherwise stays 0.
     */
    protected long offset;
    protected StatisticItem statistic;
    protected WanNOSObject meta;
    private Callback callback;

    public NosUploader(Context context, String token, String bucketName, String fileName, File file, Object fileParam, String uploadContext, WanNOSObject meta) {
        this.context = context;
        this.token = token;
        this.bucketName = bucketName;
        this.fileName = fileName;
        this.file = file;
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.statistic = new StatisticItem();
        this.meta = meta;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    /**
     * canceled is set before the connections are dropped, so the loops that check it stop after
     * the current request returns.
     */
    public void cancel() {
        NimLog.d(TAG, "uploading is canceling");
        canceled = true;
        abort();
    }

    /**
     * Returns null only when already canceled. The codes made up here are 699 for an out-of-range
     * offset and 799 for any thrown exception.
     */
    public CallRet upload() {
        if (canceled) {
            return null;
        }
        CallRet ret;
        try {
            // init statistic info
            statistic.setNetEnv(Util.getNetWorkType(context));
            statistic.setClientIP(Util.getIPAddress());

            // The MD5 of the whole file is computed once and sent as Content-MD5 with every chunk.
            if (TextUtils.isEmpty(meta.getContentMD5())) {
                String md5 = MD5.getStreamMD5(file.getPath());
                meta.setContentMD5(md5);
            }
            // 1. get break offset
            long uploadStart = System.currentTimeMillis();
            if (uploadContext != null && !uploadContext.equals("")) {
                HttpResult offsetResult = getBreakOffset(context, bucketName, fileName, uploadContext, token);
                // A 400 or 404 means the stored context is no longer usable. The context is
                // dropped and the upload starts without it, with offset left unchanged.
                if (offsetResult.getStatusCode() == 404 || offsetResult.getStatusCode() == 400) {
                    uploadContext = null;
                } else if (offsetResult.getStatusCode() != 200) {
                    // Any other non-200 query result ends the upload, with the query's status code
                    // reported as the outcome.
                    CallRet ret1 = new CallRet(fileParam, uploadContext, offsetResult.getStatusCode(),
                            Util.getResultString(offsetResult, "requestID"), Util.getResultString(offsetResult, "callbackRetMsg"),
                            offsetResult.getMsg().toString(), null);
                    ret1 = onCompleted(ret1);
                    return ret1;
                } else {
                    offset = offsetResult.getMsg().getInt("offset");
                    NimLog.ui("NosUploader query break offset success = " + offset);
                }
            }

            // 2. upload file
            if (offset >= file.length() && file.length() != 0 || offset < 0) {
                ret = new CallRet(fileParam, uploadContext, 699, "", "", null,
                        new InvalidOffsetException("offset is invalid in server side, " +
                                "with offset: " + offset + ", file length: " + file.length()));
                onCompleted(ret);
                return ret;
            }
            // putFile receives offset by value, so the offset field is not advanced by the chunks
            // it sends.
            HttpResult postResult = putFile(context, file, offset, NosUploadManager.getConf().getSuggestChunkSize(),
                    bucketName, fileName, token, uploadContext);
            // putFile returns null when its loop never runs, for instance when canceled first. A
            // 500 also makes onCompleted reset the upload server list.
            if (postResult == null) {
                postResult = new HttpResult(500, new JSONObject(), null);
            }
            long uploadEnd = System.currentTimeMillis();
            statistic.setUploaderUseTime(uploadEnd - uploadStart);
            statistic.setUploaderHttpCode(postResult.getStatusCode());
            // The message can be null, for example for the 10000 result when no upload server is
            // known.
            String response = (postResult.getMsg() == null ? "" : postResult.getMsg().toString());
            ret = new CallRet(fileParam, uploadContext, postResult.getStatusCode(),
                    Util.getResultString(postResult, "requestID"), Util.getResultString(postResult, "callbackRetMsg"),
                    response, null);
            ret = onCompleted(ret);
            return ret;
        } catch (Exception e) {
            NimLog.e(TAG, "offset result exception", e);
            // 799 is one of the codes that make onCompleted reset the upload server list.
            ret = new CallRet(fileParam, uploadContext, 799, "", "", null, e);
            onCompleted(ret);
            return ret;
        }
    }

    /**
     * upload file callback
     */
    private CallRet onCompleted(CallRet ret) {
        // Cancellation takes precedence: even a result that came back as 200 is replaced by a 600
        // result and sent to onCanceled. The statistic success flag is 0 for success, 1 for
        // failure and 2 for cancel.
        if (canceled) {
            statistic.setUploaderSucc(2);
            statistic.setUploaderHttpCode(600);
            ret = new CallRet(fileParam, uploadContext, 600, "", "", "uploading is cancelled", null);
            callback.onCanceled(ret);

        } else if (ret.getHttpCode() == 200 && ret.getException() == null) {
            statistic.setUploaderSucc(0);
            callback.onSuccess(ret);

        } else {
            statistic.setUploaderSucc(1);
            callback.onFailure(ret);
            int code = ret.getHttpCode();
            // These codes come from local failures (799 for an exception, 899 for no response
            // body) or from the server error 500.
            if (code == 799 || code == 899 || code == 500) {
                // refresh the upload IPs after these errors
                NosLinkLbs.sharedInstance().resetAll();
            }
            NimLog.w(TAG, "upload error with code: " + ret.getHttpCode());
        }
        return ret;
    }

    /**
     * put file data to server side
     */
    private HttpResult putFile(Context context, File file, long offset, int chunkSize, String bucketName,
                               String fileName, String token, String callContext) {
        // Sends the file from offset in chunks, trying each upload server in turn for each chunk.
        // The chunk size doubles after each success until the first failure, and is halved once
        // after that failure.
        long len = file.length();
        statistic.setFileSize(len);
        NimLog.d(TAG, "file length is: " + len);
        boolean flag = true;
        int i = 0;
        // Floor for shrinking. The chunk size never goes below the configured size.
        int chunkMinSize = chunkSize;
        byte[] chunk = null;
        HttpResult rs = null;
        this.uploadContext = callContext;

        try {
            FileInput input = Util.fromInputStream(context, file, fileName);
            boolean hasReadByDefault = false;

            // The loop runs while bytes remain. The extra test offset == 0 && len == 0 lets an
            // empty file send one empty last chunk. flag turns false after that chunk, or when
            // every server has failed a chunk.
            while (flag && (offset < len || offset == 0 && len == 0) && !canceled) {
                boolean isLastChunk = false;
                // Example: with chunkSize 65536, len 100000 and offset 65536, lg = min(65536,
                // 34464) = 34464. The cast is safe because lg is at most chunkSize.
                int lg = (int) Math.min(chunkSize, len - offset);
                chunk = input.read(offset, lg);
                NimLog.d(TAG, "upload block size is: " + lg);
                // The server list is fetched again for every chunk. An empty list ends the upload
                // with code 10000.
                String[] uploadServers = NosLinkLbs.sharedInstance().getNosUploadIP();
                if (uploadServers == null || uploadServers.length == 0) {
                    NimLog.e(TAG, "nos uploader putFile get nos upload ip null!");
                    rs = new HttpResult(10000, null, null);
                    return rs;
                }

                int tryCount = 0;
                for (String uploadServer : uploadServers) {
                    // Recomputed on each server attempt because lg may have shrunk. In the example
                    // above, 65536 + 34464 = 100000 >= len, so that is the last chunk.
                    isLastChunk = lg + offset >= len;
                    if (isLastChunk) {
                        NimLog.d(TAG, "upload block is the last block");
                    }
                    statistic.setUploaderIP(uploadServer);

                    // The URL uses the uploadContext field, which has already been updated by the
                    // chunk accepted before.
                    String sUrl = NosUploadProtocol.buildPostDataUrl(uploadServer, bucketName, fileName, uploadContext, offset, isLastChunk);
                    NimLog.d(TAG, "upload file to: " + uploadServer + bucketName);

                    rs = retryPutFile(sUrl, chunk);
                    if (canceled) {
                        return rs;
                    }
                    int result = rs.getStatusCode();
                    if (result == 200) {
                        // The next read starts at the offset the server reports, not at offset +
                        // lg.
                        offset = rs.getMsg().getInt("offset");
                        callContext = rs.getMsg().getString("context");
                        // When the server creates or changes the context, the callback gets both
                        // the old and the new one. The new one is what a later NosUploader needs
                        // as uploadContext to resume.
                        if (!callContext.equals(uploadContext)) {
                            callback.onUploadContextCreate(fileParam, uploadContext, callContext);
                        }
                        uploadContext = callContext;

                        callback.onProcess(fileParam, offset, len);
                        i++;
                        NimLog.d(TAG, "http post success, offset: " + offset + ", len: " + len + ", this is " + i + " block uploaded");

                        // An empty file is finished once its single empty chunk has been accepted.
                        if (offset == 0 && len == 0) {
                            flag = false;
                        }

                        // Growth stops for good after the first failure. Example: 131072 grows to
                        // 262144, 524288, then 1048576, and stays at 1048576 (1 MiB).
                        if (!hasReadByDefault) {
                            chunkSize = Math.min(chunkSize * 2, 1048576);
                        }
                        // Leaves the server loop, and the outer loop reads the next chunk from the
                        // new offset.
                        break;
                    } else {
                        switch (result) {
                            // An expired token (403) and a callback error (520) end the whole
                            // upload at once, without trying other servers.
                            case 403:
                                NimLog.w(TAG, "token is expired, offset: " + offset);
                                return rs;

                            case 520:
                                NimLog.w(TAG, "callback error.");
                                return rs;

                            default:
                                // tryCount counts servers tried for this chunk. Once it reaches
                                // the number of servers, flag stops the outer loop, and rs keeps
                                // the last failure.
                                statistic.setUploadRetryCount(++tryCount);
                                if (tryCount >= uploadServers.length) {
                                    flag = false;
                                    NimLog.w(TAG, "upload block failed with all tries, offset: " + offset);
                                }
                                NimLog.w(TAG, "http post failed: " + tryCount);
                                // Leaves only the switch. The for loop goes on to the next server
                                // with the same offset.
                                break;
                        }

                        // shrink the chunk once after the first failure, except on SSL errors
                        if (result != 1099 && !hasReadByDefault) {
                            hasReadByDefault = true;
                            chunkSize = Math.max(chunkSize / 2, chunkMinSize);
                            lg = (int) Math.min(chunkSize, len - offset);
                            chunk = input.read(offset, lg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NimLog.e(TAG, "upload block exception", e);
            // Any exception, including a failed file read or a missing JSON key, becomes 799.
            rs = new HttpResult(799, new JSONObject(), e);
        }
        return rs;
    }

    /**
     * get new upload offset
     */
    private HttpResult executeQueryTask(String requestUrl, Map<String, String> headers) {
        // Starts at 799, so a failure before any response is reported as 799 and a later failure
        // as the real status code.
        int code = 799;
        InputStream in = null;
        try {
            this.get = HttpUtils.buildHttpURLConnection(requestUrl, "GET");
            HttpUtils.configUrlConnection(get, "NIM-Android-NOS-QUERY-V3.3.0",
                    NosUploadManager.getConf().getConnectionTimeout(), NosUploadManager.getConf().getSoTimeout(), null);
            HttpUtils.buildHeaders(get, headers);
            code = get.getResponseCode();
            in = get.getInputStream();
            if (in != null) {
                String result = HttpUtils.buildString(in);
                NimLog.d(TAG, "code: " + code + ", result: " + result);
                JSONObject object = new JSONObject(result);
                return new HttpResult(code, object, null);
            } else {
                // 899 marks a response with no body stream.
                return new HttpResult(899, new JSONObject(), null);
            }
        } catch (Exception e) {
            NimLog.e(TAG, "http get task exception, error code=" + code, e);
            return new HttpResult(code, new JSONObject(), e);
        } finally {
            HttpUtils.safeCloseInputStream(in);
            get.disconnect();
            // Clearing the field means abort() does not disconnect a query that has already
            // finished.
            get = null;
        }
    }

    /**
     * get new upload offset
     */
    private HttpResult getBreakOffset(Context context, String bucketName, String fileName, String callContext, String token) {
        // Tries each upload server with its own retries. A 200 or 404 stops at once; otherwise the
        // last server's result is returned. No known server gives 10000.
        HttpResult rs = null;
        // get upload server
        String[] uploadServers = NosLinkLbs.sharedInstance().getNosUploadIP();
        if (uploadServers == null || uploadServers.length == 0) {
            NimLog.e(TAG, "nos uploader getBreakOffset get nos upload ip null!");
            rs = new HttpResult(10000, null, null);
            return rs;
        }
        NimLog.d(TAG, "upload servers: " + Arrays.toString(uploadServers));
        Map<String, String> headers = new HashMap<>();
        // The upload token goes in a header on every query.
        headers.put("x-nos-token", token);
        try {
            for (String uploadServer : uploadServers) {
                // build query url
                String sUrl = NosUploadProtocol.buildQueryUrl(uploadServer, bucketName, fileName, callContext);
                NimLog.d(TAG, "break query upload server url: " + sUrl);
                rs = retryQuery(sUrl, context, headers);
                if (canceled) {
                    return rs;
                }
                // A 404 means the server no longer has the upload (see retryQuery's log). upload()
                // then restarts without the context.
                if (rs.getStatusCode() == 200 || rs.getStatusCode() == 404) {
                    return rs;
                }
            }
        } catch (Exception e) {
            NimLog.e(TAG, "get break offset exception", e);
            // Falls back to 500 only when no request produced a result before the exception.
            if (rs == null) {
                rs = new HttpResult(500, new JSONObject(), null);
            }
        }
        return rs;
    }

    /**
     * retry get upload offset
     */
    private HttpResult retryQuery(String sUrl, Context context, Map<String, String> headers) throws JSONException {
        // Makes up to getQueryRetryCount() attempts against one URL. With a count of zero or less
        // the loop never runs and null is returned.
        JSONObject object = null;
        HttpResult rs = null;
        int retryCount = 0;
        int maxRetry = NosUploadManager.getConf().getQueryRetryCount();

        // Post-increment: with maxRetry 3, attempts 1, 2 and 3 run and the fourth test fails.
        while (retryCount++ < maxRetry && !canceled) {
            NimLog.d(TAG, "query offset with url: " + sUrl + ", retry times: " + retryCount);
            rs = executeQueryTask(sUrl, headers);
            if (rs.getStatusCode() == 200) {
                object = rs.getMsg();
                NimLog.d(TAG, "get break offset result:" + object.toString());
                return rs;
            } else {
                // Every non-200 result counts as a query retry, including the 404 that ends the
                // loop.
                statistic.setQueryRetryCount(statistic.getQueryRetryCount() + 1);
                if (rs.getStatusCode() == 404) {
                    NimLog.d(TAG, "upload file is expired in server side.");
                    return rs;
                }
            }
        }
        return rs;
    }

    /**
     * put file
     */
    private HttpResult retryPutFile(String sUrl, byte[] chunk) {
        // Posts one chunk to one URL up to getChunkRetryCount() times. It returns at once on 403,
        // 500, 520 and 1099, so putFile can act on those codes.
        int maxTimes = NosUploadManager.getConf().getChunkRetryCount();
        NimLog.d(TAG, "user set the retry times is : " + maxTimes);
        int tryCount = 0;
        int result = -1;
        HttpResult rs = null;
        try {
            while (tryCount++ < maxTimes && !canceled) {
                NimLog.d(TAG, "put block to server side with url: " + sUrl + ", length: " + chunk.length + ", retryTime: " + tryCount);
                rs = post(sUrl, chunk);
                if (canceled) {
                    return rs;
                }
                int code = rs.getStatusCode();
                switch (code) {
                    case 200:    //success situation
                        NimLog.d(TAG, "http post result is back, result:" + rs.toString() + ", retryTime: " + tryCount);
                        JSONObject resultData = rs.getMsg();
                        if (resultData != null && resultData.has("context") && resultData.has("offset")) {
                            // Success needs a 200 whose body has both context and offset, with
                            // offset > 0. A 200 with offset 0, as for an empty file, keeps being
                            // posted until the attempts run out, and the last 200 result is then
                            // returned to putFile.
                            result = rs.getMsg().getInt("offset");
                            NimLog.d(TAG, "http post result success with context: " + context + ", offset: " + result);
                        }
                        break;
                    case 403: //token exception
                        return rs;
                    case 500:
                        return rs;
                    case 520: //callback error
                        return rs;
                    case 799: //execute exception
                        // Negative markers keep result <= 0 so the attempt is retried. Codes that
                        // fall to default leave result as it was.
                        result = -4;
                        break;
                    case 899: //result null
                        result = -5;
                        break;
                    case 1099: //ssl exception
                        return rs;
                    default:
                        break;
                }

                if (result > 0) { //success offset received
                    NimLog.d(TAG, "retryPutFile with success result: " + result);
                    return rs;
                } else {
                    statistic.setChunkRetryCount(statistic.getChunkRetryCount() + 1);
                }
            }
        } catch (Exception e) {
            // The exception is only logged; rs keeps the last result, or null if no post finished.
            NimLog.e(TAG, "put file exception", e);
        }
        return rs;
    }

    /**
     * http post upload data
     */
    private HttpResult post(String sUrl, byte[] chunk) {
        NimLog.d(TAG, "http post task is executing");
        InputStream in = null;
        HttpResult rs = null;
        // Starts at 799 so an exception before a response is known reports 799.
        int code = 799;
        try {
            this.post = HttpUtils.buildHttpURLConnection(sUrl, "POST");
            HttpUtils.configUrlConnection(post, "NIM-Android-NOS-Upload-V3.3.0", NosUploadManager.getConf().getConnectionTimeout(),
                    NosUploadManager.getConf().getSoTimeout(), Servers.getNosUpload());
            HttpUtils.configChunkSize(post, chunk.length);

            // The URL is built from upload IPs. Over HTTPS, the configured upload host name, when
            // set, is sent as the Host header.
            if (HttpUtils.isHttpsConnection(post) && !TextUtils.isEmpty(Servers.getNosUpload())) {
                HttpUtils.buildHeader(post, "Host", Servers.getNosUpload());
            }

            HttpUtils.buildHeader(post, "x-nos-token", this.token);
            if (null != this.meta) {
                if (!TextUtils.isEmpty(this.meta.getContentType())) {
                    HttpUtils.buildHeader(this.post, "Content-Type", this.meta.getContentType());
                }

                if (!TextUtils.isEmpty(this.meta.getContentMD5())) {
                    HttpUtils.buildHeader(this.post, "Content-MD5", this.meta.getContentMD5());
                }

                // Each user metadata entry becomes its own header. Example: key "a" with value "b"
                // is sent as x-nos-meta-a: b.
                if (this.meta.getUserMetadata() != null && this.meta.getUserMetadata().size() > 0) {
                    Map<String, String> userMap = this.meta.getUserMetadata();
                    for (String userKey : userMap.keySet()) {
                        HttpUtils.buildHeader(this.post, "x-nos-meta-" + userKey, userMap.get(userKey));
                    }
                }
            }

            HttpUtils.postData(post, chunk);
            code = post.getResponseCode();
            in = post.getInputStream();
            if (in != null) {
                String result = HttpUtils.buildString(in);
                if (code == 200) {
                    NimLog.d(TAG, "http post response is correct, response: " + result);
                } else {
                    NimLog.d(TAG, "http post response is failed, status code: " + code);
                }
                // A body that is not valid JSON throws JSONException, which the generic catch
                // reports with the status code already read.
                rs = new HttpResult(code, new JSONObject(result), null);
            } else {
                rs = new HttpResult(899, null, null);
            }
        } catch (SSLPeerUnverifiedException ue) {
            NimLog.e(TAG, "http post exception, e=SSL_PEER_UNVERIFIED_EXCEPTION," + ue.getMessage());
            // 1099 makes retryPutFile return at once, and putFile does not shrink the chunk for
            // it.
            rs = new HttpResult(1099, new JSONObject(), ue);
        } catch (Exception e) {
            NimLog.e(TAG, "http post exception, status code=" + code, e);
            rs = new HttpResult(code, new JSONObject(), e);
        } finally {
            HttpUtils.safeCloseInputStream(in);
            post.disconnect();
            // Clearing the field means abort() does not disconnect a post that has already
            // finished.
            post = null;
        }
        return rs;
    }

    /**
     * abort task
     */
    private void abort() {
        // Drops whichever query or post is in flight. The canceled flag, set by cancel() before
        // this call, stops the retry and chunk loops once the call returns.
        if (get != null) {
            get.disconnect();
        }
        if (post != null) {
            post.disconnect();
        }
    }
}
