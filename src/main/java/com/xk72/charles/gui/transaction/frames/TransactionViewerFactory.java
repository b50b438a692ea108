/*
 * Inserts the request and response viewer pages into a tabbed pane and rebuilds them when the
 * headers-and-body setting changes. createPages makes the pages as two tabs, or, when request and
 * response are combined, as one tab holding the request page with the response page shown below
 * it. setCombineHeadersAndBody clears and removes the old pages, creates new ones at the same
 * index and restores the selected tab index.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.ViewerFactory;
import com.xk72.charles.gui.transaction.ViewerPage;

import javax.swing.JTabbedPane;

/**
 * Puts the Request and Response pages into the frame's tabs after the first tab, or into one tab,
 * request above response, when they are combined; makes them again when the headers-and-body
 * layout changes.
 */
final class TransactionViewerFactory implements ViewerFactory {
    private final JTabbedPane tabbedPane;
    private final int position;
    private ViewerPage requestPage;
    private ViewerPage responsePage;
    private boolean combine;

    TransactionViewerFactory(TransactionViewFrame frame, JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        // Taken before any page is inserted, so the pages always go just past the tabs already
        // present; with one existing tab, the request page lands at index 1.
        this.position = tabbedPane.getTabCount();
        // Read once here; later changes arrive only through setCombineHeadersAndBody.
        combine = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody();
        createPages();
    }

    private void createPages() {
        requestPage = new ViewerPage(1, "Request", combine);
        responsePage = new ViewerPage(2, "Response", combine);
        if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineRequestAndResponse()) {
            requestPage.showBelow(responsePage);
            // Only the request page's component becomes a tab, so removing that component in
            // setCombineHeadersAndBody takes away the combined tab.
            tabbedPane.insertTab("Request & Response", null, requestPage.getComponent(), null, position);
        } else {
            tabbedPane.insertTab(requestPage.getTitle(), null, requestPage.getComponent(), null, position);
            tabbedPane.insertTab(responsePage.getTitle(), null, responsePage.getComponent(), null, position + 1);
        }
    }

    @Override
    public ViewerPage getRequestPage() {
        return requestPage;
    }

    @Override
    public ViewerPage getResponsePage() {
        return responsePage;
    }

    @Override
    public void setCombineHeadersAndBody(boolean combine) {
        // Passing the current value returns without rebuilding anything.
        if (combine != this.combine) {
            this.combine = combine;
            // Saved before the tabs are removed and set again after createPages inserts the new
            // pages at the same position, so the same index is selected again.
            int selected = tabbedPane.getSelectedIndex();
            // Both pages are cleared before their components are dropped from the pane.
            clear();
            tabbedPane.remove(requestPage.getComponent());
            tabbedPane.remove(responsePage.getComponent());
            createPages();
            tabbedPane.setSelectedIndex(selected);
        }
    }

    @Override
    public void clear() {
        requestPage.clear();
        responsePage.clear();
    }
}
