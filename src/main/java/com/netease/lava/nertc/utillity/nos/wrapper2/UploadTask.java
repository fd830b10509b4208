/*
 * Thin wrapper around NosUploader. createTask validates its arguments and builds the uploader from
 * the token, bucket and object name carried by the WanNOSObject plus the file, file parameter and
 * resume context. The constructor registers the callback on the uploader before any upload starts,
 * and run and cancel delegate to upload and cancel on that same uploader.
 */
package com.netease.lava.nertc.utillity.nos.wrapper2;

import android.content.Context;

import com.netease.lava.nertc.utillity.nos.core.NosUploader;
import com.netease.lava.nertc.utillity.nos.exception.InvalidParameterException;
import com.netease.lava.nertc.utillity.nos.extra.NimLog;
import com.netease.lava.nertc.utillity.nos.model.Callback;
import com.netease.lava.nertc.utillity.nos.model.WanNOSObject;
import com.netease.lava.nertc.utillity.nos.util.Util;

import java.io.File;

public class UploadTask implements Runnable {
    /**
     * Log tag built from the class.
     */
    private static final String LOGTAG = Util.makeLogTag(UploadTask.class);

    private NosUploader uploader;

    /**
     * The callback is registered here so that it is in place before run starts the upload.
     */
    public UploadTask(NosUploader uploader, Callback callback) {
        this.uploader = uploader;

        /**
         * 注册回调接口
         */
        this.uploader.setCallback(callback);
    }

    /**
     * 取消上传
     */
    public void cancel() {
        NimLog.d(LOGTAG, "uploading is canceling");

        uploader.cancel();
    }

    /**
     * 开始上传
     */
    @Override
    public void run() {
        uploader.upload();
    }

    public static UploadTask createTask(Context context, File File, Object fileParam, String uploadContext, WanNOSObject contentParam, Callback callback) throws InvalidParameterException {
        // Throws InvalidParameterException before any uploader is built if a required argument
        // fails the check.
        Util.checkParameters(context, File, fileParam, contentParam, callback);

        NosUploader uploader = new NosUploader(context,
                contentParam.getUploadToken(),
                contentParam.getNosBucketName(),
                contentParam.getNosObjectName(),
                File,
                fileParam,
                uploadContext,
                contentParam);

        return new UploadTask(uploader, callback);
    }


}
