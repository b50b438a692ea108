package com.xk72.charles.gui.lib;

import java.awt.GraphicsEnvironment;

/**
 * Double resolution art: whether the screen is scaled by two or more, and the name of an image's
 * double resolution variant ("a.png" gives "a@2x.png").
 */
public class RetinaUtils {
  private RetinaUtils() {
  }

  public static boolean isRetina() {
    // A headless environment has no screen to ask.
    if (GraphicsEnvironment.isHeadless()) {
      return false;
    }
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX() >= 2;
  }

  public static String toRetinaPath(String path) {
    int dot = path.lastIndexOf('.');
    // A dot counts only after the last slash, so "img.d/a" gives "img.d/a@2x".
    return dot > path.lastIndexOf('/') ? path.substring(0, dot) + "@2x" + path.substring(dot) : path + "@2x";
  }
}
