/*
 * Arranges a container's visible children left to right on one line, stretching the first of them
 * to fill the width the others leave, and puts the component added with the "hanging" constraint
 * on a line beneath. The size methods share one helper; layoutContainer measures the line and then
 * places each child.
 */
package com.xk72.charles.gui.session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays the filter and options boxes out on one line, the filter taking the spare width, with a
 * component added as "hanging" on a line of its own below them while it is visible.
 */
final class OptionsLayout implements LayoutManager2 {
  /**
   * The only component the layout remembers; the other children are read from the container at
   * each call.
   */
  private Component hanging;

  public void addLayoutComponent(Component comp, Object constraints) {
    if ("hanging".equals(constraints)) {
      hanging = comp;
    }
  }

  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, name);
  }

  public void removeLayoutComponent(Component comp) {
    if (comp == hanging) {
      hanging = null;
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, false);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, true);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private Dimension size(Container parent, boolean minimum) {
    int width = 0;
    int height = 0;
    for (Component c : parent.getComponents()) {
      if (c != hanging && c.isVisible()) {
        Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
        width += d.width;
        height = Math.max(height, d.height);
      }
    }
    if (hanging != null && hanging.isVisible()) {
      Dimension d = hanging.getPreferredSize();
      // For the minimum size the hanging line adds height but no width, so it never forces the
      // container wider.
      width = Math.max(width, minimum ? 0 : d.width);
      height += d.height;
    }
    Insets in = parent.getInsets();
    return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int width = parent.getWidth() - in.left - in.right;
    int lineHeight = 0;
    int fixed = 0;
    Component first = null;
    for (Component c : parent.getComponents()) {
      if (c != hanging && c.isVisible()) {
        if (first == null) {
          first = c;
        }
        else {
          // The first visible child is left out of the fixed width, since it takes whatever
          // remains.
          fixed += c.getPreferredSize().width;
        }
        lineHeight = Math.max(lineHeight, c.getPreferredSize().height);
      }
    }
    int x = in.left;
    for (Component c : parent.getComponents()) {
      if (c != hanging && c.isVisible()) {
        // Example: 400 wide inside the insets and two other children of 80 and 60 preferred width
        // give the first 260, unless its minimum is larger, and then the line runs past the right
        // edge.
        int w = c == first ? Math.max(width - fixed, c.getMinimumSize().width) : c.getPreferredSize().width;
        c.setBounds(x, in.top + (lineHeight - c.getPreferredSize().height) / 2, w, c.getPreferredSize().height);
        x += w;
      }
    }
    if (hanging != null && hanging.isVisible()) {
      // Inset 5 pixels on each side and placed just below the tallest child of the line.
      hanging.setBounds(in.left + 5, in.top + lineHeight, width - 10, hanging.getPreferredSize().height);
    }
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
  }
}
