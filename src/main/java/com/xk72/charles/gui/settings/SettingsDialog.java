/*
 * Settings window that shows one SettingsPanel directly or several as tabs, with Cancel, OK and
 * optional Apply, Help and Import/Export buttons rebuilt on each show. OK and Apply go through
 * save, which validates every panel before saving any, then writes the shared configuration,
 * notifies change listeners and moves the state to STATE_SAVED. Escape, close and hiding move it
 * to STATE_CLOSED. showAndWait blocks on stateMutex until the state leaves STATE_PENDING and
 * returns it. Import, export and help actions reach back through getActivePanel, createFileChooser
 * and the static XML helpers.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.util.XmlSerializer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog extends PackAwareJDialog {

  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.settings.SettingsDialog");

  /**
   * Results of showAndWait; state stays 0 until showAndWait first sets STATE_PENDING.
   */
  private static int STATE_PENDING = 1;
  private static int STATE_SAVED = 2;
  private static int STATE_CLOSED = 3;

  /**
   * Written only under stateMutex, and showAndWait tests it under the same lock, so a change and
   * its notify cannot fall between the test and the wait.
   */
  private int state;

  /**
   * Shown in this order, as tabs when there are two or more; getActivePanel falls back to the
   * first.
   */
  private final SettingsPanel[] panels;

  /**
   * When false, save skips persisting the configuration; it is read on every save.
   */
  private boolean saveConfig = true;
  /**
   * Read only while setVisible(true) builds the buttons, so it must be set before showing.
   */
  private boolean showApply;

  /**
   * Created only for two or more panels; it is null before the first show and for a single panel,
   * which getActivePanel relies on.
   */
  JTabbedPane tabPane;

  /**
   * Created on the first addChangeListener, so fireStateChanged has to allow null.
   */
  private EventListenerList listeners;

  private final Object stateMutex = new Object();

  public SettingsDialog(Frame frame, SettingsPanel panel) {
    this(frame, panel.getTitle(), new SettingsPanel[]{panel});
  }

  public SettingsDialog(Frame frame, String title, SettingsPanel panel) {
    this(frame, title, new SettingsPanel[]{panel});
  }

  public SettingsDialog(Dialog dialog, String title, SettingsPanel panel) {
    this(dialog, title, new SettingsPanel[]{panel});
  }

  public SettingsDialog(Dialog dialog, String title, SettingsPanel[] panels) {
    super(dialog, title);
    this.panels = panels;
  }

  public SettingsDialog(Frame frame, String title, SettingsPanel[] panels) {
    super(frame, title);
    this.panels = panels;
  }

  /**
   * Builds the whole layout anew each time it is shown, in place of the one shown before.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      // Clearing first lets a second show rebuild without doubling tabs or buttons; init also runs
      // again on every panel.
      getContentPane().removeAll();
      getContentPane().setLayout(FormUtils.createMigLayout(null, false, true));

      if (panels == null || panels.length == 0) {
        throw new IllegalArgumentException("SettingsDialog must have at least one panel");
      }

      for (SettingsPanel settingsPanel : panels) {
        settingsPanel.init();
      }

      // One panel is wrapped in an inset panel with no tab strip; two or more become tabs titled
      // by each panel's getTitle.
      if (panels.length == 1) {
        JPanel panel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));
        panel.add(panels[0]);
        getContentPane().add(panel, "grow");
      }
      else {
        tabPane = new JTabbedPane();
        for (SettingsPanel settingsPanel : panels) {
          tabPane.add(settingsPanel.getTitle(), settingsPanel);
        }
        getContentPane().add(tabPane, "grow");
      }

      // create the dialog buttonpanel
      JPanel buttonPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));

      JButton cancelButton = new JButton("Cancel");
      // "split" lets the following buttons share this cell, and the MigLayout button tags let the
      // layout order Cancel, Apply, OK and Help by platform convention.
      buttonPanel.add(cancelButton, "tag cancel,split");
      cancelButton.setRequestFocusEnabled(true);
      cancelButton.addActionListener(new DialogCloseListener(this));

      if (showApply) {
        JButton applyButton = new JButton("Apply");
        buttonPanel.add(applyButton, "tag apply");
        applyButton.setRequestFocusEnabled(true);
        applyButton.addActionListener(new DialogSaveListener(this));
      }

      JButton okButton = new JButton("OK");
      buttonPanel.add(okButton, "tag ok");
      okButton.setRequestFocusEnabled(true);
      // Enter in the window triggers OK through the default button.
      getRootPane().setDefaultButton(okButton);
      okButton.addActionListener(new DialogSaveAndCloseListener(this));

      // determine if there is any help for any of the settings panels
      boolean hasHelp = false;
      boolean importExport = false;
      for (SettingsPanel settingsPanel : panels) {
        // Help appears if any panel has non-empty help text.
        if (settingsPanel.getHelp() != null && settingsPanel.getHelp().length() > 0) {
          hasHelp = true;
        }

        if (settingsPanel instanceof ImportExportPanel) {
          importExport = true;
        }
      }

      // add help button
      if (hasHelp) {
        JButton helpButton = new JButton("Help");
        buttonPanel.add(helpButton, "tag help");
        helpButton.putClientProperty("Quaqua.Button.style", "help");
        helpButton.putClientProperty("JButton.buttonType", "help");
        helpButton.addActionListener(new HelpAction(this));
        // With a single panel the enabled state is fixed here, since no tab change can occur; with
        // tabs, the enabler listener follows the selection.
        if (panels.length == 1) {
          helpButton.setEnabled(panels[0].getHelp() != null);
        }
        else {
          tabPane.addChangeListener(new HelpButtonEnabler(this, helpButton));
        }
      }

      // add import export panel
      if (importExport) {
        JButton importButton = new JButton("Import");
        JButton exportButton = new JButton("Export");
        importButton.addActionListener(new ImportAction(this));
        exportButton.addActionListener(new ExportAction(this));

        // Import and Export share a centred sub-panel so both can be hidden together when the
        // selected tab does not support them.
        JPanel importExportPanel = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[center]"));
        importExportPanel.add(importButton, "split,wmin button");
        importExportPanel.add(exportButton, "wmin button");
        if (tabPane != null) {
          tabPane.addChangeListener(new ImportExportVisibilityListener(this, importExportPanel));
        }
        // Initial visibility follows the first tab, which is selected when the tab pane is built;
        // later tab switches go through the visibility listener.
        importExportPanel.setVisible(getActivePanel() instanceof ImportExportPanel);

        // "hidemode 0" keeps the space for the panel when it is hidden, so the other buttons stay
        // in place.
        buttonPanel.add(importExportPanel, "hidemode 0");
      }


      // add the button panel
      getContentPane().add(buttonPanel);

      // escape
      getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
      // Escape calls close from whichever child has focus, giving STATE_CLOSED.
      getRootPane().getActionMap().put("escape", new EscapeAction(this));

      setResizable(true);
      // Packed after everything is added so the size fits the finished layout.
      pack();

      // Centred on the owner, or on the screen when the owner is null, as in SettingsPanel.test.
      setLocationRelativeTo(getOwner());
    }
    else {
      // Closing the window releases showAndWait as Cancel does.
      setState(STATE_CLOSED);
    }

    // Runs after the rebuild so the window appears with its finished layout, and after
    // STATE_CLOSED is set when hiding.
    super.setVisible(visible);
  }

  public int showAndWait() {
    // Set before showing: if setVisible(true) blocks as a modal dialog, a save or close during it
    // has already moved the state on, so the loop below returns at once.
    setState(STATE_PENDING);
    setVisible(true);

    synchronized(stateMutex) {
      // Loops rather than waiting once, so spurious wakeups are ignored.
      while(getState() == STATE_PENDING) {
        try {
          stateMutex.wait();
        }
        catch(InterruptedException ex) {
          // An interrupt ends the wait, and the result may then still be STATE_PENDING.
          break;
        }
      }
      return getState();
    }
  }

  public int getState() {
    return state;
  }

  private void setState(int newState) {
    synchronized(stateMutex) {
      // Waiters wake only on a real change; setting the same state again notifies nobody.
      if (state != newState) {
        state = newState;
        stateMutex.notifyAll();
      }
    }
  }

  /**
   * Synchronized on the dialog itself, separately from stateMutex.
   */
  public synchronized void addChangeListener(ChangeListener listener) {
    if (listeners == null) {
      listeners = new EventListenerList();
    }
    listeners.add(ChangeListener.class, listener);
  }

  public synchronized void removeChangeListener(ChangeListener listener) {
    if(listeners != null) {
      listeners.remove(ChangeListener.class, listener);
    }
  }


  /**
   * Builds the same layout as setVisible(true) but does not clear the content pane or position the
   * window, so it expects an empty pane.
   */
  private void layoutContents() {

    getContentPane().setLayout(FormUtils.createMigLayout(null, false, true));

    if (panels == null || panels.length == 0) {
      throw new IllegalArgumentException("SettingsDialog must have at least one panel");
    }

    for (SettingsPanel settingsPanel : panels) {
      settingsPanel.init();
    }

    if (panels.length == 1) {
      JPanel panel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));
      panel.add(panels[0]);
      getContentPane().add(panel, "grow");
    }
    else {
      tabPane = new JTabbedPane();
      for (SettingsPanel settingsPanel : panels) {
        tabPane.add(settingsPanel.getTitle(), settingsPanel);
      }
      getContentPane().add(tabPane, "grow");
    }

    // create the dialog buttonpanel
    JPanel buttonPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));

    JButton cancelButton = new JButton("Cancel");
    buttonPanel.add(cancelButton, "tag cancel,split");
    cancelButton.setRequestFocusEnabled(true);
    cancelButton.addActionListener(new DialogCloseListener(this));

    if (showApply) {
      JButton applyButton = new JButton("Apply");
      buttonPanel.add(applyButton, "tag apply");
      applyButton.setRequestFocusEnabled(true);
      applyButton.addActionListener(new DialogSaveListener(this));
    }

    JButton okButton = new JButton("OK");
    buttonPanel.add(okButton, "tag ok");
    okButton.setRequestFocusEnabled(true);
    getRootPane().setDefaultButton(okButton);
    okButton.addActionListener(new DialogSaveAndCloseListener(this));

    // determine if there is any help for any of the settings panels
    boolean hasHelp = false;
    boolean importExport = false;
    for (SettingsPanel settingsPanel : panels) {
      if (settingsPanel.getHelp() != null && settingsPanel.getHelp().length() > 0) {
        hasHelp = true;
      }

      if (settingsPanel instanceof ImportExportPanel) {
        importExport = true;
      }
    }

    // add help button
    if (hasHelp) {
      addHelpButton(buttonPanel);
    }

    // add import export panel
    if (importExport) {
      JButton importButton = new JButton("Import");
      JButton exportButton = new JButton("Export");
      importButton.addActionListener(new ImportAction(this));
      exportButton.addActionListener(new ExportAction(this));

      JPanel importExportPanel = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[center]"));
      importExportPanel.add(importButton, "split,wmin button");
      importExportPanel.add(exportButton, "wmin button");
      if (tabPane != null) {
        tabPane.addChangeListener(new ImportExportVisibilityListener(this, importExportPanel));
      }
      importExportPanel.setVisible(getActivePanel() instanceof ImportExportPanel);

      buttonPanel.add(importExportPanel, "hidemode 0");
    }


    // add the button panel
    getContentPane().add(buttonPanel);

    // escape
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", new EscapeAction(this));

    setResizable(true);
    pack();
  }

  /**
   * With two or more panels, tabPane must already exist, since the enabler listener is attached to
   * it.
   */
  private void addHelpButton(JPanel buttonPanel) {
    JButton helpButton = new JButton("Help");
    buttonPanel.add(helpButton, "tag help");
    helpButton.putClientProperty("Quaqua.Button.style", "help");
    helpButton.putClientProperty("JButton.buttonType", "help");
    helpButton.addActionListener(new HelpAction(this));
    if (panels.length == 1) {
      helpButton.setEnabled(panels[0].getHelp() != null);
    }
    else {
      tabPane.addChangeListener(new HelpButtonEnabler(this, helpButton));
    }
  }

  final SettingsPanel getActivePanel() {
    // Returns the selected tab, or panels[0] for a single panel or before any show; the cast holds
    // because only SettingsPanels are added as tabs.
    return tabPane != null ? (SettingsPanel) tabPane.getSelectedComponent() : panels[0];
  }

  /**
   * For multi-panel dialogs this must run after tabPane is set, or no visibility listener is
   * attached and visibility stays fixed at the first panel's.
   */
  private JPanel createImportExportPanel() {
    JButton importButton = new JButton("Import");
    JButton exportButton = new JButton("Export");
    importButton.addActionListener(new ImportAction(this));
    exportButton.addActionListener(new ExportAction(this));

    JPanel importExportPanel = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[center]"));
    importExportPanel.add(importButton, "split,wmin button");
    importExportPanel.add(exportButton, "wmin button");
    if (tabPane != null) {
      tabPane.addChangeListener(new ImportExportVisibilityListener(this, importExportPanel));
    }
    importExportPanel.setVisible(getActivePanel() instanceof ImportExportPanel);
    return importExportPanel;
  }


  JFileChooser createFileChooser() {
    // Adds an XML filter described by the dialog title, e.g. "Startup XML Files" for a dialog
    // titled "Startup".
    JFileChooser fileChooser = ExportFileChooser.createChooser();
    ExtensionFileFilter filter = new ExtensionFileFilter();
    filter.addExtension("xml");
    filter.setDescription(getTitle() + " XML Files");
    fileChooser.addChoosableFileFilter(filter);
    return fileChooser;
  }

  static Object readConfiguration(File selectedFile) {
    // Any failure, including a missing or malformed file, is logged and turned into null, which
    // ImportAction reports as the wrong type.
    try {
      return XmlSerializer.read(selectedFile);
    }
    catch(Exception ex) {
      logger.log(Level.WARNING, ex.toString(), ex);
      return null;
    }
  }

  static boolean writeConfiguration(Configuration configuration, File selectedFile) {
    // Returns false after logging any failure, so callers learn of errors only through the result.
    try {
      XmlSerializer.write(selectedFile, configuration);
      return true;
    }
    catch(Exception ex) {
      logger.log(Level.WARNING, ex.toString(), ex);
      return false;
    }
  }


  protected boolean save(boolean close) {
    try {
      // First pass only validates: a false result or a SettingsException from any panel stops
      // before any panel saves.
      for (SettingsPanel panel : panels) {
        try {
          if (!panel.preSave()) {
            return false;
          }
        }
        catch (SettingsException ex) {
          // The message names the field when one is given, e.g. "Port: Please enter a number." in
          // a window titled "Startup Error".
          String field = ex.getField();
          ExtendedJOptionPane.showMessage(this,
                field != null ? field + ": " + ex.getMessage() : ex.getMessage(),
                panel.getTitle() + " Error",
                JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

      // A panel returning false stops the remaining ones, but panels before it have already
      // applied their changes.
      for (SettingsPanel panel : panels) {
        if (!panel.save()) {
          return false;
        }
      }

      if (saveConfig) {
        CharlesContext.getInstance().saveConfig();
      }

      // Listeners hear of the save before waiters are released by STATE_SAVED.
      fireStateChanged(new ChangeEvent(this));
      setState(STATE_SAVED);

      // Disposed after the state is saved, so a waiter never sees STATE_CLOSED for an OK.
      if (close) {
        dispose();
      }

      return true;
    }
    catch (RuntimeException ex) {
      logger.log(Level.WARNING, ex.toString(), ex);
      ExtendedJOptionPane.showMessage(this, ex, "Charles Settings", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private void fireStateChanged(ChangeEvent e) {
    if(listeners != null) {
      // Every listener gets the same event, with the dialog as its source.
      ChangeListener[] changeListeners = listeners.getListeners(ChangeListener.class);
      for(int i = 0; i < changeListeners.length; i++) {
        changeListeners[i].stateChanged(e);
      }
    }
  }

  final void close() {
    // Disposing first means the window is gone by the time showAndWait returns STATE_CLOSED.
    dispose();
    setState(STATE_CLOSED);
  }

  /**
   * Edits one row or value of a panel in an open dialog: modal, and it writes no settings file,
   * because the owning dialog saves.
   */
  public static class SubSettingsDialog extends SettingsDialog {
    public SubSettingsDialog(Component parent, String title, SettingsPanel panel) {
      // Uses the parent when it is a Dialog, otherwise its nearest Dialog ancestor, so a component
      // inside a dialog can open it directly.
      super(parent instanceof Dialog ? (Dialog) parent : (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, parent), title, panel);
      // Modal, so setVisible(true) blocks until this dialog closes.
      setModal(true);
      setSaveConfig(false);
    }
  }

  static class EscapeAction extends AbstractAction {
    private final SettingsDialog dialog;

    EscapeAction(SettingsDialog dialog) {
      this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
      dialog.close();
    }
  }

  public boolean isSaveConfig() {
    return saveConfig;
  }

  /**
   * Checked in save, so it may change between saves.
   */
  public void setSaveConfig(boolean saveConfig) {
    this.saveConfig = saveConfig;
  }

  public boolean isShowApply() {
    return showApply;
  }

  public void setShowApply(boolean showApply) {
    this.showApply = showApply;
  }
}
