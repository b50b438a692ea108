/*
 * A panel that, whichever constructor builds it, registers a PanelEnabledListener on its own
 * enabled property, so each change to the panel's enabled state reaches that listener.
 */
package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnableAwareJPanel extends JPanel {
    public EnableAwareJPanel() {
        installEnabledListener();
    }

    public EnableAwareJPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        installEnabledListener();
    }

    public EnableAwareJPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        installEnabledListener();
    }

    public EnableAwareJPanel(LayoutManager layout) {
        super(layout);
        installEnabledListener();
    }

    /**
     * Called from every constructor after super(...), so each instance gets exactly one such
     * listener.
     */
    private void installEnabledListener() {
        addPropertyChangeListener("enabled", new PanelEnabledListener(this));
    }
}
