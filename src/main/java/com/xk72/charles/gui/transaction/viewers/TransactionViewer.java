package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * One view of a transaction's request or response. Index bit 1 means the request, otherwise the
 * response.
 */
public interface TransactionViewer {

    /**
     * The content types a Viewer Mappings entry can force a request or response to be viewed as.
     */
    enum ViewerContentType {
        JSON("JSON"), PROTOBUF("Protocol Buffers");

        private final String displayName;

        ViewerContentType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    JComponent getComponent();

    ViewerContentType getViewerContentType();

    /**
     * Whether this viewer can show that side; an odd index is the request, an even one the
     * response.
     */
    boolean accepts(Transaction transaction, int index);

    int getPriority();

    String getTitle();

    int getSupportedModes();

    void addMouseListener(MouseListener listener);

    /**
     * The index follows the same bit rule as accepts.
     */
    void setTransaction(Transaction transaction, int index);

    /**
     * How well this viewer can show the hit, or null when it cannot.
     */
    Integer findScore(SearchHit hit);

    void find(SearchHit hit);

    void clear();

    /**
     * Called before another viewer or transaction is shown; an editor commits here and returns
     * false to keep its tab.
     */
    boolean canDeselect();
}
