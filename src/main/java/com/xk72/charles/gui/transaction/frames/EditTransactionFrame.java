/*
 * Edit frame for an EditableTransaction: a TransactionEditor above Cancel, Revert and Execute
 * buttons, each wired to a listener that acts on the frame's current view. doView loads the
 * wrapped transaction into the editor, finish commits the editor's changes and clear empties it.
 * onModelChanged is overridden to do nothing, while the other listener callbacks inherited from
 * ListeningViewFrame still schedule refreshes.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.ViewerRegistry;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.DefaultTransactionEditor;
import com.xk72.charles.gui.transaction.TransactionEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class EditTransactionFrame extends ListeningViewFrame {
   private final JPanel editorPanel;
   final TransactionEditor transactionEditor;

   public EditTransactionFrame(ModelSelector modelSelector) {
      super(modelSelector);

      List viewers = ViewerRegistry.getViewers();
      // get(0) throws if the registry returns no viewers; the first viewer is passed as the third
      // argument next to the registry's request viewer.
      transactionEditor = new DefaultTransactionEditor(viewers, ViewerRegistry.getRequestViewer(), (TransactionViewer)viewers.get(0));
      transactionEditor.setEditable(true);

      editorPanel = new JPanel();
      editorPanel.setLayout(new BorderLayout());
      editorPanel.add(transactionEditor.getComponent(), BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      JButton cancelButton = new JButton("Cancel");
      JButton revertButton = new JButton("Revert");
      JButton executeButton = new JButton("Execute");
      buttonPanel.add(cancelButton);
      buttonPanel.add(revertButton);
      buttonPanel.add(executeButton);
      editorPanel.add(buttonPanel, BorderLayout.SOUTH);

      cancelButton.addActionListener(new DeleteTransactionListener(this));
      revertButton.addActionListener(new RevertTransactionListener(this));
      executeButton.addActionListener(new ExecuteTransactionListener(this));
      // This only allows Execute to become a root pane's default button; it does not make it one.
      executeButton.setDefaultCapable(true);
   }

   @Override
   public final boolean accept(Object o) {
      return o instanceof com.xk72.charles.model.EditableTransaction;
   }

   @Override
   protected final void addViewMenuItems(SwitchingMenu menu) {
   }

   @Override
   protected final void doView(Object o) {
      EditableTransaction trans = (EditableTransaction)o;
      // The editor is cleared before loading, so nothing from the previous transaction stays in
      // it.
      transactionEditor.clear();
      transactionEditor.setTransaction(trans.getTransaction(), 1);
   }

   @Override
   public final Component getComponent() {
      return editorPanel;
   }

   @Override
   public final boolean finish() {
      // The inherited finish always returns true, so the result comes from the editor's commit; a
      // failed commit makes finish return false.
      if (!super.finish())
         return false;

      return transactionEditor.commit();
   }

   @Override
   public final void clear() {
      super.clear();

      // super.clear first detaches this frame's listeners from the current transaction through
      // setCurrentView(null), and only then is the editor emptied.
      transactionEditor.clear();
   }

   @Override
   public final void onModelChanged(ModelEvent modelEvent) {
   }
}
