/*
 * Doubles the width and height of each incoming video frame's three texture planes on a dedicated
 * GL thread and passes the upscaled buffer to native code. onFrame retains the frame and posts it
 * to that thread, where renderFrameOnRenderThread sizes each plane's targets, recreates
 * framebuffers when the source size changes, runs doLanczos, swaps the buffer's texture ids for
 * the second-pass outputs and calls nativeProcessVideoFrame. doLanczos runs a separable Lanczos
 * filter: a horizontal pass into the first framebuffers, then a vertical pass from those into the
 * second ones. The EGL context, GL objects and size arrays are used only on that thread, and
 * release tears them down there while the caller waits.
 */
package com.netease.lava.webrtc;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

public class NativeVideoSuperResolution implements VideoSink {
  private static final String TAG = "NativeSuperResolution";
  /**
   * Opaque handle given back to native code as chainId with every processed frame.
   */
  private final long nativeSource;
  /**
   * Every GL call in this class runs on this thread, because the EGL context is made current only
   * here.
   */
  private final HandlerThread processThread;
  private final Handler processThreadHandler;
  /**
   * Created in the constructor on the process thread and set back to null in release.
   */
  @Nullable private EglBase eglBase;

  private int yTexture;
  private int yFramebuffer;
  /**
   * Per-plane targets of the horizontal pass, indexed by plane: 0 is the full-size plane, 1 and 2
   * are half-size.
   */
  private int[] firstTextures;
  private int[] firstFramebuffers;
  private int[] secondTextures;
  private int[] secondFramebuffers;
  /**
   * Per-plane sizes for source, first pass and second pass, filled on every frame. Example for a
   * 640x480 frame: source 640x480 and 320x240, first 1280x480 and 640x240, second 1280x960 and
   * 640x480.
   */
  private int [] srcTexWidth;
  private int [] srcTexHeight;
  private int [] firstTexWidth;
  private int [] firstTexHeight;
  private int [] secondTexWidth;
  private int [] secondTexHeight;
  /**
   * Set only after prepareFramebuffers succeeds for all three planes; cleared when the source size
   * changes and in release, which forces a rebuild on the next frame.
   */
  private boolean fboPrepared;

  @Nullable private GlShader shader;
  /**
   * Built lazily by prepareShader on first draw and kept until release.
   */
  @Nullable private GlShader currentShader;

  /**
   * The attribute locations are looked up again on every prepareShader call.
   */
  private int inPosLocation;
  private int inTcLocation;
  private int texMatrixLocation;

  /**
   * Full-screen quad in clip space, ordered for GL_TRIANGLE_STRIP; its four corners pair one to
   * one with the 0 to 1 texture coordinates below.
   */
  private static final FloatBuffer FULL_RECTANGLE_BUFFER =
      GlUtil.createFloatBuffer(new float[] {
              -1.0f, -1.0f,
                      1.0f, -1.0f,
              -1.0f,  1.0f,
                      1.0f,  1.0f
      });

  // clang-format off
  private static final FloatBuffer FULL_RECTANGLE_TEXTURE_BUFFER =
      GlUtil.createFloatBuffer(new float[] {
              0.0f, 0.0f,
              1.0f, 0.0f,
              0.0f, 1.0f,
              1.0f, 1.0f
      });
  // clang-format on

  private static final float[] IMAGE_MATRIX =
      {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

  private static final float[] ROTATION_MATRIX =
          {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

  // clang-format off
  private static final float TEX_MATRIX [] = {
          -1.0f, -1.0f,
          1.0f, -1.0f,
          -1.0f,  1.0f,
          1.0f,  1.0f,
          0.0f, 0.0f, 0.0f, 0.0f,
          0.0f, 1.0f, 1.0f, 1.0f,
  };
  // clang-format on

  private static final String INPUT_VERTEX_COORDINATE_NAME = "position";
  /**
   * These names must match the attributes declared in the vertex shader, since prepareShader looks
   * them up by name.
   */
  private static final String INPUT_TEXTURE_COORDINATE_NAME = "inputTextureCoordinate";

  /**
   * Passes positions through unchanged and forwards the xy of the texture coordinate as
   * textureCoordinate, which the Lanczos fragment shader reads.
   */
  private static final String DEFAULT_VERTEX_SHADER_STRING = "varying vec2 textureCoordinate;\n"
          + "attribute vec4 " + INPUT_VERTEX_COORDINATE_NAME + ";\n"
          + "attribute vec4 " + INPUT_TEXTURE_COORDINATE_NAME + ";\n"
          + "void main() {\n"
          + "  gl_Position = " + INPUT_VERTEX_COORDINATE_NAME + ";\n"
          + "  textureCoordinate = " + INPUT_TEXTURE_COORDINATE_NAME + ".xy;\n"
          + "}\n";

  private static final String DEFAULT_FRAGMENT_SHADER_STRING =
          "precision mediump float;\n"
                  + "varying highp vec2 textureCoordinate;\n"
                  + "uniform sampler2D inputImageTexture;\n"
                  + "void main() {\n"
                  + "  float value = texture2D(inputImageTexture, textureCoordinate).r * 1.1;\n"
                  + "  gl_FragColor = vec4(value, 0.0, 0.0, 1.0);\n"
                  + "}\n";

  /**
   * Separable Lanczos filter with a 3-tap radius, applied along x when flag is 0 and along y when
   * flag is 1. Each output pixel maps back to source position c = curPos / (dstSize / srcSize) - 0.5,
   * counted in texels from the first texel's centre, and each tap reads a texel at its centre.
   * Example: with srcSize 640 and dstSize 1280, texture x 0.5 gives curPos 640 and c 319.5, so taps
   * 316 to 323 are read. Taps past either edge are clamped to the first or last texel. The sum is
   * divided by coef_sum so the weights add up to 1.
   */
  private static final String LANCZOS_FRAGMENT_SHADER_STRING =
          "precision highp float;\n"
                  + "varying highp vec2 textureCoordinate;\n"
                  + "uniform sampler2D inputImageTexture;\n"
                  + "uniform float srcSize;\n"
                  + "uniform float dstSize;\n"
                  + "uniform int flag;\n"
                  + "float sinc(in float x) {\n"
                  + "  float res = 0.0;\n"
                  + "  const float PI = 3.1415926535897932384626433832795;\n"
                  + "  float fx = x * PI;\n"
                  + "  if ((fx < 0.01) && (fx > -0.01)) {\n"
                  + "    res = 1.0 + fx*fx*(-1.0 / 6.0 + fx*fx*1.0 / 120.0);\n"
                  + "  }\n"
                  + "  else {\n"
                  + "    res = sin(fx) / fx;\n"
                  + "  }\n"
                  + "  return res;\n"
                  + "}\n\n"
                  + "float cal_coef(in float x) {\n"
                  + "  float res = 0.0;\n"
                  + "  const float PI = 3.1415926535897932384626433832795;\n"
                  + "  if (abs(x) < 1e-6) {\n"
                  + "    res = 1.0;\n"
                  + "  }\n"
                  + "  else {\n"
                  + "    res = sin(x * PI) * sin(x * PI / 3.0) / (x * x * PI * PI / 3.0);\n"
                  + "  }\n"
                  + "  return res;\n"
                  + "}\n\n"
                  + "float internal_clip(in float t) {\n"
                  + "  float res = 0.0;\n"
                  + "  const float ESP = 0.0000125;\n"
                  + "  if (abs(t) < ESP) {\n"
                  + "    res = 0.0;\n"
                  + "  }\n"
                  + "  else {\n"
                  + "    res = t;\n"
                  + "  }\n"
                  + "  return res;\n"
                  + "}\n\n"
                  + "float lanczos(in float t) {\n"
                  + "  float ret = 0.0;\n"
                  + "  if (abs(t) < 3.0) {\n"
                  + "    ret = internal_clip(cal_coef(t));\n"
                  + "  }\n"
                  + "  return ret;\n"
                  + "}\n\n"
                  + "void main() {\n"
                  + "  float coef_sum = 0.0;\n"
                  + "  vec4 fragmentColor = vec4(0);\n"
                  + "  float curPos = dstSize;\n"
                  + "  float scale = dstSize / srcSize;\n"
                  + "  if( flag == 0 ) {\n"
                  + "    curPos = textureCoordinate.x * dstSize;\n"
                  + "  }\n"
                  + "  else {\n"
                  + "    curPos = textureCoordinate.y * dstSize;\n"
                  + "  }\n"
                  + "  float c = curPos / scale - 0.5;\n"
                  + "  int l = int(floor(c - 3.0));\n"
                  + "  int r = int(ceil(c + 3.0));\n"
                  + "  for (int i = l; i <= r; i++) {\n"
                  + "    int x = i;\n"
                  + "    if (i < 0) {\n"
                  + "      x = 0;\n"
                  + "    }\n"
                  + "    if (i >= int(srcSize)) {\n"
                  + "      x = int(srcSize) - 1;\n"
                  + "    }\n"
                  + "    float newCoord = (float(x) + 0.5) / srcSize;\n"
                  + "    float coef;\n"
                  + "    coef = lanczos((c - float(i)));\n"
                  + "    vec2 newTexCoord;\n"
                  + "    if (flag == 0) {\n"
                  + "      newTexCoord = vec2(newCoord, textureCoordinate.y);\n"
                  + "    }\n"
                  + "    else {\n"
                  + "      newTexCoord = vec2(textureCoordinate.x, newCoord);\n"
                  + "    }\n"
                  + "    fragmentColor += texture2D(inputImageTexture, newTexCoord) * coef;\n"
                  + "    coef_sum += coef;\n"
                  + "  }\n"
                  + "  fragmentColor /= coef_sum;\n"
                  + "  gl_FragColor = fragmentColor;\n"
                  + "}\n";

  /**
   * Starts the process thread, then creates and makes current an EGL context on it, waiting for
   * that setup before returning. With a non-null sharedContext the new context is created against
   * it; with null an EGL10 context of its own is made.
   */
  @CalledByNative
  public NativeVideoSuperResolution(@Nullable EglBase.Context sharedContext, long nativeSource) {
    this.nativeSource = nativeSource;
    processThread = new HandlerThread("NativeSuperResolutionVideoJavaSuperResolutionThread");
    processThread.start();
    processThreadHandler = new Handler(processThread.getLooper());
    ThreadUtils.invokeAtFrontUninterruptibly(processThreadHandler, new Runnable() {
      @Override
      public void run() {
        if (sharedContext == null) {
          Logging.d(TAG, "NativeVideoSuperResolution.create context");
          eglBase = EglBase.createEgl10(EglBase.CONFIG_PIXEL_BUFFER);
        } else {
          Logging.d(TAG, "NativeVideoSuperResolution.create shared context");
          eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
        }
        // A dummy pbuffer surface gives makeCurrent a surface; all drawing goes to framebuffer
        // objects instead.
        eglBase.createDummyPbufferSurface();
        eglBase.makeCurrent();
        yTexture = 0;
        yFramebuffer = 0;
        firstTextures = new int[3];
        firstFramebuffers = new int[3];
        secondTextures = new int[3];
        secondFramebuffers = new int[3];
        for (int i = 0; i < 3; i++) {
          firstTextures[i] = 0;
          firstFramebuffers[i] = 0;
          secondTextures[i] = 0;
          secondFramebuffers[i] = 0;
        }
        srcTexWidth = new int [3];
        srcTexHeight = new int [3];
        firstTexWidth = new int [3];
        firstTexHeight = new int [3];
        secondTexWidth = new int [3];
        secondTexHeight = new int [3];
        // Starting false makes the first frame build the framebuffers.
        fboPrepared = false;
      }
    });
  }

  /**
   * Pairs the pass-through vertex shader with the Lanczos fragment shader; only prepareShader
   * calls this, once.
   */
  GlShader createShader() {
    final String vertex_shader_string = DEFAULT_VERTEX_SHADER_STRING;
    final String fragment_shader_string = LANCZOS_FRAGMENT_SHADER_STRING;
    return new GlShader(vertex_shader_string, fragment_shader_string);
  }

  /**
   * Creates the shader on first use, activates it and binds the full-screen quad to its position
   * and texture coordinate attributes. doLanczos calls it before each of its six draws.
   */
  private void prepareShader(VideoFrame frame, float [] texMatrix, int texIdx) {
    if (currentShader == null) {
      currentShader = createShader();
    }

    currentShader.useProgram();
    // Checks for any GL error raised while building or activating the program.
    GlUtil.checkNoGLES2Error("Create shader");

    inPosLocation = currentShader.getAttribLocation(INPUT_VERTEX_COORDINATE_NAME);
    inTcLocation = currentShader.getAttribLocation(INPUT_TEXTURE_COORDINATE_NAME);

    // Pass vertex and texture coordinates.
    GLES20.glEnableVertexAttribArray(inPosLocation);
    // Two floats per vertex with stride 0, so the buffer is read as tightly packed pairs.
    GLES20.glVertexAttribPointer(inPosLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_BUFFER);
    GLES20.glEnableVertexAttribArray(inTcLocation);
    GLES20.glVertexAttribPointer(inTcLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEXTURE_BUFFER);

    GlUtil.checkNoGLES2Error("Prepare shader");
  }

  /**
   * Allocates three textures and framebuffers for each pass, sized from firstTexWidth/Height and
   * secondTexWidth/Height, so those arrays must be filled before the call. Returns false at the
   * first framebuffer that is not complete, leaving fboPrepared false.
   */
  private boolean prepareFramebuffers(int width, int height, int scale) {
    // Create the framebuffers and textures for both passes, one per plane.
    final int frameBufferArraySize = 3;

    // glGen writes new names into the arrays, replacing whatever they held.
    GLES20.glGenFramebuffers(frameBufferArraySize, firstFramebuffers, 0);
    GLES20.glGenTextures(frameBufferArraySize, firstTextures, 0);

    /// second texture

    GLES20.glGenFramebuffers(frameBufferArraySize, secondFramebuffers, 0);
    GLES20.glGenTextures(frameBufferArraySize, secondTextures, 0);

    for (int i = 0; i < frameBufferArraySize; i++) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTextures[i]);
      // Null data allocates RGBA storage at the first-pass size without uploading pixels.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, firstTexWidth[i], firstTexHeight[i], 0,
              GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

      // Set parameters: no mipmaps, clamp to edge.
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      // The shader samples at texel centres, where linear filtering returns the texel's own value,
      // so the Lanczos weights stay exact.
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

      // Bind our framebuffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffers[i]);

      // Attach the texture to the framebuffer as color attachment.
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
              GLES20.GL_TEXTURE_2D, firstTextures[i], 0);

      // Check that the framebuffer is in a good state.
      final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
      // An incomplete framebuffer aborts setup and the caller forwards the frame unscaled.
      if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        return false;
      }

      // Unbind framebuffer and texture.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

      // The second-pass texture has the final doubled width and height.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextures[i]);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, secondTexWidth[i], secondTexHeight[i], 0,
              GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

      // Set parameters: no mipmaps, clamp to edge.
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(
              GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

      // Bind our framebuffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffers[i]);

      // Attach the texture to the framebuffer as color attachment.
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
              GLES20.GL_TEXTURE_2D, secondTextures[i], 0);

      // Check that the framebuffer is in a good state.
      final int status2 = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
      if (status2 != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        return false;
      }

      // Unbind framebuffer and texture.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // Reached only when both framebuffers of every plane are complete.
    fboPrepared = true;
    return true;
  }

  /**
   * Runs the two-pass upscale for each of the three planes. It reads the frame's first three
   * texture ids and needs the framebuffers from prepareFramebuffers.
   */
  private void doLanczos(VideoFrame frame) {
    final int frameBufferArraySize = 3;

    // The source textures for the horizontal pass, one per plane.
    int []textures = frame.getBuffer().getTextureIds();

    int flag = 0;

    for (int i = 0; i < frameBufferArraySize; i++) {
      // first pass: horizontal upscale
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffers[i]);
      // The viewport matches the target texture so each fragment maps to exactly one output texel.
      GLES20.glViewport(0, 0, firstTexWidth[i], firstTexHeight[i]);
      GLES20.glClearColor(0f, 0f, 0f, 1f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      // Rebinds the quad's attributes before this draw.
      prepareShader(frame, TEX_MATRIX, i);

      currentShader.useProgram();

      // Activate and configure our texture.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
      GLES20.glUniform1i(
              currentShader.getUniformLocation("inputImageTexture"), /*textureUnit=*/2);

      // Horizontal sizes, e.g. 640 to 1280 for plane 0 or 320 to 640 for planes 1 and 2.
      GLES20.glUniform1f(currentShader.getUniformLocation("srcSize"), srcTexWidth[i]);
      GLES20.glUniform1f(currentShader.getUniformLocation("dstSize"), firstTexWidth[i]);

      // Flag 0 makes the shader filter along x.
      flag = 0;
      GLES20.glUniform1i(currentShader.getUniformLocation("flag"), flag);

      // Draw the texture.
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

      // Unbind the framebuffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

      // second pass: vertical upscale
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffers[i]);
      // The vertical pass writes the final doubled-size texture for this plane.
      GLES20.glViewport(0, 0, secondTexWidth[i], secondTexHeight[i]);
      GLES20.glClearColor(0f, 0f, 0f, 1f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      prepareShader(frame, TEX_MATRIX, i);

      currentShader.useProgram();

      // Activate and configure our texture.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

      // Reads the horizontal result, so this pass must follow the first draw for the same plane.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTextures[i]);
      GLES20.glUniform1i(
              currentShader.getUniformLocation("inputImageTexture"), /*textureUnit=*/2);

      // Vertical sizes from the first-pass height to the final height, e.g. 480 to 960 for plane
      // 0.
      GLES20.glUniform1f(currentShader.getUniformLocation("srcSize"), firstTexHeight[i]);
      GLES20.glUniform1f(currentShader.getUniformLocation("dstSize"), secondTexHeight[i]);

      // Flag 1 makes the shader filter along y.
      flag = 1;
      GLES20.glUniform1i(currentShader.getUniformLocation("flag"), flag);

      // Draw the texture.
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

      // Unbind the framebuffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
  }

  @Override
  public void onFrame(VideoFrame frame) {
    // The retain keeps the frame alive until the posted task runs; renderFrameOnRenderThread
    // releases it on every path.
    frame.retain();

    processThreadHandler.post(() -> renderFrameOnRenderThread(frame));
  }

  /**
   * Sizes the per-plane targets, rebuilds framebuffers if needed, upscales and forwards the frame
   * to native code, then releases it.
   */
  private void renderFrameOnRenderThread(VideoFrame frame) {
    VideoFrame.Buffer videoFrameBuffer = frame.getBuffer();

    int rotation = frame.getRotation();

    int [] textures = videoFrameBuffer.getTextureIds();

    int texWidth = videoFrameBuffer.getWidth();
    int texHeitht = videoFrameBuffer.getHeight();
    // The upscale factor is fixed at 2 in both directions.
    int scale = 2;

    // Plane 0 is full size, planes 1 and 2 are half size.
    if (fboPrepared && (srcTexWidth[0] != texWidth || srcTexHeight[0] != texHeitht)) {
      // The source size changed since the framebuffers were built, so the old GL objects are
      // deleted and rebuilt below at the new size. Only plane 0 is compared because the other
      // sizes derive from it.
      GLES20.glDeleteTextures(3, firstTextures, 0);
      GLES20.glDeleteTextures(3, secondTextures, 0);
      GLES20.glDeleteFramebuffers(3, firstFramebuffers, 0);
      GLES20.glDeleteFramebuffers(3, secondFramebuffers, 0);
      fboPrepared = false;
    }
    srcTexWidth[0] = texWidth;
    // Integer division rounds down, so an odd width of 641 gives half-size planes 320 wide.
    srcTexWidth[1] = srcTexWidth[2] = srcTexWidth[0] / 2;
    srcTexHeight[0] = texHeitht;
    srcTexHeight[1] = srcTexHeight[2] = srcTexHeight[0] / 2;

    // The first pass doubles only the width and keeps the source height.
    firstTexWidth[0] = texWidth * scale;
    firstTexWidth[1] = firstTexWidth[2] = firstTexWidth[0] / 2;
    firstTexHeight[0] = texHeitht;
    firstTexHeight[1] = firstTexHeight[2] = firstTexHeight[0] / 2;

    // The second pass doubles the height as well.
    secondTexWidth[0] = texWidth * scale;
    secondTexWidth[1] = secondTexWidth[2] = secondTexWidth[0] / 2;
    secondTexHeight[0] = texHeitht * scale;
    secondTexHeight[1] = secondTexHeight[2] = secondTexHeight[0] / 2;


    if (!fboPrepared) {
      final boolean status = prepareFramebuffers(texWidth, texHeitht, scale);
      if (status == false) {
        // On failure the original buffer is forwarded with its textures unchanged and the frame is
        // released.
        nativeProcessVideoFrame(nativeSource, rotation,
                frame.getTimestampNs(), frame.getTimestampRtp(), frame.getTransformTextureStartTimeMs(), frame.getReceiveFinishMs(),
                videoFrameBuffer);
        frame.release();
        return;
      }
    }

    doLanczos(frame);

    // Submits the queued draws before the output textures are handed on.
    GLES20.glFlush();

    // Replaces each plane's id with its vertical-pass output, so downstream code reads the
    // upscaled textures.
    for (int i = 0; i < 3; i++) {
      textures[i] = secondTextures[i];
    }
    videoFrameBuffer.setTextureIds(textures);

    // Passes the frame's rotation and timing fields along with the buffer, which now holds the
    // upscaled texture ids.
    nativeProcessVideoFrame(nativeSource, rotation,
            frame.getTimestampNs(), frame.getTimestampRtp(), frame.getTransformTextureStartTimeMs(), frame.getReceiveFinishMs(),
            videoFrameBuffer);
    // Balances the retain done in onFrame.
    frame.release();
  }

  /**
   * Posts teardown to the process thread and blocks the caller until it has run.
   */
  public void release() {
    final CountDownLatch cleanupBarrier = new CountDownLatch(1);

    processThreadHandler.post(() -> {
      if (yTexture != 0) {
        final int[] textures = {yTexture};
        GLES20.glDeleteTextures(1, textures, 0/* offset */);
        yTexture = 0;
      }
      if (yFramebuffer != 0) {
        final int[] framebuffers = {yFramebuffer};
        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        yFramebuffer = 0;
      }

      // These deletes run even when no frame was processed; GL ignores names that are zero.
      GLES20.glDeleteTextures(3, firstTextures, 0);
      GLES20.glDeleteTextures(3, secondTextures, 0);
      GLES20.glDeleteFramebuffers(3, firstFramebuffers, 0);
      GLES20.glDeleteFramebuffers(3, secondFramebuffers, 0);
      // Zeroing the names keeps a later delete from touching objects GL may have reused.
      for (int i = 0; i < 3; i++) {
        firstTextures[i] = 0;
        firstFramebuffers[i] = 0;
        secondTextures[i] = 0;
        secondFramebuffers[i] = 0;
      }
      fboPrepared = false;

      // Deletes the shader program only if a frame created it.
      if (currentShader != null) {
        currentShader.release();
      }
      if (eglBase != null) {
        // The context is detached from this thread before it is released.
        eglBase.detachCurrent();
        eglBase.release();
        eglBase = null;
      }
      // The thread quits only after cleanup, so no GL work can follow on it.
      processThread.quit();
      cleanupBarrier.countDown();
    });
    // Waits until the posted cleanup has counted the latch down.
    ThreadUtils.awaitUninterruptibly(cleanupBarrier);
  }


  /**
   * Native entry point that takes the processed buffer with its rotation and timing fields for the
   * chain given by chainId.
   */
  private static native void nativeProcessVideoFrame(long chainId, int rotation, long timestampNs, long timestampRtp, long transformTextureStartTimeMs, long receiveFinishMs, VideoFrame.Buffer frame);
}
