/*
 * A label whose enabled state mirrors an owner component's: it is copied once here and again on
 * each later change.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnableAwareJLabel extends JLabel {
    public EnableAwareJLabel(String text, JComponent owner) {
        super(text);
        owner.addPropertyChangeListener("enabled", new LabelEnabledListener(this));
        setEnabled(owner.isEnabled());
    }
}
