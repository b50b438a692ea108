/*
 * Orders session nodes by start time. When two start times are equal, a Transaction sorts before
 * any node that is not a Transaction. Two nodes of the same kind with equal times compare as 0.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimedItem;
import com.xk72.charles.model.TimestampComparisons;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

public final class NodeComparator implements Comparator{
   private static int compareNodes(ModelNode n1, ModelNode n2) {
      // Both nodes are cast to TimedItem, so a node that is not one causes a ClassCastException.
      int res = TimestampComparisons.compareStartTimes((TimedItem)n1, (TimedItem)n2);
      if(res == 0) {
         if(n1 instanceof Transaction) {
            if(!(n2 instanceof Transaction)) {
               res = -1;
            }
         } else if(n2 instanceof Transaction) {
            res = 1;
         }
      }

      return res;
   }

   @Override
   public final int compare(Object o1, Object o2) {
      ModelNode n1 = (ModelNode)o1;
      ModelNode n2 = (ModelNode)o2;
      int res = TimestampComparisons.compareStartTimes((TimedItem)n1, (TimedItem)n2);
      // The tie-break applies only when exactly one of the two nodes is a Transaction. Otherwise
      // res stays 0.
      if(res == 0) {
         if(n1 instanceof Transaction) {
            if(!(n2 instanceof Transaction)) {
               res = -1;
            }
         } else if(n2 instanceof Transaction) {
            res = 1;
         }
      }

      return res;
   }
}
