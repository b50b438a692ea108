/*
 * Base for document-like panels. save asks for a file when needed and calls the saveToFile hook,
 * close asks whether to save unsaved changes, and setClosed turns a refused close into a
 * PropertyVetoException before firing "closed". The dirty flag is set by callers and cleared only
 * by a successful save. Subclasses change the chooser, the chosen file and the writing through the
 * protected hooks.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel shown as a window of the main frame, with a title, an optional file and the Save, Save
 * As and Close actions. Closing fires "closed" so that the main frame drops it.
 */
public class SavableJPanel extends JPanel implements SwitchableView {
  private String title;
  private File file;
  private boolean dirty;
  private Action saveAction;
  private Action saveAsAction;
  private Action closeAction;

  public SavableJPanel() {
    super(new BorderLayout());
  }

  public SavableJPanel(String title) {
    this();
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    String old = this.title;
    this.title = title;
    firePropertyChange("title", old, title);
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public Action getSaveAction() {
    return saveAction;
  }

  public void setSaveAction(Action saveAction) {
    this.saveAction = saveAction;
  }

  public void setSaveAsAction(Action saveAsAction) {
    this.saveAsAction = saveAsAction;
  }

  public void setCloseAction(Action closeAction) {
    this.closeAction = closeAction;
  }

  /**
   * Points the registry's save, save as and close actions at this panel's own, any of which may be
   * null.
   */
  public void switchActions(ActionRegistry registry) {
    registry.getAction("save").setTarget(saveAction);
    registry.getAction("saveas").setTarget(saveAsAction);
    registry.getAction("close").setTarget(closeAction);
  }

  protected boolean isPromptToSave() {
    return true;
  }

  protected File approveFile(File file) {
    return file;
  }

  protected JFileChooser fileChooser() {
    return new JFileChooser();
  }

  protected boolean saveToFile(File file) throws IOException {
    // The default writes nothing and reports failure, so save returns false until a subclass
    // overrides this.
    return false;
  }

  /**
   * Saves to the panel's file, asking for one first when there is none or saveAs is set.
   */
  public boolean save(boolean saveAs) {
    File target = file;
    if (target == null || saveAs) {
      JFileChooser chooser = fileChooser();
      if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
        return false;
      }
      // approveFile lets a subclass adjust the chosen file before it is checked and used.
      target = approveFile(chooser.getSelectedFile());
      // Replacing the panel's own file needs no confirmation.
      if (target.exists() && !target.equals(file) && JOptionPane.showConfirmDialog(this, "The file " + target.getName() + " already exists. Replace it?",
          "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
        return false;
      }
    }
    try {
      // On any failure the file and the dirty flag are left unchanged.
      if (!saveToFile(target)) {
        return false;
      }
    }
    catch (IOException e) {
      ExtendedJOptionPane.showMessage(this, "Failed to save " + target + ": " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    setFile(target);
    setDirty(false);
    return true;
  }

  /**
   * Asks to save unsaved changes first; false when the user cancels or the save fails.
   */
  protected boolean close() {
    if (isDirty() && isPromptToSave()) {
      int answer = JOptionPane.showConfirmDialog(this, "Save changes to " + getTitle() + " before closing?", "Close",
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Closing the dialog counts as cancel; No closes without saving, and Yes closes only if the
      // save succeeds.
      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
        return false;
      }
      if (answer == JOptionPane.YES_OPTION) {
        return save(false);
      }
    }
    return true;
  }

  public void setClosed(boolean closed) throws PropertyVetoException {
    if (closed) {
      if (!close()) {
        // A veto leaves the panel open and no "closed" event is fired; setClosed(false) does
        // nothing.
        throw new PropertyVetoException("Close cancelled", null);
      }
      firePropertyChange("closed", false, true);
    }
  }
}
