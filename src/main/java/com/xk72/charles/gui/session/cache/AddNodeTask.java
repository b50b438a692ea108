/*
 * Defers adding one node to a SessionNodeCache until the task runs; the cache queues it on the
 * Swing event thread.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class AddNodeTask implements Runnable{
   private SessionNodeCache owner;
   private ModelNode node;

   AddNodeTask(SessionNodeCache owner, ModelNode node) {
      this.owner = owner;
      this.node = node;
   }

   @Override
   public final void run() {
      this.owner.addNode(this.node);
   }
}
