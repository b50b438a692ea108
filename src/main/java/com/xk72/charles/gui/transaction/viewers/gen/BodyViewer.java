/*
 * Shows the body as text for any transaction side that has one, whatever its content type, under
 * the title Body at priority 5.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.model.Transaction;

/**
 * Any body as text, whatever its type.
 */
public class BodyViewer extends TextViewer {

    public BodyViewer(boolean editable) {
        super(editable);
    }

    @Override
    public String getTitle() {
        return "Body";
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        return hasBody(transaction, index);
    }
}
