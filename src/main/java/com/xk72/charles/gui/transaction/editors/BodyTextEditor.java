/*
 * Editable form of the body text viewer. It remembers the transaction and flags from the last
 * parse, and when the view is left it writes the text area's contents back as the body. The write
 * happens on every allowed deselect, whether or not the text was edited.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.gen.BodyTextViewer;
import com.xk72.charles.model.Transaction;

public final class BodyTextEditor extends BodyTextViewer {
  private Transaction transaction;
  private int flags;

  public BodyTextEditor() {
    super(true);
  }

  @Override
  protected final String getBodyText(Transaction transaction, int flags) {
    String bodyText = super.getBodyText(transaction, flags);
    // A missing body opens as an empty editor instead of null text.
    if (bodyText == null) bodyText = "";
    return bodyText;
  }

  @Override
  public final ScrollPaneContent parse(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;
    return super.parse(transaction, flags);
  }

  @Override
  public final boolean canDeselect() {
    // If the superclass refuses the deselect, nothing is written.
    if(!super.canDeselect()) return false;
    // transaction stays null until parse has run, so nothing is saved before the first parse.
    if (transaction != null) {
      String text = textView.getTextComponent().getText();
      setBodyText(transaction, flags, text);
    }
    return true;
  }
}
