package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.SessionNodeCache;

import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

/**
 * Applies the sequence filter, unless a later request replaced this one; a bad regular expression
 * is shown under the filter instead.
 */
final class SequenceFilterTask implements Runnable {
  private final AbstractSessionFrame frame;
  private final int sequence;

  SequenceFilterTask(AbstractSessionFrame frame, int sequence) {
    this.frame = frame;
    this.sequence = sequence;
  }

  public void run() {
    // The filter and the label are Swing state, so the work runs on the event thread whatever
    // thread calls run.
    SwingUtilities.invokeLater(() -> {
      // A later request changed the number, so this stale one does nothing.
      if (sequence != frame.sequenceFilterSequence) {
        return;
      }
      try {
        ((SessionNodeCache) frame.sequenceNav.getDataSource()).setFilter(frame.buildFilter());
        frame.sequenceHelp.setVisible(false);
      }
      catch (PatternSyntaxException e) {
        frame.sequenceHelp.setText("Invalid regular expression: " + e.getDescription());
        frame.sequenceHelp.setVisible(true);
      }
      // Showing or hiding the label changes the layout, so the parent lays out again.
      frame.sequenceHelp.getParent().revalidate();
    });
  }
}
