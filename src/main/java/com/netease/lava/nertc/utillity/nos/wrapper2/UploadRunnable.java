/*
 * Performs one file upload for a path and resumes it when possible. run looks in the shared cache
 * for an upload context saved for the path; if one exists and a token was saved with it, that
 * token replaces the one given to setToken, so a resumed upload continues under its original
 * credentials. It then builds the object description and an UploadTask and runs it on the calling
 * thread. CallbackWrapper passes progress and results on to the caller and keeps the cache in
 * step. setToken must be called before run.
 */
package com.netease.lava.nertc.utillity.nos.wrapper2;

import android.text.TextUtils;

import com.netease.lava.nertc.utillity.nos.UploadCache;
import com.netease.lava.nertc.utillity.nos.UploadCallback;
import com.netease.lava.nertc.utillity.nos.core.NosLbsStorage;
import com.netease.lava.nertc.utillity.nos.extra.SDKCache;
import com.netease.lava.nertc.utillity.nos.extra.StringUtil;
import com.netease.lava.nertc.utillity.nos.model.CallRet;
import com.netease.lava.nertc.utillity.nos.model.Callback;
import com.netease.lava.nertc.utillity.nos.model.NosToken;
import com.netease.lava.nertc.utillity.nos.model.WanNOSObject;

import java.io.File;

class UploadRunnable implements Runnable {
    /**
     * Assigned only inside run, so abort before run, or after createTask has thrown, does nothing.
     */
    private UploadTask task;
    private NosToken token;

    private String path;
    private Object key;
    private UploadCallback callback;

    private final UploadCache cache;

    UploadRunnable(UploadCache cache, String filePath, Object param, UploadCallback callback) {
        this.cache = cache;
        this.path = filePath;
        this.key = param;
        this.callback = callback;
    }

    void setToken(NosToken token) {
        this.token = token;
    }


    @Override
    public void run() {
        // An empty or missing context means a fresh upload; whatever is found is passed to
        // createTask as the resume context.
        String fileContext = cache.queryFileContext(path);
        if (!TextUtils.isEmpty(fileContext)) {
            NosToken tmpToken = cache.queryBreakUploadToken(path);
            if (tmpToken != null) {
                token = tmpToken;
            }

        }

        WanNOSObject obj = new WanNOSObject(
                token.getToken(), token.getBucket(), token.getObjectName(), null, null);

        // Content type is derived from the file path.
        obj.setContentType(StringUtil.getMimeType(path));
        try {
            // The wrapper receives the token resolved above, so the token saved for resuming is
            // the one this upload actually uses.
            task = UploadTask.createTask(SDKCache.getContext(), new File(path), key, fileContext, obj, new CallbackWrapper(cache, path, token, callback));

            task.run();
        } catch (Exception e) {
            // Any exception from creating or running the task is reported as code 400 with the
            // exception message.
            if (callback != null) {
                callback.onFailure(key, 400, "exception: " + e.getMessage());
            }
        }
    }

    public void abort() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Forwards uploader events to the caller's UploadCallback and keeps the per-path resume
     * entries in the shared cache up to date.
     */
    private static class CallbackWrapper implements Callback {
        private final UploadCache cache;
        private String path;
        private NosToken token;
        private UploadCallback callback;

        CallbackWrapper(UploadCache cache, String path, NosToken token, UploadCallback callback) {
            this.cache = cache;
            this.path = path;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext) {
            // Saving context and token together lets a later run for the same path resume with
            // matching credentials.
            cache.saveFileContext(path, newUploadContext);
            cache.saveBreakUploadToken(path, this.token);
        }

        @Override
        public void onProcess(Object fileParam, long currentSize, long allSize) {
            if (callback != null) {
                callback.onProgress(fileParam, currentSize, allSize);
            }
        }

        @Override
        public void onSuccess(CallRet callRet) {

            // Success removes both entries, so the next upload of this path starts from scratch;
            // the caller receives the token string.
            cache.removeFileContext(path);
            cache.removeBreakUploadToken(path);
            if (callback != null) {
                callback.onSuccess(callRet.getFileParam(), token.getToken());
            }
        }

        @Override
        public void onFailure(CallRet callRet) {
            // The caller is notified before the cache is cleaned up.
            if (callback != null) {
                callback.onFailure(callRet.getFileParam(), callRet.getHttpCode(), callRet.getResponse());
            }

            // Only 403 drops the resume state; any other code keeps the saved context and token,
            // so a retry of the same path still resumes.
            if (callRet.getHttpCode() == 403) {
                // 需要清vid, 下次重新获取nos token
                cache.removeFileContext(path);
                cache.removeBreakUploadToken(path);
            } else {
                // 需要清LBS ip地址, 下次重新请求LBS获取IP
                NosLbsStorage.clearLbsIP(SDKCache.getContext());
            }
        }

        @Override
        public void onCanceled(CallRet callRet) {
            // Cancelling leaves the cache untouched, so a cancelled upload can be resumed later.
            if (callback != null) {
                callback.onCanceled(callRet.getFileParam());
            }
        }
    }
}
