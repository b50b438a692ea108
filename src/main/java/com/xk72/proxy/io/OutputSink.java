package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * An OutputStream that drops everything written to it.
 */
public class OutputSink extends OutputStream {

  /**
   * Never throws. flush and close keep OutputStream's defaults, which do nothing.
   */
  @Override
  public void write(int b) {
  }

  @Override
  public void write(byte[] b, int off, int len) {
  }
}
