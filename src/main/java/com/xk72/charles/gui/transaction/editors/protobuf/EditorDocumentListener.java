/*
 * Marks the protobuf text editor dirty on any insert, removal or attribute change in its document,
 * so its canDeselect knows the text must be parsed and written back.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {
   private ProtocolBuffersBodyEditor editor;

   EditorDocumentListener(ProtocolBuffersBodyEditor editor) {
      this.editor = editor;
   }

   @Override
   public void insertUpdate(DocumentEvent e) {
      editor.dirty = true;
   }

   @Override
   public void removeUpdate(DocumentEvent e) {
      editor.dirty = true;
   }

   @Override
   public void changedUpdate(DocumentEvent e) {
      editor.dirty = true;

   }

}
