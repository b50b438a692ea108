package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.model.ModelNode;

/**
 * Selects each newly added transaction in the sequence while auto-scroll is on.
 */
final class SequenceNodeFilter implements ModelSelector {
  private final AbstractSessionFrame frame;

  SequenceNodeFilter(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public boolean select(ModelNode node) {
    // sequenceNav can be null here. Returns whether the node was selected, and false when
    // auto-scroll is off or paused.
    if (frame.autoScrollSequence && !frame.temporarilyDisableAutoScrollSequence && frame.sequenceNav != null) {
      return frame.sequenceNav.selectItem(node);
    }
    return false;
  }

  /** A find hit is selected by the session window itself. */
  public void select(SearchHit searchMatch) {
  }
}
