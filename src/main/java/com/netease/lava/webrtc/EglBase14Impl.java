/*
 * Implements the EGL wrapper with android.opengl.EGL14. Construction runs display, config and ES 2
 * context setup in that order, each step throwing with the EGL error code on failure, and release
 * clears those fields so later calls throw. An optional static map shared by every instance caches
 * chosen configs, keyed by the text of their attribute list. As with EGL10, only one window or
 * pixel-buffer surface exists at a time, and makeCurrent and swapBuffers require it. Calls that
 * touch contexts or swap buffers hold the shared EglBase lock.
 */
package com.netease.lava.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** EglBase on android.opengl.EGL14. */
public class EglBase14Impl implements EglBase {
  private static final String TAG = "EglBase14Impl";
  /**
   * Null while caching is off; it is guarded by the class monitor, which setConfigCacheEnabled
   * holds through static synchronized.
   */
  @Nullable private static Map<String, EGLConfig> configCache;

  private EGLContext eglContext;
  @Nullable private EGLConfig eglConfig;
  private EGLDisplay eglDisplay;
  private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

  public static boolean isEGL14Supported() {
    // EGL14 classes exist from API level 17, JELLY_BEAN_MR1, onward.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  static synchronized void setConfigCacheEnabled(boolean enabled) {
    // Turning the cache on replaces any existing map with an empty one, and turning it off drops
    // the map.
    configCache = enabled ? new HashMap<>() : null;
  }

  /** An EGL14 context to share. */
  public static class Context implements EglBase.Context {
    private final EGLContext egl14Context;

    public Context(EGLContext eglContext) {
      this.egl14Context = eglContext;
    }

    public EGLContext getRawContext() {
      return egl14Context;
    }

    @Override
    public long getNativeEglContext() {
      // Unlike the EGL10 version, this returns the context's real native handle from
      // EGLContext.getNativeHandle.
      return egl14Context.getNativeHandle();
    }
  }

  public EglBase14Impl(@Nullable EGLContext sharedContext, int[] configAttributes) {
    eglDisplay = getEglDisplay();
    eglConfig = getEglConfig(eglDisplay, configAttributes);
    eglContext = createEglContext(sharedContext, eglDisplay, eglConfig);
    Logging.d(TAG, "Using OpenGL ES version 2");
  }

  @Override
  public void createSurface(Surface surface) {
    createSurfaceInternal(surface);
  }

  @Override
  public void createSurface(SurfaceTexture surfaceTexture) {
    createSurfaceInternal(surfaceTexture);
  }

  private void createSurfaceInternal(Object surface) {
    // Checks the type before anything else, since the window argument is taken as Object; other
    // types throw IllegalStateException rather than reaching EGL.
    if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
      throw new IllegalStateException("Input must be either a Surface or SurfaceTexture");
    }
    checkIsNotReleased();
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("Already has an EGLSurface");
    }
    int[] surfaceAttribs = {EGL14.EGL_NONE};
    // The trailing 0 is the offset into surfaceAttribs, which EGL14's array arguments require.
    eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
    if (eglSurface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException(
          "Failed to create window surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
  }

  @Override
  public void createDummyPbufferSurface() {
    createPbufferSurface(1, 1);
  }

  @Override
  public void createPbufferSurface(int width, int height) {
    checkIsNotReleased();
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("Already has an EGLSurface");
    }
    int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
    eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0);
    if (eglSurface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("Failed to create pixel buffer surface with size " + width + "x"
          + height + ": 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
  }

  @Override
  public Context getEglBaseContext() {
    return new Context(eglContext);
  }

  @Override
  public boolean hasSurface() {
    return eglSurface != EGL14.EGL_NO_SURFACE;
  }

  @Override
  public int surfaceWidth() {
    final int[] widthArray = new int[1];
    EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, widthArray, 0);
    return widthArray[0];
  }

  @Override
  public int surfaceHeight() {
    final int[] heightArray = new int[1];
    EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, heightArray, 0);
    return heightArray[0];
  }

  @Override
  public void releaseSurface() {
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      EGL14.eglDestroySurface(eglDisplay, eglSurface);
      eglSurface = EGL14.EGL_NO_SURFACE;
    }
  }

  private void checkIsNotReleased() {
    if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglContext == EGL14.EGL_NO_CONTEXT
        || eglConfig == null) {
      throw new RuntimeException("This object has been released");
    }
  }

  @Override
  public void release() {
    checkIsNotReleased();
    releaseSurface();
    detachCurrent();
    // Destroys the context under the shared lock after detaching it; eglReleaseThread then frees
    // this thread's EGL state before the display is terminated.
    synchronized (EglBase.lock) {
      EGL14.eglDestroyContext(eglDisplay, eglContext);
    }
    EGL14.eglReleaseThread();
    EGL14.eglTerminate(eglDisplay);
    // The no-display, no-context and null config markers make checkIsNotReleased throw on any
    // further use, including a second release.
    eglContext = EGL14.EGL_NO_CONTEXT;
    eglDisplay = EGL14.EGL_NO_DISPLAY;
    eglConfig = null;
  }

  @Override
  public void makeCurrent() {
    checkIsNotReleased();
    if (eglSurface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("No EGLSurface - can't make current");
    }
    synchronized (EglBase.lock) {
      if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
        throw new RuntimeException(
            "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
      }
    }
  }

  @Override
  public void detachCurrent() {
    synchronized (EglBase.lock) {
      // Unbinds any context that is current on this thread, whichever object made it current.
      if (!EGL14.eglMakeCurrent(
              eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
        throw new RuntimeException(
            "eglDetachCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
      }
    }
  }

  @Override
  public void swapBuffers() {
    checkIsNotReleased();
    if (eglSurface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("No EGLSurface - can't swap buffers");
    }
    synchronized (EglBase.lock) {
      EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }
  }

  private static EGLDisplay getEglDisplay() {
    EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
      throw new RuntimeException(
          "Unable to get EGL14 display: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
    int[] version = new int[2];
    // The two offsets put the major version in version[0] and the minor in version[1]; neither
    // value is read later.
    if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
      throw new RuntimeException(
          "Unable to initialize EGL14: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
    return eglDisplay;
  }

  private static EGLConfig getEglConfig(EGLDisplay eglDisplay, int[] configAttributes) {
    // The key is Arrays.toString of the list, so two separate arrays with the same values share
    // one entry, while an array edited later gets a new key.
    final String key = Arrays.toString(configAttributes);
    synchronized (EglBase14Impl.class) {
      // A hit returns the stored config and skips the driver query.
      if (configCache != null && configCache.containsKey(key)) {
        return configCache.get(key);
      }
    }
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    if (!EGL14.eglChooseConfig(
            eglDisplay, configAttributes, 0, configs, 0, configs.length, numConfigs, 0)) {
      throw new RuntimeException(
          "eglChooseConfig failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
    // Zero matches or a null slot throws, so an empty config is never returned or cached.
    if (numConfigs[0] <= 0 || configs[0] == null) {
      throw new RuntimeException("Unable to find any matching EGL config");
    }
    synchronized (EglBase14Impl.class) {
      // Stores only while caching is on; if clearCache ran in the meantime, the map is null and
      // nothing is stored.
      if (configCache != null) {
        configCache.put(key, configs[0]);
      }
    }
    return configs[0];
  }

  private static EGLContext createEglContext(
      @Nullable EGLContext sharedContext, EGLDisplay eglDisplay, EGLConfig eglConfig) {
    // Rejects a non-null EGL_NO_CONTEXT, as the EGL10 version does; a null sharedContext is how a
    // root context is requested.
    if (sharedContext != null && sharedContext == EGL14.EGL_NO_CONTEXT) {
      throw new RuntimeException("Invalid sharedContext");
    }
    int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
    EGLContext rootContext = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
    final EGLContext eglContext;
    synchronized (EglBase.lock) {
      eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, rootContext, contextAttributes, 0);
    }
    if (eglContext == EGL14.EGL_NO_CONTEXT) {
      throw new RuntimeException(
          "Failed to create EGL context: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
    return eglContext;
  }
}
