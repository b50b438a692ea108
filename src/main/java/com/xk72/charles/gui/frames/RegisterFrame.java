/*
 * Lays out the registration window: two labelled fields in a grid above a right-aligned row of
 * buttons. Register and Cancel hand off to listener objects, and Enter presses Register.
 */
package com.xk72.charles.gui.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks for the registered name and the licence key.
 */
public class RegisterFrame extends JFrame {

  /**
   * Package-private, so the listeners in this package can read the entered name and key.
   */
  final JTextField tName = new JTextField(24);
  final JTextField tSerial = new JTextField(24);

  public RegisterFrame() {
    super("Register");
    // Closing disposes of this window without ending the program.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Two rows and two columns with 6-pixel gaps put each label to the left of its field.
    JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
    fields.add(new JLabel("Registered Name:"));
    fields.add(tName);
    fields.add(new JLabel("License Key:"));
    fields.add(tSerial);
    JButton submit = new JButton("Register");
    submit.addActionListener(new RegisterSubmitListener(this));
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new RegisterFrameDisposeListener(this));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // Cancel is added before Register, so Register sits rightmost.
    buttons.add(cancel);
    buttons.add(submit);
    JPanel content = new JPanel(new BorderLayout(0, 10));
    content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    content.add(fields, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    setContentPane(content);
    getRootPane().setDefaultButton(submit);
    pack();
    // A null component centres the window on the screen.
    setLocationRelativeTo(null);
  }
}
