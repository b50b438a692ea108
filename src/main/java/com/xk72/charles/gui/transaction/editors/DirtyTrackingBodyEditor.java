/*
 * Editable body viewer that writes its text back only when it was changed. parse stores the
 * transaction and index, builds the view, attaches a BodyDirtyListener to the text document and
 * then clears the flag. canDeselect saves the text if the flag is set and then detaches the
 * listener. The two calls are expected to alternate: one parse, then one canDeselect.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.gen.BodyViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.event.DocumentListener;

public final class DirtyTrackingBodyEditor extends BodyViewer {
  private final DocumentListener listener;
  private Transaction transaction;
  private int index;
  /**
   * Set by the listener on document changes and cleared at the end of each parse. It is volatile,
   * so a write is visible across threads.
   */
  volatile boolean dirty = false;

  public DirtyTrackingBodyEditor() {
    super(true);
    // One listener instance is kept so the same object can be removed again in canDeselect.
    listener = new BodyDirtyListener(this);
  }

  private void markDirty() {
    dirty = true;
  }

  @Override
  protected final String getBodyText(Transaction transaction, int index) {
    String bodyText = super.getBodyText(transaction, index);
    if (bodyText == null) bodyText = "";
    return bodyText;
  }

  @Override
  public final ScrollPaneContent parse(Transaction transaction, int index) {
    this.transaction = transaction;
    this.index = index;
    ScrollPaneContent scrollPane = super.parse(transaction, index);
    textView.getTextComponent().getDocument().addDocumentListener(listener);
    // Cleared last, so a change reported while the view was being set up is not counted as an
    // edit.
    dirty = false;
    return scrollPane;
  }

  @Override
  public final boolean canDeselect() {
    if(!super.canDeselect()) return false;
    if (transaction != null) {
      if (dirty) {
        String text = textView.getTextComponent().getText();
        // An unchanged text is not written back, so the stored body stays exactly as it was
        // loaded.
        setBodyText(transaction, index, text);
      }
    }
    // The listener is removed even when nothing was saved, so the next parse does not attach it
    // twice.
    textView.getTextComponent().getDocument().removeDocumentListener(listener);
    return true;
  }
}
