package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JSplitPane;

/**
 * A split pane that keeps its divider where the user last put it, under a key in the user
 * interface settings.
 */
public class MemoryJSplitPane extends JSplitPane {
  public MemoryJSplitPane(int orientation, String key, int defaultLocation) {
    super(orientation);
    // Uses the remembered location, or defaultLocation when nothing is stored. The listener writes
    // each later move back under the same key.
    setDividerLocation(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getIntProperty(key, defaultLocation));
    addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new IntConfigPropertyListener(this, key));
  }
}
