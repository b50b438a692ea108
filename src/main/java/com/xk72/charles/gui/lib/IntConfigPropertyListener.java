package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class IntConfigPropertyListener implements PropertyChangeListener {
    private String propertyName;
    private MemoryJSplitPane pane;

    /**
     * The pane argument is not stored; only the property name is kept.
     */
    IntConfigPropertyListener(MemoryJSplitPane pane, String name) {
        propertyName = name;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Expects a Number as new value; any other type throws ClassCastException.
        // Each change is written straight to the user interface configuration under the given
        // name.
        CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setIntProperty(propertyName, ((Number) evt.getNewValue()).intValue());
    }
}
