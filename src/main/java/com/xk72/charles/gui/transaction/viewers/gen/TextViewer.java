/*
 * Decides whether a body is text and shows it through an inner TextAreaViewer. Panels, mouse
 * listeners and search selection all go to that inner viewer's text component.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * The body as text, for bodies that are text.
 */
public class TextViewer extends AbstractScrollPaneTransactionViewer {
    /**
     * One inner viewer serves every parse, so listeners added to its text component stay in place.
     */
    protected final AbstractTransactionViewer textView;

    public TextViewer(boolean editable) {
        textView = new TextAreaViewer(editable);
    }

    @Override
    public String getTitle() {
        return "Text";
    }

    @Override
    public int getPriority() {
        return 6;
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        // The content type comes from the headers and the transaction's path.
        return hasBody(transaction, index) && isText(ContentHeaders.getContentType(getHeaders(transaction, index), transaction.getPath()), getBody(transaction, index));
    }

    /**
     * A textual content type, or no type and no NUL byte in the first kilobyte.
     */
    static boolean isText(String contentType, byte[] body) {
        // A declared type decides on its own, case-sensitively. "application/json" is text, and
        // "image/png" is not even when it has no NUL bytes.
        if (contentType != null) {
            return contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml") || contentType.contains("javascript")
                    || contentType.equals("application/x-www-form-urlencoded");
        }
        // With no type, only the first min(length, 1024) bytes are scanned. A null body counts as
        // text.
        for (int i = 0; body != null && i < Math.min(body.length, 1024); i++) {
            if (body[i] == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ScrollPaneContent parse(Transaction transaction, int index) {
        String text = getBodyText(transaction, index);
        // No body text gives no panel.
        return text != null ? textView.createPanel(text) : null;
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        textView.getTextComponent().addMouseListener(listener);
    }

    @Override
    public Integer findScore(SearchHit hit) {
        // Scores hits whose location has bit 2 or bit 8 set (mask 10).
        return (hit.getLocation() & 10) != 0 ? Integer.valueOf(1) : null;
    }

    @Override
    public void find(SearchHit hit) {
        // Deferred to the event thread. Focus is taken before the hit's offsets are selected.
        SwingUtilities.invokeLater(() -> {
            textView.getTextComponent().grabFocus();
            textView.getTextComponent().select(hit.getStart(), hit.getEnd());
        });
    }
}
