/*
 * Singleton wrapper over a native beauty engine. prepareBeauty creates the native handle on the
 * chosen GPU or CPU path, initBeauty starts it for a frame size, processFaceBeautyFrame edits each
 * frame, and destroyBeauty frees the handle and resets both flags. Every call that touches the
 * handle is synchronized, so destroy cannot free it while a frame or property call is running.
 * Each call checks mPrepared or mStarted first, so calls made out of order do nothing.
 */
package com.netease.lava.beauty;

import android.content.Context;

import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.VideoFrame;

/**
 * Face beauty for camera frames. Java keeps the state (prepared, started, enabled, camera facing,
 * GPU or CPU path); the processing itself is done by the native NERtcBeauty library.
 * Lifecycle: prepareBeauty, then initBeauty from the first camera frame, then
 * processFaceBeautyFrame per frame, and destroyBeauty.
 */
public class NERtcBeauty {
    private static final String TAG = "NERtcBeauty";

    private static final NERtcBeauty INSTANCE = new NERtcBeauty();

    /**
     * Zero means there is no native instance; prepareBeauty sets it and destroyBeauty clears it.
     */
    private long mNativeHandle;
    /**
     * The flags are volatile because the getters and setters below run without the lock.
     */
    private volatile boolean mPrepared;
    private volatile boolean mStarted;
    private volatile boolean mEnabled = true;
    private volatile boolean mFrontCamera = true;
    /**
     * Read only in prepareBeauty, so setIsGPUFaceBeauty takes effect only at the next prepare.
     */
    private boolean mGpuFaceBeauty = true;

    public static NERtcBeauty getInstance() {
        return INSTANCE;
    }

    private NERtcBeauty() {
    }

    /** Creates the native beauty module on the given GL context. Returns 0 on success. */
    public synchronized int prepareBeauty(Context context, EglBase.Context eglContext) {
        // A second prepare succeeds without doing anything, keeping the existing handle and GPU
        // choice.
        if (mPrepared) {
            return 0;
        }
        mNativeHandle = nativeCreate(context, eglContext, mGpuFaceBeauty);
        if (mNativeHandle == 0) {
            Trace.e(TAG, "prepareBeauty failed");
            return -1;
        }
        mPrepared = true;
        return 0;
    }

    /** Starts processing for frames of this size; called once the module is prepared. */
    public synchronized void initBeauty(int width, int height, int rotation) {
        // Starts once per prepare. After destroyBeauty both flags are false, so prepare must run
        // again before init.
        if (!mPrepared || mStarted) {
            return;
        }
        // A non-zero native result leaves mStarted false, so a later initBeauty can try again, for
        // example with another frame size.
        mStarted = nativeInit(mNativeHandle, width, height, rotation, mFrontCamera) == 0;
        Trace.i(TAG, "initBeauty " + width + "x" + height + " rotation: " + rotation + " ok: " + mStarted);
    }

    public synchronized void destroyBeauty() {
        if (!mPrepared) {
            return;
        }
        nativeDestroy(mNativeHandle);
        // Zeroed after freeing, together with both flags, so every guarded call skips the freed
        // handle.
        mNativeHandle = 0;
        mStarted = false;
        mPrepared = false;
    }

    public boolean getBeautyPrepared() {
        return mPrepared;
    }

    /** Whether the module has been started and processes frames. */
    public boolean getBeautyStatus() {
        return mStarted;
    }

    public void enableBeauty(boolean enable) {
        mEnabled = enable;
    }

    /** Applies the beauty effects to the frame in place; does nothing while disabled. */
    public synchronized void processFaceBeautyFrame(VideoFrame frame) {
        // The frame is left untouched when not started or when disabled. mFrontCamera is read for
        // each frame, so switchCamera takes effect on the next frame.
        if (!mStarted || !mEnabled) {
            return;
        }
        nativeProcessFrame(mNativeHandle, frame.getBuffer(), frame.getRotation(), mFrontCamera);
    }

    public void setIsGPUFaceBeauty(boolean gpu) {
        mGpuFaceBeauty = gpu;
    }

    public void setCameraID(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public synchronized int setBeautyProperty(int key, float value) {
        if (!mPrepared) {
            // -1 means not prepared; otherwise the native result is returned.
            return -1;
        }
        return nativeSetProperty(mNativeHandle, key, value);
    }

    /**
     * Module calls are skipped without any signal until prepared, unlike setBeautyProperty, which
     * returns -1.
     */
    public synchronized void addFilterModule(String dir) {
        if (mPrepared) {
            nativeAddModule(mNativeHandle, MODULE_FILTER, dir);
        }
    }

    public synchronized void removeFilterModule() {
        if (mPrepared) {
            nativeRemoveModule(mNativeHandle, MODULE_FILTER);
        }
    }

    public synchronized void setFilterStrength(float strength) {
        if (mPrepared) {
            nativeSetFilterStrength(mNativeHandle, strength);
        }
    }

    public synchronized void addStickerModule(String dir) {
        if (mPrepared) {
            nativeAddModule(mNativeHandle, MODULE_STICKER, dir);
        }
    }

    public synchronized void removeStickerModule() {
        if (mPrepared) {
            nativeRemoveModule(mNativeHandle, MODULE_STICKER);
        }
    }

    public synchronized void addMakeupModule(String dir) {
        if (mPrepared) {
            nativeAddModule(mNativeHandle, MODULE_MAKEUP, dir);
        }
    }

    public synchronized void removeMakeupModule() {
        if (mPrepared) {
            nativeRemoveModule(mNativeHandle, MODULE_MAKEUP);
        }
    }

    /**
     * Module ids passed to nativeAddModule and nativeRemoveModule to select the filter, sticker or
     * makeup module.
     */
    private static final int MODULE_FILTER = 0;
    private static final int MODULE_STICKER = 1;
    private static final int MODULE_MAKEUP = 2;

    private static native long nativeCreate(Context context, EglBase.Context eglContext, boolean gpu);

    private static native int nativeInit(long handle, int width, int height, int rotation, boolean frontCamera);

    private static native void nativeDestroy(long handle);

    private static native void nativeProcessFrame(long handle, VideoFrame.Buffer buffer, int rotation, boolean frontCamera);

    private static native int nativeSetProperty(long handle, int key, float value);

    private static native void nativeAddModule(long handle, int module, String dir);

    private static native void nativeRemoveModule(long handle, int module);

    private static native void nativeSetFilterStrength(long handle, float strength);
}
