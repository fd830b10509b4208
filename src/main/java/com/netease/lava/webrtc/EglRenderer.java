/*
 * Takes video frames from any thread through onFrame, keeps only the newest in pendingFrame, and
 * draws it on a private handler thread that owns the EGL context and window surface. Calls go in
 * order: init, then createEglSurface, then frames; releaseEglSurface drops the surface, and
 * release stops the thread, after which init may run again. Four locks split the shared state:
 * handlerLock guards the handler and the fps interval, frameLock the pending frame and last
 * reported size, layoutLock the crop ratio and mirror flag, and statisticsLock the counters. Each
 * drawn frame can also be read back into Bitmaps for one-shot listeners added through
 * addFrameListener.
 */
package com.netease.lava.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

/**
 * Renders frames onto an EGL window surface on its own thread. Only the newest frame is kept;
 * frames arriving faster than they are drawn are dropped.
 */
public class EglRenderer implements VideoSink {
  private static final String TAG = "EglRenderer";

  /** Receives a copy of the next rendered frame as a Bitmap. */
  public interface FrameListener {
    void onFrame(Bitmap frame);
  }

  /**
   * Pairs a listener with its scale; these pairs live only in frameListeners, which is touched
   * only on the render thread because adds are posted there.
   */
  private static class FrameListenerAndParams {
    final FrameListener listener;
    final float scale;

    FrameListenerAndParams(FrameListener listener, float scale) {
      this.listener = listener;
      this.scale = scale;
    }
  }

  protected String name;
  private final Object handlerLock = new Object();
  @Nullable private Handler renderThreadHandler;
  private final ArrayList<FrameListenerAndParams> frameListeners = new ArrayList<>();
  @Nullable private EglBase eglBase;
  private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
  @Nullable private RendererCommon.GlDrawer drawer;
  @Nullable private RendererCommon.RendererEvents rendererEvents;
  /**
   * Reused for every frame on the render thread and reset before each use.
   */
  private final Matrix drawMatrix = new Matrix();

  private final Object frameLock = new Object();
  /**
   * Holds one retained reference that this class must release: when the frame is replaced, after
   * it is drawn, or in release.
   */
  @Nullable private VideoFrame pendingFrame;

  private final Object layoutLock = new Object();
  /**
   * Width divided by height; 0 means each frame's own ratio is used.
   */
  private float layoutAspectRatio;
  private boolean mirror;

  // Guarded by frameLock except on the render thread where noted.
  private boolean isFirstFrameRendered;
  private int rotatedFrameWidth;
  private int rotatedFrameHeight;
  private int frameRotation;

  private final Object statisticsLock = new Object();
  private int framesReceived;
  private int framesDropped;
  private int framesRendered;
  private long statisticsStartTimeNs;
  /**
   * A value of 0 or less turns periodic logging off.
   */
  private long reportFpsIntervalMs;

  /**
   * Logs, then reposts itself while the thread lives and an interval is set; removing pending
   * copies first keeps only one scheduled, even if setReportFpsInterval has posted another.
   */
  private final Runnable logStatisticsRunnable = new Runnable() {
    @Override
    public void run() {
      logStatistics();
      synchronized (handlerLock) {
        if (renderThreadHandler != null && reportFpsIntervalMs > 0) {
          renderThreadHandler.removeCallbacks(this);
          renderThreadHandler.postDelayed(this, reportFpsIntervalMs);
        }
      }
    }
  };

  public EglRenderer(String name) {
    this.name = name;
  }

  /**
   * Starts the render thread and creates the EGL context, sharing sharedContext when it is not
   * null. Events, when given, report the first frame and size changes.
   */
  public void init(@Nullable final EglBase.Context sharedContext, final int[] configAttributes,
      RendererCommon.GlDrawer drawer, @Nullable RendererCommon.RendererEvents rendererEvents) {
    synchronized (handlerLock) {
      // A non-null handler marks the renderer as running, so a second init throws until release
      // clears it.
      if (renderThreadHandler != null) {
        throw new IllegalStateException(name + "Already initialized");
      }
      logD("Initializing EglRenderer");
      this.drawer = drawer;
      this.rendererEvents = rendererEvents;
      final HandlerThread renderThread = new HandlerThread(name + "EglRenderer");
      renderThread.start();
      renderThreadHandler = new Handler(renderThread.getLooper());
      // The EGL context is created on the render thread, where all later GL work also runs.
      ThreadUtils.invokeAtFrontUninterruptibly(renderThreadHandler, () -> {
        eglBase = EglBase.create(sharedContext, configAttributes);
      });
      resetStatistics(System.nanoTime());
      if (reportFpsIntervalMs > 0) {
        renderThreadHandler.postDelayed(logStatisticsRunnable, reportFpsIntervalMs);
      }
    }
    // Clearing these makes the next drawn frame report the first-frame and resolution events again
    // after a re-init.
    synchronized (frameLock) {
      isFirstFrameRendered = false;
      rotatedFrameWidth = 0;
      rotatedFrameHeight = 0;
      frameRotation = 0;
    }
  }

  public void createEglSurface(Surface surface) {
    createEglSurfaceInternal(surface);
  }

  public void createEglSurface(SurfaceTexture surfaceTexture) {
    createEglSurfaceInternal(surfaceTexture);
  }

  private void createEglSurfaceInternal(Object surface) {
    postToRenderThread(() -> {
      // Skipped when there is no context or a surface already exists, so a second call does
      // nothing until releaseEglSurface.
      if (eglBase != null && !eglBase.hasSurface()) {
        if (surface instanceof Surface) {
          eglBase.createSurface((Surface) surface);
        } else {
          eglBase.createSurface((SurfaceTexture) surface);
        }
        eglBase.makeCurrent();
        // Tightly pack rows for glReadPixels of frame listeners.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
      }
    });
  }

  /** Releases the EGL surface; completionCallback runs once it is gone (or right away). */
  public void releaseEglSurface(final Runnable completionCallback) {
    synchronized (handlerLock) {
      if (renderThreadHandler != null) {
        // Stops statistics logging; only setReportFpsInterval schedules it again.
        renderThreadHandler.removeCallbacks(logStatisticsRunnable);
        renderThreadHandler.post(() -> {
          if (eglBase != null) {
            eglBase.detachCurrent();
            eglBase.releaseSurface();
          }
          // With a live thread, the callback runs there after the surface is gone; otherwise it
          // runs at once on the caller's thread.
          completionCallback.run();
        });
        return;
      }
    }
    completionCallback.run();
  }

  /** Stops the render thread and frees GL and EGL resources; blocks until done. */
  public void release() {
    logD("Releasing.");
    final CountDownLatch eglCleanupBarrier = new CountDownLatch(1);
    synchronized (handlerLock) {
      if (renderThreadHandler == null) {
        logD("Already released");
        return;
      }
      renderThreadHandler.removeCallbacks(logStatisticsRunnable);
      // Placed at the front so that cleanup runs before tasks still queued; those later frame and
      // surface tasks then see eglBase as null and skip their GL work.
      renderThreadHandler.postAtFrontOfQueue(() -> {
        if (drawer != null) {
          drawer.release();
          drawer = null;
        }
        frameDrawer.release();
        if (eglBase != null) {
          logD("eglBase detach and release.");
          eglBase.detachCurrent();
          eglBase.release();
          eglBase = null;
        }
        frameListeners.clear();
        eglCleanupBarrier.countDown();
      });
      final Looper renderLooper = renderThreadHandler.getLooper();
      // Quit after the cleanup above has run.
      renderThreadHandler.post(renderLooper::quit);
      // Clearing the handler under handlerLock stops onFrame and postToRenderThread from posting
      // anything more.
      renderThreadHandler = null;
    }
    // Blocks the caller until the render thread has freed the GL and EGL objects.
    ThreadUtils.awaitUninterruptibly(eglCleanupBarrier);
    synchronized (frameLock) {
      // A frame that arrived but was never drawn still holds a reference, which is released here.
      if (pendingFrame != null) {
        pendingFrame.release();
        pendingFrame = null;
      }
    }
    logD("Releasing done.");
  }

  public void setMirror(final boolean mirror) {
    synchronized (layoutLock) {
      this.mirror = mirror;
    }
  }

  /** Crops frames to this width/height ratio; 0 keeps the frame's own ratio. */
  public void setLayoutAspectRatio(float layoutAspectRatio) {
    synchronized (layoutLock) {
      this.layoutAspectRatio = layoutAspectRatio;
    }
  }

  public void setLogName(String name) {
    this.name = name;
  }

  /** Logs received, rendered and dropped frame rates every intervalMs; 0 stops it. */
  public void setReportFpsInterval(long intervalMs) {
    synchronized (handlerLock) {
      reportFpsIntervalMs = intervalMs;
      if (renderThreadHandler != null) {
        renderThreadHandler.removeCallbacks(logStatisticsRunnable);
        if (intervalMs > 0) {
          renderThreadHandler.postDelayed(logStatisticsRunnable, intervalMs);
        }
      }
    }
  }

  /** Calls listener once with the next rendered frame scaled by scale. */
  public void addFrameListener(final FrameListener listener, final float scale) {
    // The add runs on the render thread, so frameListeners needs no lock; the listener gets the
    // first frame drawn after this task runs.
    postToRenderThread(() -> frameListeners.add(new FrameListenerAndParams(listener, scale)));
  }

  @Override
  public void onFrame(VideoFrame frame) {
    // Counted before the init check, so frames that arrive while stopped still count as received.
    synchronized (statisticsLock) {
      ++framesReceived;
    }
    final boolean dropOldFrame;
    synchronized (handlerLock) {
      if (renderThreadHandler == null) {
        logD("Dropping frame - Not initialized or already released.");
        return;
      }
      synchronized (frameLock) {
        // Only one frame waits at a time: an older, undrawn frame is released and counted as
        // dropped.
        dropOldFrame = (pendingFrame != null);
        if (dropOldFrame) {
          pendingFrame.release();
        }
        pendingFrame = frame;
        // Retained because the renderer keeps the frame after this call returns.
        pendingFrame.retain();
        // Each frame posts one render task; once a frame has been replaced, the extra tasks find
        // pendingFrame null and return.
        renderThreadHandler.post(this::renderFrameOnRenderThread);
      }
    }
    if (dropOldFrame) {
      synchronized (statisticsLock) {
        ++framesDropped;
      }
    }
  }

  /** Clears the surface to black. */
  public void clearImage() {
    postToRenderThread(() -> {
      if (eglBase == null || !eglBase.hasSurface()) {
        return;
      }
      logD("clearSurface");
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      eglBase.swapBuffers();
    });
  }

  private void postToRenderThread(Runnable runnable) {
    synchronized (handlerLock) {
      if (renderThreadHandler != null) {
        // Quietly discards the task when the renderer is not initialized or has been released.
        renderThreadHandler.post(runnable);
      }
    }
  }

  private void renderFrameOnRenderThread() {
    final VideoFrame frame;
    synchronized (frameLock) {
      if (pendingFrame == null) {
        return;
      }
      frame = pendingFrame;
      pendingFrame = null;
    }
    // Frames that arrive before createEglSurface or after releaseEglSurface are released without
    // drawing.
    if (eglBase == null || !eglBase.hasSurface() || drawer == null) {
      logD("Dropping frame - No surface");
      frame.release();
      return;
    }
    updateFrameDimensions(frame);

    final float frameAspectRatio = frame.getRotatedWidth() / (float) frame.getRotatedHeight();
    final float drawnAspectRatio;
    final boolean mirrorNow;
    synchronized (layoutLock) {
      drawnAspectRatio = layoutAspectRatio != 0f ? layoutAspectRatio : frameAspectRatio;
      mirrorNow = mirror;
    }
    final float scaleX;
    final float scaleY;
    // Shrinks the wider dimension so the drawn ratio matches: a 1280x720 frame (ratio 1.78) in a
    // layout ratio of 1.0 gives scaleX = 1.0 / 1.78 = 0.5625 and scaleY = 1.
    if (frameAspectRatio > drawnAspectRatio) {
      scaleX = drawnAspectRatio / frameAspectRatio;
      scaleY = 1f;
    } else {
      scaleX = 1f;
      scaleY = frameAspectRatio / drawnAspectRatio;
    }
    // Matrix pre-operations apply to a point in reverse order of the calls: move the centre to the
    // origin, scale, mirror, then move back, so scale and mirror both act around (0.5, 0.5).
    drawMatrix.reset();
    drawMatrix.preTranslate(0.5f, 0.5f);
    drawMatrix.preScale(mirrorNow ? -1f : 1f, 1f);
    drawMatrix.preScale(scaleX, scaleY);
    drawMatrix.preTranslate(-0.5f, -0.5f);

    try {
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      frameDrawer.drawFrame(frame, drawer, drawMatrix, 0, 0, eglBase.surfaceWidth(),
          eglBase.surfaceHeight());
      eglBase.swapBuffers();
      synchronized (statisticsLock) {
        ++framesRendered;
      }
      // Listeners read back the frame that was just shown, after swapBuffers.
      notifyCallbacks(frame);
    } catch (GlUtil.GlOutOfMemoryException e) {
      logE("Error while drawing frame: " + e);
      drawer.release();
      frameDrawer.release();
    } finally {
      frame.release();
    }
  }

  private void updateFrameDimensions(VideoFrame frame) {
    // Read once into a local; the event callbacks run on the render thread while frameLock is
    // held.
    final RendererCommon.RendererEvents events = rendererEvents;
    synchronized (frameLock) {
      if (!isFirstFrameRendered) {
        isFirstFrameRendered = true;
        logD("Reporting first rendered frame.");
        if (events != null) {
          events.onFirstFrameRendered();
        }
      }
      // Compares the rotated size but reports the unrotated buffer size with the rotation: a
      // 640x480 buffer at rotation 90 is stored as 480x640 and reported as 640, 480, 90.
      if (rotatedFrameWidth != frame.getRotatedWidth()
          || rotatedFrameHeight != frame.getRotatedHeight()
          || frameRotation != frame.getRotation()) {
        logD("Reporting frame resolution changed to " + frame.getBuffer().getWidth() + "x"
            + frame.getBuffer().getHeight() + " with rotation " + frame.getRotation());
        if (events != null) {
          events.onFrameResolutionChanged(
              frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
        rotatedFrameWidth = frame.getRotatedWidth();
        rotatedFrameHeight = frame.getRotatedHeight();
        frameRotation = frame.getRotation();
      }
    }
  }

  private void notifyCallbacks(VideoFrame frame) {
    if (frameListeners.isEmpty()) {
      return;
    }
    for (FrameListenerAndParams listenerAndParams : frameListeners) {
      // The cast truncates toward zero: scale 0.5 on a 1280x720 frame gives 640x360, while a scale
      // small enough to make either side 0 yields a null Bitmap.
      final int scaledWidth = (int) (listenerAndParams.scale * frame.getRotatedWidth());
      final int scaledHeight = (int) (listenerAndParams.scale * frame.getRotatedHeight());
      if (scaledWidth == 0 || scaledHeight == 0) {
        listenerAndParams.listener.onFrame(null);
        continue;
      }
      // Each listener gets a fresh offscreen RGBA target sized to its scaled frame, released right
      // after the read.
      final GlTextureFrameBuffer bitmapTextureFramebuffer =
          new GlTextureFrameBuffer(GLES20.GL_RGBA);
      bitmapTextureFramebuffer.setSize(scaledWidth, scaledHeight);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bitmapTextureFramebuffer.getFrameBufferId());
      // Flip so the first row read back is the top of the image.
      final Matrix flip = new Matrix();
      flip.preTranslate(0.5f, 0.5f);
      flip.preScale(1f, -1f);
      flip.preTranslate(-0.5f, -0.5f);
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      frameDrawer.drawFrame(frame, drawer, flip, 0, 0, scaledWidth, scaledHeight);
      // Four bytes per RGBA pixel, so 640x360 needs 921600 bytes; the pack alignment of 1 set at
      // surface creation keeps the rows unpadded.
      final ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(scaledWidth * scaledHeight * 4);
      GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
      GLES20.glReadPixels(
          0, 0, scaledWidth, scaledHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bitmapBuffer);
      // Binding framebuffer 0 sends later draws to the window surface again.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      bitmapTextureFramebuffer.release();
      GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");
      final Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
      // copyPixelsFromBuffer copies the bytes as read, without conversion.
      bitmap.copyPixelsFromBuffer(bitmapBuffer);
      listenerAndParams.listener.onFrame(bitmap);
    }
    // Each listener gets one frame only.
    frameListeners.clear();
  }

  private void resetStatistics(long currentTimeNs) {
    synchronized (statisticsLock) {
      statisticsStartTimeNs = currentTimeNs;
      framesReceived = 0;
      framesDropped = 0;
      framesRendered = 0;
    }
  }

  private void logStatistics() {
    final long currentTimeNs = System.nanoTime();
    synchronized (statisticsLock) {
      final long elapsedTimeNs = currentTimeNs - statisticsStartTimeNs;
      // A non-positive elapsed time returns before logging and keeps the counters.
      if (elapsedTimeNs <= 0) {
        return;
      }
      // Frames per second from nanoseconds: 60 frames over 2,000,000,000 ns gives 30.0.
      final float renderFps = framesRendered * 1e9f / elapsedTimeNs;
      logD("Duration: " + elapsedTimeNs / 1000000 + " ms. Frames received: " + framesReceived
          + ". Dropped: " + framesDropped + ". Rendered: " + framesRendered
          + ". Render fps: " + String.format(java.util.Locale.US, "%.1f", renderFps) + ".");
      // Each log line covers only the time since the previous one.
      resetStatistics(currentTimeNs);
    }
  }

  private void logE(String string) {
    // Every message is prefixed with name, which setLogName can change at any time.
    Logging.e(TAG, name + string);
  }

  private void logD(String string) {
    Logging.d(TAG, name + string);
  }
}
