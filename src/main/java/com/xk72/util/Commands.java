package com.xk72.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a system command-line tool.
 */
public final class Commands {

  private Commands() {
  }

  /** The tool's output in the charset, or null when it exits with an error; its error output is dropped. */
  public static String run(List<String> command, Charset charset, String... args) throws IOException {
    // Copied so that adding the arguments leaves the caller's command list unchanged.
    List<String> words = new ArrayList<>(command);
    words.addAll(List.of(args));
    // Error output is discarded so that a tool writing a lot of it cannot stall on a full pipe
    // while only standard output is read.
    Process process = new ProcessBuilder(words).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads to the end before waiting, because waiting first could hang once the tool fills its
    // output pipe.
    process.getInputStream().transferTo(out);
    try {
      return process.waitFor() == 0 ? out.toString(charset) : null;
    } catch (InterruptedException e) {
      // Sets the interrupt flag again, since the interruption cleared it, before rethrowing.
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
  }
}
