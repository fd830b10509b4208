/*
 * Shows video frames in a TextureView. Frames given to onFrame go straight to an EglRenderer,
 * which draws on an EGL surface built from this view's SurfaceTexture whenever that texture
 * exists. The renderer's frame-size events are rotated into display orientation and stored on the
 * main thread. onMeasure hands the stored size to VideoLayoutMeasure to size the view, and
 * onLayout passes the laid-out aspect ratio back to the renderer.
 */
package com.netease.lava.video.render;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglRenderer;
import com.netease.lava.webrtc.GlRectDrawer;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.ThreadUtils;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

/** A TextureView that renders video frames with an EglRenderer and sizes itself to the video. */
public class TextureViewRenderer extends TextureView
    implements TextureView.SurfaceTextureListener, VideoSink, RendererCommon.RendererEvents {
  private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure =
      new RendererCommon.VideoLayoutMeasure();
  private final EglRenderer eglRenderer = new EglRenderer("TextureViewRenderer: ");
  @Nullable private RendererCommon.RendererEvents rendererEvents;

  // Accessed only on the main thread.
  private int rotatedFrameWidth;
  private int rotatedFrameHeight;

  public TextureViewRenderer(Context context) {
    super(context);
    setSurfaceTextureListener(this);
  }

  public TextureViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
  }

  /** Initializes with the plain config and a GlRectDrawer; must be called before frames. */
  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    ThreadUtils.checkIsOnMainThread();
    this.rendererEvents = rendererEvents;
    // Resets the stored size, so onMeasure treats the view as having no video until this renderer
    // reports its first resolution.
    rotatedFrameWidth = 0;
    rotatedFrameHeight = 0;
    eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer(), this);
    // Covers the case where the SurfaceTexture already exists when init runs, since
    // onSurfaceTextureAvailable is only called when the texture appears; otherwise the listener
    // creates the EGL surface later.
    if (isAvailable()) {
      eglRenderer.createEglSurface(getSurfaceTexture());
    }
  }

  /** Blocks until the render thread has freed its resources. */
  public void release() {
    eglRenderer.release();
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

  public void clearImage() {
    eglRenderer.clearImage();
  }

  @Override
  public void onFrame(VideoFrame frame) {
    eglRenderer.onFrame(frame);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    Point size =
        videoLayoutMeasure.measure(widthSpec, heightSpec, rotatedFrameWidth, rotatedFrameHeight);
    setMeasuredDimension(size.x, size.y);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Passes width over height, so a 1080x1920 layout gives 0.5625.
    eglRenderer.setLayoutAspectRatio((right - left) / (float) (bottom - top));
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    eglRenderer.createEglSurface(surface);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Waits until the render thread has dropped its EGL surface before returning true, which lets
    // TextureView release the SurfaceTexture; without the wait, drawing could still target a
    // texture that is being destroyed.
    final CountDownLatch completionLatch = new CountDownLatch(1);
    eglRenderer.releaseEglSurface(completionLatch::countDown);
    ThreadUtils.awaitUninterruptibly(completionLatch);
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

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
    // Swaps width and height for rotations 90 and 270, so a 640x480 frame at rotation 90 is
    // measured as 480x640.
    int rotatedWidth = rotation == 0 || rotation == 180 ? videoWidth : videoHeight;
    int rotatedHeight = rotation == 0 || rotation == 180 ? videoHeight : videoWidth;
    Runnable update = () -> {
      rotatedFrameWidth = rotatedWidth;
      rotatedFrameHeight = rotatedHeight;
      requestLayout();
    };
    // The event may arrive off the main thread, while the size fields and requestLayout belong to
    // the main thread, so calls from other threads are posted there.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      update.run();
    } else {
      post(update);
    }
  }
}
