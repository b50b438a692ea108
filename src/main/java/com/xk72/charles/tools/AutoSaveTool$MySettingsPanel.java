package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;

import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Settings form for auto-save; the fields are validated only while the tool is enabled.
 */
class AutoSaveTool$MySettingsPanel extends EnabledToolSettingsPanel<AutoSaveTool$AutoSaveConfiguration> {
  final JTextField tfPath;
  private final JTextField tSavePeriod;
  private final JCheckBox bStartOnMultiple;
  private final JCheckBox bEnableOnStartup;
  private final JComboBox cExporter;
  final AutoSaveTool tool;

  public AutoSaveTool$MySettingsPanel(AutoSaveTool tool, String title) {
    super(title, CharlesContext.getInstance().getBundle().getString("tools.AutoSave.blurb"));
    this.tfPath = new JTextField(20);
    this.tSavePeriod = new JTextField(5);
    this.bStartOnMultiple = new JCheckBox("Start on a multiple");
    this.bEnableOnStartup = new JCheckBox("Enable on startup");
    this.cExporter = new JComboBox();
    this.tool = tool;
    super.setHelp(super.ctx.getBundle().getString("tools.AutoSave.help"));
    Iterator<ExporterEntry> exporters = AutoSaveTool.getExporters().iterator();

    while(exporters.hasNext()) {
      ExporterEntry entry = exporters.next();
      this.cExporter.addItem(entry);
    }

    JButton chooseButton;
    (chooseButton = new JButton("Choose...")).addActionListener(new AutoSaveBrowseListener(this, tool));
    JPanel panel;
    (panel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"))).add(new JLabel("Save interval:"));
    panel.add(this.tSavePeriod, "split 2");
    panel.add(new JLabel("minutes"), "gap 5,growx");
    panel.add(new JLabel("Save to:"));
    panel.add(this.tfPath, "split 2,growx");
    panel.add(chooseButton);
    panel.add(this.bEnableOnStartup, "span,left");
    panel.add(this.bStartOnMultiple, "span,left");
    panel.add(new JLabel("Save type:"));
    panel.add(this.cExporter, "grow 0");
    this.add(panel);
    // Ties the form's enabled state to the enable/disable mode control.
    super.pMode.tether(panel, false);
  }

  public boolean preSave() throws SettingsException {
    // Validation is skipped when disabled, so a bad path or period can be stored while the tool is
    // off.
    if (super.pMode.isEnabled()) {
      int period;
      // Rejects zero and negatives, which would otherwise break the minute alignment and the timer
      // period.
      if ((period = this.prefToInt("Save Interval", this.tSavePeriod.getText())) <= 0) {
        throw new SettingsException("Save Interval", "The period must be greater than 0.");
      }

      if (this.tfPath.getText().length() <= 0) {
        throw new SettingsException("Save To", "You must enter a save to path.");
      }

      File directory;
      // Checks existence and directory type here; at save time only existence is checked.
      if (!(directory = new File(this.tfPath.getText())).exists() || !directory.isDirectory()) {
        throw new SettingsException("Save To", "Save to path does not exist or is not a directory.");
      }
    }

    return super.preSave();
  }

  protected AutoSaveTool$AutoSaveConfiguration getConfiguration() {
    return (AutoSaveTool$AutoSaveConfiguration)this.tool.getConfiguration();
  }

  protected AutoSaveTool$AutoSaveConfiguration newConfiguration() {
    return new AutoSaveTool$AutoSaveConfiguration();
  }

  protected void configurationUpdated() {
    this.tool.update();
  }

  protected void populate(AutoSaveTool$AutoSaveConfiguration config) {
    config.setSavePath(this.tfPath.getText());
    // Uses the lenient parse because preSave has already checked the value when enabled.
    config.setSavePeriod(this.prefToIntSafe(this.tSavePeriod.getText()));
    config.setEnableOnStartup(this.bEnableOnStartup.isSelected());
    config.setStartOnMultiple(this.bStartOnMultiple.isSelected());
    config.setExporter(((ExporterEntry)this.cExporter.getSelectedItem()).getKey());
  }

  protected void importConfiguration(AutoSaveTool$AutoSaveConfiguration config) {
    this.bStartOnMultiple.setSelected(config.isStartOnMultiple());
    this.bEnableOnStartup.setSelected(config.isEnableOnStartup());
    // A non-positive stored period is shown as an empty field rather than as the number.
    this.tSavePeriod.setText(config.getSavePeriod() > 0 ? String.valueOf(config.getSavePeriod()) : "");
    this.tfPath.setText(config.getSavePath());
    // findExporter maps an unknown key to the first entry, so the combo always has a selection.
    this.cExporter.setSelectedItem(this.tool.findExporter(config.getExporter()));
  }
}
