/*
 * Saves one transaction's decoded body to a file the user picks. Subclasses supply the bytes
 * through getBody. actionPerformed opens a save chooser seeded with the URL's last path segment,
 * confirms before replacing an existing file, then calls save. Request and Response differ only in
 * their title and in which decoded body they return. Read or write errors are shown in a message
 * dialog rather than thrown.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the decoded request or response body to a file the user picks, named after the URL.
 */
public abstract class SaveBodyAction extends AbstractAction {
  protected final Transaction transaction;

  protected SaveBodyAction(String name, Transaction transaction) {
    super(name);
    this.transaction = transaction;
  }

  protected abstract byte[] getBody() throws IOException;

  /**
   * The last segment of the URL path without the query; "" for a path ending in "/".
   */
  public static String fileNameFor(Transaction transaction) {
    String path = transaction.getPath();
    // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole path; for "/img/logo.png"
    // it gives "logo.png".
    return path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Dialogs get no owner when the event did not come from a component.
    Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
    JFileChooser chooser = ExportFileChooser.createChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setDialogTitle((String) getValue(NAME));
    String name = fileNameFor(transaction);
    // An empty name, as for a path ending in "/", falls back to index.html in the chooser's
    // current directory.
    chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name.length() > 0 ? name : "index.html"));
    if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    // Only an explicit Yes goes on to overwrite; No or closing the dialog cancels the save.
    if (file.exists() && JOptionPane.showConfirmDialog(parent, "A file named \"" + file.getAbsolutePath() + "\" already exists. Replace it?",
        (String) getValue(NAME), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
      return;
    }
    try {
      save(file);
    } catch (IOException ex) {
      ExtendedJOptionPane.showMessage(parent, ex, (String) getValue(NAME), JOptionPane.ERROR_MESSAGE);
    }
  }

  void save(File file) throws IOException {
    byte[] body = getBody();
    // A null body still creates or truncates the file, leaving it empty.
    try (FileOutputStream out = new FileOutputStream(file)) {
      if (body != null) {
        out.write(body);
      }
    }
  }

  public static class Request extends SaveBodyAction {
    public Request(Transaction transaction) {
      super("Save Request...", transaction);
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedRequestBody();
    }
  }

  public static class Response extends SaveBodyAction {
    public Response(Transaction transaction) {
      super("Save Response...", transaction);
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedResponseBody();
    }
  }
}
