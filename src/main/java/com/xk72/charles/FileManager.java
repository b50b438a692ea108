package com.xk72.charles;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.SwingUtilities;

/**
 * Opens session files, as SessionWriter writes them: a session in Java serialization.
 */
public class FileManager {

  private final CharlesContext context;

  FileManager(CharlesContext context) {
    this.context = context;
  }

  public Session open(File file) throws IOException {
    Session session;
    // ClassLoaderObjectInputStream resolves classes with the context; try-with-resources closes
    // the file even when reading fails.
    try (ObjectInputStream in = new ClassLoaderObjectInputStream(context, new BufferedInputStream(new FileInputStream(file)))) {
      session = (Session) in.readObject();
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("Not a session file: " + file, e);
    }
    // Shown and reported only after a successful read.
    show(session, file);
    context.status("Opened " + file);
    return session;
  }

  /**
   * Shows an opened session in a new session window named after the file; without a main window
   * (headless) it is shown nowhere.
   */
  private void show(Session session, File file) {
    try {
      CharlesFrame frame = CharlesFrame.getFrame();
      // Built on the event thread by invokeLater, so open returns before the window appears.
      SwingUtilities.invokeLater(() -> frame.addFrame(new SessionFrame(session, file)));
    } catch (NoCharlesFrameException e) {
      context.status("No window to show " + file);
    }
  }
}
