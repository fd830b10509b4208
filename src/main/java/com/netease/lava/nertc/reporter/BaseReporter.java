/*
 * Base for one-shot statistics reports. report() hands doReport to a thread pool shared by all
 * reporters; doReport calls prepare, posts the report if isCommit allows, and calls dispose when
 * checkResult accepts the response. The payload holds a common header with version, sdk type and
 * session id, an event object filled by addEventFiled and a heartbeat object filled by
 * addQuotasFiled. In JSON mode that object is the whole body. In multipart mode it becomes a text
 * part, followed by whatever file parts the subclass writes through addFilePart and writeFile. The
 * target URL is static and shared by every reporter.
 */
package com.netease.lava.nertc.reporter;

import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.impl.GlobalRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter implements Reporter{

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is clamped to 2..4: 8 CPUs gives min(7,4)=4, and 1 CPU gives min(0,4)=0, raised to
     * 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static Executor executor = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
    private static final String TAG = "BaseReporter";

    /**
     * 用于文件上传的boundary
     */
    private static final String BOUNDARY = "----WebKitFormBoundaryyEePCbPKpBvrs9OE";
    /**
     * Parts are separated by "--" plus the boundary, while the Content-Type header names the
     * boundary without the dashes.
     */
    private static final String BOUNDARYSTR = "--" + BOUNDARY;
    private static final String REPORT_HEADER = "reporterHeader";
    private static final String LINE_FEED = "\r\n";
    private static final String OCTET_STREAM = "Content-Type: application/octet-stream";
    private static String mServer = "http://stats.example/statics/report/common/form";

    private String mSessionId;
    /**
     * JSON mode is the default; a subclass calls setIsJsonReport(false) to send multipart form
     * data instead.
     */
    private boolean mJsonReport = true;

    public BaseReporter(String sessionId) {
        this.mSessionId = sessionId;
    }

    protected void setIsJsonReport(boolean isJsonReport){
        mJsonReport = isJsonReport;
    }

    public static void setCustomServer(String server) {
        // startsWith("http") already matches https URLs; anything else leaves the previous server
        // in place.
        if (!TextUtils.isEmpty(server)
                && (server.startsWith("http") || server.startsWith("https"))) {
            mServer = server;
        }
    }

    @Override
    public void report() {
        // An empty session id drops the report entirely: no prepare, no request and no dispose.
        if(TextUtils.isEmpty(mSessionId)){
            return;
        }
        executor.execute(this::doReport);
    }

    private void doReport() {
        prepare();
        HttpStack.HttpStackResponse response = null;
        // When isCommit is false, response stays null and checkResult receives null.
        if(isCommit()) {
            response = sendRequest();
        }
        try {
            if (checkResult(response)) {
                dispose();
            }
        } catch (Exception e) {
              e.printStackTrace();
        }
    }


    /**
     * 是否需要提交给中心
     *
     * @return 提交到中心为true，不需要提交到中心为false
     */
    protected boolean isCommit() {
        // By default every report is sent.
        return true;
    }

    /**
     * 返回提交到中心的结果
     *
     * @return ok为true，error为false
     */
    protected boolean checkResult(HttpStack.HttpStackResponse response) {
        // By default every outcome counts as success, so dispose runs even for a null or failed
        // response.
        return true;
    }

    /**
     * A null file writes nothing. Otherwise it writes the part header and a blank line as text,
     * then the raw bytes, then CRLF.
     */
    protected void writeFile(PrintWriter writer, OutputStream outputStream, String keyName, String name, File file) throws IOException {
       if(file == null){
           return;
       }
        writer.append(BOUNDARYSTR).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + keyName + "\"; filename=\""
                + name + "\"").append(LINE_FEED);
        writer.append(OCTET_STREAM).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The writer must be flushed before raw bytes go to the same stream, or the header text
        // would land after the file content.
        writer.flush();
        FileInputStream inputStream = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        // The raw bytes are flushed before the trailing CRLF goes through the writer, for the same
        // ordering reason.
        outputStream.flush();
        inputStream.close();
        writer.append(LINE_FEED);
        writer.flush();
    }

    protected void deleteFile(String path) {
        Trace.i(TAG, "delete file path");
        // An empty path is logged and ignored.
        if(TextUtils.isEmpty(path)) {
            Trace.i(TAG, "delete file path empty");
            return;
        }

        deleteFile(new File(path));
    }

    private HttpStack.HttpStackResponse sendRequest() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sdktype", "nrtc2");
        headers.put("appkey", GlobalRef.appKey);
        headers.put("sdkver", "3.3.0");
        headers.put("platform", "AOS");
        HttpStack.HttpStackResponse response;
        if (mJsonReport) {
            headers.put("Content-Type", "application/json;charset=utf-8");
            headers.put("Content-Encoding", "gzip");
            JSONObject reporterHeader = buildCommonPart();
            String body = reporterHeader.toString();
            response = HttpStack.doPost(mServer, headers, body.getBytes(), 3000);
        } else {
            headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Inside the multipart body the header part is written first, then the subclass's file
            // parts.
            response = HttpStack.multipartPost(mServer, BOUNDARY, LINE_FEED, headers, (printWriter, outputStream) -> {
                addCommonPart(printWriter);
                addFilePart(printWriter, outputStream);
            });
        }
        Trace.i(TAG, "reporter event=" + eventName() + " httpCode=" + (response != null ? response.code : 0) + " result=" + (response != null ? response.result : ""));
        return response;
    }

    private JSONObject createCommonJson() throws JSONException {
        JSONObject common = new JSONObject();
        //上报header
        common.put("ver", "1.0");
        common.put("sdk_type", "nrtc2");
        common.put("session_id", mSessionId); //(optional)
        return common;
    }

    private void addCommonPart(PrintWriter writer) {
        JSONObject reporterHeader = buildCommonPart();
        String body = reporterHeader.toString();
        writer.append(BOUNDARYSTR).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + REPORT_HEADER + "\"").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(body).append(LINE_FEED);
        writer.flush();
    }

    /**
     * If a JSONException occurs, the object is returned as built so far, so "event" or "heartbeat"
     * can be missing.
     */
    private JSONObject buildCommonPart() {
        JSONObject reporterHeader = new JSONObject();
        try {
            //common field
            JSONObject common = createCommonJson();
            reporterHeader.put("common", common);

            //event field
            JSONObject eventObj = new JSONObject();
            addEventFiled(eventObj);
            reporterHeader.put("event", eventObj);

            JSONObject perf = new JSONObject();
            addQuotasFiled(perf);
            reporterHeader.put("heartbeat", perf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reporterHeader;
    }

    /**
     * 删除文件和文件
     */
    private void deleteFile(File dir) {
        // For a plain file, listFiles returns null and the file itself is deleted. For a directory
        // with contents, its files are deleted and its subdirectories are handled recursively, but
        // the directory itself is kept. Only an empty directory is removed.
        File[] subFiles = dir.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File file : subFiles) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    deleteFile(file);
                }
            }
        } else {
            dir.delete();
        }
    }
}
