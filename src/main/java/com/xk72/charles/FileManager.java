package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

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
    try (ObjectInputStream in = new ClassLoaderObjectInputStream(context, new BufferedInputStream(new FileInputStream(file)))) {
      session = (Session) in.readObject();
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("Not a session file: " + file, e);
    }
    show(session, file);
    context.status("Opened " + file);
    return session;
  }

  /**
   * Where an opened session goes: the recording session while none is recording.
   */
  private void show(Session session, File file) {
    if (context.getProxyManager().getRecordingSession() == null) {
      context.getProxyManager().setRecordingSession(session);
    }
  }
}
