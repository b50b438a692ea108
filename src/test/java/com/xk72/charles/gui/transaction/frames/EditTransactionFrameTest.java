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
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EditTransactionFrameTest {

  @Test
  void revertDropsAnInvalidRawEditAndShowsTheRequestAgain() throws Exception {
    CharlesContext.testInstance();
    Transaction t = new Transaction();
    t.setMethod("GET");
    t.setProtocol("http");
    t.setHost("127.0.0.1");
    t.setFile("/a");
    t.setProtocolVersion("HTTP/1.1");
    t.setRequestHeader(HttpFields.parse("GET /a HTTP/1.1\nHost: 127.0.0.1"));
    EditableTransaction editable = new EditableTransaction(t);
    EditTransactionFrame frame = new EditTransactionFrame(null);
    SwingUtilities.invokeAndWait(() -> {
      frame.view(editable);
      JTabbedPane tabs = find(frame.getComponent(), JTabbedPane.class, c -> true);
      tabs.setSelectedIndex(tabs.indexOfTab("Raw"));
    });
    JTextArea raw = (JTextArea) await(() -> find(frame.getComponent(), JTextArea.class, c -> c.getText().startsWith("GET")));
    SwingUtilities.invokeAndWait(() -> {
      raw.setText("THIS IS NOT A REQUEST");
      assertFalse(frame.transactionEditor.commit());
      find(frame.getComponent(), AbstractButton.class, c -> "Revert".equals(c.getText())).doClick();
    });
    await(() -> raw.getText().startsWith("GET") ? raw : null);
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(raw.getText().startsWith("GET /a HTTP/1.1\nHost: 127.0.0.1"), raw.getText());
      assertTrue(frame.transactionEditor.commit());
      assertEquals("/a", editable.getTransaction().getFile());
    });
  }

  /** The editors load off the event thread: asks on the event thread until there is an answer. */
  private static Object await(Supplier<Object> answer) throws Exception {
    Object[] result = new Object[1];
    for (int i = 0; i < 100 && result[0] == null; i++) {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> result[0] = answer.get());
    }
    return result[0];
  }
}
