/*
 * Asks a stats server for an upload token for a zipped log, then passes that token with the
 * session, channel and user ids to a LogUploadService that works on the given log directory.
 * commit builds a one-off instance and calls upload, which posts the whole exchange onto the
 * shared upload thread's handler, so the caller returns before any network work. The token request
 * is a JSON POST whose CheckSum header is a digest of the body, nonce and current time. The log
 * upload starts only when the HTTP status and the JSON "code" are both 200 and a "data" object is
 * present. Any exception is logged and dropped.
 */
package com.netease.lava.nertc.interact;

import android.os.Build;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.utillity.logupload.LogUploadService;
import com.netease.lava.nertc.utillity.logupload.UploadType;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class UploadFileRequest {

    private static final String TAG = "UploadFileRequest";

    private final UploadType mType;
    private String mSessionId;
    private String mLogDir;
    private long mCid;
    private long mUid;
    private static String mServer = "https://stats.example/sdklog/getToken";

    public static void commit(String mSessionId, String mLogDir, long mCid, long mUid,
            UploadType type) {
        new UploadFileRequest(mSessionId, mLogDir, mCid, mUid, type).upload();
    }

    private UploadFileRequest(String mSessionId, String mLogDir, long mCid, long mUid,
            UploadType type) {
        this.mSessionId = mSessionId;
        this.mLogDir = mLogDir;
        this.mCid = mCid;
        this.mUid = mUid;
        this.mType = type;
    }

    private void upload() {
        SharedThread.getUpload().getHandler().post(() -> {
            try {

                //1 get token
                Random random = new Random();
                // The nonce is a random int in [0, Integer.MAX_VALUE) and curTime is epoch
                // milliseconds; both go out as headers and are also mixed into the checksum.
                String nonce = String.valueOf(random.nextInt(Integer.MAX_VALUE));
                String curTime = String.valueOf(System.currentTimeMillis());
                JSONObject requestObj = new JSONObject();
                requestObj.put("appkey", GlobalRef.appKey);
                requestObj.put("sdktype", "nrtc2");
                requestObj.put("platform", "AOS");
                requestObj.put("deviceInfo", Build.MODEL);
                requestObj.put("userkey", String.valueOf(mUid));
                requestObj.put("ext", "zip");
                String body = requestObj.toString();

                // The digest covers exactly the string that is sent below as the body, followed by
                // nonce and curTime, so the body must not change after this point.
                String checkSum = ILavaRtcEngine.getSha1Digest(body + nonce + curTime);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=utf-8");
                headers.put("CheckSum", checkSum);
                headers.put("Nonce", nonce);
                headers.put("CurTime", curTime);
                HttpStack.HttpStackResponse res = HttpStack
                        .doPost(mServer, headers, body.getBytes(), 3000);
                // res can be null; the log then shows code 0 and an empty result.
                Trace.i(TAG, "get nos token type = " + mType + " httpCode=" + (res != null ? res.code : 0) + " result=" + (res != null ? res.result : ""));

                // 2. log put token
                if (res != null && res.code == 200) {
                    JSONObject resObj = new JSONObject(res.result);
                    if (resObj.optInt("code") == 200) {
                        JSONObject data = resObj.optJSONObject("data");
                        if (data != null) {
                            RtcLogNosToken nosToken = new RtcLogNosToken();
                            // getString throws if a field is missing; the catch below logs it and
                            // no upload happens.
                            nosToken.setFileName(data.getString("fileName"));
                            nosToken.setNosToken(data.getString("xNosToken"));
                            nosToken.setBucket(data.getString("bucket"));
                            nosToken.setSessionId(mSessionId);
                            nosToken.setCid(mCid);
                            nosToken.setUid(mUid);

                            // mark registers the token with the service before consume is called.
                            LogUploadService uploadService = LogUploadService.createWithPath(mLogDir, mType);
                            uploadService.mark(nosToken);
                            uploadService.consume();
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.e(TAG, ex.getMessage());
            }
        });
    }
}
