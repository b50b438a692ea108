package com.xk72.charles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One of the stand-in servers of stubs/, started on a free port of 127.0.0.1 for a test.
 */
public final class StubServer implements AutoCloseable {
  private final Process process;
  public final String url;

  public StubServer(String script) throws IOException {
    // Port argument "0" lets the system pick a free port. Stderr is discarded so the script cannot
    // block on a full pipe.
    process = new ProcessBuilder("python3", "stubs/" + script, "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
    String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    url = line.substring(line.indexOf("http://"));
  }

  @Override
  public void close() {
    process.destroy();
  }
}
