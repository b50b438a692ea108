package com.xk72.charles;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Opens session files, as SessionWriter writes them: a list of transactions in Java serialization.
 */
public class FileManager {

  private final CharlesContext context;

  FileManager(CharlesContext context) {
    this.context = context;
  }

  public Session open(File file) throws IOException {
    Session session = new Session();
    try (ObjectInputStream in = new ClassLoaderObjectInputStream(context, new BufferedInputStream(new FileInputStream(file)))) {
      for (Object transaction : (List<?>) in.readObject()) {
        session.addTransaction((Transaction) transaction);
      }
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("Not a session file: " + file, e);
    }
    session.setDirty(false);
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
