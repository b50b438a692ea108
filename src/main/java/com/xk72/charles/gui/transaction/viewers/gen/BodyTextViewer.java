package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.model.Transaction;

/**
 * The body as text on every transaction, with or without a body, so that one can be written.
 */
public class BodyTextViewer extends TextViewer {

    public BodyTextViewer(boolean editable) {
        super(editable);
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        // Accepts even with no body, so there is an empty area to type one into.
        return true;
    }
}
