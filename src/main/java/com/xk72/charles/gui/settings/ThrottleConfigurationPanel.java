/*
 * Builds and drives the throttle form: a preset combo above bandwidth, utilisation, latency and
 * MTU fields, with add and remove preset buttons. Values come in through setThrottle, which fills
 * the fields from a setting or, for null, from the provider's global setting. They go out through
 * getThrottle, which parses the fields. Field edits reach syncPreset through ThrottleFieldListener
 * and select the matching preset or Custom, while PresetSelectionListener loads a chosen preset
 * back into the fields; the shared updating flag keeps the two paths from re-triggering each
 * other.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.EnableAwareJPanel;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ThrottleConfigurationPanel {
    /**
     * Combo entries are compared with these constants by identity, so labels must be these exact
     * instances or equal literals, which Java interns to the same object.
     */
    private final static String GLOBAL_LABEL = "Global";
    private final static String CUSTOM_LABEL = "Custom";

    final JTextField downloadField;
    final JTextField uploadField;
    final JTextField utilisationField;
    final JTextField utilisationUpField;
    final JTextField latencyField;
    final JTextField mtuField;
    /**
     * Holds String labels and ThrottlePreset objects side by side, so readers check the item's
     * type or label before acting on it.
     */
    final JComboBox presetCombo;

    final ThrottleSettingsPanel throttlePanel;
    final JButton addPresetButton;

    private final JPanel panel;
    private final JButton removePresetButton;
    /**
     * May be null; then populatePresets adds no Global entry, and setThrottle(null) leaves the
     * fields unchanged.
     */
    private final ThrottleSettingsPanel.ThrottleSettingProvider settingProvider;

    /**
     * Set while this class changes the combo or fields itself. syncPreset returns early and
     * PresetSelectionListener skips loading while it is true, so programmatic changes don't bounce
     * between them.
     */
    boolean updating;

    public ThrottleConfigurationPanel(ThrottleSettingsPanel throttlePanel, ThrottleSettingsPanel.ThrottleSettingProvider settingProvider) {
        this.throttlePanel = throttlePanel;

        downloadField = new JTextField(7);
        uploadField = new JTextField(7);
        utilisationField = new JTextField(7);
        utilisationUpField = new JTextField(7);
        latencyField = new JTextField(7);
        mtuField = new JTextField(7);
        presetCombo = new JComboBox();

        this.settingProvider = settingProvider;

        // The listeners are attached before any items exist, so later populatePresets and
        // setThrottle calls already fire them.
        presetCombo.addItemListener(new PresetSelectionListener(this, throttlePanel));

        ThrottleFieldListener fieldListener = new ThrottleFieldListener(this, throttlePanel);
        downloadField.getDocument().addDocumentListener(fieldListener);
        utilisationField.getDocument().addDocumentListener(fieldListener);
        uploadField.getDocument().addDocumentListener(fieldListener);
        utilisationUpField.getDocument().addDocumentListener(fieldListener);
        latencyField.getDocument().addDocumentListener(fieldListener);
        mtuField.getDocument().addDocumentListener(fieldListener);

        addPresetButton = new JButton("Add Preset");
        addPresetButton.addActionListener(new AddPresetAction(this, throttlePanel));

        removePresetButton = new JButton("Remove Preset");
        removePresetButton.addActionListener(new RemovePresetAction(this, throttlePanel));

        // updateControls does nothing while this panel is disabled, so disabling it freezes the
        // button and field states.
        panel = new EnableAwareJPanel(new MigLayout("wrap,fillx,ins 0", "[label][][]"));

        EnableAwareJLabel presetLabel = new EnableAwareJLabel("Throttle preset:", presetCombo);
        presetLabel
                .setToolTipText("Set the throttle configuration based on preset connection characteristics.");
        panel.add(presetLabel);
        panel.add(presetCombo, "span");

        // With wrap over three columns, each row fills a label cell and two field cells. Here skip
        // leaves the label cell empty so the Download and Upload headings sit above the two field
        // columns.
        panel.add(new EnableAwareJLabel("Download", downloadField), "skip");
        panel.add(new EnableAwareJLabel("Upload", uploadField));

        panel.add(new EnableAwareJLabel("Bandwidth (kbps):", downloadField));
        panel.add(downloadField);
        panel.add(uploadField);

        panel.add(new EnableAwareJLabel("Utilisation (%):", utilisationField));
        panel.add(utilisationField);
        panel.add(utilisationUpField);

        panel.add(new EnableAwareJLabel("Round-trip latency (ms):", latencyField));
        panel.add(latencyField, "span");

        panel.add(new EnableAwareJLabel("MTU (bytes):", mtuField));
        panel.add(mtuField, "span");
        // split 2 puts both buttons into one cell that spans the row and is centred.
        panel.add(addPresetButton, "split 2, span, center");
        panel.add(removePresetButton);

        // Runs while the combo is still empty: a null selection matches no branch, so the fields
        // stay enabled.
        updateControls();
    }

    /**
     * Rebuilds the list as Global (only when there is a provider), then Custom, then each
     * permanent preset. In an empty DefaultComboBoxModel the first added item becomes selected and
     * fires PresetSelectionListener, so a rebuild already loads Global or re-syncs Custom.
     */
    public final void populatePresets() {
        presetCombo.removeAllItems();
        if (settingProvider != null) {
            presetCombo.addItem(GLOBAL_LABEL);
        }
        presetCombo.addItem(CUSTOM_LABEL);

        for (ThrottlingConfiguration.PermanentThrottlePreset preset : ThrottlingConfiguration.PERMANENT_PRESETS) {
            presetCombo.addItem(preset);
        }

        // With the row count equal to the item count, the dropdown shows every entry without
        // scrolling; addPresetItem and removePresetItem keep this in step.
        presetCombo.setMaximumRowCount(presetCombo.getItemCount());
    }

    public final void addPresetItem(Object item) {
        presetCombo.addItem(item);
        presetCombo.setMaximumRowCount(presetCombo.getItemCount());
    }

    public final void removePresetItem(Object item) {
        presetCombo.removeItem(item);
        presetCombo.setMaximumRowCount(presetCombo.getItemCount());
    }

    public final JPanel getPanel() {
        return panel;
    }

    /**
     * A non-null setting fills the fields and moves a Global selection to Custom. A null setting
     * selects Global and shows the provider's values, or changes nothing when there is no provider
     * or it returns null. updating is cleared in finally even if a listener throws. syncPreset
     * then runs with it false, so the combo ends on the preset matching the new values, or on
     * Custom.
     */
    public final void setThrottle(ThrottlingConfiguration.ThrottleSetting throttle) {
        updating = true;

        try {
            if (throttle != null) {
                if (presetCombo.getSelectedItem() == GLOBAL_LABEL) {
                    // This fires PresetSelectionListener, which with updating set only refreshes
                    // the controls.
                    presetCombo.setSelectedItem(CUSTOM_LABEL);
                }

                fillFields(throttle);
            } else {
                ThrottlingConfiguration.ThrottleSetting globalThrottle = settingProvider == null ? null : settingProvider.getThrottle();
                if (globalThrottle != null) {
                    if (presetCombo.getSelectedItem() != GLOBAL_LABEL) {
                        presetCombo.setSelectedItem(GLOBAL_LABEL);
                    }

                    fillFields(globalThrottle);
                }
            }
        } finally {
            updating = false;
        }

        syncPreset();
    }

    /**
     * Each setText fires ThrottleFieldListener; setThrottle sets updating first so that syncPreset
     * ignores the half-filled fields.
     */
    private void fillFields(ThrottlingConfiguration.ThrottleSetting throttle) {
        downloadField.setText(throttlePanel.formatNumber(throttle.getBandwidthDown()));
        uploadField.setText(throttlePanel.formatNumber(throttle.getBandwidthUp()));
        utilisationField.setText(throttle.getUtilisationDown() + "");
        utilisationUpField.setText(throttle.getUtilisationUp() + "");
        latencyField.setText(throttle.getLatency() + "");
        mtuField.setText(throttle.getMtu() + "");
    }

    /**
     * Global means the host has no setting of its own, so null is returned. Otherwise the fields
     * are parsed through throttlePanel's prefToDouble and prefToInt, and a SettingsException from
     * them aborts the build, so no partial setting is returned.
     */
    public final ThrottlingConfiguration.ThrottleSetting getThrottle() throws SettingsException {
        if (presetCombo.getSelectedItem() == GLOBAL_LABEL) {
            return null;
        }

        ThrottlingConfiguration.ThrottleSetting setting = new ThrottlingConfiguration.ThrottleSetting();
        setting.setBandwidthDown(throttlePanel.prefToDouble("Download Bandwidth", downloadField.getText(), true));
        setting.setBandwidthUp(throttlePanel.prefToDouble("Upload Bandwidth", uploadField.getText(), true));
        setting.setUtilisationDown(throttlePanel.prefToInt("Download Utilisation", utilisationField.getText(), true));
        setting.setUtilisationUp(throttlePanel.prefToInt("Upload Utilisation", utilisationUpField.getText(), true));
        setting.setLatency(throttlePanel.prefToInt("Latency", latencyField.getText(), true));
        setting.setMtu(throttlePanel.prefToInt("MTU", mtuField.getText(), true));
        return setting;
    }

    /**
     * Buttons follow the selection: a non-permanent preset enables only Remove, Custom enables
     * only Add, and permanent presets and Global enable neither. The fields stay editable except
     * under Global, whose values come from the provider.
     */
    final void updateControls() {
        if (!panel.isEnabled())
            return;

        boolean enabled = true;

        Object selection = presetCombo.getSelectedItem();
        if (selection instanceof ThrottlingConfiguration.ThrottlePreset) {
            if (!(selection instanceof ThrottlingConfiguration.PermanentThrottlePreset)) {
                removePresetButton.setEnabled(true);
                addPresetButton.setEnabled(false);
            } else {
                removePresetButton.setEnabled(false);
                addPresetButton.setEnabled(false);
            }
        } else if (selection == CUSTOM_LABEL) {
            removePresetButton.setEnabled(false);
            addPresetButton.setEnabled(true);
        } else if (selection == GLOBAL_LABEL) {
            removePresetButton.setEnabled(false);
            addPresetButton.setEnabled(false);
            enabled = false;
        }

        downloadField.setEnabled(enabled);
        uploadField.setEnabled(enabled);
        utilisationField.setEnabled(enabled);
        utilisationUpField.setEnabled(enabled);
        latencyField.setEnabled(enabled);
        mtuField.setEnabled(enabled);
    }

    /**
     * Called from every field edit and after setThrottle; the updating check makes nested calls
     * from its own setSelectedItem return at once.
     */
    protected final void syncPreset() {
        if (updating)
            return;

        updating = true;

        try {
            // Reads the fields back. For example, changing one value of a selected preset makes
            // findPreset miss, so the combo switches to Custom. Under Global getThrottle returns
            // null and the selection stays as it is.
            ThrottlingConfiguration.ThrottleSetting throttle = getThrottle();
            if (throttle != null) {
                ThrottlingConfiguration.ThrottlePreset preset;
                if ((preset = throttlePanel.findPreset(throttle)) != null) {
                    presetCombo.setSelectedItem(preset);
                } else {
                    presetCombo.setSelectedItem(CUSTOM_LABEL);
                }
            }
        } catch (SettingsException e) {
            // Fields that fail to parse, for instance during editing, count as Custom rather than
            // raising an error.
            presetCombo.setSelectedItem(CUSTOM_LABEL);
        } finally {
            updating = false;
        }
    }
}
