package com.xk72.charles.model;

/**
 * A working copy of a transaction being edited; its source stays untouched.
 */
public class EditableTransaction extends WrappedNode {
  private static final long serialVersionUID = 1L;
  private Transaction transaction;

  public EditableTransaction(Transaction source) {
    // The wrapped node is the source, and the edits go only to the clone below.
    super(source);
    // The cast relies on Transaction's clone returning a Transaction.
    transaction = (Transaction) source.clone();
  }

  public Transaction getTransaction() {
    return transaction;
  }

  /**
   * Tells no listener: the one caller, Revert, redraws its editor itself.
   */
  public void setTransaction(Transaction transaction) {
    // Replaces the working copy; the source is not touched.
    this.transaction = transaction;
  }

  /**
   * Takes this node out of the node that holds it.
   */
  public void remove() {
    // With no parent this does nothing. A second call fires no event, since removeChild finds
    // nothing.
    if (getParent() != null) {
      getParent().removeChild(this);
    }
  }
}
