/*
 * When run, reads the cache's stored value for the node and asks the cache to update that entry.
 * Nodes that have been removed or filtered out have no value and are skipped.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class RefreshNodeTask implements Runnable{
   private SessionNodeCache owner;
   private ModelNode node;

   RefreshNodeTask(SessionNodeCache owner, ModelNode node) {
      this.owner = owner;
      this.node = node;
   }

   @Override
   public final void run() {
      Object value;
      // The lookup holds the cache's lock, the same lock its synchronized methods use. The update
      // call runs after that lock is released.
      synchronized(this.owner) {
         value = this.owner.valuesByNode.get(this.node);
      }

      if(value != null) {
         this.owner.updateEntry(this.node, value);
      }

   }
}
