package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream to the client: it passes bytes on and counts them, so the exchange knows whether an
 * answer has been started.
 */
public class CaptureOutputStream extends FilterOutputStream {

  private long count;

  public CaptureOutputStream(OutputStream out) {
    super(out);
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    count++;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    count += len;
  }

  /** Bytes written so far. */
  public long getCount() {
    return count;
  }
}
