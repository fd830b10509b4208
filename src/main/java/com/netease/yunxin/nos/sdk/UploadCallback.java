/*
 * Reports one upload's outcome and progress, each call carrying the caller's tag; a failed zip
 * arrives as onFailure with code 400.
 */
package com.netease.yunxin.nos.sdk;

/**
 * Outcome and progress of one upload; tag is the object handed to the upload call.
 */
public interface UploadCallback {

    void onSuccess(Object tag, String objectName);

    void onFailure(Object tag, int code, String message);

    void onCanceled(Object tag);

    void onProgress(Object tag, long current, long total);
}
