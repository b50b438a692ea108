/*
 * Tabbed frame that shows a single Transaction. doView passes the transaction to whichever tab is
 * selected, and each tab change re-runs the view, so a tab fills in when it is chosen.
 * showFindResult opens a search hit's node and then jumps to the request or response page. The
 * view menu gets six actions bound to the menu shortcut key with 1 to 6. clear and finish reset
 * the factory pages and the notes panel as well as the base state.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.ContentPanel;
import com.xk72.charles.gui.transaction.ViewerFactory;
import com.xk72.charles.gui.transaction.ViewerPage;
import com.xk72.charles.gui.transaction.general.TransactionGeneralActions;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The tabs are added in this order: General, request and response (added by the factory), Summary,
 * Chart and Notes.
 */
public final class TransactionViewFrame extends AbstractTabbedModelViewFrame {
   ContentPanel contentPanel;
   /**
    * Created in the constructor with this frame and its tabbed pane; it supplies the request and
    * response pages that the actions and find results select.
    */
   final ViewerFactory viewerFactory;
   private final AbstractAction notesAction = new AbstractAction("Notes") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(contentPanel.getComponent());
      }
   };

   private final AbstractAction requestAction = new AbstractAction("Request") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(viewerFactory.getRequestPage().getComponent());
      }
   };

   private final AbstractAction responseAction = new AbstractAction("Response") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(viewerFactory.getResponsePage().getComponent());
      }
   };

   public TransactionViewFrame(ModelSelector modelSelector) {
      super(modelSelector);

      addGeneralTab(new TransactionGeneralActions());

      viewerFactory = new TransactionViewerFactory(this, tabbedPane);

      addSummaryTab();

      addChartTab();

      addNotesTab();
   }

   @Override
   public final boolean accept(Object o) {
      return o instanceof Transaction;
   }

   public final void setHeaderLayout(int style) {
      // Style 1 always combines headers and body; any other value falls back to the user interface
      // configuration setting.
      if (style == 1) {
         viewerFactory.setCombineHeadersAndBody(true);
      }
      else {
         viewerFactory.setCombineHeadersAndBody(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
      }
   }

   private void addNotesTab() {
      contentPanel = new ContentPanel();
      tabbedPane.add(contentPanel.getComponent(), contentPanel.getTitle());
   }

   public final void showFindResult(SearchHit findResult) {
      // view runs first so the node becomes current; if the licence check defers it, the tab
      // switch below still happens.
      view(findResult.getNode());

      // Locations 1 and 2 go to the request page and 4 and 8 to the response page; any other value
      // only views the node and leaves the tab unchanged.
      switch (findResult.getLocation()) {
         case 1:
         case 2: {
            ViewerPage requestView = viewerFactory.getRequestPage();
            // Selecting the tab fires TabChangeListener, which refreshes the view into that page
            // before showFindResult is called on it.
            tabbedPane.setSelectedComponent(requestView.getComponent());
            requestView.showFindResult(findResult);
            break;
         }

         case 4:
         case 8: {
            ViewerPage responseView = viewerFactory.getResponsePage();
            tabbedPane.setSelectedComponent(responseView.getComponent());
            responseView.showFindResult(findResult);
            break;
         }
      }
   }

   @Override
   public final void clear() {
      super.clear();

      // Besides the base clear, this empties the request and response pages and the notes panel.
      viewerFactory.clear();
      contentPanel.clear();
   }

   @Override
   public final boolean finish() {
      if (!super.finish()) {
         return false;
      }

      // finish clears the frame, so afterwards no transaction is shown and the model listeners are
      // detached.
      clear();

      return true;
   }

   @Override
   protected final void doView(Object o) {
      // accept admits only Transaction objects, and this cast relies on that.
      Transaction t = (Transaction)o;
      // Goes to the inherited tab-delegating viewInSelectedTab, which passes the transaction to the
      // selected tab.
      viewInSelectedTab(new ModelNode[]{t});
   }

   @Override
   protected final void addViewMenuItems(SwitchingMenu menu) {
      JMenuItem item;

      // Each accelerator is a digit plus the platform's menu shortcut modifier, numbered 1 to 6 in
      // the order the items are added.
      item = menu.add(overviewAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      item = menu.add(requestAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      item = menu.add(responseAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      item = menu.add(summaryAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      item = menu.add(chartAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      item = menu.add(notesAction);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   }
}
