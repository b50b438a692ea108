package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.session.ViewerRegistry;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The Request or the Response page (index 1 or 2): the header and body viewers in one row of tabs,
 * or headers above and body below. The Response page may be shown below the Request page, in its tab.
 */
public class ViewerPage implements TransactionTab {
    /**
     * Passed as is to setTransaction, where 1 means the request and 2 the response.
     */
    private final int index;
    private final String title;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final TransactionViewerTabs[] tabs;
    /** The page shown below this one, in this page's tab. */
    private ViewerPage below;
    /** The tab that shows this page: its own panel, or that of the page it is shown below. */
    private JComponent tab = panel;

    public ViewerPage(int index, String title, boolean combineHeadersAndBody) {
        this.index = index;
        this.title = title;
        if (combineHeadersAndBody) {
            tabs = new TransactionViewerTabs[] { new TransactionViewerTabs(ViewerRegistry.getViewers()) };
            panel.add(tabs[0].getComponent(), BorderLayout.CENTER);
        } else {
            tabs = new TransactionViewerTabs[] { new TransactionViewerTabs(ViewerRegistry.getHeaderViewers()),
                    new TransactionViewerTabs(ViewerRegistry.getBodyViewers()) };
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs[0].getComponent(), tabs[1].getComponent());
            // The header tabs take 40% of any extra height and the body tabs 60%.
            split.setResizeWeight(0.4);
            panel.add(split, BorderLayout.CENTER);
        }
        // The frame finds this page from its component through this property.
        panel.putClientProperty("myClientProperty", this);
    }

    /**
     * Shows the page below this one, in this page's tab, which both then name as theirs.
     */
    public void showBelow(ViewerPage page) {
        below = page;
        page.tab = panel;
        // getComponent(0) is this page's own content. Adding it to the split takes it out of
        // panel, and the split then becomes the panel's only center.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel.getComponent(0), page.panel);
        split.setResizeWeight(0.5);
        panel.add(split, BorderLayout.CENTER);
    }

    @Override
    public void view(ModelNode[] nodes) {
        if (below != null) {
            // The page below has no tab of its own, so it gets its nodes from here.
            below.view(nodes);
        }
        if (nodes.length == 1 && nodes[0] instanceof Transaction) {
            for (TransactionViewerTabs t : tabs) {
                t.setTransaction((Transaction) nodes[0], index);
            }
        } else {
            clear();
        }
    }

    /**
     * Header hits (1 and 4) go to the header tabs, body hits to the body tabs.
     */
    public void showFindResult(SearchHit hit) {
        // Mask 5 is bits 1 and 4, so location 1, location 4 or any value with either bit counts as
        // a header hit.
        boolean header = (hit.getLocation() & 5) != 0;
        // With combined headers and body there is only tabs[0], so every hit goes there.
        tabs[tabs.length == 1 || header ? 0 : 1].find(hit);
    }

    public void clear() {
        for (TransactionViewerTabs t : tabs) {
            t.clear();
        }
    }

    @Override
    public JComponent getComponent() {
        return tab;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public boolean canDisplay() {
        for (TransactionViewerTabs t : tabs) {
            if (!t.canDeselect()) {
                return false;
            }
        }
        // This tab also shows the page below, so that page's tabs must agree as well.
        return below == null || below.canDisplay();
    }
}
