package com.xk72.charles.gui.lib.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that briefly highlights the rows whose nodes were inserted or updated, while highlighting
 * is enabled. Labels come from the model when it is a TreeLabelProvider.
 */
public class HighlightTree extends JTree {
  private static final int highlightMillis = 1500;
  private static final Color highlightColor = new Color(255, 255, 160);
  private boolean highlightingEnabled;
  private final Map<Object, Long> highlighted = new HashMap<Object, Long>();
  private final Timer expiry = new Timer(250, e -> expire());

  public HighlightTree(TreeModel model, boolean highlightingEnabled) {
    super(model);
    this.highlightingEnabled = highlightingEnabled;
    model.addTreeModelListener(new HighlightListener());
  }

  public void setHighlightingEnabled(boolean enabled) {
    this.highlightingEnabled = enabled;
    if (!enabled) {
      highlighted.clear();
      repaint();
    }
  }

  public boolean isHighlighted(Object node) {
    return highlighted.containsKey(node);
  }

  @Override
  public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    if (getModel() instanceof TreeLabelProvider) {
      String label = ((TreeLabelProvider) getModel()).toDisplayString(value);
      return label != null ? label : "";
    }
    return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
  }

  @Override
  public void setCellRenderer(javax.swing.tree.TreeCellRenderer renderer) {
    final javax.swing.tree.TreeCellRenderer inner = renderer != null ? renderer : new DefaultTreeCellRenderer();
    super.setCellRenderer((tree, value, sel, expanded, leaf, row, focus) -> {
      Component c = inner.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
      if (!sel && highlighted != null && highlighted.containsKey(value) && c instanceof javax.swing.JComponent) {
        ((javax.swing.JComponent) c).setOpaque(true);
        c.setBackground(highlightColor);
      }
      else if (c instanceof DefaultTreeCellRenderer) {
        ((DefaultTreeCellRenderer) c).setOpaque(false);
      }
      return c;
    });
  }

  private void highlight(TreeModelEvent e) {
    if (!highlightingEnabled) {
      return;
    }
    Object[] children = e.getChildren();
    long until = System.currentTimeMillis() + highlightMillis;
    if (children != null) {
      for (Object child : children) {
        highlighted.put(child, until);
      }
    }
    else if (e.getTreePath() != null) {
      highlighted.put(e.getTreePath().getLastPathComponent(), until);
    }
    expiry.start();
    repaint();
  }

  private void expire() {
    long now = System.currentTimeMillis();
    for (Iterator<Long> i = highlighted.values().iterator(); i.hasNext();) {
      if (i.next() < now) {
        i.remove();
      }
    }
    if (highlighted.isEmpty()) {
      expiry.stop();
    }
    repaint();
  }

  private class HighlightListener implements ExtendedTreeModelListener {
    public void treeNodesUpdated(TreeModelEvent e) {
      highlight(e);
    }

    public void treeNodesChanged(TreeModelEvent e) {
    }

    public void treeNodesInserted(TreeModelEvent e) {
      highlight(e);
    }

    public void treeNodesRemoved(TreeModelEvent e) {
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }
  }
}
