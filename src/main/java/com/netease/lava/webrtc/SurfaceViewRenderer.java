/*
 * Connects a SurfaceView to an EglRenderer. The surface callbacks create and release the
 * renderer's EGL surface, and frames from onFrame go straight to the renderer. The renderer
 * reports the first frame and each resolution change back through this class. Those reports go to
 * the optional listener and are also stored, on the main thread, as the rotated frame size that
 * onMeasure uses to size the view. init must run on the main thread before frames arrive, and
 * release ends the renderer; layout, measuring and surface calls all check that they are on the
 * main thread.
 */
package com.netease.lava.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.annotation.Nullable;

/** A SurfaceView that renders video frames with an EglRenderer and sizes itself to the video. */
public class SurfaceViewRenderer extends SurfaceView
    implements SurfaceHolder.Callback, VideoSink, RendererCommon.RendererEvents {
  private static final String TAG = "SurfaceViewRenderer";

  /**
   * Prefix for log names: the view's resource entry name followed by ": ", or empty when the view
   * has no id.
   */
  private String resourceName;
  private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure =
      new RendererCommon.VideoLayoutMeasure();
  private final EglRenderer eglRenderer;
  @Nullable private RendererCommon.RendererEvents rendererEvents;

  // Accessed only on the main thread.
  private int rotatedFrameWidth;
  private int rotatedFrameHeight;
  private long userId;

  public SurfaceViewRenderer(Context context) {
    super(context);
    this.resourceName = getResourceName();
    eglRenderer = new EglRenderer(resourceName);
    getHolder().addCallback(this);
  }

  public SurfaceViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.resourceName = getResourceName();
    eglRenderer = new EglRenderer(resourceName);
    getHolder().addCallback(this);
  }

  /** Initializes with the plain config and a GlRectDrawer; must be called before frames. */
  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
  }

  public void init(final EglBase.Context sharedContext,
      RendererCommon.RendererEvents rendererEvents, final int[] configAttributes,
      RendererCommon.GlDrawer drawer) {
    ThreadUtils.checkIsOnMainThread();
    this.rendererEvents = rendererEvents;
    // Forgets the previous video size, so the view measures as if no frame has arrived until the
    // renderer reports a resolution.
    rotatedFrameWidth = 0;
    rotatedFrameHeight = 0;
    eglRenderer.init(sharedContext, configAttributes, drawer, this);
    // If the surface already exists, surfaceCreated will not be called again for it, so the EGL
    // surface is created here instead.
    if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
      eglRenderer.createEglSurface(getHolder().getSurface());
    }
  }

  /** Blocks until the render thread has freed its resources. */
  public void release() {
    eglRenderer.release();
  }

  public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
    eglRenderer.addFrameListener(listener, scale);
  }

  public void setMirror(final boolean mirror) {
    eglRenderer.setMirror(mirror);
  }

  public void setScalingType(RendererCommon.ScalingType scalingType) {
    ThreadUtils.checkIsOnMainThread();
    videoLayoutMeasure.setScalingType(scalingType);
    requestLayout();
  }

  public void setLogName(String logName) {
    eglRenderer.setLogName(logName);
  }

  public void setReportFpsInterval(long intervalMs) {
    eglRenderer.setReportFpsInterval(intervalMs);
  }

  /** The uid whose video this view shows; it is added to the log name. */
  public void setUserId(long userId) {
    this.userId = userId;
    // The log name is the resource name, then the uid, then ": "; with no view id and uid 42 it is
    // "42: ".
    eglRenderer.setLogName(resourceName + userId + ": ");
  }

  public void clearImage() {
    eglRenderer.clearImage();
  }

  @Override
  public void onFrame(VideoFrame frame) {
    eglRenderer.onFrame(frame);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    ThreadUtils.checkIsOnMainThread();
    Point size =
        videoLayoutMeasure.measure(widthSpec, heightSpec, rotatedFrameWidth, rotatedFrameHeight);
    setMeasuredDimension(size.x, size.y);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    ThreadUtils.checkIsOnMainThread();
    // Width over height of the laid-out view; for example, 1080 by 1920 gives 0.5625.
    eglRenderer.setLayoutAspectRatio((right - left) / (float) (bottom - top));
  }

  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
    ThreadUtils.checkIsOnMainThread();
    eglRenderer.createEglSurface(holder.getSurface());
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    ThreadUtils.checkIsOnMainThread();
    final java.util.concurrent.CountDownLatch completionLatch =
        new java.util.concurrent.CountDownLatch(1);
    // Blocks until the renderer signals that it has released the EGL surface. The SurfaceHolder
    // contract forbids using the surface after this callback returns, so returning early could let
    // the render thread draw to a destroyed surface.
    eglRenderer.releaseEglSurface(completionLatch::countDown);
    ThreadUtils.awaitUninterruptibly(completionLatch);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  private String getResourceName() {
    try {
      // For a view without an id, getId() is NO_ID and the lookup throws, which yields an empty
      // prefix.
      return getResources().getResourceEntryName(getId()) + ": ";
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public void onFirstFrameRendered() {
    if (rendererEvents != null) {
      rendererEvents.onFirstFrameRendered();
    }
  }

  @Override
  public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    if (rendererEvents != null) {
      rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
    }
    // Rotations other than 0 and 180 swap the sides, so 640x480 at rotation 90 is laid out as
    // 480x640.
    int rotatedWidth = rotation == 0 || rotation == 180 ? videoWidth : videoHeight;
    int rotatedHeight = rotation == 0 || rotation == 180 ? videoHeight : videoWidth;
    // rotatedFrameWidth and rotatedFrameHeight are read and written only on the main thread, so
    // the update and requestLayout are moved there when this callback arrives on another thread.
    postOrRun(() -> {
      rotatedFrameWidth = rotatedWidth;
      rotatedFrameHeight = rotatedHeight;
      requestLayout();
    });
  }

  private void postOrRun(Runnable r) {
    // On the main thread the runnable runs at once, which keeps it in order with the caller; on
    // any other thread it is queued on the view's handler.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      r.run();
    } else {
      post(r);
    }
  }
}
