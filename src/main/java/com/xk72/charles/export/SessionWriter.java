package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Writes a session file: an ArrayList of the session's transactions, in the order they began, with
 * their Java serialization. Each is a copy outside the session, so recording may go on meanwhile.
 */
public class SessionWriter {
  public void write(Session session, File file) throws IOException {
    ArrayList<Transaction> transactions = new ArrayList<>();
    for (Transaction transaction : Exporter.transactions(session)) {
      transactions.add((Transaction) transaction.clone());
    }
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeObject(transactions);
    }
  }
}
