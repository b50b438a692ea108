/*
 * Copies every write, flush and close to two output streams, always to the first and then to the
 * second. If a call on the first stream throws, the second stream never sees that call. The
 * callback constructor uses a private line splitter as the second stream. It buffers bytes until a
 * '\n' arrives, then passes the finished line to the callback with any trailing '\r' removed.
 */
package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CallbackOutputStream extends OutputStream
{

  public CallbackOutputStream(OutputStream firstOutputStream, OutputStream secondOutputStream)
  {
    first = firstOutputStream;
    second = secondOutputStream;
  }

  /**
   * Writes to the stream and hands each line written, without its line end, to the callback.
   */
  public CallbackOutputStream(OutputStream outputStream, Callback callback)
  {
    this(outputStream, new LineStream(callback));
  }

  public interface Callback
  {
    void append(String text);
  }

  /**
   * Only write(int) is overridden, so the outer class's array writes reach it one byte at a time
   * through OutputStream's default loops. Bytes are decoded with the platform default charset only
   * once a line is complete.
   */
  private static final class LineStream extends OutputStream
  {
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final Callback callback;

    LineStream(Callback callback)
    {
      this.callback = callback;
    }

    @Override
    public synchronized void write(int b)
    {
      if (b == '\n') {
        String text = line.toString();
        line.reset();
        // For "ab\r\n" the buffer holds "ab\r" when '\n' arrives, so the callback gets "ab". Bytes
        // after the last '\n' stay buffered, because flush and close are not overridden and do not
        // pass them on.
        callback.append(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
      }
      else {
        line.write(b);
      }
    }
  }

  @Override
  public final void write(byte[] b)
      throws IOException
  {
    first.write(b);
    second.write(b);
  }

  @Override
  public final void write(byte[] b, int offs, int len)
      throws IOException
  {
    first.write(b, offs, len);
    second.write(b, offs, len);
  }

  @Override
  public final void write(int b)
      throws IOException
  {
    first.write(b);
    second.write(b);
  }

  @Override
  public final void flush()
      throws IOException
  {
    first.flush();
    second.flush();
  }

  @Override
  public final void close()
      throws IOException
  {
    first.close();
    second.close();
  }

  private final OutputStream first;
  private final OutputStream second;
}
