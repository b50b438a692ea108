/*
 * Orders search hits for the results list, first by the time of their node and then by position.
 * When two timed nodes share a start time, or neither node is timed, ties go to the hit's start
 * offset, then its end offset, and then the string forms of the nodes.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimedItem;
import com.xk72.charles.model.TimestampComparisons;

import java.util.Comparator;

final class HitComparator implements Comparator {
   private HitComparator() {
   }

   /**
    * Applies the same ordering as compare, written as a static helper that takes SearchHit values
    * directly.
    */
   private static int compareHits(SearchHit firstHit, SearchHit secondHit) {
      ModelNode firstNode = firstHit.getNode();
      ModelNode secondNode = secondHit.getNode();
      if (firstNode instanceof TimedItem) {
         if (!(secondNode instanceof TimedItem)) {
            return -1;
         }

         if (TimestampComparisons.compareStartTimes((TimedItem)firstNode, (TimedItem)secondNode) < 0) {
            return 1;
         }

         if (TimestampComparisons.compareStartTimes((TimedItem)firstNode, (TimedItem)secondNode) > 0) {
            return -1;
         }
      } else if (secondNode instanceof TimedItem) {
         return 1;
      }

      int result;
      if (firstHit.getStart() < secondHit.getStart()) {
         return -1;
      } else if (firstHit.getStart() > secondHit.getStart()) {
         return 1;
      } else if (firstHit.getEnd() < secondHit.getEnd()) {
         return -1;
      } else if (firstHit.getEnd() > secondHit.getEnd()) {
         return 1;
      } else if ((result = firstNode.toString().compareTo(secondNode.toString())) != 0) {
         return result;
      } else if (firstHit.getEnd() < secondHit.getEnd()) {
         return -1;
      } else {
         return firstHit.getEnd() > secondHit.getEnd() ? 1 : 0;
      }
   }

   @Override
   public final int compare(Object first, Object second) {
      SearchHit firstHit = (SearchHit)first;
      SearchHit secondHit = (SearchHit)second;
      ModelNode firstNode = firstHit.getNode();
      ModelNode secondNode = secondHit.getNode();
      // Timed nodes come before untimed ones, in reverse start-time order
      if (firstNode instanceof TimedItem) {
         if (!(secondNode instanceof TimedItem)) {
            return -1;
         }

         // A negative result from compareStartTimes yields 1 and a positive one yields -1, which
         // inverts that comparison; equal times fall through to the offset checks.
         if (TimestampComparisons.compareStartTimes((TimedItem)firstNode, (TimedItem)secondNode) < 0) {
            return 1;
         }

         if (TimestampComparisons.compareStartTimes((TimedItem)firstNode, (TimedItem)secondNode) > 0) {
            return -1;
         }
      } else if (secondNode instanceof TimedItem) {
         return 1;
      }

      // Offsets are compared without regard to the part they came from, so a body hit at 5 sorts
      // before a header hit at 12 in the same transaction.
      if (firstHit.getStart() < secondHit.getStart()) {
         return -1;
      } else if (firstHit.getStart() > secondHit.getStart()) {
         return 1;
      } else if (firstHit.getEnd() < secondHit.getEnd()) {
         return -1;
      } else if (firstHit.getEnd() > secondHit.getEnd()) {
         return 1;
      } else {
         int result;
         // Distinct nodes with equal times and equal offsets are ordered by their toString text.
         if ((result = firstNode.toString().compareTo(secondNode.toString())) != 0) {
            return result;
         } else if (firstHit.getEnd() < secondHit.getEnd()) {
            return -1;
         } else {
            return firstHit.getEnd() > secondHit.getEnd() ? 1 : 0;
         }
      }
   }

   /**
    * Package constructor used by FindResultsDialog; the byte argument is ignored.
    */
   HitComparator(byte unused) {
      this();
   }
}
