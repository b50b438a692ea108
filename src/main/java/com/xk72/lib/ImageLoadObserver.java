package com.xk72.lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Watches an image load and wakes the threads waiting on it when the load ends, whole or not.
 */
public class ImageLoadObserver implements ImageObserver {
  
  private boolean complete;
  
  @Override
  public synchronized boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    // An error or abort also ends the load, so waiters wake for a broken image too.
    if ((infoflags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
      complete = true;
      notifyAll();
      // Returning false tells the image source that no more updates are wanted.
      return false;
    }
    return true;
  }
  
  public synchronized boolean isComplete() {
    return complete;
  }
}
