/*
 * Creates the session menu actions and the View menu, and serves them through the ActionRegistry
 * lookups by command or menu name. The two settings items for the View menu are built once in the
 * constructor and reused: reset clears every action's target, empties the View menu and re-adds
 * those same items. isCurrentView ties the registry to the frame by comparing a view with the
 * frame's selected one. configureTabPane is an independent static helper for tabbed panes.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.MenuAction;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class UiStyler implements ActionRegistry {
  /**
   * Lookup keys for getAction and getMenu; the save, save-as and close actions are matched by
   * literals inside getAction instead.
   */
  private static String clearKey = "clear";
  private static String exportKey = "export";
  private static String findKey = "find";
  private static String repeatKey = "repeatTransactionAction";
  private static String advancedRepeatKey = "advancedRepeatTransactionAction";
  private static String editKey = "editTransactionAction";
  private static String validateKey = "validateTransactionAction";
  private static String publishKey = "publishTransactionAction";
  private static String viewKey = "view";

  public MenuAction clearAction;
  public MenuAction saveAction;
  public MenuAction saveAsAction;
  public MenuAction exportAction;
  public MenuAction closeAction;
  public MenuAction findAction;
  public MenuAction repeatAction;
  public MenuAction advancedRepeatAction;
  public MenuAction editAction;
  public MenuAction validateAction;
  public MenuAction publishAction;
  public SwitchingMenu viewMenu;

  CharlesFrame frame;
  private JMenuItem focussedItem;
  private JCheckBoxMenuItem contentTypeItem;

  public UiStyler(CharlesFrame frame) {
    this.clearAction = new MenuAction("Clear", "Clear the current Session");
    this.saveAction = new MenuAction("Save", "Save the current Session");
    this.saveAsAction = new MenuAction("Save As...", "Save the current Session in a new file");
    this.exportAction = new MenuAction("Export...", "Export the current Session");
    this.closeAction = new MenuAction("Close", "Close the current Session");
    this.findAction = new MenuAction("Find...", "Find text in the current Session");
    this.repeatAction = new MenuAction("Repeat", "Repeat selected requests");
    this.advancedRepeatAction = new MenuAction("Advanced Repeat...", "Repeat selected requests with options");
    this.editAction = new MenuAction("Edit", "Edit selected request");
    this.validateAction = new MenuAction("Validate", "Validate selected responses");
    this.publishAction = new MenuAction("Publish Gist", "Publish selected requests and responses as a Gist");
    this.viewMenu = new SwitchingMenu("View");

    this.frame = frame;

    // The View menu items are made once here and added again by every reset.
    focussedItem = createFocussedItem();

    contentTypeItem = createContentTypeItem();
  }

  private JMenuItem createFocussedItem() {
    // Opens the settings window on its focussed page; the label is the bundle text for
    // settings.focussed.name followed by an ellipsis.
    JMenuItem item = new JMenuItem(new AbstractAction(CharlesContext.getInstance().getBundle().getString("settings.focussed.name") + "...") {
      public void actionPerformed(ActionEvent actionEvent) {
        SettingsFrame.showSettings(null, SettingsFrame.FOCUSSED);
      }
    });
    item.setMnemonic('f');
    // Shift plus the platform menu shortcut key plus H, e.g. Shift+Ctrl+H on Windows or
    // Shift+Cmd+H on Mac OS.
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    return item;
  }

  private JCheckBoxMenuItem createContentTypeItem() {
    // A checkbox item whose action opens the viewers page of the settings window; its initial
    // check mark is the content-type tool's enabled flag.
    JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(TransactionViewerContentTypeManager.getToolName() + "...") {
      public void actionPerformed(ActionEvent actionEvent) {
        SettingsFrame.showSettings(null, SettingsFrame.VIEWERS_LAUNCHER);
      }
    });
    final ViewerContentTypeMappingConfiguration configuration = TransactionViewerContentTypeManager.getConfiguration();
    item.setSelected(configuration.isToolEnabled());
    item.setMnemonic('v');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    // Registers an item listener on the checkbox and a property listener on the configuration,
    // both given this styler and the item.
    item.addItemListener(new ViewerToolItemListener(this, item, configuration));
    configuration.addPropertyChangeListener(new ViewerToolChangeListener(this, item));
    return item;
  }

  @Override
  public final MenuAction getAction(String command) {
    if (command == "save") {
      return saveAction;
    }
    else if (command == "saveas") {
      return saveAsAction;
    }
    else if (command == "close") {
      return closeAction;
    }
    else if (command == clearKey) {
      return clearAction;
    }
    else if (command == exportKey) {
      return exportAction;
    }
    else if (command == findKey) {
      return findAction;
    }
    else if (command == repeatKey) {
      return repeatAction;
    }
    else if (command == advancedRepeatKey) {
      return advancedRepeatAction;
    }
    else if (command == editKey) {
      return editAction;
    }
    else if (command == validateKey) {
      return validateAction;
    }
    else if (command == publishKey) {
      return publishAction;
    }
    return null;
  }

  @Override
  public final SwitchingMenu getMenu(String name) {
    // Only "view" resolves, to viewMenu, by the same identity comparison; any other name yields
    // null.
    if (name == viewKey) {
      return viewMenu;
    }
    return null;
  }

  @Override
  public final boolean isCurrentView(SwitchableView view) {
    // True only for the very view object the frame has selected.
    return view == frame.getSelectedFrame();
  }

  @Override
  public final void reset() {
    saveAction.setTarget(null);
    saveAsAction.setTarget(null);
    closeAction.setTarget(null);
    clearAction.setTarget(null);
    exportAction.setTarget(null);
    findAction.setTarget(null);
    repeatAction.setTarget(null);
    advancedRepeatAction.setTarget(null);
    editAction.setTarget(null);
    validateAction.setTarget(null);
    publishAction.setTarget(null);
    viewMenu.removeAll();
    addMenuItems();
  }

  private void addMenuItems() {
    viewMenu.add(focussedItem);
    viewMenu.add(contentTypeItem);
    viewMenu.addSeparator();
  }

  /**
   * Leaves all actions, the menu and frame null; only instances from the frame constructor have
   * actions and a menu to hand out.
   */
  public UiStyler() {}

  /**
   * Sets client properties read by the JGoodies and Quaqua look-and-feels: no content border, a
   * custom visual margin, and no painted content border.
   */
  public static void configureTabPane(JTabbedPane tabbedPane) {
    tabbedPane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
    tabbedPane.putClientProperty("Quaqua.Component.visualMargin", new Insets(-2, -2, 6, -2));
    tabbedPane.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
  }
}
