/*
 * Supplies a plain text area as the base viewer's text component. Word-boundary wrapping takes
 * effect only when line wrap is on, and the one-argument constructor leaves it off.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.AbstractTransactionViewer;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Shows text in a plain text area.
 */
public class TextAreaViewer extends AbstractTransactionViewer {

    public TextAreaViewer(boolean editable) {
        this(editable, false);
    }

    public TextAreaViewer(boolean editable, boolean lineWrap) {
        super(editable, lineWrap);
    }

    @Override
    protected JTextComponent createTextComponent() {
        JTextArea area = new ScrollControlledTextArea();
        area.setLineWrap(isLineWrap());
        area.setWrapStyleWord(true);
        return area;
    }
}
