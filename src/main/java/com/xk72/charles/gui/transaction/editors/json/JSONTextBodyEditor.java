/*
 * An editable text view of a JSON body. Each parse attaches a TextChangeListener that marks the
 * editor dirty on any document change. canDeselect writes the edited text back to the transaction
 * part only when it is dirty, then detaches the listener.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.json.JSONTextViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.event.DocumentListener;

public final class JSONTextBodyEditor
        extends JSONTextViewer {

    private final DocumentListener changeListener;
    private Transaction transaction;
    private int transactionPart;

    volatile boolean dirty = false;

    public JSONTextBodyEditor() {
        super(true);
        changeListener = new TextChangeListener(this);
    }

    private void markDirty() {// Mark the text as changed so save writes it back
        dirty = true;
    }

    @Override
    protected final String getBodyText(Transaction transaction, int transactionPart) {
        String s = super.getBodyText(transaction, transactionPart);
        // An absent body becomes an empty string, so the text area is simply blank.
        if (s == null)
            return "";
        return s;
    }

    @Override
    public final ScrollPaneContent parse(Transaction transaction, int transactionPart) {
        // Every time the view is reparsed, register a listener for changes on the text component
        this.transaction = transaction;
        this.transactionPart = transactionPart;
        ScrollPaneContent result = super.parse(transaction, transactionPart);
        // The listener is added after super.parse has loaded the text, so loading does not count
        // as an edit.
        viewer.getTextComponent().getDocument().addDocumentListener(changeListener);
        // Reset here, so a flag left over from the previous transaction does not save freshly
        // loaded text.
        dirty = false;
        return result;
    }

    @Override
    public final boolean canDeselect() {
        // When the superclass refuses, nothing is saved and the listener stays attached.
        if (!super.canDeselect())
            return false;

        if (transaction != null && dirty) {
            // store any updated text
            String text = viewer.getTextComponent().getText();
            setBodyText(transaction, transactionPart, text);
        }
        
        viewer.getTextComponent().getDocument().removeDocumentListener(changeListener);
        return true;
    }
}
