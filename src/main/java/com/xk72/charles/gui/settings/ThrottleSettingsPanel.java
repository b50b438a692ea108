/*
 * Builds the throttling settings page: a mode panel for on/off and all versus selected hosts, a
 * global throttle configuration panel, and a table of hosts edited through a row form. Loading
 * goes through setPanelConfiguration, which refills the custom presets and both preset combos
 * before setting any throttle values; getPanelConfiguration writes everything back. The
 * customPresets list is shared state: the add and remove preset actions change it directly and
 * call applyPreset or unapplyPreset to keep the global and host editor combos in step, while
 * findPreset reads it to label table rows. After a save, configurationUpdated pushes the result to
 * the proxy manager.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.lib.NumberedTableModel;
import com.xk72.charles.tools.gui.ToolModePanel;
import com.xk72.util.ListRowConverter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ThrottleSettingsPanel extends AbstractImportExportSettingsPanel<ThrottlingConfiguration> {
    private final ToolModePanel modePanel;
    private final ThrottleHostTableModel tableModel;
    final ThrottleHostFormPanel hostFormPanel;
    final ThrottleConfigurationPanel globalConfig;

    /**
     * Owned by this panel, refilled on every load and handed to the configuration on save;
     * AddPresetAction and RemovePresetAction modify it directly.
     */
    final List<ThrottlingConfiguration.ThrottlePreset> customPresets = new ArrayList<>();

    public ThrottleSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Throttling.name"));

        setLayout(FormUtils.createWideLayout());

        modePanel = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED_SELECTED, "hosts");
        add(modePanel.getComponent());

        // The global panel gets no setting provider, unlike the host editor's panel, which gets a
        // HostThrottleSettingProvider.
        globalConfig = new ThrottleConfigurationPanel(this, null);
        JPanel globalPanel = globalConfig.getPanel();
        globalPanel.setBorder(FormUtils.createTitledBorder("Global Throttle Configuration"));
        modePanel.tether(globalPanel, false);
        add(globalPanel);

        // The model keeps a back reference so its throttle column can ask findPreset for a
        // matching preset.
        tableModel = new ThrottleHostTableModel(this);
        AddRemoveTableHelper tableHelper = new AddRemoveTableHelper<>(
                new NumberedTableModel(tableModel),
                new ThrottleTableConfigurer(this));
        // This panel is passed twice: as the owner holding presets and as the parent component of
        // the editor.
        hostFormPanel = new ThrottleHostFormPanel(this, this);
        tableHelper.setRowEditor(hostFormPanel);
        tableHelper.setBorderTitle("Hosts");
        tableHelper.setRowHeight(100);
        modePanel.tether(tableHelper);
        add(tableHelper.getPanel());
    }

    @Override
    protected ThrottlingConfiguration getConfiguration() {
        return ctx.getConfiguration().getThrottlingConfiguration();
    }

    @Override
    protected ThrottlingConfiguration newConfiguration() {
        return new ThrottlingConfiguration();
    }

    @Override
    protected void getPanelConfiguration(ThrottlingConfiguration config) {
        // preSave has already called getThrottle on the global panel, so a SettingsException
        // reaching this point is treated as a programming error rather than bad input.
        try {
            config.configure(globalConfig.getThrottle());
        } catch (SettingsException se) {
            throw new IllegalStateException("Unexpected SettingsException", se);
        }
        config.setSelectedHosts(modePanel.isSelectedHosts());
        config.getHosts().setList(tableModel.getRows());
        config.setCustomPresets(customPresets);
    }

    @Override
    protected void setPanelConfiguration(ThrottlingConfiguration config) {
        // Presets are loaded before setThrottle runs, so both combos already contain any custom
        // preset the stored throttle matches.
        customPresets.clear();
        customPresets.addAll(config.getCustomPresets());
        refreshConfigPanels();
        modePanel.setSelectedHosts(config.isSelectedHosts());
        globalConfig.setThrottle(config.getGlobalThrottleSetting());
        tableModel.setRows(ListRowConverter.convert(config.getHosts().getList()));
    }

    /**
     * After each panel's populatePresets, every custom preset is appended to both combos in list
     * order.
     */
    private void refreshConfigPanels() {
        globalConfig.populatePresets();
        hostFormPanel.throttleConfigPanel.populatePresets();
        for (ThrottlingConfiguration.ThrottlePreset preset : customPresets) {
            applyPreset(preset);
        }
    }

    /**
     * Takes Object because RemovePresetAction passes the combo's selected item; the same item goes
     * to both combos so the global and per-host editors offer identical lists.
     */
    void applyPreset(Object preset) {
        globalConfig.addPresetItem(preset);
        hostFormPanel.throttleConfigPanel.addPresetItem(preset);
    }

    void unapplyPreset(Object preset) {
        globalConfig.removePresetItem(preset);
        hostFormPanel.throttleConfigPanel.removePresetItem(preset);
    }

    /**
     * The mode follows the live proxy setting when the dialog opens; an import leaves it as ticked,
     * since a section holds no on or off.
     */
    @Override
    protected void init() {
        modePanel.setEnabled(ctx.getProxyManager().isThrottling());
        super.init();
    }

    @Override
    protected void configurationUpdated() {
        // The on/off state is written back from the mode panel, which init seeded from the proxy,
        // so a dialog left unchanged keeps throttling as it was.
        ctx.getProxyManager().updateThrottling();
        ctx.getProxyManager().setThrottling(modePanel.isEnabled());
    }

    /**
     * Returns the permanent or custom preset whose settings match the given
     * throttle setting, or null if there is none.
     */
    ThrottlingConfiguration.ThrottlePreset findPreset(ThrottlingConfiguration.ThrottleSetting s) {
        if (s == null) {
            return null;
        }

        // Permanent presets are searched first, so a custom preset with the same content as a
        // built-in one is never returned; among custom presets the first match in list order wins.
        for (int i = 0; i < ThrottlingConfiguration.PERMANENT_PRESETS.length; i++) {
            ThrottlingConfiguration.PermanentThrottlePreset preset = ThrottlingConfiguration.PERMANENT_PRESETS[i];
            if (preset.contentEquals(s)) {
                return preset;
            }
        }

        for (int i = 0; i < customPresets.size(); i++) {
            ThrottlingConfiguration.ThrottlePreset preset = customPresets.get(i);
            if (preset.contentEquals(s)) {
                return preset;
            }
        }

        return null;
    }

    public static void main(String[] args) {
        new ThrottleSettingsPanel().test();
    }

    /**
     * Whole values drop the decimal part: 56.0 gives "56" while 0.5 gives "0.5"; a value beyond
     * int range such as 3e9 casts to Integer.MAX_VALUE, fails the comparison and prints as
     * "3.0E9".
     */
    static String formatNumber(double n) {
        return n == (int) n ? String.valueOf((int) n) : String.valueOf(n);
    }

    @Override
    public boolean preSave() throws SettingsException {
        // The result is discarded; the call exists so an invalid global throttle throws
        // SettingsException and stops the save before super.preSave runs.
        this.globalConfig.getThrottle();
        return super.preSave();
    }

    interface ThrottleSettingProvider {
        public ThrottlingConfiguration.ThrottleSetting getThrottle();
    }

    static class ThrottleHostTableModel extends AbstractRowsTableModel<ThrottlingConfiguration.ThrottleHost> {
        final ThrottleSettingsPanel owner;

        ThrottleHostTableModel(ThrottleSettingsPanel owner) {
            this.owner = owner;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ThrottlingConfiguration.ThrottleHost row = rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return row.getLocation();
                case 1:
                    // Shows the matching preset if any, otherwise the raw setting; a host with no
                    // setting of its own shows "Global", so a host whose numbers equal a custom
                    // preset is labelled with that preset.
                    ThrottlingConfiguration.ThrottleSetting s = row.getThrottle();
                    if (s != null) {
                        ThrottlingConfiguration.ThrottlePreset preset = owner.findPreset(s);
                        return preset != null ? preset : s;
                    }
                    return "Global";
            }

            // Any other column index yields null.
            return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return String.class;
                case 1:
                    return ThrottlingConfiguration.ThrottleSetting.class;
            }
            return null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Host";
                case 1:
                    return "Throttle";
            }
            return null;
        }

        @Override
        public ThrottlingConfiguration.ThrottleHost newRow() {
            return new ThrottlingConfiguration.ThrottleHost();
        }
    }

    /**
     * Edits one ThrottleHost in place: setValue keeps the row object and loads its location and
     * throttle, and save writes both back into that same object, which getValue returns.
     */
    static class ThrottleHostFormPanel extends AbstractSettingsFormPanel<ThrottlingConfiguration.ThrottleHost> {
        final ThrottleSettingsPanel owner;
        private final LocationFormPanel location;
        final ThrottleConfigurationPanel throttleConfigPanel;

        private ThrottlingConfiguration.ThrottleHost value;

        public ThrottleHostFormPanel(ThrottleSettingsPanel owner, Component parentComponent) {
            super("Edit Host", parentComponent);
            this.owner = owner;
            setHelp(ctx.getBundle().getString("tools.Throttling.editor.help"));

            setLayout(FormUtils.createMigLayout(null, false, false));

            location = new LocationFormPanel(null, false);
            // Unlike the global panel, this one reads settings through a provider built from this
            // form and the owner.
            throttleConfigPanel = new ThrottleConfigurationPanel(owner, new HostThrottleSettingProvider(this, owner));

            add(location.getPanel());
            JPanel confPanel = throttleConfigPanel.getPanel();
            confPanel.setBorder(FormUtils.createTitledBorder("Throttle Configuration"));
            add(confPanel);

            String blurb = ctx.getBundle().getString("tools.Throttling.editor.blurb");
            // The blurb is only added when the bundle string is non-empty.
            if (blurb != null && blurb.length() > 0) {
                add(FormUtils.createReadOnlyTextArea(blurb), "span,left,growx");
            }
        }

        @Override
        public void setValue(ThrottlingConfiguration.ThrottleHost value) {
            this.value = value;
            // Requires a non-null row; a null value fails here on getLocation.
            location.setLocation(value.getLocation());
            throttleConfigPanel.setThrottle(value.getThrottle());
        }

        @Override
        public ThrottlingConfiguration.ThrottleHost getValue() {
            return value;
        }

        @Override
        public boolean preSave() throws SettingsException {
            // Validates the throttle input the same way the outer preSave does, so save can treat
            // a later SettingsException as unexpected.
            throttleConfigPanel.getThrottle();
            return super.preSave();
        }

        @Override
        public boolean save() {
            value.setLocation(location.getLocation());

            try {
                value.setThrottle(throttleConfigPanel.getThrottle());
            } catch (SettingsException e) {
                // Reached only if input that passed preSave later fails to parse; the original
                // exception is not attached.
                throw new IllegalStateException("ThrottleSettingsPanel.ThrottleHostFormPanel throttleConfigPanel threw SettingsException");
            }
            return true;
        }

    }
}
