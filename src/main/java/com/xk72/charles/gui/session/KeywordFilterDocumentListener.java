/*
 * Schedules the sequence filter on every edit of the keyword field's document, whether text is
 * inserted, removed or its attributes change, so the shown transactions track the keyword as
 * typed.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filters the sequence again as the keyword is typed.
 */
final class KeywordFilterDocumentListener implements DocumentListener {
  private final AbstractSessionFrame frame;

  KeywordFilterDocumentListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public void insertUpdate(DocumentEvent e) {
    frame.scheduleFilter();
  }

  public void removeUpdate(DocumentEvent e) {
    frame.scheduleFilter();
  }

  public void changedUpdate(DocumentEvent e) {
    frame.scheduleFilter();
  }
}
