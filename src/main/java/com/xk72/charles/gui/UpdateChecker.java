package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * Asks the update service (the URL in the startup settings) for the newest version: its answer's
 * first line, such as "1.2.3".
 */
public final class UpdateChecker {

  /** This program's version. */
  public static final String VERSION = "1.0";

  private UpdateChecker() {
  }

  /**
   * Tells the user when a newer version is out; with verbose, also when this one is the newest or the
   * service cannot be asked.
   *
   * @return the newer version, or null
   */
  public static String checkForUpdates(boolean verbose) {
    // The service's address comes from the startup settings.
    String url = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getUpdateUrl();
    String newest;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // Each limit is 10 seconds, so a silent service cannot hold the check for long.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      try (InputStream in = connection.getInputStream()) {
        // Only the first word of the answer counts. For "1.2.3 notes" the version is "1.2.3". An
        // empty answer compares as 0, so no update is reported.
        newest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+")[0];
      }
    } catch (IOException e) {
      CharlesContext.LOGGER.info("Update check at " + url + " failed: " + e);
      if (verbose) {
        tell("The update service could not be asked: " + e.getMessage());
      }
      return null;
    }
    if (compare(newest, VERSION) > 0) {
      tell("Version " + newest + " of the program is available. You have version " + VERSION + ".");
      return newest;
    }
    if (verbose) {
      tell("You have the newest version, " + VERSION + ".");
    }
    return null;
  }

  /** Compares dotted version numbers part by part. */
  static int compare(String a, String b) {
    // Missing parts count as 0, so "1.0" equals "1". For compare("1.2", "1.0"), the second parts
    // give 2 > 0, so the result is positive.
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? parse(x[i]) : 0;
      int q = i < y.length ? parse(y[i]) : 0;
      if (p != q) {
        return Integer.compare(p, q);
      }
    }
    return 0;
  }

  private static int parse(String part) {
    // Keeps the leading digits: "3beta" gives 3. A part that does not start with a digit gives 0.
    String digits = part.replaceAll("\\D.*", "");
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }

  private static void tell(String message) {
    // The message goes to the first frame that is showing. With no display, or no frame showing,
    // it is printed to standard output.
    for (Frame frame : GraphicsEnvironment.isHeadless() ? new Frame[0] : Frame.getFrames()) {
      if (frame.isShowing()) {
        JOptionPane.showMessageDialog(frame, message, "Update Check", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
    }
    System.out.println(message);
  }
}
