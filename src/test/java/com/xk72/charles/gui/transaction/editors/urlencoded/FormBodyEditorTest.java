/*
 * Edits one value of a URL-encoded form through the form editor's table and checks that the body
 * and its Content-Length are rewritten.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class FormBodyEditorTest {

   @Test
   void anEditedValueIsWrittenBackIntoTheBody() throws Exception {
      Transaction transaction = new Transaction();
      transaction.setMethod("POST");
      transaction.setRequestHeader(HttpFields.parse("POST /f HTTP/1.1\nContent-Type: application/x-www-form-urlencoded\nContent-Length: 7"));
      transaction.setRequestBody("a=1&b=2".getBytes());
      FormBodyEditor editor = new FormBodyEditor(true);
      assertTrue(editor.accepts(transaction, 1));
      JTable table = (JTable) editor.parse(transaction, 1).getView();
      // Row 1 is b and column 1 holds its value, so this changes 2 to 30.
      table.setValueAt("30", 1, 1);
      // canDeselect writes the table back into the transaction and returns true when that
      // succeeds.
      assertTrue(editor.canDeselect());
      assertEquals("a=1&b=30", new String(transaction.getDecodedRequestBody()));
      // The new body has 8 bytes, one more than before, and the header is updated to match.
      assertEquals("8", transaction.getRequestHeader().getField("Content-Length"));
   }
}
