/*
 * Writes a sample session with SessionWriter, opens it again through a FileManager taken from a
 * freshly initialized context, and compares each transaction's text, method, headers, bodies,
 * start time and recorded property. It also checks that opening a file of another kind fails with
 * IOException. Each test builds its own context from a config path inside its temporary directory.
 */
package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xk72.charles.export.SessionWriter;
import com.xk72.charles.export.TestSessions;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {
  @TempDir
  File dir;

  private FileManager fileManager() {
    // The property is set only around context construction and init, and cleared in finally, so it
    // does not leak into other tests running in the same JVM.
    System.setProperty("charles.config", new File(dir, "config.xml").getPath());
    try {
      CharlesContext context = new CharlesContext();
      context.init();
      return context.getFileManager();
    } finally {
      System.clearProperty("charles.config");
    }
  }

  private static List<Transaction> transactions(Session session) {
    TransactionList list = new TransactionList();
    list.addNodes(new ModelNode[] {session});
    return list.getTransactions();
  }

  @Test
  void aWrittenSessionOpensWithItsTransactionsHeadersAndBodies() throws Exception {
    Session session = TestSessions.session();
    File file = new File(dir, "capture.chls");
    new SessionWriter().write(session, file);

    Session opened = fileManager().open(file);
    // The written session has two child nodes holding three transactions in all; both counts come
    // from the sample session.
    assertEquals(2, opened.getChildren().size());
    // Both sessions are flattened the same way and compared index by index, so the open must keep
    // transaction order.
    List<Transaction> expected = transactions(session);
    List<Transaction> actual = transactions(opened);
    assertEquals(3, actual.size());
    for (int i = 0; i < expected.size(); i++) {
      Transaction e = expected.get(i);
      Transaction a = actual.get(i);
      assertEquals(e.toString(), a.toString());
      assertEquals(e.getMethod(), a.getMethod());
      assertEquals(e.getRequestHeader().toString(), a.getRequestHeader().toString());
      assertEquals(e.getResponseHeader().toString(), a.getResponseHeader().toString());
      assertArrayEquals(e.getRequestBody(), a.getRequestBody());
      assertArrayEquals(e.getDecodedResponseBody(), a.getDecodedResponseBody());
      assertEquals(e.getStartTime(), a.getStartTime());
      assertEquals("recorded", a.getProperty("note"));
    }
  }

  @Test
  void aFileOfAnotherKindIsRefused() throws Exception {
    File file = new File(dir, "capture.csv");
    // A CSV header line: plain text that open must reject instead of returning a session.
    Files.writeString(file.toPath(), "URL,Status\r\n");
    assertThrows(IOException.class, () -> fileManager().open(file));
  }
}
