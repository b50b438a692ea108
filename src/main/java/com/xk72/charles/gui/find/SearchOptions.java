package com.xk72.charles.gui.find;

/**
 * What the find dialog asks for: the text, how it matches, where to look (bits 1 request header,
 * 2 request body, 4 response header, 8 response body) and the scope (1 the session, 2 the
 * selected node).
 */
public class SearchOptions {
   private String text;
   private boolean caseSensitive;
   private boolean wholeWords;
   /**
    * A bit mask. For example, 1 | 8 = 9 searches the request header and the response body. Both
    * where and scope stay 0 until set.
    */
   private int where;
   private int scope;

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public boolean isCaseSensitive() {
      return caseSensitive;
   }

   public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
   }

   public boolean isWholeWords() {
      return wholeWords;
   }

   public void setWholeWords(boolean wholeWords) {
      this.wholeWords = wholeWords;
   }

   public int getWhere() {
      return where;
   }

   public void setWhere(int where) {
      this.where = where;
   }

   public int getScope() {
      return scope;
   }

   public void setScope(int scope) {
      this.scope = scope;
   }
}
