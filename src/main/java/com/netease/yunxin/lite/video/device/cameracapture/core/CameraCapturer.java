/*
 * Runs the camera lifecycle. startCapture records the requested format and posts session creation
 * to the camera thread; createSessionCallback then installs the session or retries;
 * cameraSessionEventsHandler forwards frames and errors only from the current session. stateLock
 * guards sessionOpening and currentSession, and stopCapture blocks on it until an opening attempt
 * finishes, woken by notifyAll in onDone or in the final onFailure. initialize must run before
 * startCapture, because the handler, context and observer all come from it. Session-bound controls
 * such as zoom, flash and focus do nothing, or return neutral defaults, while no session is
 * current.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.VideoFrame;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Opens camera sessions on the camera thread of the SurfaceTextureHelper and passes their frames
 * to the CapturerObserver. A failed open is retried a few times; a camera that stops delivering
 * frames is reported as frozen. Subclasses create the sessions of their camera API.
 */
public abstract class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";
    /**
     * Total opening tries per startCapture, counting the first; retries are spaced
     * OPEN_CAMERA_DELAY_MS apart.
     */
    private static final int MAX_OPEN_CAMERA_ATTEMPTS = 3;
    private static final int OPEN_CAMERA_DELAY_MS = 500;
    /**
     * Period of freezeCheck. With the 4000 ms timeout, a freeze is reported between 4 and 6
     * seconds after the last frame.
     */
    private static final int FREEZE_CHECK_INTERVAL_MS = 2000;
    private static final int FREEZE_TIMEOUT_MS = 4000;

    // Capture options read by the subclasses when they create a session.
    protected boolean captureToTexture;
    protected boolean cameraHQ;
    protected boolean cameraFpsUp;
    protected int cameraStabilizationMode;
    protected String rotationCompatConfig;
    protected int cameraId;

    /**
     * Null means events are dropped; every use checks for null first.
     */
    @Nullable private final CameraEventsHandler eventsHandler;
    private final String cameraName;
    /**
     * Monitor for the fields marked below, and also the condition that stopCapture waits on.
     */
    private final Object stateLock = new Object();

    /**
     * Handler of the SurfaceTextureHelper's thread. It is null until initialize; after that,
     * session creation, retries, stops and freezeCheck all run on its thread.
     */
    @Nullable private Handler cameraThreadHandler;
    private Context applicationContext;
    private CapturerObserver capturerObserver;
    private SurfaceTextureHelper surfaceTextureHelper;

    // Guarded by stateLock.
    private boolean sessionOpening;
    /**
     * Non-null only from onDone until stopCapture. Events are accepted only from the session held
     * here.
     */
    @Nullable private CameraSession currentSession;
    private int width;
    private int height;
    private int framerate;
    /**
     * Counts down in onFailure from MAX_OPEN_CAMERA_ATTEMPTS and is reset by every accepted
     * startCapture.
     */
    private int openAttemptsRemaining;
    private boolean firstFrameObserved;
    /**
     * Wall-clock time of the last frame, or of onDone before the first frame arrives; read by
     * freezeCheck.
     */
    private long lastFrameTimeMs;
    /**
     * Kept so that a session created later also receives it in onDone.
     */
    @Nullable private AreaFocusCallback areaFocusCallback;

    public CameraCapturer(String cameraName, @Nullable CameraEventsHandler eventsHandler,
                          CameraEnumerator cameraEnumerator, String rotationCompatConfig) {
        // The name must be one of the enumerator's device names; an enumerator that returned an
        // empty array rejects every name.
        if (!Arrays.asList(cameraEnumerator.getDeviceNames()).contains(cameraName)) {
            throw new IllegalArgumentException(
                    "Camera name " + cameraName + " does not match any known camera device.");
        }
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.rotationCompatConfig = rotationCompatConfig;
    }

    /**
     * Called on the camera thread with the values stored by startCapture. Until it reports onDone
     * or onFailure through createSessionCallback, sessionOpening stays true and stopCapture keeps
     * waiting.
     */
    protected abstract void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                                CameraSession.Events events, Context applicationContext,
                                                SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                                int width, int height, int framerate,
                                                String rotationCompatConfig);

    private final CameraSession.CreateSessionCallback createSessionCallback =
            new CameraSession.CreateSessionCallback() {
        @Override
        public void onDone(CameraSession session) {
            // Throws when called from another thread, since the freeze timer and the session
            // handling assume the camera thread.
            checkIsOnCameraThread();
            Logging.i(TAG, "Create session done");
            synchronized (stateLock) {
                // The observer is told before currentSession is set. Both happen under stateLock,
                // so no frame reaches the observer before this start notice.
                capturerObserver.onCapturerStarted(true);
                sessionOpening = false;
                currentSession = session;
                session.setFocusAndMeteringCallback(areaFocusCallback);
                // A new session restarts first-frame reporting and the freeze clock.
                firstFrameObserved = false;
                lastFrameTimeMs = System.currentTimeMillis();
                // Wakes a stopCapture that is waiting for this opening to finish.
                stateLock.notifyAll();
            }
            // Starts the periodic freeze check; stopCapture removes it.
            cameraThreadHandler.postDelayed(freezeCheck, FREEZE_CHECK_INTERVAL_MS);
        }

        @Override
        public void onOpening(CameraSession session) {
            Logging.i(TAG, "Camera opening: " + cameraName);
        }

        @Override
        public void onFailure(CameraSession.FailureType failureType, String error,
                              CameraSession.DeviceErrorType errorType) {
            checkIsOnCameraThread();
            synchronized (stateLock) {
                // Example with 3 attempts: the first failure leaves 2 and retries as attempt 1;
                // the second leaves 1 and retries as attempt 2; the third reaches 0 and gives up.
                openAttemptsRemaining--;
                if (openAttemptsRemaining <= 0) {
                    Logging.w(TAG, "Opening camera failed, passing: " + error);
                    // Cleared before the observer is told, so a waiting stopCapture wakes and
                    // finds no session to stop.
                    sessionOpening = false;
                    stateLock.notifyAll();
                    capturerObserver.onCapturerStarted(false);
                    if (eventsHandler != null) {
                        // Only the last failure's type decides which event is sent; earlier
                        // failures surface only as reopen attempts.
                        if (failureType == CameraSession.FailureType.DISCONNECTED) {
                            eventsHandler.onCameraDisconnected(true);
                        } else {
                            eventsHandler.onCameraError(error, errorType.getCode(), true);
                        }
                    }
                } else {
                    Logging.w(TAG, "Opening camera failed, retry: " + error);
                    if (eventsHandler != null) {
                        eventsHandler.onCameraReOpen(MAX_OPEN_CAMERA_ATTEMPTS - openAttemptsRemaining);
                    }
                    // sessionOpening stays true during the delay, so stopCapture keeps waiting and
                    // startCapture keeps refusing.
                    createSessionInternal(OPEN_CAMERA_DELAY_MS);
                }
            }
        }
    };

    private final CameraSession.Events cameraSessionEventsHandler = new CameraSession.Events() {
        @Override
        public void onCameraOpening() {
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(cameraName);
            }
        }

        @Override
        public void onCameraError(CameraSession session, String error, int code) {
            synchronized (stateLock) {
                // Errors from a session that has already been replaced or stopped are only logged.
                if (session != currentSession) {
                    Logging.w(TAG, "onCameraError from another session: " + error);
                    return;
                }
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraError(error, code, true);
            }
            // stopCapture clears currentSession, so any further error from the same session is
            // ignored.
            stopCapture();
        }

        @Override
        public void onCameraDisconnected(CameraSession session) {
            synchronized (stateLock) {
                if (session != currentSession) {
                    Logging.w(TAG, "onCameraDisconnected from another session.");
                    return;
                }
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraDisconnected(true);
            }
            stopCapture();
        }

        @Override
        public void onCameraClosed(CameraSession session) {
            synchronized (stateLock) {
                // Unlike the other events, a close is passed on when no session is current, which
                // is the state stopCapture leaves behind.
                if (session != currentSession && currentSession != null) {
                    Logging.d(TAG, "onCameraClosed from another session.");
                    return;
                }
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }

        @Override
        public void onFrameCaptured(CameraSession session, VideoFrame frame) {
            // Frames are handed on while stateLock is held, so stopCapture cannot clear the
            // session in the middle of a delivery.
            synchronized (stateLock) {
                if (session != currentSession) {
                    Logging.w(TAG, "onFrameCaptured from another session.");
                    return;
                }
                if (!firstFrameObserved) {
                    if (eventsHandler != null) {
                        eventsHandler.onFirstFrameAvailable();
                    }
                    firstFrameObserved = true;
                }
                // Every accepted frame resets the freeze clock.
                lastFrameTimeMs = System.currentTimeMillis();
                capturerObserver.onFrameCaptured(frame);
            }
        }

        @Override
        public void onCameraFormatsInquired(String deviceId, String formats, String selectFormat) {
            if (eventsHandler != null) {
                // Passes this capturer's name along with the session's device id and its format
                // strings.
                eventsHandler.onCameraFormatsInrequired(cameraName, deviceId, formats, selectFormat);
            }
        }
    };

    /** While a session runs, reports a freeze when no frame came for FREEZE_TIMEOUT_MS. */
    private final Runnable freezeCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (stateLock) {
                // Returning without reposting ends the loop once stopCapture has cleared the
                // session.
                if (currentSession == null) {
                    return;
                }
                long silentMs = System.currentTimeMillis() - lastFrameTimeMs;
                // Example: last frame at 0 ms and checks at 2000 and 4000 ms. The 4000 ms check
                // reports 4000 ms of silence, and later checks keep reporting while frames stay
                // absent.
                if (silentMs >= FREEZE_TIMEOUT_MS && eventsHandler != null) {
                    eventsHandler.onCameraFreezed("Camera delivered no frame for " + silentMs + " ms.");
                }
            }
            // Reposted after every check while a session is current.
            cameraThreadHandler.postDelayed(this, FREEZE_CHECK_INTERVAL_MS);
        }
    };

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
        this.surfaceTextureHelper = surfaceTextureHelper;
        // All camera work is posted to this handler, so its looper's thread is the one
        // checkIsOnCameraThread requires.
        this.cameraThreadHandler = surfaceTextureHelper.getHandler();
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.i(TAG, "startCapture: " + width + "x" + height + "@" + framerate);
        // applicationContext doubles as the flag that initialize has run.
        if (applicationContext == null) {
            throw new RuntimeException("CameraCapturer must be initialized before calling startCapture.");
        }
        synchronized (stateLock) {
            // A second start while a session is opening or running is ignored, and the first
            // format is kept.
            if (sessionOpening || currentSession != null) {
                Logging.w(TAG, "Session already open");
                return;
            }
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            sessionOpening = true;
            // Each start gets the full retry budget.
            openAttemptsRemaining = MAX_OPEN_CAMERA_ATTEMPTS;
            // Creation is always posted, even with zero delay, so the subclass hook runs on the
            // camera thread.
            createSessionInternal(0);
        }
    }

    private void createSessionInternal(int delayMs) {
        // The lambda reads width, height and framerate when the post runs, so a retry uses the
        // values of the latest startCapture.
        cameraThreadHandler.postDelayed(() -> createCameraSession(createSessionCallback,
                cameraSessionEventsHandler, applicationContext, surfaceTextureHelper, cameraName,
                width, height, framerate, rotationCompatConfig), delayMs);
    }

    /** Waits for a session still opening, then stops the current session on the camera thread. */
    @Override
    public void stopCapture() {
        Logging.i(TAG, "Stop capture");
        synchronized (stateLock) {
            // The loop guards against spurious wakeups; notifyAll in onDone or in the final
            // onFailure ends it.
            while (sessionOpening) {
                Logging.i(TAG, "Stop capture: Waiting for session to open");
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Logging.w(TAG, "Stop capture interrupted while waiting for the session to open.");
                    // The interrupt flag is restored, and any session is left running.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (currentSession != null) {
                final CameraSession oldSession = currentSession;
                // Cleared at once, so events still arriving from the old session are dropped.
                currentSession = null;
                cameraThreadHandler.removeCallbacks(freezeCheck);
                // The session itself is stopped later on the camera thread, not on the caller's
                // thread.
                cameraThreadHandler.post(oldSession::stop);
                // The observer is told of the stop without waiting for the session to close.
                capturerObserver.onCapturerStopped();
            } else {
                Logging.i(TAG, "Stop capture: No session open");
            }
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        synchronized (stateLock) {
            // Holding stateLock across the stop and the start keeps another thread's startCapture
            // from getting in between.
            stopCapture();
            startCapture(width, height, framerate);
        }
    }

    @Override
    public void dispose() {
        // Only stops capture; the handler, context and observer stay set.
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /** Logs where the camera thread is; helps to find a blocked camera. */
    public void printStackTrace() {
        // Null before initialize, in which case nothing is logged.
        Thread cameraThread = cameraThreadHandler != null ? cameraThreadHandler.getLooper().getThread() : null;
        if (cameraThread != null) {
            StackTraceElement[] stackTrace = cameraThread.getStackTrace();
            if (stackTrace.length > 0) {
                Logging.d(TAG, "CameraCapturer stack trace:");
                for (StackTraceElement traceElem : stackTrace) {
                    Logging.d(TAG, traceElem.toString());
                }
            }
        }
    }

    @Override
    public void setZoom(int zoomValue) {
        synchronized (stateLock) {
            if (currentSession != null) {
                currentSession.setZoom(zoomValue);
            }
        }
    }

    @Override
    public int getCurrentZoom() {
        synchronized (stateLock) {
            // 0 is returned for the zoom and the max zoom while no session is current.
            return currentSession != null ? currentSession.getCurrentZoom() : 0;
        }
    }

    @Override
    public int getMaxZoom() {
        synchronized (stateLock) {
            return currentSession != null ? currentSession.getMaxZoom() : 0;
        }
    }

    @Override
    public int setFlash(boolean flash) {
        synchronized (stateLock) {
            // Without a session, FlashStats.FAILURE is returned.
            return currentSession != null ? currentSession.setFlash(flash) : CameraSession.FlashStats.FAILURE;
        }
    }

    @Override
    public void setMeteringAreas(float x, float y) {
        synchronized (stateLock) {
            if (currentSession != null) {
                currentSession.setMeteringAreas(x, y);
            }
        }
    }

    @Override
    public void setFocusAreas(float x, float y) {
        synchronized (stateLock) {
            if (currentSession != null) {
                currentSession.setFocusAreas(x, y);
            }
        }
    }

    @Override
    public boolean isCameraZoomSupported() {
        synchronized (stateLock) {
            // This and the other capability queries below answer false while no session is
            // current.
            return currentSession != null && currentSession.isCameraZoomSupported();
        }
    }

    @Override
    public boolean isCameraTorchSupported() {
        synchronized (stateLock) {
            return currentSession != null && currentSession.isCameraTorchSupported();
        }
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        synchronized (stateLock) {
            return currentSession != null && currentSession.isCameraExposurePositionSupported();
        }
    }

    @Override
    public boolean isCameraFocusSupported() {
        synchronized (stateLock) {
            return currentSession != null && currentSession.isCameraFocusSupported();
        }
    }

    /** Kept for the sessions opened later too. */
    @Override
    public void setFocusAndMeteringCallback(AreaFocusCallback areaFocusCallback) {
        synchronized (stateLock) {
            this.areaFocusCallback = areaFocusCallback;
            if (currentSession != null) {
                currentSession.setFocusAndMeteringCallback(areaFocusCallback);
            }
        }
    }

    /** Recording through the camera is not offered; the handler is told so. */
    @Override
    public void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler) {
        resultHandler.onMediaRecorderError("Adding a MediaRecorder to the camera is not supported.");
    }

    @Override
    public void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler) {
        resultHandler.onMediaRecorderError("Removing a MediaRecorder from the camera is not supported.");
    }

    private void checkIsOnCameraThread() {
        // Compares against the thread of the handler set by initialize, so initialize must already
        // have run.
        if (Thread.currentThread() != cameraThreadHandler.getLooper().getThread()) {
            Logging.e(TAG, "Check is on camera thread failed.");
            throw new RuntimeException("Not on camera thread.");
        }
    }
}
