package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Slows one connection's streams: bytes pass in packets of at most the MTU, each after the time it
 * takes at the rate, and each turn from sending to receiving waits the latency. The subclass says,
 * as each packet passes, whether and how the connection is throttled.
 */
public abstract class Throttle {

  /**
   * Starts true so the first read waits the latency. It is false after a read and true after a
   * write.
   */
  private volatile boolean sent = true;

  /** Whether the connection is throttled now. */
  protected abstract boolean isThrottling();

  /** Bytes per second down (received from the server) or up; 0 or less: unlimited. */
  protected abstract double bytesPerSecond(boolean down);

  protected abstract int latencyMillis();

  protected abstract int mtu();

  private int packet(int length) {
    // An MTU of 0 or less means no packet limit.
    return isThrottling() && mtu() > 0 ? Math.min(length, mtu()) : length;
  }

  private void pause(int length, boolean down) throws IOException {
    if (!isThrottling()) {
      return;
    }
    double rate = bytesPerSecond(down);
    // Example: at 1000 bytes per second, 1500 bytes wait 1.5 s. A read right after a write adds
    // latencyMillis on top.
    long nanos = (down && sent ? latencyMillis() * 1000000L : 0) + (rate > 0 ? (long) (length * 1e9 / rate) : 0);
    sent = !down;
    if (nanos > 0) {
      try {
        // The wait is split into whole milliseconds and the remaining nanoseconds.
        Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
      } catch (InterruptedException e) {
        // Restores the interrupt flag before failing the I/O.
        Thread.currentThread().interrupt();
        throw new java.io.InterruptedIOException();
      }
    }
  }

  public InputStream input(InputStream in) {
    return new FilterInputStream(in) {
      @Override
      public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
          pause(1, true);
        }
        return b;
      }

      @Override
      public int read(byte[] buffer, int offset, int length) throws IOException {
        // Asks for at most one packet; the pause is timed on the bytes that actually arrived.
        int n = in.read(buffer, offset, packet(length));
        if (n > 0) {
          pause(n, true);
        }
        return n;
      }
    };
  }

  public OutputStream output(OutputStream out) {
    return new FilterOutputStream(out) {
      @Override
      public void write(int b) throws IOException {
        pause(1, false);
        out.write(b);
      }

      @Override
      public void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
          int n = packet(length);
          pause(n, false);
          out.write(buffer, offset, n);
          // Flushed per packet so each leaves at its own time rather than gathering in a buffer
          // below.
          out.flush();
          offset += n;
          length -= n;
        }
      }
    };
  }
}
