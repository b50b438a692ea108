/*
 * Defers removing one node from a SessionNodeCache until the task runs. The cache ignores nodes it
 * does not hold.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class RemoveNodeTask implements Runnable{
   private SessionNodeCache owner;
   private ModelNode node;

   RemoveNodeTask(SessionNodeCache owner, ModelNode node) {
      this.owner = owner;
      this.node = node;
   }

   @Override
   public final void run() {
      this.owner.removeNode(this.node);
   }
}
