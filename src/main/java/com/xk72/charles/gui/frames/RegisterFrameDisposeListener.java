/*
 * ActionListener that disposes its RegisterFrame on whatever action event reaches it.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegisterFrameDisposeListener implements ActionListener {
   private RegisterFrame frame;

   RegisterFrameDisposeListener(RegisterFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      frame.dispose();
   }

}
