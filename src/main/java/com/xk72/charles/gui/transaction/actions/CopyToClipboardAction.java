/*
 * Copies the decoded request or response body of one transaction to the system clipboard. The
 * Request and Response subclasses supply the header and the body. actionPerformed reads
 * Content-Type from that header to choose between an image transferable built from the decoded
 * bytes and a plain-text selection of the decoded string. A decode failure is reported through the
 * context's error method before anything is placed on the clipboard.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Copies the request or response body to the clipboard: an image as an image, anything else as
 * text in its charset.
 */
public abstract class CopyToClipboardAction extends AbstractAction {
  protected final Transaction transaction;

  protected CopyToClipboardAction(String name, Transaction transaction) {
    super(name);
    this.transaction = transaction;
  }

  protected abstract Fields getHeader();

  protected abstract byte[] getBody() throws IOException;

  protected abstract String getBodyText();

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // A missing header or a missing Content-Type field leaves type null, which sends the body
      // down the text branch.
      String type = getHeader() != null ? getHeader().getField("Content-Type") : null;
      Transferable content;
      // Matching trims and lower-cases first, so " Image/PNG; q=1" counts as an image while
      // "text/html" does not.
      if (type != null && type.trim().toLowerCase().startsWith("image/")) {
        content = new ImageTransferable(getBody());
      } else {
        // A null text body becomes an empty string, so the clipboard is still replaced, with
        // nothing.
        content = new StringSelection(getBodyText() != null ? getBodyText() : "");
      }
      // No owner is passed, so this action is not told when another program later takes the
      // clipboard.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
    } catch (IOException ex) {
      CharlesContext.getInstance().error("Failed to decode the body: " + ex.getMessage());
    }
  }

  public static class Request extends CopyToClipboardAction {
    public Request(Transaction transaction) {
      super("Copy Request", transaction);
    }

    protected Fields getHeader() {
      return transaction.getRequestHeader();
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedRequestBody();
    }

    protected String getBodyText() {
      return transaction.getDecodedRequestBodyAsString();
    }
  }

  public static class Response extends CopyToClipboardAction {
    public Response(Transaction transaction) {
      super("Copy Response", transaction);
    }

    protected Fields getHeader() {
      return transaction.getResponseHeader();
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedResponseBody();
    }

    protected String getBodyText() {
      return transaction.getDecodedResponseBodyAsString();
    }
  }
}
