package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the URL of a transaction, a host or a path to the clipboard.
 */
public class CopyURLAction extends AbstractAction {
  private final ModelNode node;

  public CopyURLAction(ModelNode node) {
    super("Copy URL");
    this.node = node;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String url = node.toString();
    if (node instanceof Path) {
      // A path's location ends in the wildcard that matches all below it; a host's has no path.
      final String path = node.toLocation().getPath();
      url = ((Path) node).getHost() + (path != null ? path.substring(0, path.length() - 1) : "");
    }
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
  }
}
