/*
 * Drives the edit frame on the event thread to check three rules of its transaction editor. Revert
 * throws away an unparseable raw edit and reloads the request. A raw edit that fails to commit
 * changes nothing, while a bracketed host stays whole. A Multipart tab that cannot read a body
 * typed elsewhere leaves that body alone. Editors load their content off the event thread, so each
 * step polls with await before reading the components, and every component change goes through
 * invokeAndWait.
 */
package com.xk72.charles.gui.transaction.frames;

import static com.xk72.charles.gui.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EditTransactionFrameTest {

  @Test
  void revertDropsAnInvalidRawEditAndShowsTheRequestAgain() throws Exception {
    // An empty header suffix gives a plain GET with only the Host line.
    EditableTransaction editable = new EditableTransaction(request("GET", ""));
    EditTransactionFrame frame = new EditTransactionFrame(null);
    JTabbedPane tabs = show(frame, editable, "Raw");
    // Waits until the Raw tab's text area shows the request.
    JTextArea raw = (JTextArea) await(() -> find(tabs, JTextArea.class, c -> c.getText().startsWith("GET")));
    SwingUtilities.invokeAndWait(() -> {
      raw.setText("THIS IS NOT A REQUEST");
      // commit reports failure with false for text that is not a request, instead of throwing.
      assertFalse(frame.transactionEditor.commit());
      find(frame.getComponent(), AbstractButton.class, c -> "Revert".equals(c.getText())).doClick();
    });
    // The reload after Revert happens later, so this waits for the request text to come back.
    await(() -> raw.getText().startsWith("GET") ? raw : null);
    SwingUtilities.invokeAndWait(() -> {
      // The reloaded raw text uses plain newlines, and the Host line follows the request line.
      assertTrue(raw.getText().startsWith("GET /a HTTP/1.1\nHost: 127.0.0.1"), raw.getText());
      assertTrue(frame.transactionEditor.commit());
      assertEquals("/a", editable.getTransaction().getFile());
    });
  }

  @Test
  void aRawEditThatFailsChangesNothingAndABracketedHostKeepsItsAddress() throws Exception {
    EditableTransaction editable = new EditableTransaction(request("GET", ""));
    EditTransactionFrame frame = new EditTransactionFrame(null);
    JTabbedPane tabs = show(frame, editable, "Raw");
    JTextArea raw = (JTextArea) await(() -> find(tabs, JTextArea.class, c -> c.getText().startsWith("GET")));
    SwingUtilities.invokeAndWait(() -> {
      Transaction copy = editable.getTransaction();
      // A request line without a path must not commit.
      raw.setText("POST HTTP/1.1\nHost: 127.0.0.1\n\n");
      assertFalse(frame.transactionEditor.commit());
      // Method and file are unchanged, so a failed commit leaves the copy untouched.
      assertEquals("GET /a", copy.getMethod() + " " + copy.getFile());
      // A Host value with a colon but no port also fails to commit, and the host keeps its earlier
      // value.
      raw.setText("GET /a HTTP/1.1\nHost: 127.0.0.2:\n\n");
      assertFalse(frame.transactionEditor.commit());
      assertEquals("127.0.0.1", copy.getHost());
      raw.setText("GET /a HTTP/1.1\nHost: [::1]\n\n");
      assertTrue(frame.transactionEditor.commit());
      // The brackets stay part of the host, the colon inside them is not taken as a port
      // separator, and with no port given the port is -1.
      assertEquals("[::1] -1", copy.getHost() + " " + copy.getPort());
    });
  }

  @Test
  void aBodyTheMultipartTabCannotReadIsNotOverwrittenByItsEarlierParts() throws Exception {
    Transaction t = request("POST", "\nContent-Type: multipart/form-data; boundary=XX");
    // A one-part multipart body with boundary XX and CRLF line ends.
    t.setRequestBody("--XX\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--XX--\r\n".getBytes());
    EditableTransaction editable = new EditableTransaction(t);
    EditTransactionFrame frame = new EditTransactionFrame(null);
    JTabbedPane tabs = show(frame, editable, "Multipart");
    // Waits until the Multipart tab has parsed the body into at least one table row.
    await(() -> find(tabs, JTable.class, c -> c.getRowCount() > 0));
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Text")));
    JTextArea text = (JTextArea) await(() -> find(tabs, JTextArea.class, c -> c.getText().startsWith("--")));
    SwingUtilities.invokeAndWait(() -> {
      // Typing a body with no parts and then switching back makes the Multipart tab fail to decode
      // it.
      text.setText("no parts");
      tabs.setSelectedIndex(tabs.indexOfTab("Multipart"));
    });
    // The failure is shown as a label in place of the table.
    await(() -> find(tabs, JLabel.class, c -> "Failed to decode Multipart body".equals(c.getText())));
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(frame.transactionEditor.commit());
      // The committed body is the typed text; the parts read earlier were not written back over
      // it.
      assertEquals("no parts", new String(editable.getTransaction().getRequestBody()));
    });
  }

  /** A recorded request to http://127.0.0.1/a, with these header lines after its Host line. */
  private static Transaction request(String method, String headers) throws Exception {
    // Each test builds its request through this method, so the shared context is ready before any
    // transaction or frame exists.
    CharlesContext.testInstance();
    Transaction t = new Transaction();
    t.setMethod(method);
    t.setProtocol("http");
    t.setHost("127.0.0.1");
    t.setFile("/a");
    t.setProtocolVersion("HTTP/1.1");
    t.setRequestHeader(HttpFields.parse(method + " /a HTTP/1.1\nHost: 127.0.0.1" + headers));
    return t;
  }

  /** Has the frame edit the copy and selects the editor tab with this title. */
  private static JTabbedPane show(EditTransactionFrame frame, EditableTransaction editable, String title) throws Exception {
    JTabbedPane[] tabs = new JTabbedPane[1];
    SwingUtilities.invokeAndWait(() -> {
      frame.view(editable);
      // The first tabbed pane found is the editor's tab set.
      tabs[0] = find(frame.getComponent(), JTabbedPane.class, c -> true);
      tabs[0].setSelectedIndex(tabs[0].indexOfTab(title));
    });
    return tabs[0];
  }

  /** The editors load off the event thread: asks on the event thread until there is an answer. */
  private static Object await(Supplier<Object> answer) throws Exception {
    Object[] result = new Object[1];
    // Polls up to 100 times, 50 ms apart, and stops at the first non-null answer; after about five
    // seconds it returns null.
    for (int i = 0; i < 100 && result[0] == null; i++) {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> result[0] = answer.get());
    }
    return result[0];
  }
}
