package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes a session file: the session in Java serialization. It is a copy holding copies of the
 * transactions, so recording may go on meanwhile.
 */
public class SessionWriter {
  public void write(Session session, File file) throws IOException {
    Session copy = new Session();
    // Exporter.transactions picks which of the session's transactions are written, as it does for
    // the other exporters.
    for (Transaction transaction : Exporter.transactions(session)) {
      // Each transaction is cloned, so changes made by recording while the file is written do not
      // reach the copy.
      copy.addTransaction((Transaction) transaction.clone());
    }
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeObject(copy);
    }
  }
}
