/*
 * Offers raw image bytes to the AWT clipboard or drag-and-drop as a single image flavor. The bytes
 * are decoded only when getTransferData is called, and that call waits for the toolkit to report
 * the image ready, or for ten seconds, so the receiver gets a loaded Image.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.lib.ImageLoadObserver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class ImageTransferable implements Transferable {
  private final byte[] imageData;

  public ImageTransferable(byte[] imageData) {
    this.imageData = imageData;
  }

  @Override
  public final Object getTransferData(DataFlavor dataFlavor) {
    // The requested flavor is not checked, and each call decodes a fresh Image from the same
    // bytes.
    Image image = Toolkit.getDefaultToolkit().createImage(imageData);

    ImageLoadObserver observer = new ImageLoadObserver();
    // prepareImage returns true when the image is already fully prepared, so the wait is skipped;
    // checking isComplete under the observer's lock means a load that ended first is not waited
    // on.
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer)) {
      // wait up to ten seconds for the image to finish loading
      synchronized (observer) {
        if (!observer.isComplete()) {
          try {
            observer.wait(10000);
          } catch (InterruptedException e) {
          }
        }
      }
    }

    return image;
  }

  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] d = {DataFlavor.imageFlavor};
    return d;
  }

  @Override
  public final boolean isDataFlavorSupported(DataFlavor dataFlavor) {
    return dataFlavor.equals(DataFlavor.imageFlavor);
  }
}
