package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

/**
 * The session file format (SessionWriter) as an exporter, for Auto Save.
 */
public class CharlesSessionExporter extends Exporter {
  public CharlesSessionExporter() {
    // Default file names end in ".chls".
    super("chls");
  }

  @Override
  public void export(Session session, File file) throws IOException {
    // Uses a new SessionWriter for each export. Its IOException passes to the caller.
    new SessionWriter().write(session, file);
  }
}
