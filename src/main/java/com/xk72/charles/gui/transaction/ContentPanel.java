/*
 * Shows the notes of a single selected transaction, read-only, one per line, with wrapping at word
 * boundaries. view rebuilds the whole text on each call, and any other selection leaves the area
 * empty.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEvents;

import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Notes tab: the notes that tools added to the transaction, one a line.
 */
public class ContentPanel implements TransactionTab {
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(textArea);

    public ContentPanel() {
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane.putClientProperty("myClientProperty", this);
    }

    @Override
    public void view(ModelNode[] nodes) {
        StringBuilder text = new StringBuilder();
        // Several nodes, or a node that is not a transaction, give empty text; a transaction with
        // no notes property also gives empty text, since the loop checks for null.
        if (nodes.length == 1 && nodes[0] instanceof Transaction) {
            List<?> notes = (List<?>) ((Transaction) nodes[0]).getProperty(TransactionEvents.NOTES);
            for (int i = 0; notes != null && i < notes.size(); i++) {
                text.append(notes.get(i)).append('\n');
            }
        }
        textArea.setText(text.toString());
        // Putting the caret at the start makes a long list open at its first note.
        textArea.setCaretPosition(0);
    }

    @Override
    public JScrollPane getComponent() {
        return scrollPane;
    }

    @Override
    public String getTitle() {
        return "Notes";
    }

    public void clear() {
        textArea.setText("");
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public boolean canDisplay() {
        return true;
    }
}
