/*
 * Java-side relay for audio-record state events: init error, start error, runtime error, opened
 * and closed. The object holds only a native handle in a long. Each event calls a static native
 * method with that handle as the first argument, so the native side can find the callback object
 * it belongs to. The constructor is private, so no other Java class can create an instance
 * directly.
 */
package com.netease.lava.webrtc.voiceengine;

/** Wraps the native WebRtcAudioRecordStateCallback. */
public class WebRtcAudioRecordStateCallback implements WebRtcAudioRecord.WebRtcAudioRecordStateCallback{

    /**
     * Never changes after construction and is passed as given, with no check for zero.
     */
    private final long mNativeWebRtcAudioRecordStateCallback;

    private WebRtcAudioRecordStateCallback(long nativeWebRtcAudioRecordStateCallback) {
        mNativeWebRtcAudioRecordStateCallback = nativeWebRtcAudioRecordStateCallback;
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        nativeOnWebRtcAudioRecordInitError(mNativeWebRtcAudioRecordStateCallback, errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage) {
        // ordinal() sends the enum constant's position, not its name. Reordering or inserting
        // constants in AudioRecordStartErrorCode changes the integer the native side receives for
        // the same error.
        nativeOnWebRtcAudioRecordStartError(mNativeWebRtcAudioRecordStateCallback, errorCode.ordinal(), errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        nativeOnWebRtcAudioRecordError(mNativeWebRtcAudioRecordStateCallback, errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordOpened() {
        nativeOnWebRtcAudioRecordOpened(mNativeWebRtcAudioRecordStateCallback);
    }

    @Override
    public void onWebRtcAudioRecordClosed() {
        nativeOnWebRtcAudioRecordClosed(mNativeWebRtcAudioRecordStateCallback);
    }

    /**
     * These methods are static, so the handle, not a Java object reference, identifies the native
     * target.
     */
    private static native void nativeOnWebRtcAudioRecordInitError(long jniCallback, String errorMessage);
    private static native void nativeOnWebRtcAudioRecordStartError(long jniCallback, int errorCode, String errorMessage);
    private static native void nativeOnWebRtcAudioRecordError(long jniCallback, String errorMessage);
    private static native void nativeOnWebRtcAudioRecordOpened(long jniCallback);
    private static native void nativeOnWebRtcAudioRecordClosed(long jniCallback);
}
