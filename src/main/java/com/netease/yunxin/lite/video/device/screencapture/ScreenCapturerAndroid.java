/*
 * Captures the screen by asking the static intentCallback for a MediaProjection and having it
 * render into a VirtualDisplay whose surface is the SurfaceTextureHelper's texture, so each
 * rendered frame reaches onFrame and is passed on to the CapturerObserver. The call order is
 * initialize, then startCapture, then stopCapture; stopCapture nulls the helper and observer, so
 * initialize must run again before another start. While running, every fifth frame is copied into
 * a native I420 cache, and fpsMonitor checks the frame count every 500 ms, replays the cached
 * frame when frames stop, rebuilds the display after a longer stall and reports freezes to the
 * listener. Orientation changes from a ComponentCallbacks swap the stored width and height and
 * rebuild the display through changeCaptureFormat.
 */
package com.netease.yunxin.lite.video.device.screencapture;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.lava.webrtc.JavaI420Buffer;
import com.netease.lava.webrtc.JniCommon;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.YuvHelper;
import com.netease.lava.webrtc.device.HardwareLevel;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.ThreadUtils;
import com.netease.yunxin.lite.util.VideoUtils;
import com.netease.yunxin.lite.video.LiteCameraEventListener;
import com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver;
import com.netease.yunxin.lite.video.device.cameracapture.core.VideoCapturer;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * Capture {@link VideoCapturer} implementation based on Android Media Projection.
 */
@TargetApi(21) // SDK_INT >= LOLLIPOP
public class ScreenCapturerAndroid implements VideoCapturer, VideoSink {
  private static final String TAG = "ScreenCapturerAndroid";
  /**
   * Passed to createVirtualDisplay for every display this class creates.
   */
  private static final int DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
      | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
  private final MediaProjection.Callback mediaProjectionCallback;
  private final LiteCameraEventListener mediaStateCallback;
  @Nullable
  private SurfaceTextureHelper surfaceTextureHelper;
  @Nullable
  private Context applicationContext;
  @Nullable
  private CapturerObserver capturerObserver;

  /**
   * Created by createVirtualDisplay, replaced or resized in changeCaptureFormat and released in
   * stopCapture.
   */
  @Nullable VirtualDisplay virtualDisplay;
  @Nullable
  private MediaProjection mediaProjection;

  /**
   * These callbacks only log; they are delivered on the helper's handler passed in
   * createVirtualDisplay.
   */
  VirtualDisplay.Callback virtualDisplayCallback = new VirtualDisplay.Callback() {
    @Override
    public void onPaused() {
      Logging.i(TAG, "VirtualDisplay onPaused!");
    }

    @Override
    public void onResumed() {
      Logging.i(TAG, "VirtualDisplay onResumed!");
    }

    @Override
    public void onStopped() {
      Logging.i(TAG, "VirtualDisplay onStopped!");
    }
  };
  /**
   * Frames seen since the last start or orientation change; onFrame stops incrementing once it
   * passes 3, so it never exceeds 4, and fpsMonitor only rebuilds the display while it is below 3.
   */
  private int orientationFramesCount;
  private int config_color_space_range;
  /**
   * Capture size from bestScreenCaptureConfig, swapped on rotation; used as both texture size and
   * virtual display size.
   */
  private int width;
  private int height;
  /**
   * Dimensions, rotation, timestamp and color space of the frame currently held in mCacheBuffer,
   * written by cacheFrameBuffer and read by deliverCachedBuffer.
   */
  private int cacheWidth;
  private int cacheHeight;
  private int screenWidth;
  private int screenHeight;
  private int densityDpi;
  private int cacheColorSpaceRange;
  private int cacheColorSpaceMatrix;
  /**
   * Guards orientationFramesCount and tmpOrientation, which onFrame and the configuration callback
   * both change.
   */
  private final Object orientationLock = new Object();
  /**
   * Last orientation handled; changeOrientation ignores a repeat of it.
   */
  private int tmpOrientation;

  /**
   * Never reset, so the every-fifth-frame caching counts across restarts.
   */
  private long numCapturedFrames;
  private boolean isDisposed = false;
  private int ignoredFPS;
  /**
   * Frames since the last fpsMonitor tick; onFrame adds and fpsMonitor reads and resets.
   */
  private KeepAliveStatistics statistics = new KeepAliveStatistics();
  /**
   * Native direct buffer holding one I420 frame; it only grows and is freed in stopCapture.
   */
  private @Nullable ByteBuffer mCacheBuffer;
  private int cacheRotation;
  private long cacheTimeStamp;
  /**
   * Static, so this lock is shared by every instance of the class.
   */
  private static final Object mCacheSync = new Object();
  /**
   * Volatile because onFrame and fpsMonitor read it outside the synchronized methods.
   */
  private volatile boolean mStarted = false;
  /**
   * True only while fpsMonitor's recovery call to changeCaptureFormat runs, so that call keeps the
   * stored width and height instead of swapping them.
   */
  private volatile boolean isScreenCaptureFreezed = false;
  /**
   * fpsMonitor tick; with the 2000 ms limit below, the cached frame is first sent on the fifth
   * empty tick in a row, since 5 * 500 = 2500 > 2000.
   */
  private static final int SCREEN_KEEP_ALIVE_PERIOD_MS = 500;
  private static final int SCREEN_SEND_CACHE_FRAME_MS = 2000;
  private static final int SCREEN_SEND_CACHE_FRAM_THRESHOLD = 2;
  private static final int ORIENTATION_FRAMES_COUNT_THRESHOLD = 3;
  private static final int SCREEN_CACHE_FRAME_COUNT = 5;
  protected static final long NANOS_PER_MS = 1000000;
  protected ComponentCallbacks orientationCallback;

  /**
   * Shared by all instances; startCapture asks it for the MediaProjection and stopCapture calls
   * its stopScreenCapture.
   */
  public static ScreenCapturerIntentCallback intentCallback;

  public interface ScreenCapturerIntentCallback {
    /***
     *外部模块获取MediaProjection 用来进行屏幕采集 MediaProjection.createVirtualDisplay
     */
    MediaProjection onScreenCapturerNeedIntent();

    /***
     * 通知应用中断或停止录屏服务
     */
    void stopScreenCapture();
  }

  public static void setIntentCallback(ScreenCapturerIntentCallback intentCallback) {
    ScreenCapturerAndroid.intentCallback = intentCallback;
  }

  /**
   * Seconds between freeze notifications: fpsMonitor fires one every SCREEN_FREEZE_DURATION * 2
   * empty ticks of 500 ms.
   */
  public int SCREEN_FREEZE_DURATION = 10;

  /**
   * The permission Intent is not stored; the projection comes from intentCallback in startCapture.
   */
  public ScreenCapturerAndroid(final Intent mediaProjectionPermissionResultData,
      MediaProjection.Callback mediaProjectionCallback, LiteCameraEventListener stateCallback,
      int screenFreezeDuration) {
    this.mediaProjectionCallback = mediaProjectionCallback;
    this.mediaStateCallback = stateCallback;
    SCREEN_FREEZE_DURATION = screenFreezeDuration;
    Logging.i(TAG, "setScreenFreezeDuration duration = " + SCREEN_FREEZE_DURATION);
  }

  /**
   * All three references must be non-null or a RuntimeException is thrown; the range value only
   * sets the helper's color space.
   */
  @Override
  synchronized public void initialize(final SurfaceTextureHelper surfaceTextureHelper,
      final Context applicationContext, final CapturerObserver capturerObserver,
      int config_color_space_range) {
    checkNotDisposed();

    if (capturerObserver == null) {
      throw new RuntimeException("capturerObserver not set.");
    }
    this.capturerObserver = capturerObserver;

    if (surfaceTextureHelper == null) {
      throw new RuntimeException("surfaceTextureHelper not set.");
    }
    this.surfaceTextureHelper = surfaceTextureHelper;

    if (applicationContext == null) {
      throw new RuntimeException("applicationContext not set.");
    }
    this.applicationContext = applicationContext;

    this.config_color_space_range = config_color_space_range;
    // Values 1 to 3 are passed as the first argument with last argument 0; 128, 129 and 130 become
    // 0, 1 and 2 with last argument 1; other positive values such as 4 set all zeros; zero or
    // negative leaves the helper unchanged.
    if (surfaceTextureHelper != null && config_color_space_range > 0) {
      if (config_color_space_range <= 3) {
        surfaceTextureHelper.setColorSpace(config_color_space_range, 0, 0);
      } else if (config_color_space_range == 128) {
        surfaceTextureHelper.setColorSpace(0, 0, 1);
      } else if (config_color_space_range == 129) {
        surfaceTextureHelper.setColorSpace(1, 0, 1);
      } else if (config_color_space_range == 130) {
        surfaceTextureHelper.setColorSpace(2, 0, 1);
      } else {
        surfaceTextureHelper.setColorSpace(0, 0, 0);
      }
    }
  }

  @Override
  synchronized public void startCapture(final int width, final int height,
      final int ignoredFramerate) {
    Logging.i(TAG, "startCapture:" + width + "height: " + height);
    checkNotDisposed();

    ignoredFPS = ignoredFramerate;

    // If no context is available the metrics are null and the previous width and height stay in
    // use.
    DisplayMetrics displayMetrics = getDisplayMetrics();
    bestScreenCaptureConfig(displayMetrics, width, height);

    // Frames may arrive from here on, but onFrame drops them until mStarted is set below.
    surfaceTextureHelper.startListening(ScreenCapturerAndroid.this);
    // The monitor reschedules itself and keeps running until stopCapture removes it.
    ThreadUtils.runOnUiThreadDelay(fpsMonitor, SCREEN_KEEP_ALIVE_PERIOD_MS);

    try {
      mediaProjection = intentCallback.onScreenCapturerNeedIntent();
      // The callback may provide no projection; capture does not start then.
      if (mediaProjection == null) {
        return;
      }

      // Projection callbacks run on the same handler as the texture frames.
      mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper.getHandler());
      createVirtualDisplay();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // Restarts the count that decides whether fpsMonitor may rebuild the display.
    orientationFramesCount = 0;

    capturerObserver.onCapturerStarted(true);
    registerOrientationReceiver();
    mStarted = true;
    isScreenCaptureFreezed = false;
  }

  /**
   * mStarted is cleared first so onFrame and fpsMonitor stop acting; the teardown runs at the
   * front of the helper's handler queue and this thread waits for it.
   */
  @Override
  synchronized public void stopCapture() {
    Logging.i(TAG, "stopCapture");
    checkNotDisposed();
    mStarted = false;
    ThreadUtils.getUiThreadHandler().removeCallbacks(fpsMonitor);

    com.netease.lava.webrtc.ThreadUtils.invokeAtFrontUninterruptibly(
        surfaceTextureHelper.getHandler(), new Runnable() {
      @Override
      public void run() {
        if (surfaceTextureHelper != null) {
          surfaceTextureHelper.stopListening();
          surfaceTextureHelper = null;
        }
        if (capturerObserver != null) {
          capturerObserver.onCapturerStopped();
          capturerObserver = null;
        }
        try {
          if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
          }
          if (mediaProjection != null) {
            // The application is told to stop its capture service before the projection callback
            // is unregistered.
            intentCallback.stopScreenCapture();
            mediaProjection.unregisterCallback(mediaProjectionCallback);
            mediaProjection = null;
          }
          if (orientationCallback != null) {
            unregisterOrientationReceiver();
            orientationCallback = null;
          }
          // Freed under the cache lock so deliverCachedBuffer cannot read the buffer while it is
          // freed.
          synchronized (mCacheSync) {
            if (mCacheBuffer != null) {
              JniCommon.nativeFreeByteBuffer(mCacheBuffer);
              mCacheBuffer = null;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Releases nothing; it only makes later initialize, startCapture, stopCapture and
   * changeCaptureFormat calls throw.
   */
  @Override
  synchronized public void dispose() {
    isDisposed = true;
  }

  @Override
  synchronized public void changeCaptureFormat(final int width, final int height,
      final int ignoredFramerate) {
    checkNotDisposed();

    ignoredFPS = ignoredFramerate;
    // The arguments are not used. Outside freeze recovery this flips the stored width and height.
    if (!isScreenCaptureFreezed) {
      this.swapWidthAndHeight();
    }

    // After stopCapture the helper is null, so only the swap above takes effect.
    if (surfaceTextureHelper == null) {
      return;
    }

    // The rebuild runs on the helper's handler while the caller waits, so it does not overlap
    // frame delivery there.
    com.netease.lava.webrtc.ThreadUtils.invokeAtFrontUninterruptibly(
        surfaceTextureHelper.getHandler(), new Runnable() {
      @Override
      public void run() {
        try {
          // From API 34 the display is resized in place. Older levels release and recreate it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            resizeVirtualDisplay();
          } else {
            // The new display takes the current width and height through createVirtualDisplay.
            virtualDisplay.release();
            createVirtualDisplay();
          }
        } catch (RuntimeException exception) {
          Logging.e(TAG, "Exception happened on virtualDisplay!");
          exception.printStackTrace();
        }
      }
    });
  }

  /**
   * For example 720x1280 becomes 1280x720.
   */
  private void swapWidthAndHeight() {
    int tmp = width;
    width = height;
    height = tmp;
  }

  /**
   * Called by the helper for each texture frame after startListening.
   */
  @Override
  public void onFrame(VideoFrame frame) {
    if (!mStarted) {
      return;
    }
    synchronized (orientationLock) {
      if (orientationFramesCount <= ORIENTATION_FRAMES_COUNT_THRESHOLD) {
        orientationFramesCount++;
      }
    }
    numCapturedFrames++;
    statistics.addFrame();
    // Keep a copy of every few frames so it can be resent while capture is frozen.
    if (numCapturedFrames % SCREEN_CACHE_FRAME_COUNT == 0 && HardwareLevel.level() > 1) {
      cacheFrameBuffer(frame);
    }
    // The frame is forwarded unchanged; the cache holds its own copy.
    capturerObserver.onFrameCaptured(frame);
  }

  private void cacheFrameBuffer(VideoFrame frame) {
    if (frame == null) {
      Logging.e(TAG, "input frame is null!");
      return;
    }
    synchronized (mCacheSync) {
      // allocate byteBuffer for cache screen frames in YUV format
      int needCapacity = frame.getBuffer().getWidth() * frame.getBuffer().getHeight() * 3 / 2;
      if (mCacheBuffer != null && mCacheBuffer.capacity() < needCapacity) {
        Logging.i(TAG,
            "Reallocate byteBuffer from " + mCacheBuffer.capacity() + " to " + needCapacity);
        JniCommon.nativeFreeByteBuffer(mCacheBuffer);
        mCacheBuffer = JniCommon.nativeAllocateByteBuffer(needCapacity);
      } else if (mCacheBuffer == null) {
        Logging.i(TAG, "allocate byteBuffer: " + needCapacity);
        mCacheBuffer = JniCommon.nativeAllocateByteBuffer(needCapacity);
      }

      cacheRotation = frame.getRotation();
      cacheTimeStamp = frame.getTimestampNs();
      cacheWidth = frame.getBuffer().getWidth();
      cacheHeight = frame.getBuffer().getHeight();
      cacheColorSpaceRange = frame.getColorSpaceRange();
      cacheColorSpaceMatrix = frame.getColorSpaceMatrix();
      // toI420 gives a separate buffer, released right after the copy.
      VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();
      // I420 means one luminance plane followed by two 2x2 subsampled chrominance planes (YUV420)
      mCacheBuffer.clear();
      YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(),
          i420Buffer.getStrideU(), i420Buffer.getDataV(), i420Buffer.getStrideV(), mCacheBuffer,
          frame.getBuffer().getWidth(), frame.getBuffer().getHeight());
      i420Buffer.release();
    }
  }

  /**
   * use frame Y component to check if the image is black(Maybe not have been rendered)
   *
   * @param threshold 0-255, the threshold below which it is considered black
   */
  private boolean checkIfBlackFrameBalanced(
      final ByteBuffer yBuffer, final int width, final int height, final int threshold) {
    // traverse Y plane
    int blockCount = 4;
    // Samples the center of each cell of a 4x4 grid, 16 points; for 1280x720 the cells are 320x180
    // and the first sample is x=160, y=90, index 90*1280+160 = 115360. Samples past the limit are
    // skipped, so if all are skipped the frame counts as black.
    int blockWidth = width / blockCount;
    int blockHeight = height / blockCount;
    for (int yBlock = 0; yBlock < blockCount; yBlock++) {
      for (int xBlock = 0; xBlock < blockCount; xBlock++) {
        int x = xBlock * blockWidth + blockWidth / 2;
        int y = yBlock * blockHeight + blockHeight / 2;
        int index = y * width + x;
        if (index < yBuffer.limit()) {
          int yValue = yBuffer.get(index) & 0xFF;
          if (yValue > threshold) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Wraps the cached bytes as Y, U and V planes and sends them as a new frame with an advanced
   * timestamp, unless the cache is missing, the observer is gone or the frame looks black.
   */
  public void deliverCachedBuffer(long timeStamp) {
    synchronized (mCacheSync) {
      if (mCacheBuffer == null) {
        Logging.e(TAG, "Cached buffer is null!");
        return;
      }
      // Copied locally because stopCapture nulls the field on another thread.
      final CapturerObserver observer = capturerObserver;
      if (observer == null) {
        return;
      }
      // Y component dataPtr
      int srcDataPtr = 0;
      // U component dataPtr
      int uvHeight = (cacheHeight + 1) / 2;
      // Chroma planes are half size rounded up; for 1280x720, U starts at 921600 with 640*360 =
      // 230400 bytes and V starts at 1152000.
      int uvStride = (cacheWidth + 1) / 2;
      int uvSize = uvStride * uvHeight;
      int dstDataPtr = srcDataPtr + cacheWidth * cacheHeight;
      // V component dataPtr
      int vDataPtr = dstDataPtr + uvSize;

      // Setting position and limit and then slicing gives a view of one plane without copying.
      mCacheBuffer.position(srcDataPtr);
      mCacheBuffer.limit(dstDataPtr);
      ByteBuffer dataY = mCacheBuffer.slice();
      // Every sample at or below 16 means the cached frame is treated as black and not sent.
      if (checkIfBlackFrameBalanced(dataY, cacheWidth, cacheHeight, 16)) {
        Logging.d(TAG, "cache frame is black so return!");
        return;
      }

      mCacheBuffer.position(dstDataPtr);
      mCacheBuffer.limit(vDataPtr);
      ByteBuffer dataU = mCacheBuffer.slice();

      mCacheBuffer.position(vDataPtr);
      mCacheBuffer.limit(vDataPtr + uvSize);
      ByteBuffer dataV = mCacheBuffer.slice();

      // construct JavaI420Buffer
      VideoFrame.I420Buffer buffer =
          JavaI420Buffer.wrap(cacheWidth, cacheHeight, dataY, cacheWidth, dataU, uvStride, dataV,
              uvStride, () -> Logging.d(TAG,
                  "trying to release cached screen buffer,cached buffer should be release when stopCapture!"));

      // The stored timestamp moves forward by timeStamp milliseconds on each replay, so
      // fpsMonitor's 500 gives frames 500000000 ns apart; the next cached real frame overwrites
      // it.
      cacheTimeStamp += timeStamp * NANOS_PER_MS;
      VideoFrame videoFrame = new VideoFrame(buffer, cacheRotation, cacheTimeStamp,
          cacheColorSpaceRange, cacheColorSpaceMatrix);
      observer.onFrameCaptured(videoFrame);
    }
  }

  @Override
  public boolean isScreencast() {
    return true;
  }

  public long getNumCapturedFrames() {
    return numCapturedFrames;
  }

  /**
   * The texture size is set first so the surface matches the display size; mediaProjection and the
   * helper must both be set.
   */
  private void createVirtualDisplay() {
    surfaceTextureHelper.setTextureSize(width, height);
    virtualDisplay = mediaProjection.createVirtualDisplay("NERTC_ScreenCapture", width, height,
        densityDpi, DISPLAY_FLAGS, new Surface(surfaceTextureHelper.getSurfaceTexture()),
        virtualDisplayCallback, surfaceTextureHelper.getHandler());
  }

  /**
   * A new orientation resets orientationFramesCount, and the display is rebuilt only when the
   * stored shape disagrees, e.g. a stored 1280x720 with portrait, or 720x1280 with landscape.
   */
  private void changeOrientation(final int orientation) {
    synchronized (orientationLock) {
      if (tmpOrientation == orientation) {
        return;
      }
      Logging.w(TAG, " orientation " + orientation + " tmpOrientation:" + tmpOrientation);
      tmpOrientation = orientation;
      orientationFramesCount = 0;
    }
    // The switch runs outside the lock; changeCaptureFormat is synchronized on the capturer.
    switch (orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        if (width > height) {
          changeCaptureFormat(width, height, ignoredFPS);
        }
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        if (width < height) {
          changeCaptureFormat(width, height, ignoredFPS);
        }
        break;
      default:
        Logging.w(TAG, " orientation " + orientation);
        break;
    }
  }

  private void registerOrientationReceiver() {
    // Starts from the current orientation, so the first real orientation change triggers a swap.
    tmpOrientation = applicationContext.getResources().getConfiguration().orientation;

    // The pixel sizes computed here are only logged; the orientation alone drives
    // changeOrientation.
    orientationCallback = new ComponentCallbacks() {
      @Override
      public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;
        DisplayMetrics displayMetrics =
            ContextUtils.getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int screenWidth = Math.round(newConfig.screenWidthDp * density);
        int screenHeight = Math.round(newConfig.screenHeightDp * density);
        changeOrientation(newOrientation);
        Logging.d(TAG, "getCurrentOrientation：onConfigurationChanged" + newOrientation
            + " screen width:" + screenWidth + " screen height:" + screenHeight);
      }

      @Override
      public void onLowMemory() {}
    };
    if (applicationContext != null) {
      applicationContext.registerComponentCallbacks(orientationCallback);
    }
  }

  private void unregisterOrientationReceiver() {
    if (orientationCallback == null || applicationContext == null) {
      return;
    }
    applicationContext.unregisterComponentCallbacks(orientationCallback);
    orientationCallback = null;
  }

  /**
   * Used from API 34: the texture is resized first, then the display, then a new Surface for the
   * same texture is attached.
   */
  private void resizeVirtualDisplay() {
    if (virtualDisplay == null || surfaceTextureHelper == null) {
      return;
    }
    surfaceTextureHelper.setTextureSize(width, height);
    virtualDisplay.resize(width, height, densityDpi);
    virtualDisplay.setSurface(new Surface(surfaceTextureHelper.getSurfaceTexture()));
  }

  /**
   * getRealMetrics reports the full display size, including areas taken by system bars.
   */
  private DisplayMetrics getDisplayMetrics() {
    if (ContextUtils.getContext() == null) {
      return null;
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager wm =
        (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getRealMetrics(displayMetrics);
    return displayMetrics;
  }

  private void checkNotDisposed() {
    if (isDisposed) {
      throw new RuntimeException("capturer is disposed.");
    }
  }

  /***
   * 最佳适配转换
   */
  private void bestScreenCaptureConfig(DisplayMetrics displayMetrics, int requestW, int requestH) {
    // Stores screen size and densityDpi, then lets VideoUtils.scaleSizeWithAlignment derive the
    // capture width and height from the screen size and the requested size.
    if (displayMetrics == null) {
      return;
    }
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
    densityDpi = displayMetrics.densityDpi;

    Size bestSize = VideoUtils.scaleSizeWithAlignment(screenWidth, screenHeight, requestW, requestH);
    width = bestSize.width;
    height = bestSize.height;
    Logging.i(TAG, " best screen Capture config "
        + " W: " + width + " H: " + height + " Screen: dpi " + densityDpi + " W: " + screenWidth
        + " H: " + screenHeight + " requestW: " + requestW + " requestH: " + requestH);
  }

  /**
   * Counts frames between fpsMonitor ticks; getAndResetFrameCount reads and clears in one call.
   */
  private static class KeepAliveStatistics {
    private int frameCount = 0;

    void addFrame() {
      ++frameCount;
    }

    int getAndResetFrameCount() {
      int count = frameCount;
      frameCount = 0;

      return count;
    }
  }

  /**
   * Each tick reads the frame count; an empty tick adds to freezePeriodCount and any frame resets
   * both counters. From the fifth empty tick, each empty tick replays the cache and counts a
   * delivery; on the third delivery the display is rebuilt when few frames came since start or
   * rotation.
   */
  private final Runnable fpsMonitor = new Runnable() {
    private int freezePeriodCount;
    private int deliverCachedBufferCount = 0;

    @Override
    public void run() {
      int cameraFramesCount = statistics.getAndResetFrameCount();
      if (cameraFramesCount == 0) {
        // when screen frames have not been captured for a period of time push cached buffer
        ++freezePeriodCount;
        if (freezePeriodCount * SCREEN_KEEP_ALIVE_PERIOD_MS > SCREEN_SEND_CACHE_FRAME_MS) {
          if (mStarted && HardwareLevel.level() > 1) {
            Logging.i(TAG, "Screen Capture freeze , SCREEN_FREEZE_DURATION: "
                + SCREEN_FREEZE_DURATION + " sending Cached frame. "
                + "width: " + width + " height: " + height
                + " orientationFramesCount: " + orientationFramesCount
                + " deliverCachedBufferCount: " + deliverCachedBufferCount);
            deliverCachedBuffer(SCREEN_KEEP_ALIVE_PERIOD_MS);
          }
          // This count advances even when no cached frame was sent because capture stopped or
          // hardware level is low.
          ++deliverCachedBufferCount;
          // Recreation happens on the third cached delivery, and only when fewer than 3 frames
          // arrived since the last start or orientation change. isScreenCaptureFreezed makes
          // changeCaptureFormat keep the stored width and height while it rebuilds the display.
          if (mStarted && (deliverCachedBufferCount > SCREEN_SEND_CACHE_FRAM_THRESHOLD)
              && orientationFramesCount < ORIENTATION_FRAMES_COUNT_THRESHOLD) {
            deliverCachedBufferCount = 0;
            isScreenCaptureFreezed = true;
            Logging.w(TAG, "Screen Capture freeze . Try to recreate!");
            changeCaptureFormat(width, height, ignoredFPS);
            isScreenCaptureFreezed = false;
          }
        }

        // With SCREEN_FREEZE_DURATION 10 this fires at empty ticks 20, 40 and so on, once every 10
        // seconds of stall.
        if (mStarted && (freezePeriodCount % (SCREEN_FREEZE_DURATION * 2) == 0)
            && mediaStateCallback != null) {
          Logging.i(TAG, "Screen Capture freeze call back");
          mediaStateCallback.onScreenCaptureFreezed();
        }
      } else {
        freezePeriodCount = 0;
        deliverCachedBufferCount = 0;
      }

      // Rescheduled on every tick whatever the outcome; only stopCapture removes it.
      ThreadUtils.runOnUiThreadDelay(this, SCREEN_KEEP_ALIVE_PERIOD_MS);
    }
  };
}
