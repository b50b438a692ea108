/*
 * Presents a model view as a JTabbedPane whose tabs subclasses add through the add...Tab methods,
 * with menu actions that jump to a tab. Every change of selected tab goes through
 * TabChangeListener to refreshView, so the newly chosen tab is given the current view.
 * viewInSelectedTab then hands the nodes to whichever tab is showing, using the TransactionTab
 * stored on that tab's component. clear resets the general and summary panels as well as the
 * inherited view state.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.gui.transaction.general.DefaultGeneralPanel;
import com.xk72.charles.gui.transaction.general.GeneralActions;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.summary.SummaryPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class AbstractTabbedModelViewFrame extends ListeningViewFrame {
   /**
    * Created once in the constructor and returned by getComponent, so the tabs make up the whole
    * visible component of the frame.
    */
   public JTabbedPane tabbedPane;
   FormUtils chartView;
   protected GeneralPanel generalView;
   SummaryPanel summaryView;
   /**
    * Each action needs its tab to have been added first, because the view fields stay null until
    * then. The overview action selects generalView and the chart action selects chartView.
    */
   protected final AbstractAction overviewAction = new AbstractAction("Overview") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(generalView.getComponent());
      }
   };
   protected final AbstractAction summaryAction = new AbstractAction("Summary") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(summaryView.getComponent());
      }
   };
   protected final AbstractAction chartAction = new AbstractAction("Chart") {
      @Override
      public void actionPerformed(ActionEvent e) {
         tabbedPane.setSelectedComponent(chartView.getComponent());
      }
   };

   public AbstractTabbedModelViewFrame(ModelSelector modelSelector) {
      super(modelSelector);

      tabbedPane = new JTabbedPane();
      // The listener holds this frame, so each selection change calls refreshView; while no view
      // is set that call does nothing.
      tabbedPane.addChangeListener(new TabChangeListener(this));
   }

   @Override
   public Component getComponent() {
      return tabbedPane;
   }

   /**
    * Each add...Tab method builds a fresh view and appends it as the last tab, so the order of
    * calls in a subclass constructor fixes the tab order.
    */
   protected final void addChartTab() {
      chartView = new FormUtils(modelSelector);
      tabbedPane.add(chartView.getComponent(), chartView.getTitle());
   }

   protected final void addSummaryTab() {
      summaryView = new SummaryPanel(modelSelector);
      tabbedPane.add(summaryView.getComponent(), summaryView.getTitle());
   }

   protected final void addGeneralTab(GeneralActions actions) {
      generalView = new DefaultGeneralPanel(actions);
      tabbedPane.add(generalView.getComponent(), generalView.getTitle());
   }

   @Override
   public void clear() {
      super.clear();
      // The null checks cover subclasses that never add the general or summary tab.
      if (generalView != null) generalView.clear();
      if (summaryView != null) summaryView.clear();
   }

   protected final void viewInSelectedTab(ModelNode[] nodes) {
      // The cast assumes every tab component is a JComponent. The TransactionTab is looked up
      // under the "myClientProperty" client property, which whoever built the tab must have set.
      JComponent tabComponent = (JComponent)tabbedPane.getSelectedComponent();
      TransactionTab tab = (TransactionTab)tabComponent.getClientProperty("myClientProperty");
      if (tab != null) {
         tab.view(nodes);
      }
      else {
         // A selected tab without that property is treated as a programming error instead of being
         // silently skipped.
         throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
      }
   }
}
