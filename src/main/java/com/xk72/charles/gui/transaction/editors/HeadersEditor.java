/*
 * Edits the headers of a transaction as plain text in a single text area. parse renders the header
 * set and normalizes it, and for a request it hides the first line. canDeselect parses the edited
 * text back into HttpFields, puts the first line back on for a request, and replaces the
 * transaction's request or response header. A parse error is reported and returns false, which
 * keeps the user in the editor.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaStyler;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringNormalizer;

import javax.swing.JTextArea;

public final class HeadersEditor extends AbstractScrollPaneTransactionViewer {
  /**
   * One text area is reused for every transaction that is shown.
   */
  private final JTextArea textArea;
  private Transaction transaction;
  private int flags;

  public HeadersEditor() {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(true);
    TextAreaStyler.apply(textArea);
  }

  @Override
  public final String getTitle() {
    return "Headers";
  }

  @Override
  public final int getPriority() {
    return 4;
  }

  @Override
  public final ScrollPaneContent parse(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;
    String text = "";
    Fields headers = getHeaders(transaction, flags);
    if (headers != null) {
      text = headers.toString();
      text = StringNormalizer.normalize(text);
      // request headers: the first line is not edited here
      if ((flags & 1) != 0) {
        // For example, "GET / HTTP/1.1\nHost: a\n" becomes "Host: a\n". Text with no newline is
        // left whole.
        int index = text.indexOf('\n');
        if (index != -1) {
          text = text.substring(index + 1);
        }
      }
      textArea.setText(text);
      return new ScrollPaneContent(textArea);
    } else {
      // With no header set the area is empty, and canDeselect then writes nothing, because it
      // finds no headers either.
      textArea.setText("");
      return new ScrollPaneContent(textArea);
    }
  }

  @Override
  public final void clear() {
    super.clear();
    // With the transaction cleared, a later canDeselect stores nothing.
    transaction = null;
  }

  @Override
  public final boolean accepts(Transaction transaction, int flags) {
    return true;
  }

  @Override
  public final int getSupportedModes() {
    return 200;
  }

  @Override
  public final boolean canDeselect() {
    if(!super.canDeselect()) return false;
    if (transaction != null) {
      // The headers are read again here, so the first line joined back on below is the one the
      // transaction holds now.
      Fields headers = getHeaders(transaction, flags);
      if (headers != null) {
        if (headers instanceof HttpFields) {
          HttpFields httpHeaders = (HttpFields) headers;
          try {
            if ((flags & 1) != 0) {
              // The hidden first line is joined back on before parsing, for example "GET /
              // HTTP/1.1" + "\n" + "Host: a".
              String finalText = httpHeaders.getFirstLine() + "\n" + textArea.getText();
              // Text that is only whitespace gives an empty header set instead of being parsed.
              if(finalText.trim().length() > 0) httpHeaders = HttpFields.parse(finalText);
              else httpHeaders = new HttpFields();
              transaction.setRequestHeader(httpHeaders);
            } else {
              String finalText = textArea.getText();
              if(finalText.trim().length() > 0) httpHeaders = HttpFields.parse(finalText);
              else httpHeaders = new HttpFields();
              transaction.setResponseHeader(httpHeaders);
            }
          } catch (Fields.ParseException e) {
            // Returning false keeps this editor selected with its text intact, so the user can
            // correct it.
            CharlesContext.getInstance().error("Failed to parser headers: " + e.getMessage());
            return false;
          }
        } else {
          throw new IllegalStateException("HeadersEditor only supports HttpFields");
        }
      }
    }
    return true;
  }
}
