/*
 * Process-wide singleton through which uploads are started and aborted. It owns one UploadCache
 * that every UploadRunnable it creates shares, so resume context saved during one upload of a path
 * can be read by a later upload of the same path. uploadSync runs the upload on the calling thread
 * and returns only after run ends.
 */
package com.netease.lava.nertc.utillity.nos.wrapper2;

import com.netease.lava.nertc.utillity.nos.UploadCache;
import com.netease.lava.nertc.utillity.nos.UploadCallback;
import com.netease.lava.nertc.utillity.nos.model.NosToken;
import com.netease.lava.nertc.utillity.nos.protocol.NosUploadConf;

public class NosUploadManager {
    private static final String TAG = "NosUploadManager";

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates the instance exactly once.
     */
    private static class InstanceHolder {
        private static NosUploadManager instance = new NosUploadManager();
    }

    public static NosUploadManager getInstance() {
        return NosUploadManager.InstanceHolder.instance;
    }

    private NosUploadManager() {

    }

    private static NosUploadConf conf;

    private UploadCache cache = new UploadCache();

    // sync: 主线程会阻塞
    public UploadRunnable uploadSync(String filePath, Object param, NosToken token, UploadCallback callback) {
        UploadRunnable runnable = new UploadRunnable(cache, filePath, param, callback);
        // With a null token the method returns null without running the upload or notifying the
        // callback.
        if (token == null) {
            return null;
        }
        runnable.setToken(token);
        // Runs on the caller's thread; progress and results reach the callback before this method
        // returns.
        runnable.run();
        return runnable;
    }

    public void abort(Runnable runnable) {
        if (runnable instanceof UploadRunnable) {
            UploadRunnable upload = (UploadRunnable) runnable;
            upload.abort();
        }
    }

    public static NosUploadConf getConf() {
        // Created on first call and reused afterwards.
        if (conf == null) {
            conf = new NosUploadConf();
        }
        return conf;
    }

}
