/*
 * Switches between the two tabs of the tabbed pane that holds the given navigator and selects the
 * same nodes in the navigator on the other tab. tabs finds the nearest JTabbedPane ancestor, tab
 * climbs to that pane's child holding the navigator, and find searches the other tab's component
 * tree for a navigator.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Shows the nodes selected in the session window's other navigator tab: Sequence from Structure,
 * Structure from Sequence.
 */
abstract class SwitchNavigatorAction extends AbstractAction {
  private final ModelNode[] nodes;
  private final Navigator<?> navigator;

  SwitchNavigatorAction(ModelNode[] nodes, Navigator<?> navigator) {
    this.nodes = nodes;
    this.navigator = navigator;
    // A navigator on tab 0 is labelled Show in Sequence; one on any other tab, or outside a tabbed
    // pane, is labelled Show in Structure.
    putValue(NAME, tabs() != null && tabs().indexOfComponent(tab()) == 0 ? "Show in Sequence" : "Show in Structure");
  }

  private JTabbedPane tabs() {
    return (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, navigator.getComponent());
  }

  private Component tab() {
    Component tab = navigator.getComponent();
    // Needs the navigator's component to lie inside the tabbed pane, because the climb stops only
    // at the pane's direct child.
    while (tab.getParent() != tabs()) {
      tab = tab.getParent();
    }
    return tab;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    JTabbedPane tabs = tabs();
    // Two tabs are assumed: from 0 it goes to 1, and from any other index to 0.
    int other = tabs.indexOfComponent(tab()) == 0 ? 1 : 0;
    tabs.setSelectedIndex(other);
    Navigator<ModelNode> target = find(tabs.getComponentAt(other));
    if (target != null) {
      target.selectItems(nodes);
    }
  }

  /**
   * Depth first: a JComponent's own navigator wins, otherwise the first child subtree that yields
   * one; null when none does.
   */
  private static Navigator<ModelNode> find(Component component) {
    Navigator<ModelNode> navigator = component instanceof JComponent ? Navigator.forComponent(component) : null;
    if (navigator == null && component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        if ((navigator = find(child)) != null) {
          break;
        }
      }
    }
    return navigator;
  }
}
