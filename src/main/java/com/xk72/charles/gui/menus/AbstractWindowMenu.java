package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.SavableJPanel;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu that lists the main window's open windows below its own items each time it opens; the one
 * chosen is selected.
 */
public abstract class AbstractWindowMenu extends JMenu implements MenuListener {
  private int fixedItems = -1;

  public AbstractWindowMenu(String title) {
    super(title);
    addMenuListener(this);
  }

  public void menuSelected(MenuEvent e) {
    if (fixedItems < 0) {
      fixedItems = getItemCount();
      addSeparator();
    }
    while (getItemCount() > fixedItems + 1) {
      remove(fixedItems + 1);
    }
    CharlesFrame frame = CharlesFrame.getFrame();
    for (final SavableJPanel panel : frame.getOpenFrames()) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(panel.getTitle(), panel == frame.getSelectedFrame());
      item.addActionListener(a -> frame.addFrame(panel));
      add(item);
    }
  }

  public void menuDeselected(MenuEvent e) {
  }

  public void menuCanceled(MenuEvent e) {
  }
}
