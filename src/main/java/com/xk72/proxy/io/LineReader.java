package com.xk72.proxy.io;

import java.io.IOException;

/**
 * Reads text one line at a time; a line read can be pushed back to be read again.
 */
public interface LineReader {
  
  /** The next line with its line end, or null at the end of input. */
  String readLine() throws IOException;
  
  /**
   * The line is read again before any unread input; pass it as it was read, with its line end.
   */
  void unreadLine(String line);
}
