package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;

/**
 * One match of a search: the node, where in it (1 request header, 2 request body, 4 response
 * header, 8 response body) and the character range.
 */
public class SearchHit {
   /**
    * location holds one of the bit values SearchOptions uses for where.
    */
   private final ModelNode node;
   private final int location;
   private final int start;
   private final int end;

   public SearchHit(ModelNode node, int location, int start, int end) {
      this.node = node;
      this.location = location;
      this.start = start;
      this.end = end;
   }

   public ModelNode getNode() {
      return node;
   }

   public int getLocation() {
      return location;
   }

   public int getStart() {
      return start;
   }

   public int getEnd() {
      return end;
   }

   @Override
   public String toString() {
      // Any other location, including a combination of bits, gives empty text.
      switch (location) {
         case 1: return "Request Header";
         case 2: return "Request Body";
         case 4: return "Response Header";
         case 8: return "Response Body";
         default: return "";
      }
   }
}
