/*
 * Marks a DirtyTrackingBodyEditor as changed whenever its text document reports an insert, a
 * removal or an attribute change, by setting the editor's package-private dirty flag.
 */
package com.xk72.charles.gui.transaction.editors;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class BodyDirtyListener implements DocumentListener {
  private DirtyTrackingBodyEditor owner;

  BodyDirtyListener(DirtyTrackingBodyEditor owner) {
    this.owner = owner;
  }

  @Override
  public final void insertUpdate(DocumentEvent e) {
    owner.dirty = true;
  }

  @Override
  public final void removeUpdate(DocumentEvent e) {
    owner.dirty = true;
  }

  @Override
  public final void changedUpdate(DocumentEvent e) {
    // Attribute changes count as well, so the flag is set even when the characters themselves stay
    // the same.
    owner.dirty = true;
  }
}
