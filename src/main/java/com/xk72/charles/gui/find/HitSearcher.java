/*
 * Collects every occurrence of the search text in the transactions under a root node. findHits
 * replaces the hit list and runs the inherited traverse on the root. visit handles each node: for
 * a transaction, or for the source transaction of a wrapped node, it turns the selected parts into
 * strings and scans them. Because each call makes a new list, a list returned earlier is left
 * unchanged.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeSink;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;

import java.util.ArrayList;
import java.util.List;

public final class HitSearcher extends ModelNodeSink {
   private final SearchOptions options;
   private final ModelNode root;
   private List<SearchHit> hits;

   public HitSearcher(SearchOptions options, ModelNode root) {
      this.options = options;
      this.root = root;
   }

   public final List<SearchHit> findHits() {
      this.hits = new ArrayList<>();
      this.traverse(this.root);
      return this.hits;
   }

   private void searchTransaction(Transaction transaction, ModelNode node) {
      // Each of the four parts is scanned only when it is present and its bit is set in the where
      // mask; that bit is stored in each hit.
      if (transaction.getRequestHeader() != null && (this.options.getWhere() & 1) != 0) {
         this.hits.addAll(this.findMatches(node, 1, transaction.getRequestHeader().toString()));
      }

      if (transaction.hasRequestBody() && (this.options.getWhere() & 2) != 0) {
         this.hits.addAll(this.findMatches(node, 2, transaction.getDecodedRequestBodyAsString()));
      }

      if (transaction.getResponseHeader() != null && (this.options.getWhere() & 4) != 0) {
         this.hits.addAll(this.findMatches(node, 4, transaction.getResponseHeader().toString()));
      }

      if (transaction.hasResponseBody() && (this.options.getWhere() & 8) != 0) {
         this.hits.addAll(this.findMatches(node, 8, transaction.getDecodedResponseBodyAsString()));
      }

   }

   private List<SearchHit> findMatches(ModelNode node, int where, String content) {
      List matches = new ArrayList();
      String text = this.options.getText();
      if (!this.options.isCaseSensitive()) {
         content = content.toLowerCase();
         text = text.toLowerCase();
      }

      // When case is ignored, the offsets refer to the lowercased copy of the content.
      int index = content.indexOf(text);

      // Resuming at index + 1 lets matches overlap: searching aaaa for aa gives hits at 0, 1 and
      // 2.
      for(; index != -1; index = content.indexOf(text, index + 1)) {
         if (this.options.isWholeWords()) {
            int end = index + text.length();
            // Word boundaries are characters at or below the space code, such as spaces, tabs and
            // line breaks, or the ends of the string. Punctuation does not count, so cat matches
            // in "a cat" but not in "cat," or "scat".
            if ((index == 0 || content.charAt(index - 1) <= ' ') && (end >= content.length() || content.charAt(end) <= ' ')) {
               matches.add(new SearchHit(node, where, index, end));
            }
         } else {
            matches.add(new SearchHit(node, where, index, index + text.length()));
         }
      }

      return matches;
   }

   @Override
   protected final void visit(ModelNode node) {
      if (node instanceof Transaction) {
         this.searchTransaction((Transaction)node, node);
      } else if (node instanceof WrappedNode) {
         // The hits store the wrapper node, not its source, so the results refer to the wrapper.
         this.searchTransaction(((WrappedNode)node).getSource(), node);
      }

   }
}
