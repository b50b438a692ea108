/*
 * Packs a PackAwareJDialog the first time it is activated, then removes itself so later
 * activations keep the size, and only then calls packed().
 */
package com.xk72.charles.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PackOnActivateListener extends WindowAdapter {
    private PackAwareJDialog dialog;

    PackOnActivateListener(PackAwareJDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowActivated(WindowEvent e) {
        dialog.pack();
        dialog.removeWindowListener(this);
        dialog.packed();
    }
}
