/*
 * A transaction viewer for protobuf content that passes editable and false to its superclass, does
 * nothing on reset, and styles its editor pane through TextAreaStyler.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.TextAreaStyler;
import com.xk72.charles.gui.transaction.viewers.AbstractTransactionViewer;

import javax.swing.JEditorPane;

final class ProtobufContentViewer extends AbstractTransactionViewer {
    public ProtobufContentViewer(boolean editable) {
        super(editable, false);
    }

    @Override
    protected final void reset(JEditorPane pane) {
    }

    @Override
    protected final void applyContentType(JEditorPane pane) {
        TextAreaStyler.apply(pane);
    }
}
