package com.xk72.charles.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that packs itself again when it is first activated, when wrapped text has its real
 * height, and then calls packed so that a subclass can adjust its size or place.
 */
public class PackAwareJDialog extends JDialog {

    public PackAwareJDialog(Dialog owner, String title) {
        super(owner, title);
        // Both constructors register the same listener, so dialogs with either kind of owner get
        // the repack.
        addWindowListener(new PackOnActivateListener(this));
    }

    public PackAwareJDialog(Frame owner, String title) {
        super(owner, title);
        addWindowListener(new PackOnActivateListener(this));
    }

    /**
     * Called after the repack on first activation. It does nothing unless a subclass overrides it.
     */
    protected void packed() {
    }
}
