package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the URL of a transaction, host or path to the clipboard.
 */
public class CopyURLAction extends AbstractAction {
  private final ModelNode node;

  public CopyURLAction(ModelNode node) {
    super("Copy URL");
    this.node = node;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    StringSelection text = new StringSelection(urlOf(node));
    // The selection is also the clipboard owner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
  }

  /**
   * A host's URL ends with "/", a path's with its segments and "/".
   */
  static String urlOf(ModelNode node) {
    // A node that is not a path, or is a host, uses its own text, and a host gets a trailing "/".
    if (!(node instanceof Path) || node instanceof Host) {
      return node instanceof Host ? node + "/" : node.toString();
    }
    String url = "";
    // Walks up to the host and puts each segment in front: path b under a under host h gives
    // "h/a/b/".
    for (ModelNode n = node; n instanceof Path && !(n instanceof Host); n = n.getParent()) {
      url = "/" + ((Path) n).getPathName() + url;
    }
    return ((Path) node).getHost() + url + "/";
  }
}
