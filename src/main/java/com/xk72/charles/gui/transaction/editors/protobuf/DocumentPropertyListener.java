/*
 * Reacts to a property change whose old and new values are documents: it removes the given
 * document listener from the old document and adds it to the new one, so edits keep reaching that
 * listener after the document is replaced.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Moves the editor's document listener to the text component's new document when it is replaced.
 */
final class DocumentPropertyListener implements PropertyChangeListener {
   private final DocumentListener listener;

   DocumentPropertyListener(ProtocolBuffersBodyEditor editor, DocumentListener listener) {
      this.listener = listener;
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      // The instanceof test also skips null, as when there was no previous document.
      if (event.getOldValue() instanceof Document) {
         ((Document) event.getOldValue()).removeDocumentListener(listener);
      }
      if (event.getNewValue() instanceof Document) {
         ((Document) event.getNewValue()).addDocumentListener(listener);
      }
   }
}
