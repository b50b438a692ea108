/*
 * Turns a tab switch in TransactionViewerTabs into loading that viewer with the current
 * transaction and marking it as the user's choice; events during a rebuild, or before any
 * transaction, are ignored.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {

    private TransactionViewerTabs tabs;

    TabChangeListener(TransactionViewerTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        if (tabs.transaction != null && !tabs.updating) {
            TransactionViewer viewer = tabs.showCurrentViewer(tabs.transaction, tabs.viewIndex);
            tabs.reorderViewer(viewer);
            tabs.fallbackSelected = false;

            // keep the tab of the viewer actually shown selected
            if (viewer != null && tabs.tabbedPane.getSelectedComponent() != viewer.getComponent()) {
                tabs.tabbedPane.setSelectedComponent(viewer.getComponent());
            }
        }
    }
}
