/*
 * Defines the EGL wrapper used for rendering, plus static factories that choose the
 * implementation. With no shared context they use EGL14 when the SDK level allows it, else EGL10.
 * With a shared context they follow that context's own type, so sharing always stays within one
 * API. The config lists ask for an 8-bit RGB, OpenGL ES 2 config, optionally one that can back
 * pixel-buffer surfaces. makeCurrent and swapBuffers need a surface, so createSurface or a pbuffer
 * call comes first, and releaseSurface and release come last.
 */
package com.netease.lava.webrtc;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import javax.annotation.Nullable;
import javax.microedition.khronos.egl.EGL10;

/** An EGL context with at most one surface, on EGL 1.4 where available, else EGL 1.0. */
public interface EglBase {
  /** Wraps an EGL context so it can be shared with a new EglBase. */
  interface Context {
    /** The native handle of the context, 0 where the EGL API gives none. */
    long getNativeEglContext();
  }

  /** Serializes EGL calls that some drivers do not make thread safe. */
  Object lock = new Object();

  // EGL_OPENGL_ES2_BIT is missing from EGL10.
  int EGL_OPENGL_ES2_BIT = 4;

  /**
   * Attribute list for eglChooseConfig: name and value pairs ended by EGL_NONE; no alpha size is
   * requested.
   */
  int[] CONFIG_PLAIN = {
      EGL10.EGL_RED_SIZE, 8,
      EGL10.EGL_GREEN_SIZE, 8,
      EGL10.EGL_BLUE_SIZE, 8,
      EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
      EGL10.EGL_NONE
  };
  /**
   * Same as CONFIG_PLAIN plus EGL_SURFACE_TYPE with the pbuffer bit, so the chosen config can back
   * createPbufferSurface.
   */
  int[] CONFIG_PIXEL_BUFFER = {
      EGL10.EGL_RED_SIZE, 8,
      EGL10.EGL_GREEN_SIZE, 8,
      EGL10.EGL_BLUE_SIZE, 8,
      EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
      EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
      EGL10.EGL_NONE
  };

  /** Named config attribute lists. */
  enum ConfigType {
    kConfigType_PLAIN(CONFIG_PLAIN),
    kConfigType_PIXEL_BUFFER(CONFIG_PIXEL_BUFFER);

    private final int[] attributes;

    ConfigType(int[] attributes) {
      this.attributes = attributes;
    }

    public int[] getAttributes() {
      return attributes;
    }
  }

  /** Keeps chosen EGL configs until clearCache, so later contexts skip eglChooseConfig. */
  static void initCache() {
    EglBase14Impl.setConfigCacheEnabled(true);
  }

  /**
   * Dropping the map also discards the configs chosen so far; a later initCache starts with an
   * empty map.
   */
  static void clearCache() {
    EglBase14Impl.setConfigCacheEnabled(false);
  }

  /** Creates a context sharing sharedContext, or a new root context when it is null. */
  static EglBase create(@Nullable Context sharedContext, int[] configAttributes) {
    if (sharedContext == null) {
      return EglBase14Impl.isEGL14Supported() ? createEgl14(null, configAttributes)
                                              : createEgl10(configAttributes);
    } else if (sharedContext instanceof EglBase14Impl.Context) {
      return createEgl14((EglBase14Impl.Context) sharedContext, configAttributes);
    } else if (sharedContext instanceof EglBase10Impl.Context) {
      return new EglBase10Impl(
          ((EglBase10Impl.Context) sharedContext).getRawContext(), configAttributes);
    }
    // Reached for any other Context implementation, including ones made by neither of the two
    // classes.
    throw new IllegalArgumentException("Unrecognized Context");
  }

  static EglBase create(@Nullable Context sharedContext, ConfigType configType) {
    return create(sharedContext, configType.getAttributes());
  }

  static EglBase create(ConfigType configType) {
    return create(null, configType.getAttributes());
  }

  static EglBase create(@Nullable Context sharedContext) {
    return create(sharedContext, CONFIG_PLAIN);
  }

  static EglBase create() {
    return create(null, CONFIG_PLAIN);
  }

  static EglBase createEgl10(int[] configAttributes) {
    return new EglBase10Impl(null, configAttributes);
  }

  static EglBase createEgl14(@Nullable EglBase14Impl.Context sharedContext,
      int[] configAttributes) {
    // Unwraps the shared context to its raw EGL14 handle, passing null when there is none so the
    // constructor makes a root context.
    return new EglBase14Impl(
        sharedContext == null ? null : sharedContext.getRawContext(), configAttributes);
  }

  void createSurface(Surface surface);

  void createSurface(SurfaceTexture surfaceTexture);

  void createDummyPbufferSurface();

  void createPbufferSurface(int width, int height);

  Context getEglBaseContext();

  boolean hasSurface();

  int surfaceWidth();

  int surfaceHeight();

  void releaseSurface();

  void release();

  void makeCurrent();

  /** Detaches the current context from the thread, making no context current. */
  void detachCurrent();

  void swapBuffers();
}
