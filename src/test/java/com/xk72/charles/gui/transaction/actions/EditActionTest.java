/*
 * Runs an edit-and-resend round trip against a loopback HTTP server that echoes the request path
 * and body. EditAction adds an editable copy beside the recorded POST. A JSON body editor loads
 * that copy, its text is replaced, and canDeselect writes the text back. TransactionListRepeater
 * then sends the copy, and the test polls the recording session until a transaction with a
 * response appears. The proxy manager's recording session is shared state, so it is cleared and
 * the server stopped in finally.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.Components;
import com.xk72.charles.gui.transaction.editors.json.JSONTextBodyEditor;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.repeat.TransactionListRepeater;
import com.xk72.proxy.http.HttpFields;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** An edited copy's JSON body, written back by its editor, is sent changed and the answer recorded. */
class EditActionTest {

  @Test
  void anEditedJsonBodyIsSentChanged() throws Exception {
    // Port 0 lets the system pick a free port. The handler answers with the path and body it
    // received, so the test can see exactly what was sent.
    HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    origin.createContext("/", exchange -> {
      byte[] body = ("got " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    origin.start();
    Session session = new Session();
    CharlesContext.testInstance().getProxyManager().setRecordingSession(session);
    try {
      int port = origin.getAddress().getPort();
      Transaction t = new Transaction();
      t.setMethod("POST");
      t.setProtocol("http");
      t.setHost("127.0.0.1");
      t.setPort(port);
      t.setFile("/api");
      t.setProtocolVersion("HTTP/1.1");
      // Content-Length matches the eight bytes of the original body, including its trailing
      // newline.
      t.setRequestHeader(HttpFields.parse("POST /api HTTP/1.1\nHost: 127.0.0.1:" + port + "\nContent-Type: application/json\nContent-Length: 8"));
      t.setRequestBody("{\"a\":1}\n".getBytes(StandardCharsets.UTF_8));
      session.addTransaction(t);

      new EditAction(t).actionPerformed(null);
      // EditAction places the copy as the second child of the same parent, right after the
      // original.
      EditableTransaction editable = (EditableTransaction) t.getParent().getChildren().get(1);
      assertSame(t, editable.getSource());
      JSONTextBodyEditor editor = new JSONTextBodyEditor();
      // The editor is set up on the event thread.
      SwingUtilities.invokeAndWait(() -> editor.setTransaction(editable.getTransaction(), 1));
      JTextComponent[] area = new JTextComponent[1];
      // The editor fills its text area off the event thread, so this polls up to 100 times, 50 ms
      // apart, until a text component exists and holds text. After about five seconds it goes on
      // with whatever it found.
      for (int i = 0; i < 100 && (area[0] == null || area[0].getText().isEmpty()); i++) {
        Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> area[0] = Components.find(editor.getComponent(), JTextComponent.class, text -> true));
      }
      SwingUtilities.invokeAndWait(() -> {
        area[0].setText("{\"a\":2}");
        // canDeselect copies the edited text back into the copy's body; without it the repeat
        // would send the old body.
        editor.canDeselect();
      });
      new TransactionListRepeater(editable.getTransaction()).repeatAll();

      for (int i = 0; i < 100; i++) {
        TransactionList list = new TransactionList();
        list.addNodes(new ModelNode[] {session});
        List<Transaction> all = list.getTransactions();
        // Drops the original and any entry still waiting for a response, which leaves only the
        // answer to the repeat.
        all.removeIf(x -> x == t || x.getResponseBody() == null);
        if (!all.isEmpty()) {
          assertEquals("got /api {\"a\":2}", new String(all.get(0).getResponseBody(), StandardCharsets.UTF_8));
          // The original's body must be unchanged, showing that the edit went only to the copy.
          assertEquals("{\"a\":1}\n", new String(t.getRequestBody(), StandardCharsets.UTF_8));
          return;
        }
        Thread.sleep(50);
      }
      // Reached only when no answer was recorded within 100 polls.
      throw new AssertionError("not recorded");
    } finally {
      CharlesContext.getInstance().getProxyManager().setRecordingSession(null);
      origin.stop(0);
    }
  }
}
