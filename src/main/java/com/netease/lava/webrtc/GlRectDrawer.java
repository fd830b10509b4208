/*
 * Passes each input pixel through unchanged by writing sample(tc) as the fragment colour.
 */
package com.netease.lava.webrtc;

/** Draws the input unchanged onto the viewport rectangle. */
public class GlRectDrawer extends GlGenericDrawer {
  private static final String FRAGMENT_SHADER = "void main() {\n"
      + "  gl_FragColor = sample(tc);\n"
      + "}\n";

  public GlRectDrawer() {
    super(FRAGMENT_SHADER);
  }
}
