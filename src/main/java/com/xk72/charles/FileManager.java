package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Opens session files. An opened session becomes the recording session while none is recording.
 */
public class FileManager {

  private final CharlesContext context;

  FileManager(CharlesContext context) {
    this.context = context;
  }

  public Session open(File file) throws IOException {
    try (ObjectInputStream in = new ClassLoaderObjectInputStream(context, new BufferedInputStream(new FileInputStream(file)))) {
      Session session = (Session) in.readObject();
      if (context.getProxyManager().getRecordingSession() == null) {
        context.getProxyManager().setRecordingSession(session);
      }
      context.status("Opened " + file);
      return session;
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("Not a session file: " + file, e);
    }
  }
}
