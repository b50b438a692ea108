package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.editors.BodyTextEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.HeadersTreeEditor;
import com.xk72.charles.gui.transaction.editors.RawEditor;
import com.xk72.charles.gui.transaction.editors.URLEditor;
import com.xk72.charles.gui.transaction.editors.json.JSONTextBodyEditor;
import com.xk72.charles.gui.transaction.editors.json.JSONTreeBodyEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.FormBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.QueryStringBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The viewers given, or when editable the editors, in tabs over one part of a transaction. Each
 * editor writes back as its tab is left; commit writes back the open one. The request viewer is
 * among the viewers given, so it needs no place of its own.
 */
public class DefaultTransactionEditor implements TransactionEditor {
    private final List<TransactionViewer> viewers;
    private final TransactionViewer defaultViewer;
    private final JPanel panel = new JPanel(new BorderLayout());
    private TransactionViewerTabs tabs;

    public DefaultTransactionEditor(List<TransactionViewer> viewers, TransactionViewer requestViewer, TransactionViewer defaultViewer) {
        this.viewers = viewers;
        this.defaultViewer = defaultViewer;
        // Builds the viewer tabs here, so clear, setTransaction, commit and discard always have
        // tabs to work on.
        setEditable(false);
    }

    @Override
    public void setEditable(boolean editable) {
        // The editors are made anew on each switch, so no edits carry over from an earlier
        // editable spell.
        List<TransactionViewer> shown = editable ? Arrays.asList(new URLEditor(), new QueryStringBodyEditor(true), new HeadersEditor(), new HeadersTreeEditor(),
                new RawEditor(), new BodyTextEditor(), new FormBodyEditor(true), new JSONTextBodyEditor(), new JSONTreeBodyEditor(), new MultipartBodyEditor(),
                new ProtocolBuffersBodyEditor(), new ProtocolBuffersTreeBodyEditor()) : viewers;
        tabs = new TransactionViewerTabs(shown);
        // indexOf gives -1 when the default viewer is not among those shown, as with the editors.
        // The max then picks the first tab.
        tabs.setDefaultViewerIndex(Math.max(0, shown.indexOf(defaultViewer)));
        // editors show the transaction afresh on each tab, as another tab may have changed it
        tabs.setAlwaysReshow(editable);
        // The old tabs are replaced, not kept beside the new ones. The new tabs show nothing until
        // setTransaction runs again.
        panel.removeAll();
        panel.add(tabs.getComponent(), BorderLayout.CENTER);
        // Without this the new tabs are not laid out and the panel keeps its old layout.
        panel.revalidate();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void clear() {
        tabs.clear();
    }

    @Override
    public void setTransaction(Transaction transaction, int index) {
        tabs.setTransaction(transaction, index);
    }

    @Override
    public boolean commit() {
        // Leaving the open tab is what writes its editor back. It is false while that editor's
        // content cannot be written.
        return tabs.canDeselect();
    }

    @Override
    public void discard() {
        tabs.discard();
    }
}
