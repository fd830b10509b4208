/*
 * Stand-in for the device layer of the native media engine (libnertc_sdk). The engine drives the
 * project's Java device classes through JNI; this class does the same for one engine: it shares
 * the process's one LavaAudioDeviceManager and passes its routing on, opens the camera through
 * CameraCapturerWrapper (Camera1, on Robolectric's camera), captures the screen through
 * ScreenCapturerAndroid with the projection of the app's permission result, and uses the hardware
 * ear-back manager. Each capture hands its start, stop and frames to a LiteNativeCapturerObserver,
 * as the engine's own; what the devices report goes to the engine's sink as the engine reports it,
 * and captured frames go to the engine's media. No network.
 */
package com.netease.yunxin.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.audio.LavaAudioDeviceManager;
import com.netease.yunxin.lite.audio.earback.HardwareEarBackManager;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.video.LiteCameraEventListener;
import com.netease.yunxin.lite.video.LiteNativeCapturerObserver;
import com.netease.yunxin.lite.video.device.cameracapture.Camera1Enumerator;
import com.netease.yunxin.lite.video.device.cameracapture.CameraCapturerWrapper;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver;
import com.netease.yunxin.lite.video.device.screencapture.ScreenCapturerAndroid;

import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamMain;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamSub;

final class LiteEngineDevices {
    /** Engine video device states and errors, as NERtcSinkWrapper maps them. */
    static final int DEVICE_OPENED = 3;
    static final int DEVICE_CLOSED = 4;
    static final int DEVICE_ERROR_UNKNOWN = 1;
    static final int DEVICE_ERROR_FREEZED = 0;
    static final int DEVICE_ERROR_DISCONNECTED = 3;

    /** Told when a capturer has started or stopped, with its media stream type (2 camera, 3 screen). */
    interface CaptureListener {
        void onCapture(int streamType, boolean started, int width, int height);
    }

    /** Given each captured frame while it is valid, with its media stream type (2 camera, 3 screen). */
    interface FrameListener {
        void onFrame(int streamType, VideoFrame frame);
    }

    private final Supplier<LiteSDKEngineSink> sink;
    private final CaptureListener captureListener;
    private final FrameListener frameListener;

    /** The audio device is one per process: the first engine to use it starts it, the last one stops it. */
    private static LavaAudioDeviceManager audioDevice;
    private static final Set<LiteEngineDevices> audioUsers = new java.util.LinkedHashSet<>();
    private boolean speakerphone = true;
    private int audioFocusMode = android.media.AudioManager.AUDIOFOCUS_GAIN;
    private HardwareEarBackManager earBack;

    private CameraCapturerWrapper camera;
    private LiteNativeCapturerObserver cameraObserver;
    private SurfaceTextureHelper cameraThread;
    /** Counted down when the open camera has closed; its thread may go only then. */
    private CountDownLatch cameraClosed;
    private volatile boolean cameraOpen;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private ScreenCapturerAndroid screen;
    private LiteNativeCapturerObserver screenObserver;
    private SurfaceTextureHelper screenThread;
    private MediaProjection projection;

    LiteEngineDevices(Supplier<LiteSDKEngineSink> sink, CaptureListener captureListener, FrameListener frameListener) {
        this.sink = sink;
        this.captureListener = captureListener;
        this.frameListener = frameListener;
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    // ---- audio device and routing ----

    void startAudio() {
        onMain(() -> {
            audioUsers.add(this);
            if (audioDevice != null) {
                return;
            }
            audioDevice = LavaAudioDeviceManager.create();
            audioDevice.start(speakerphone ? LavaAudioDeviceManager.AudioDevice.SPEAKER_PHONE
                            : LavaAudioDeviceManager.AudioDevice.EARPIECE, false,
                    new LavaAudioDeviceManager.AudioManagerEvents() {
                        @Override
                        public void onAudioDeviceChanged(int selected, Set<Integer> available, boolean externalMic) {
                            // The device reports once, through an engine that uses it.
                            LiteSDKEngineSink s = audioUsers.isEmpty() ? null : audioUsers.iterator().next().sink.get();
                            if (s != null) {
                                s.onAudioDeviceRoutingChanged(selected);
                            }
                        }

                        @Override
                        public void onVolumeChange(int volume, int max) {
                        }

                        @Override
                        public void onAudioModeChange(int audioMode) {
                        }
                    }, audioFocusMode, false);
        });
    }

    void stopAudio() {
        onMain(() -> {
            if (audioUsers.remove(this) && audioUsers.isEmpty() && audioDevice != null) {
                audioDevice.stop(false);
                audioDevice = null;
            }
        });
    }

    void setSpeakerphone(boolean on) {
        speakerphone = on;
        onMain(() -> {
            if (audioDevice != null) {
                audioDevice.selectAudioDevice(on ? LavaAudioDeviceManager.AudioDevice.SPEAKER_PHONE
                        : LavaAudioDeviceManager.AudioDevice.EARPIECE);
            }
        });
    }

    boolean isSpeakerphone() {
        LavaAudioDeviceManager device = audioDevice;
        return device != null ? ReflectionHelpers.<Boolean>callInstanceMethod(device, "isSpeakerPhoneOn") : speakerphone;
    }

    void setAudioFocusMode(int mode) {
        audioFocusMode = mode;
    }

    int enableEarBack(boolean on, int volume) {
        if (earBack == null) {
            earBack = new HardwareEarBackManager();
            earBack.init();
        }
        // Without hardware ear-back the engine plays it back itself.
        return earBack.isEarBackSupported() ? earBack.enableHardwareEarBack(on, volume) : 0;
    }

    int setEarBackVolume(int volume) {
        return earBack != null && earBack.isEarBackSupported() ? earBack.setEarBackVolume(volume) : 0;
    }

    // ---- camera ----

    /**
     * The engine's capture observer: the SDK's LiteNativeCapturerObserver, whose natives hand this
     * engine's source (below) the start, the stop and each frame.
     */
    private LiteNativeCapturerObserver observer(final int streamType, final String device, final int width, final int height) {
        long source = ShadowLiteNativeCapturerObserver.addSource(new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                LiteSDKEngineSink s = sink.get();
                if (streamType == kLiteSDKVideoStreamMain) {
                    cameraOpen = success;
                }
                if (s != null && streamType == kLiteSDKVideoStreamMain) {
                    if (success) {
                        s.onVideoDeviceStateChanged(device, DEVICE_OPENED);
                    } else {
                        s.onVideoDeviceError(device, DEVICE_ERROR_UNKNOWN);
                    }
                }
                if (success) {
                    captureListener.onCapture(streamType, true, width, height);
                }
            }

            @Override
            public void onCapturerStopped() {
                LiteSDKEngineSink s = sink.get();
                if (s != null && streamType == kLiteSDKVideoStreamMain) {
                    s.onVideoDeviceStateChanged(device, DEVICE_CLOSED);
                }
                captureListener.onCapture(streamType, false, width, height);
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                frameListener.onFrame(streamType, frame);
            }
        });
        return new LiteNativeCapturerObserver(source, streamType == kLiteSDKVideoStreamSub);
    }

    /** Lets a capture observer go, with its source, as the engine does when the capturer is gone. */
    private static void release(LiteNativeCapturerObserver observer) {
        observer.releaseCapturerObserver();
        ShadowLiteNativeCapturerObserver.removeSource(ReflectionHelpers.getField(observer, "nativeSource"));
    }

    /** The engine's camera listener: errors go to the sink, a closed camera lets its thread go. */
    private CameraVideoCapturer.CameraEventsHandler cameraEvents(final String device, final CountDownLatch closed) {
        return new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription, int deviceErrorType, boolean callback) {
                LiteSDKEngineSink s = sink.get();
                if (s != null && callback) {
                    s.onVideoDeviceError(device, DEVICE_ERROR_UNKNOWN);
                }
            }

            @Override
            public void onCameraDisconnected(boolean callback) {
                LiteSDKEngineSink s = sink.get();
                if (s != null && callback) {
                    s.onVideoDeviceError(device, DEVICE_ERROR_DISCONNECTED);
                }
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
                LiteSDKEngineSink s = sink.get();
                if (s != null) {
                    s.onVideoDeviceError(device, DEVICE_ERROR_FREEZED);
                }
            }

            @Override
            public void onCameraOpening(String cameraName) {
            }

            @Override
            public void onFirstFrameAvailable() {
            }

            @Override
            public void onCameraClosed() {
                closed.countDown();
            }

            @Override
            public void onCameraFormatsInrequired(String deviceName, String deviceId, String formats, String selectFormat) {
            }

            @Override
            public void onCameraReOpen(int tryNum) {
            }
        };
    }

    /** The camera of the wanted facing, else the first one, else null. */
    private String cameraName() {
        String[] names = new Camera1Enumerator(false, false, false, 0).getDeviceNames();
        String facing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Facing front" : "Facing back";
        for (String name : names) {
            if (name.contains(facing)) {
                return name;
            }
        }
        return names.length > 0 ? names[0] : null;
    }

    boolean cameraRunning() {
        return camera != null;
    }

    void startCamera(int width, int height, int fps) {
        if (camera != null) {
            return;
        }
        Context context = ContextUtils.getContext();
        String name = cameraName();
        if (name == null) {
            LiteSDKEngineSink s = sink.get();
            if (s != null) {
                s.onVideoDeviceError("", DEVICE_ERROR_UNKNOWN);
            }
            return;
        }
        cameraThread = SurfaceTextureHelper.create("CameraCaptureThread", null);
        final CountDownLatch closed = new CountDownLatch(1);
        cameraClosed = closed;
        camera = new CameraCapturerWrapper(context, 1, true, false, false, 0, name, cameraEvents(name, closed), null);
        camera.setFocusAndMeteringCallback(new CameraVideoCapturer.AreaFocusCallback() {
            @Override
            public void focusArea(android.graphics.Rect rect) {
                LiteSDKEngineSink s = sink.get();
                if (s != null && rect != null) {
                    s.onCameraFocusChanged(rect.left, rect.top, rect.right, rect.bottom);
                }
            }

            @Override
            public void exposureArea(android.graphics.Rect rect) {
                LiteSDKEngineSink s = sink.get();
                if (s != null && rect != null) {
                    s.onCameraExposureChanged(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
        });
        cameraObserver = observer(kLiteSDKVideoStreamMain, name, width, height);
        camera.initialize(cameraThread, context, cameraObserver);
        camera.startCapture(width, height, fps);
    }

    void stopCamera() {
        if (camera == null) {
            return;
        }
        camera.stopCapture();
        camera.dispose();
        camera = null;
        if (cameraOpen) {
            cameraOpen = false;
            try {
                cameraClosed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        cameraThread.dispose();
        cameraThread = null;
        release(cameraObserver);
        cameraObserver = null;
    }

    /** Switches to the camera facing the given way (0 back, 1 front), reopening a running one. */
    void setCameraFacing(int facing, int width, int height, int fps) {
        cameraFacing = facing;
        if (camera != null) {
            stopCamera();
            startCamera(width, height, fps);
        }
    }

    int cameraFacing() {
        return cameraFacing;
    }

    CameraCapturerWrapper camera() {
        return camera;
    }

    // ---- screen ----

    void startScreen(final Intent data, MediaProjection.Callback callback, int width, int height, int fps) {
        final Context context = ContextUtils.getContext();
        ScreenCapturerAndroid.setIntentCallback(new ScreenCapturerAndroid.ScreenCapturerIntentCallback() {
            @Override
            public MediaProjection onScreenCapturerNeedIntent() {
                MediaProjectionManager manager =
                        (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = manager.getMediaProjection(Activity.RESULT_OK, data);
                return projection;
            }

            @Override
            public void stopScreenCapture() {
                if (projection != null) {
                    projection.stop();
                    projection = null;
                }
            }
        });
        screenThread = SurfaceTextureHelper.create("ScreenCapturerThread", null);
        LiteCameraEventListener events = ReflectionHelpers.callConstructor(LiteCameraEventListener.class);
        screen = new ScreenCapturerAndroid(data, callback, events, 10);
        screenObserver = observer(kLiteSDKVideoStreamSub, "screen", width, height);
        screen.initialize(screenThread, context, screenObserver, 0);
        screen.startCapture(width, height, fps);
    }

    void stopScreen() {
        if (screen == null) {
            return;
        }
        screen.stopCapture();
        screen.dispose();
        screen = null;
        // The app's MediaProjection.Callback.onStop was posted to the capture thread by the stop:
        // the thread goes only after it has run.
        final SurfaceTextureHelper thread = screenThread;
        screenThread = null;
        final CountDownLatch gone = new CountDownLatch(1);
        thread.getHandler().post(() -> {
            thread.dispose();
            gone.countDown();
        });
        try {
            gone.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        release(screenObserver);
        screenObserver = null;
    }

    /** Lets the devices go, as the engine does on unInitialize. */
    void release() {
        stopCamera();
        stopScreen();
        stopAudio();
        if (earBack != null) {
            earBack.release();
            earBack = null;
        }
    }
}
