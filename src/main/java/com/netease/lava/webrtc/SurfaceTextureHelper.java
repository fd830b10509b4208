/*
 * After construction, all state is touched only on the handler thread: public setters post lambdas
 * there, and tryDeliverTextureFrame and release check the thread. An arriving image sets
 * hasPendingTexture. Delivery needs a pending image, a listener, a texture size and no frame in
 * use; it marks the texture in use until the buffer's callback posts returnTextureFrame. dispose
 * sets isQuitting and frees resources either at once or when the outstanding frame comes back.
 */
package com.netease.lava.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import javax.annotation.Nullable;

/**
 * Owns a SurfaceTexture on its own thread and EGL context and turns each image that arrives on it
 * into an OES texture VideoFrame for the listener. A new image is taken only after the previous
 * frame's buffer was released.
 */
public class SurfaceTextureHelper {
  private static final String TAG = "SurfaceTextureHelper";

  /** Creates the helper on a new thread; returns null if the EGL setup fails. */
  @Nullable
  @CalledByNative
  public static SurfaceTextureHelper create(
      final String threadName, final EglBase.Context sharedContext) {
    // The constructor runs on this new thread through invokeAtFrontUninterruptibly, which blocks
    // the caller until a result is ready.
    final HandlerThread thread = new HandlerThread(threadName);
    thread.start();
    final Handler handler = new Handler(thread.getLooper());
    return ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
      try {
        return new SurfaceTextureHelper(sharedContext, handler);
      } catch (RuntimeException e) {
        Logging.e(TAG, threadName + " create failure: " + e);
        // Quitting the looper ends the new thread when create returns null.
        handler.getLooper().quit();
        return null;
      }
    });
  }

  private final Handler handler;
  private final EglBase eglBase;
  private final SurfaceTexture surfaceTexture;
  private final int oesTextureId;
  private final YuvConverter yuvConverter = new YuvConverter();
  @Nullable private VideoSink listener;
  /**
   * Tags the startListening message, so stopListening can remove it if it has not run yet.
   */
  private final Object setListenerToken = new Object();
  private boolean hasPendingTexture;
  private volatile boolean isTextureInUse;
  private boolean isQuitting;
  private int textureWidth;
  private int textureHeight;
  /**
   * The colour space codes are passed to every VideoFrame and stay zero until setColorSpace's post
   * has run.
   */
  private int colorSpaceRange;
  private int colorSpaceMatrix;
  private int colorSpaceTransfer;

  private SurfaceTextureHelper(EglBase.Context sharedContext, Handler handler) {
    // The EGL context made current below is bound to this thread, and every later GL call runs on
    // it.
    if (handler.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("SurfaceTextureHelper must be created on the handler thread");
    }
    this.handler = handler;
    eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
    try {
      // Both the OES texture and the pbuffer surface need a current context.
      eglBase.createDummyPbufferSurface();
      eglBase.makeCurrent();
    } catch (RuntimeException e) {
      eglBase.release();
      handler.getLooper().quit();
      throw e;
    }
    oesTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    surfaceTexture = new SurfaceTexture(oesTextureId);
    // The callback runs on handler, so the flag and delivery happen on the helper thread with the
    // rest of the state.
    surfaceTexture.setOnFrameAvailableListener(st -> {
      hasPendingTexture = true;
      tryDeliverTextureFrame();
    }, handler);
  }

  /** Starts delivering frames to listener on the helper thread. */
  public void startListening(final VideoSink listener) {
    if (this.listener != null) {
      throw new IllegalStateException("SurfaceTextureHelper listener has already been set.");
    }
    // Posted at the current uptime with setListenerToken, so stopListening can cancel it with
    // removeCallbacksAndMessages.
    handler.postAtTime(() -> {
      this.listener = listener;
      tryDeliverTextureFrame();
    }, setListenerToken, SystemClock.uptimeMillis());
  }

  /** Stops delivery; waits until the helper thread has dropped the listener. */
  public void stopListening() {
    Logging.d(TAG, "stopListening()");
    // The pending start is removed first, then the listener is cleared at the front of the queue.
    // Once this returns, no new frame reaches the old listener.
    handler.removeCallbacksAndMessages(setListenerToken);
    ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
      listener = null;
    });
  }

  /** Size of the images the producer will draw; must be set before frames arrive. */
  public void setTextureSize(int textureWidth, int textureHeight) {
    if (textureWidth <= 0 || textureHeight <= 0) {
      throw new IllegalArgumentException(
          "Texture size must be positive: " + textureWidth + "x" + textureHeight);
    }
    // Applied directly on the caller's thread, while the size used for delivery is posted so that
    // it is read on the helper thread.
    surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    handler.post(() -> {
      this.textureWidth = textureWidth;
      this.textureHeight = textureHeight;
      tryDeliverTextureFrame();
    });
  }

  /** Colour space codes stamped on the frames that follow. */
  public void setColorSpace(int range, int matrix, int transfer) {
    handler.post(() -> {
      colorSpaceRange = range;
      colorSpaceMatrix = matrix;
      colorSpaceTransfer = transfer;
    });
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public Handler getHandler() {
    return handler;
  }

  /** Releases everything once the frame in use, if any, has been returned. */
  @CalledByNative
  public void dispose() {
    Logging.d(TAG, "dispose()");
    ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
      isQuitting = true;
      // With a frame still out, release waits for returnTextureFrame.
      if (!isTextureInUse) {
        release();
      }
    });
  }

  /**
   * Posted so that frame return, which may come from any thread, changes state only on the handler
   * thread.
   */
  private void returnTextureFrame() {
    handler.post(() -> {
      isTextureInUse = false;
      if (isQuitting) {
        release();
      } else {
        tryDeliverTextureFrame();
      }
    });
  }

  private void tryDeliverTextureFrame() {
    if (handler.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("Wrong thread.");
    }
    if (isQuitting || !hasPendingTexture || isTextureInUse || listener == null) {
      return;
    }
    // The image stays pending until setTextureSize's post runs and retries delivery.
    if (textureWidth == 0 || textureHeight == 0) {
      Logging.w(TAG, "Texture size has not been set.");
      return;
    }
    // The flags change before updateTexImage, so an image arriving during delivery only marks
    // hasPendingTexture.
    isTextureInUse = true;
    hasPendingTexture = false;
    // Serialised with other code that holds EglBase.lock.
    synchronized (EglBase.lock) {
      surfaceTexture.updateTexImage();
    }
    final float[] transformMatrix = new float[16];
    surfaceTexture.getTransformMatrix(transformMatrix);
    final long timestampNs = surfaceTexture.getTimestamp();
    final TextureBufferImpl buffer = new TextureBufferImpl(textureWidth, textureHeight,
        VideoFrame.TextureBuffer.Type.OES, oesTextureId,
        RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix), handler,
        yuvConverter, this::returnTextureFrame);
    final VideoFrame frame =
        new VideoFrame(buffer, 0, timestampNs, colorSpaceRange, colorSpaceMatrix);
    frame.setColorSpaceTransfer(colorSpaceTransfer);
    listener.onFrame(frame);
    // Drops only this method's reference. The buffer is handed returnTextureFrame, which clears
    // isTextureInUse once that runs.
    frame.release();
  }

  private void release() {
    if (handler.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("Wrong thread.");
    }
    // Reached only with isQuitting set and no frame out; any other state throws.
    if (isTextureInUse || !isQuitting) {
      throw new IllegalStateException("Unexpected release.");
    }
    // GL objects are deleted while the context is still current, before eglBase.release; quitting
    // the looper last ends the thread.
    yuvConverter.release();
    GLES20.glDeleteTextures(1, new int[] {oesTextureId}, 0);
    surfaceTexture.release();
    eglBase.release();
    handler.getLooper().quit();
  }
}
