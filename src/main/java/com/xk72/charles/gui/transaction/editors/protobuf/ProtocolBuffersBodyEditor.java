/*
 * Text editor for protobuf bodies, built on the shared protobuf viewer with an editable text view.
 * parse records which transaction and index are shown, and createView records the content's
 * descriptor and clears the dirty flag. The document listener then sets that flag on each edit. On
 * deselection, dirty text is parsed back with the descriptor into one message, or into several
 * length-delimited ones, and stored as the body; a parse failure keeps the user on the editor.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufContent;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewerHost;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProtocolBuffersBodyEditor extends ProtobufViewerHost {
   private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor");

   private Transaction transaction;
   private int index;
   private ProtobufContent descriptorSource;

   /**
    * Set by EditorDocumentListener from the same package and read in canDeselect to decide whether
    * the text must be written back.
    */
   volatile boolean dirty = false;

   public ProtocolBuffersBodyEditor() {
      super(true);

      EditorDocumentListener editorDocumentListener = new EditorDocumentListener(this);
      textView.getTextComponent().getDocument().addDocumentListener(editorDocumentListener);
      // The same listener instance is handed on for changes to the text component's document
      // property.
      textView.getTextComponent().addPropertyChangeListener("document", new DocumentPropertyListener(this, editorDocumentListener));
   }

   private void markDirty() {
      dirty = true;
   }

   @Override
   public ScrollPaneContent parse(Transaction transaction, int index) {
      this.transaction = transaction;
      this.index = index;

      return super.parse(transaction, index);
   }

   @Override
   protected ScrollPaneContent createView(ProtobufContent content, Transaction transaction) {
      this.descriptorSource = content;
      // fields by number only, with no descriptor to read an edit back with
      textView.getTextComponent().setEditable(!content.isRaw());

      ScrollPaneContent panel = super.createView(content, transaction);
      // Cleared after super.createView so that text it loads into the view is not taken as a user
      // edit.
      dirty = false;

      return panel;
   }

   @Override
   public boolean canDeselect() {
      if (!super.canDeselect())
         return false;

      if (transaction != null && dirty) {
         try {
            String text = textView.getTextComponent().getText();

            if (descriptorSource.isDelimited()) {
               // Messages are separated by a marker line; each one is written length-delimited
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               int pos = 0;
               // Each pass parses the text up to the next separator, or to the end when none is
               // left; empty text runs no pass and stores an empty body.
               while (pos < text.length()) {
                  int next = text.indexOf(">--------------------------------next message--------------------------------<\n", pos);
                  String messageText;
                  if (next < 0) {
                     messageText = text.substring(pos);
                     pos = text.length();
                  } else {
                     messageText = text.substring(pos, next);
                     pos = next + 79;
                  }
                  // A fresh builder for each message, so fields of one message are not merged into
                  // the next.
                  Message.Builder builder = DynamicMessage.newBuilder(descriptorSource.getDescriptor());
                  TextFormat.merge(messageText, builder);
                  builder.build().writeDelimitedTo(bos);
               }
               setBody(transaction, index, bos.toByteArray());
            } else {
               Message.Builder builder = DynamicMessage.newBuilder(descriptorSource.getDescriptor());
               TextFormat.merge(text, builder);

               Message message = builder.build();
               setBody(transaction, index, message.toByteArray());
            }
         } catch (IOException e) {
            // TextFormat parse errors are IOExceptions too, so malformed text lands here, and
            // returning false keeps the editor selected.
            logger.log(Level.WARNING, e.toString(), e);
            CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + e.getMessage());
            return false;
         }
      }
      return true;
   }
}
