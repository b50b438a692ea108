/*
 * Registers the frame as model and descendant listener on whatever it currently shows, either one
 * ModelNode or an array of them, and turns each model event into a coalesced refresh.
 * setCurrentView moves the listeners from the old view to the new one. The three flags are guarded
 * by the frame's monitor and shared with ViewRefreshTask, which keeps at most one refresh task
 * queued at a time.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

public abstract class ListeningViewFrame extends AbstractViewFrame implements ModelListener, ModelDescendantListener {
   /**
    * refreshing is true while ViewRefreshTask runs refreshView, refreshQueued while a task is
    * queued or running, and dirty records events that arrive during a refresh.
    */
   boolean refreshing;
   boolean refreshQueued;
   boolean dirty;

   public ListeningViewFrame(ModelSelector modelSelector) {
      super(modelSelector);
   }

   @Override
   protected void setCurrentView(Object o) {
      Object current = getCurrentView();
      // A view that is not an array is cast to ModelNode, so any other kind of view object throws
      // a ClassCastException here.
      if (current != null) {
         if (current instanceof ModelNode[]) {
            removeListeners((ModelNode[])current);
         }
         else {
            ((ModelNode)current).removeModelListener(this);
            ((ModelNode)current).removeModelDescendantListener(this);
         }
      }
      if (o != null) {
         if (o instanceof ModelNode[]) {
            removeListeners((ModelNode[])o); // avoid being added twice
            addListeners((ModelNode[])o);
         }
         else {
            ((ModelNode)o).removeModelListener(this);
            ((ModelNode)o).removeModelDescendantListener(this);

            ((ModelNode)o).addModelListener(this);
            ((ModelNode)o).addModelDescendantListener(this);
         }
      }
      // The listeners are moved before the field changes, so getCurrentView above still returns
      // the old view.
      super.setCurrentView(o);
   }

   private void addListeners(ModelNode[] modelNodes) {
      for (ModelNode n : modelNodes) {
         n.addModelListener(this);
         n.addModelDescendantListener(this);
      }
   }

   private void removeListeners(ModelNode[] modelNodes) {
      for (ModelNode n : modelNodes) {
         n.removeModelListener(this);
         n.removeModelDescendantListener(this);
      }
   }

   // Coalesces model events into a single refresh on the event thread; events
   // arriving during a refresh cause one more refresh afterwards.
   private synchronized void scheduleRefresh() {
      // Events that arrive while a refresh is queued but not yet running are absorbed, because
      // that refresh will read the latest state; e.g. three quick events queue one
      // ViewRefreshTask.
      if (!refreshQueued) {
         refreshQueued = true;
         SwingUtilities.invokeLater(new ViewRefreshTask(this));
      }
      else if (refreshing) {
         dirty = true;
      }
   }

   @Override
   public void modelChanged(ModelEvent modelEvent) {
      scheduleRefresh();
   }

   @Override
   public void modelChildAdded(ModelEvent modelEvent) {
      scheduleRefresh();
   }

   @Override
   public void modelChildRemoved(ModelEvent modelEvent) {
      scheduleRefresh();
   }

   @Override
   public final void onChildAdded(ModelEvent modelEvent) {
      scheduleRefresh();
   }

   @Override
   public void onModelChanged(ModelEvent modelEvent) {
      scheduleRefresh();
   }

   @Override
   public final void onChildRemoved(ModelEvent modelEvent) {
      scheduleRefresh();
   }
}
