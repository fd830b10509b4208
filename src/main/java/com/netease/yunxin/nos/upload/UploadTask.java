/*
 * Runs one file upload on whatever thread executes it. run looks up a saved upload id and token
 * keyed by the file path so an interrupted upload can resume, builds an UploadTarget whose MIME
 * type comes from the file extension, and hands everything to Uploader. TaskUploadListener relays
 * the uploader's events to the UploadCallback and maintains the saved resume data: it stores the
 * id and token when an id is reported, and clears both on success or on a 403 failure.
 */
package com.netease.yunxin.nos.upload;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.yunxin.nos.core.LocalCache;
import com.netease.yunxin.nos.core.SPManager;
import com.netease.yunxin.nos.model.UploadListener;
import com.netease.yunxin.nos.model.UploadResult;
import com.netease.yunxin.nos.model.UploadTarget;
import com.netease.yunxin.nos.sdk.NosFacade;
import com.netease.yunxin.nos.sdk.NosToken;
import com.netease.yunxin.nos.sdk.UploadCallback;

import java.io.File;

/**
 * 上传任务
 */
public final class UploadTask
        implements Runnable {
    /**
     * 客户端调度对象
     */
    private final SPManager uploadClient;
    /**
     * Must be set before run when no saved token exists for this path, because run reads it
     * directly to build the target.
     */
    public NosToken token;
    private String filePath;
    private Uploader uploader;
    /**
     * Holds the caller's context object, passed on as the payload, not an UploadTarget.
     */
    private Object uploadTarget;
    private UploadCallback callback;

    /**
     * 构造方法
     *
     * @param client     客户端调度对象
     * @param path       文件路径
     * @param context    附带上下文对象
     * @param callback 上传回调
     */
    public UploadTask(SPManager client, String path,
                      Object context, UploadCallback callback) {
        uploadClient = client;
        filePath = path;
        uploadTarget = context;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // 判断是否有之前的upload信息，如果有则直接使用
        String uploadId = null;
        NosToken tkn;
        // Reads the keys written by onUploadIdSaved. The saved token replaces the field only if
        // the id is non-empty and the token string parses, so a found id can still be paired with
        // the field's current token.
        if (!TextUtils.isEmpty(uploadId = SPManager.getPreferences().getString("fc/" + this.filePath, null))) {
            String tokenString = SPManager.getPreferences().getString("bo/" + this.filePath, null);
            if (((tkn = tokenString == null ? null : NosToken.parseTokenFromString(tokenString)) != null)) {
                token = tkn;
            }
        }

        // Local target shadows the field of the same name; the field keeps the caller's context
        // object.
        UploadTarget uploadTarget = new UploadTarget(token.getToken(), token.getBucket(), token.getObjectName());

        String mimeType = "";
        // 根据路径中的文件后缀简单判断文件类型
        if(!TextUtils.isEmpty(filePath)) {
            String subffix = "";
            String lowerCasePath = filePath.toLowerCase();
            // Takes a suffix only when every character after the last dot is a letter or digit:
            // "/a/Photo.JPG" gives "jpg", "/a/v1.tar.gz" gives "gz", and "/a/d.x/file" gives none
            // because of the slash.
            int dotIndex = lowerCasePath.lastIndexOf('.');
            if (dotIndex != -1) {
                boolean validSuffix = true;
                for (int i = dotIndex + 1; i < lowerCasePath.length(); i++) {
                    char ch = lowerCasePath.charAt(i);
                    if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9')) {
                        validSuffix = false;
                        break;
                    }
                }
                if (validSuffix) {
                    subffix = lowerCasePath.substring(dotIndex + 1, lowerCasePath.length());
                }
            }
            if(!TextUtils.isEmpty(subffix)){
                // MimeTypeMap returns null for unknown extensions, so mimeType may end up null
                // rather than empty.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(subffix);
            }
        }
        uploadTarget.mimeType = mimeType;

        // bind upload listener (callback)
        try {
            // The listener receives this.token, which may be the restored one, so saved and
            // reported data match what is actually uploaded.
            uploader = Uploader.create(NosFacade.getNosComponent().getContext(), new File(filePath), this.uploadTarget,
                    uploadId,
                    uploadTarget,
                    new TaskUploadListener(uploadClient, this.filePath, this.token, this.callback));
            uploader.run();
        } catch (Exception e) {
            if (callback != null) {
                // Exceptions from creating or running the uploader are reported as code 400 with
                // the exception message.
                callback.onFailure(this.uploadTarget, 400, "exception: " + e.getMessage());
            }
        }
    }

    /**
     * 任务端上传监听类，处理了回调相关
     */
    final static class TaskUploadListener implements UploadListener {
        private final SPManager client;
        private String filePath;
        private UploadCallback callback;
        private NosToken token;

        TaskUploadListener(SPManager client, String filePath, NosToken token, UploadCallback callback) {
            this.client = client;
            this.filePath = filePath;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public final void onUploadIdSaved(String uploadId) {
            // Writes the same two keys that run reads on the next attempt; each edit is applied
            // asynchronously.
            SPManager.getPreferences().edit().putString("fc/" + this.filePath, uploadId).apply();
            SPManager.getPreferences().edit().putString("bo/" + this.filePath, NosToken.saveTokenToString(this.token)).apply();
        }

        @Override
        public final void onProgress(Object payload, long current, long count) {
            if (this.callback != null) {
                this.callback.onProgress(payload, current, count);
            }
        }

        @Override
        public final void onSuccess(UploadResult result) {
            // Clears resume data so a later upload of the same path starts fresh.
            SPManager.removeUploadId(this.filePath);
            SPManager.removeToken(this.filePath);
            if (this.callback != null) {
                // Reports the object name from the token, not from the result.
                this.callback.onSuccess(result.payload, this.token.getObjectName());
            }
        }

        @Override
        public final void onFailure(UploadResult result) {
            if (this.callback != null) {
                this.callback.onFailure(result.payload, result.code, result.message);
            }
            // A 403 drops the saved id and token so they are not reused. Other failures keep them
            // for resuming and reset the cached "netease_pomelo_nos_lbs" entry to null.
            if (result.code == 403) {
                SPManager.removeUploadId(this.filePath);
                SPManager.removeToken(this.filePath);

            } else {
                LocalCache.put(NosFacade.getNosComponent().getContext(), "netease_pomelo_nos_lbs", null);
            }
        }

        @Override
        public final void onCanceled(UploadResult result) {
            if (this.callback != null) {
                this.callback.onCanceled(result.payload);
            }
        }
    }
}
