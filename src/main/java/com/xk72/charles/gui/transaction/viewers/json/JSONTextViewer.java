/*
 * Shows the message body as formatted JSON text. parse runs the body text through TextFormatter
 * and gives the result to a TextAreaViewer, which can be built editable. Find support selects a
 * hit's range in that text component later, on the event thread, through JSONTextFindSelector.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextAreaViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.util.TextFormatter;

import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class JSONTextViewer extends JSONViewerBase {
    protected AbstractTransactionViewer viewer;

    public JSONTextViewer() {
        this(false);
    }
    
    public JSONTextViewer(boolean editable) {
        viewer = new TextAreaViewer(editable);
    }
    
    @Override
    public final String getTitle() {
        return "JSON Text";
    }

    @Override
    public ScrollPaneContent parse(Transaction t, int type) {
        String text = getBodyText(t, type);
        String s = TextFormatter.format(text);
        // When the formatter yields null, no view is returned rather than an error panel.
        if (s != null) {
            return viewer.createPanel(s);
        }
        return null;
    }


    @Override
    public final Integer findScore(SearchHit hit) {
        // Only hit types 2 and 8 are searched here. Other types return null, and matching types
        // report 0.
        if (hit.getLocation() != 2 && hit.getLocation() != 8) {
            return null;
        } else {
            return new Integer(0);
        }
    }
    
    @Override
    public final void find(SearchHit hit) {
        // The selection is deferred with invokeLater so it runs on the event thread after pending
        // UI work.
        SwingUtilities.invokeLater(new JSONTextFindSelector(this, hit));
    }


    @Override
    public final void addMouseListener(MouseListener mouseListener) {
        viewer.getTextComponent().addMouseListener(mouseListener);
    }

}
