/*
 * Keeps a time-sorted list of a session's TimedItem nodes, pairing each node with a value built by
 * the subclass. The constructor registers for descendant events, calls initialize(), and then
 * walks the session tree. Later model events become Add, Remove and Refresh tasks queued on the
 * Swing event thread, and these call back into the synchronized add, remove and update methods. A
 * filter and a size limit trim the list, dropping the earliest nodes first, and rescan the session
 * whenever they may admit more nodes.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.gui.navigator.ListenerRegistry;
import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TimedItem;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public abstract class SessionNodeCache extends ListenerRegistry<ModelNode> implements ModelDescendantListener{
   private final Session session;
   private ModelNodeFilter filter;
   private int maxSize;

   protected SortedArrayList<ModelNode> sortedNodes;
   /**
    * Nodes are weak keys, so an entry lasts only while its node is reachable elsewhere. The
    * containsKey check in addNode uses this map to keep duplicates out.
    */
   final Map<ModelNode, Object> valuesByNode = new WeakHashMap();
   private final ModelSelector selector;

   /**
    * This flag is true only from entry creation through selection within addNode. Subclass code
    * called during that span can use it to tell that an add is in progress.
    */
   private boolean adding;

   public SessionNodeCache(Session session, ModelSelector selector) {
      this.session = session;
      this.selector = selector;
      this.sortedNodes = new SortedArrayList(new NodeComparator());

      session.addModelDescendantListener(this);
      // initialize() runs before the session walk, so subclass state is ready before createEntry
      // is first called.
      initialize();
      addDescendants(session);
   }

   protected abstract void initialize();

   public final Session getSession() {
      return session;
   }

   /**
    * A TimedItem is added and its children are not visited. Any other node has its children walked
    * while its own lock is held.
    */
   private void addDescendants(ModelNode node) {
      if(node instanceof TimedItem) {
         addNode(node);
      } else {
         synchronized(node) {
            List children = node.getChildren();

            for(int i = 0; i < children.size(); ++i) {
               addDescendants((ModelNode)children.get(i));
            }
         }
      }

   }

   private static boolean isTimedItem(ModelNode node) {
      return node instanceof TimedItem;
   }

   final synchronized void addNode(ModelNode node) {
      // A null filter accepts every node.
      if(!this.valuesByNode.containsKey(node) && (this.filter == null || this.filter.accept(node))) {
         this.adding = true;
         Object value = this.createEntry(node, this.sortedNodes.addSorted(node));
         this.valuesByNode.put(node, value);
         // A maxSize of 0 or less means no limit. With maxSize 3, adding a fourth node removes
         // index 0, the one with the earliest start time.
         if(this.maxSize > 0) {
            while(this.sortedNodes.size() > this.maxSize) {
               this.removeAt(0);
            }
         }

         if(this.selector != null) {
            this.selector.select(node);
         }

         this.adding = false;
         // Listeners are notified only after the flag is cleared.
         this.notifyItemChanged(node);
      }

   }

   public final boolean isAdding() {
      return this.adding;
   }

   protected final synchronized Object getValue(ModelNode node) {
      return this.valuesByNode.get(node);
   }

   protected abstract Object createEntry(ModelNode node, int index);

   final synchronized void removeNode(ModelNode node) {
      // removeSorted returns -1 for a node that is not held, and then nothing changes.
      int index = this.sortedNodes.removeSorted(node);
      if(index != -1) {
         Object value = this.valuesByNode.remove(node);
         if(value != null) {
            this.onEntryRemoved(index, value);
            this.notifyItemRemoved(node);
         }
      }

   }

   public final int indexOf(ModelNode node) {
      return this.sortedNodes.indexOf(node);
   }

   public final int size() {
      return this.sortedNodes.size();
   }

   protected abstract void onEntryRemoved(int index, Object value);

   /**
    * Trimming by index drops the entry but does not notify listeners, unlike removeNode.
    */
   private synchronized void removeAt(int index) {
      ModelNode node = this.sortedNodes.remove(index);
      if(node != null) {
         Object value = this.valuesByNode.remove(node);
         if(value != null) {
            this.onEntryRemoved(index, value);
         }
      }

   }

   private synchronized ModelNode getNodeAt(int index) {
      return this.sortedNodes.get(index);
   }

   @Override
   public final void onChildAdded(ModelEvent event) {
      ModelNode node = event.getSubject();
      if(isTimedItem(node)) {
         // The listener does not apply the change itself. The change is applied later on the Swing
         // event thread.
         SwingUtilities.invokeLater(new AddNodeTask(this, node));
      }

   }

   @Override
   public final void onChildRemoved(ModelEvent event) {
      ModelNode node = event.getSubject();
      if(isTimedItem(node)) {
         SwingUtilities.invokeLater(new RemoveNodeTask(this, node));
      }

   }

   @Override
   public final void onModelChanged(ModelEvent event) {
      // Unlike the child events, this uses the event source, which is the node that changed.
      ModelNode node = (ModelNode)event.getSource();
      if(isTimedItem(node)) {
         SwingUtilities.invokeLater(new RefreshNodeTask(this, node));
      }

   }

   protected abstract void updateEntry(ModelNode node, Object value);

   private ModelNodeFilter getFilter() {
      return this.filter;
   }

   public final synchronized void setFilter(ModelNodeFilter filter) {
      // This flag records whether a filter was already set before this call.
      boolean removed = this.filter != null;
      this.filter = filter;
      if(filter != null) {
         for(int i = 0; i < this.sortedNodes.size(); ++i) {
            ModelNode node = this.sortedNodes.get(i);
            if(!filter.accept(node)) {
               this.removeAt(i);
               // Stepping back re-checks slot i, which now holds the next node. For example,
               // removing at index 2 shifts the node at 3 into 2.
               --i;
            }
         }
      }

      // nodes rejected by the previous filter may be accepted now
      if(removed) {
         this.addDescendants(this.session);
      }

   }

   private int getMaxSize() {
      return this.maxSize;
   }

   public final synchronized void setMaxSize(int maxSize) {
      this.maxSize = maxSize;
      // A value of 0 or less only lifts the limit and does not rescan. A positive limit trims the
      // earliest nodes. If the list is then below the limit, the session is rescanned; addNode
      // skips nodes it already holds and trims again.
      if(maxSize > 0) {
         while(this.sortedNodes.size() > maxSize) {
            this.removeAt(0);
         }

         if(this.sortedNodes.size() < maxSize) {
            this.addDescendants(this.session);
         }
      }

   }
}
