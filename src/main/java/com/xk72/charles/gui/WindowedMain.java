package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.Main;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The start with windows: the notices are dialogs and the main window opens, unless -headless was
 * given (or there is no display), when it starts as Main does.
 */
public class WindowedMain extends Main {

  public static void main(String[] args) {
    new WindowedMain().runApplication(args);
  }

  /**
   * True only when -headless was not given and a display is present.
   */
  private boolean isWindowed() {
    return !headless && !GraphicsEnvironment.isHeadless();
  }

  @Override
  protected CharlesContext createContext() {
    if (isWindowed()) {
      // Set before the context is created, so later components use the system look. A failure is
      // only logged.
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        CharlesContext.LOGGER.info("The system look and feel could not be set: " + e);
      }
    }
    return super.createContext();
  }

  @Override
  protected void onContextReady(CharlesContext ctx) {
    if (isWindowed()) {
      // The main window is opened here, and only here.
      try {
        // Blocks until the frame has started on the event thread, so this must not run on the
        // event thread itself. A failure stops startup.
        SwingUtilities.invokeAndWait(() -> new CharlesFrame(ctx).start());
      } catch (InterruptedException | InvocationTargetException e) {
        throw new IllegalStateException("The main window could not be opened", e);
      }
    }
  }

  /** A dialog that can be closed only after the same wait as on the console. */
  @Override
  protected void showSharewareNag() {
    if (!isWindowed()) {
      super.showSharewareNag();
      return;
    }
    JButton proceed = new JButton("Continue");
    proceed.setEnabled(false);
    JOptionPane pane = new JOptionPane("This copy of the program is not registered.\nIt runs for 30 minutes at a time.",
        JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] {proceed});
    JDialog dialog = pane.createDialog("Unregistered Copy");
    // The close box does nothing. Only Continue closes the dialog, and it is disabled until the
    // timer fires.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    proceed.addActionListener(e -> dialog.dispose());
    // 10123 milliseconds, a little over 10 seconds.
    Timer wait = new Timer(10123, e -> proceed.setEnabled(true));
    wait.setRepeats(false);
    // Started before setVisible, because the dialog is modal and setVisible blocks until it is
    // disposed.
    wait.start();
    dialog.setVisible(true);
  }

  @Override
  protected void showRegistration() {
    if (!isWindowed()) {
      super.showRegistration();
      return;
    }
    // With a null parent, the dialog is centred on the screen.
    JOptionPane.showMessageDialog(null, "Registered to: " + Licence.getRegisteredName(), "Registration", JOptionPane.INFORMATION_MESSAGE);
  }
}
