/*
 * Builds the Tools menu from the context's user tools, then adds items that open the Gist
 * publishing settings and the settings import/export dialog. Each tool becomes a check box item.
 * Each action creates a new dialog owned by the main frame when it is chosen.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.GistIntegrationSettingsPanel;
import com.xk72.charles.gui.settings.ImportExportDialog;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.Tool;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ToolsMenu extends JMenu {
  public ToolsMenu(String title, final CharlesFrame frame) {
    super(title);

    final CharlesContext context = CharlesContext.getInstance();
    // A null entry in the tool list stands for a group break and becomes a separator.
    List<Tool> userTools = context.getUserTools();
    for (Tool tool : userTools) {
      if (tool != null) {
        add(new ToolCheckBoxMenuItem(tool, true));
      }
      else {
        addSeparator();
      }
    }
    addSeparator();
    add(createPublishGistItem(frame));
    add(createImportExportItem(frame));
  }

  /**
   * Builds the Gist settings item with mnemonic g; the frame parameter is final so the anonymous
   * action can use it.
   */
  private JMenuItem createPublishGistItem(final CharlesFrame frame) {
    JMenuItem publishGistItem;

    publishGistItem = new JMenuItem(new AbstractAction("Publish Gist Settings...") {
      public void actionPerformed(ActionEvent e) {
        new SettingsDialog(frame, "Publish Gist Settings", new GistIntegrationSettingsPanel()).setVisible(true);
      }
    });
    publishGistItem.setMnemonic('g');
    return publishGistItem;
  }

  /**
   * Same pattern for import/export, with mnemonic x.
   */
  private JMenuItem createImportExportItem(final CharlesFrame frame) {
    JMenuItem importExportItem;

    importExportItem = new JMenuItem(new AbstractAction("Import/Export Settings...") {
      public void actionPerformed(ActionEvent e) {
        new ImportExportDialog(frame, "Import/Export Settings").setVisible(true);
      }
    });
    importExportItem.setMnemonic('x');
    return importExportItem;
  }
}
