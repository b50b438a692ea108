/*
 * Checks the name and serial typed into a RegisterFrame with Licence.checkKey. If they are
 * accepted, it stores them in the registration configuration and exits the application.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterSubmitListener implements ActionListener {
   private RegisterFrame frame;

   RegisterSubmitListener(RegisterFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      String name = frame.tName.getText().trim();
      String serial = frame.tSerial.getText().trim();
      // Fields that are blank after trimming make the action do nothing, with no message.
      if (name.length() > 0 && serial.length() > 0) {
         String error;
         // checkKey returns null for an accepted pair and otherwise the text shown as a warning.
         // In that case the frame stays open for another try.
         if ((error = Licence.checkKey(name, serial)) != null) {
            ExtendedJOptionPane.showMessage(frame, error, "Charles Registration", JOptionPane.WARNING_MESSAGE);
         } else {
            ExtendedJOptionPane.showMessage(frame, "Thank you for registering. Charles will now close. Please start Charles again to continue.", "Charles Registration", JOptionPane.INFORMATION_MESSAGE);
            // The name and key are saved only after the thank-you message is shown, and then
            // exit(0, true) is called.
            CharlesContext cc;
            (cc = CharlesContext.getInstance()).getConfiguration().getRegistrationConfiguration().setName(name);
            cc.getConfiguration().getRegistrationConfiguration().setKey(serial);
            cc.exit(0, true);
         }
      }
   }

}
