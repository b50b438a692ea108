package com.xk72.charles.gui.lib;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads an image from the class path, fully, or gives null when there is none.
 */
public class ImageLoader {
  private ImageLoader() {
  }

  public static Image loadImage(String path) {
    URL url = ImageLoader.class.getResource(path);
    if (url == null) {
      return null;
    }
    // Going through ImageIcon waits until the image has loaded, so its size is known when this
    // returns.
    return new ImageIcon(Toolkit.getDefaultToolkit().getImage(url)).getImage();
  }
}
