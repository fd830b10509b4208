/*
 * Builds and caches one GLSL program per input kind from a shared vertex shader and a fragment
 * body, then draws a full-viewport quad with it. createFragmentShaderString adapts the body to the
 * input: for OES and RGB it rewrites each sample( call into a read from one tex sampler, and for
 * YUV it prepends a sample function that reads three planes and converts them to RGB.
 * prepareShader swaps programs only when the input kind changes, but it sets the vertex attributes
 * and texture matrix on every draw. Every method issues GL calls, so it must run on a thread with
 * a current GL context.
 */
package com.netease.lava.webrtc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import javax.annotation.Nullable;

/**
 * Draws OES, RGB or YUV input into the viewport with one fragment shader body. The body calls
 * sample(tc) to read the input colour at texture coordinate tc; this class supplies sample() and
 * the sampler uniforms for each input kind.
 */
public class GlGenericDrawer implements RendererCommon.GlDrawer {
  enum ShaderType { OES, RGB, YUV }

  private static final String INPUT_VERTEX_COORDINATE_NAME = "in_pos";
  private static final String INPUT_TEXTURE_COORDINATE_NAME = "in_tc";
  private static final String TEXTURE_MATRIX_NAME = "tex_mat";
  /**
   * Each corner's texture coordinate is multiplied by tex_mat before interpolation, so cropping,
   * mirroring and flipping come from the caller's matrix, not from the quad.
   */
  private static final String DEFAULT_VERTEX_SHADER_STRING = "varying vec2 tc;\n"
      + "attribute vec4 in_pos;\n"
      + "attribute vec4 in_tc;\n"
      + "uniform mat4 tex_mat;\n"
      + "void main() {\n"
      + "  gl_Position = in_pos;\n"
      + "  tc = (tex_mat * in_tc).xy;\n"
      + "}\n";

  // Vertex coordinates in normalized device coordinates, as a triangle strip.
  private static final FloatBuffer FULL_RECTANGLE_BUFFER = GlUtil.createFloatBuffer(new float[] {
      -1.0f, -1.0f, // Bottom left.
      1.0f, -1.0f, // Bottom right.
      -1.0f, 1.0f, // Top left.
      1.0f, 1.0f, // Top right.
  });

  /**
   * Same corner order as the vertex buffer, so each screen corner maps to the matching corner of
   * the 0 to 1 texture square.
   */
  private static final FloatBuffer FULL_RECTANGLE_TEXTURE_BUFFER =
      GlUtil.createFloatBuffer(new float[] {
          0.0f, 0.0f, // Bottom left.
          1.0f, 0.0f, // Bottom right.
          0.0f, 1.0f, // Top left.
          1.0f, 1.0f, // Top right.
      });

  static String createFragmentShaderString(String genericFragmentSource, ShaderType shaderType) {
    final StringBuilder stringBuilder = new StringBuilder();
    // The extension directive must come before any other source for samplerExternalOES to compile.
    if (shaderType == ShaderType.OES) {
      stringBuilder.append("#extension GL_OES_EGL_image_external : require\n");
    }
    stringBuilder.append("precision mediump float;\n");
    stringBuilder.append("varying vec2 tc;\n");
    if (shaderType == ShaderType.YUV) {
      stringBuilder.append("uniform sampler2D y_tex;\n");
      stringBuilder.append("uniform sampler2D u_tex;\n");
      stringBuilder.append("uniform sampler2D v_tex;\n");
      // BT.601 limited range YUV to RGB.
      stringBuilder.append("vec4 sample(vec2 p) {\n");
      stringBuilder.append("  float y = texture2D(y_tex, p).r * 1.16438;\n");
      stringBuilder.append("  float u = texture2D(u_tex, p).r;\n");
      stringBuilder.append("  float v = texture2D(v_tex, p).r;\n");
      stringBuilder.append("  return vec4(y + 1.59603 * v - 0.874202,\n");
      stringBuilder.append("    y - 0.391762 * u - 0.812968 * v + 0.531668,\n");
      stringBuilder.append("    y + 2.01723 * u - 1.08563, 1);\n");
      stringBuilder.append("}\n");
      // The body is appended unchanged, because its sample( calls now resolve to the function
      // defined above.
      stringBuilder.append(genericFragmentSource);
    } else {
      final String samplerName = shaderType == ShaderType.OES ? "samplerExternalOES" : "sampler2D";
      stringBuilder.append("uniform ").append(samplerName).append(" tex;\n");
      // A textual rewrite: sample(tc) becomes texture2D(tex, tc), and every occurrence of the
      // substring sample( in the body is rewritten the same way.
      stringBuilder.append(genericFragmentSource.replace("sample(", "texture2D(tex, "));
    }
    return stringBuilder.toString();
  }

  private final String genericFragmentSource;
  private final String vertexShader;
  /**
   * Null until the first draw and after release, which forces the next draw to build a program.
   */
  @Nullable private ShaderType currentShaderType;
  @Nullable private GlShader currentShader;
  /**
   * Locations in currentShader, looked up again only when the program is rebuilt.
   */
  private int inPosLocation;
  private int inTcLocation;
  private int texMatrixLocation;

  public GlGenericDrawer(String genericFragmentSource) {
    this(DEFAULT_VERTEX_SHADER_STRING, genericFragmentSource);
  }

  public GlGenericDrawer(String vertexShader, String genericFragmentSource) {
    this.vertexShader = vertexShader;
    this.genericFragmentSource = genericFragmentSource;
  }

  /**
   * Compiles and links a new program on every call; prepareShader calls it only when the input
   * kind changes.
   */
  GlShader createShader(ShaderType shaderType) {
    return new GlShader(
        vertexShader, createFragmentShaderString(genericFragmentSource, shaderType));
  }

  @Override
  public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
    prepareShader(ShaderType.OES, texMatrix);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
    GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
  }

  @Override
  public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
    prepareShader(ShaderType.RGB, texMatrix);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

  @Override
  public void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
    prepareShader(ShaderType.YUV, texMatrix);
    // The planes go to texture units 0, 1 and 2 in Y, U, V order, matching the sampler units set
    // in prepareShader.
    for (int i = 0; i < 3; ++i) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
    }
    GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    for (int i = 0; i < 3; ++i) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
  }

  private void prepareShader(ShaderType shaderType, float[] texMatrix) {
    final GlShader shader;
    // Switching kinds, such as an OES frame after a YUV one, deletes the old program and compiles
    // a new one, so alternating inputs recompile each time.
    if (shaderType.equals(currentShaderType)) {
      shader = currentShader;
    } else {
      currentShaderType = shaderType;
      if (currentShader != null) {
        currentShader.release();
      }
      shader = createShader(shaderType);
      currentShader = shader;
      // The program must be in use for glUniform1i to set its sampler units, which the program
      // keeps from then on.
      shader.useProgram();
      if (shaderType == ShaderType.YUV) {
        GLES20.glUniform1i(shader.getUniformLocation("y_tex"), 0);
        GLES20.glUniform1i(shader.getUniformLocation("u_tex"), 1);
        GLES20.glUniform1i(shader.getUniformLocation("v_tex"), 2);
      } else {
        GLES20.glUniform1i(shader.getUniformLocation("tex"), 0);
      }
      GlUtil.checkNoGLES2Error("Create shader");
      texMatrixLocation = shader.getUniformLocation(TEXTURE_MATRIX_NAME);
      inPosLocation = shader.getAttribLocation(INPUT_VERTEX_COORDINATE_NAME);
      inTcLocation = shader.getAttribLocation(INPUT_TEXTURE_COORDINATE_NAME);
    }
    // Called on every draw because shared GL state such as the bound program and attribute
    // pointers may have changed since the last draw.
    shader.useProgram();
    GLES20.glEnableVertexAttribArray(inPosLocation);
    GLES20.glVertexAttribPointer(inPosLocation, /* size= */ 2, GLES20.GL_FLOAT,
        /* normalized= */ false, /* stride= */ 0, FULL_RECTANGLE_BUFFER);
    GLES20.glEnableVertexAttribArray(inTcLocation);
    GLES20.glVertexAttribPointer(inTcLocation, /* size= */ 2, GLES20.GL_FLOAT,
        /* normalized= */ false, /* stride= */ 0, FULL_RECTANGLE_TEXTURE_BUFFER);
    GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
    GlUtil.checkNoGLES2Error("Prepare shader");
  }

  @Override
  public void release() {
    // A second call does nothing; the next draw builds a new program.
    if (currentShader != null) {
      currentShader.release();
      currentShader = null;
      currentShaderType = null;
    }
  }
}
