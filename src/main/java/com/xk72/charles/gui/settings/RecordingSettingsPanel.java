/*
 * Splits the recording section into three tabs, Include, Exclude and Limits, each a separate
 * settings panel over the same live RecordingConfiguration. Each tab writes only its own fields:
 * Include sets the record hosts, Exclude the ignore hosts, and Limits the size limit and the
 * maximum number of requests. The location tables are sorted with LocationPatternComparator when
 * they are filled. getPanels hands out the same array of tabs that was built with this object.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.net.LocationPatternComparator;
import com.xk72.util.ListRowConverter;
import java.util.Collections;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import net.miginfocom.swing.MigLayout;

/**
 * Recording Settings: the Include, Exclude and Limits tabs over the recording section.
 */
public class RecordingSettingsPanel {
    /**
     * Built once per instance, each tab given this object; getPanels returns this array itself,
     * not a copy.
     */
    private final SettingsPanel[] panels = {new IncludePanel(this), new ExcludePanel(this), new LimitsPanel(this)};

    /**
     * The tabs, for a SettingsDialog.
     */
    public SettingsPanel[] getPanels() {
        return panels;
    }

    /**
     * A tab of the recording settings; the recording section is read live by the proxy, so saving
     * puts it in effect.
     */
    abstract static class AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration> {
        AbstractRecordingSettingsPanel(RecordingSettingsPanel rsp, String title) {
            // The tab title passed to the base class comes from the resource bundle keys used by
            // each subclass.
            super(title);
        }

        @Override
        protected RecordingConfiguration getConfiguration() {
            // All three tabs read and write the same recording section, so each must set only its
            // own fields.
            return ctx.getConfiguration().getRecordingConfiguration();
        }

        @Override
        protected RecordingConfiguration newConfiguration() {
            return new RecordingConfiguration();
        }
    }

    static class IncludePanel extends AbstractRecordingSettingsPanel {
        private final LocationsTableHelper includeTable;
        final RecordingSettingsPanel recordingPanel;

        public IncludePanel(RecordingSettingsPanel owner) {
            super(owner, CharlesContext.getInstance().getBundle().getString("settings.recording.include.name"));

            recordingPanel = owner;
            setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.include.help"));

            setLayout(FormUtils.createWideLayout());

            includeTable = new LocationsTableHelper();
            includeTable.setBorderTitle("Include Locations");
            includeTable.setDescription(ctx.getBundle().getString("settings.recording.include.blurb"));
            add(includeTable.getPanel());
        }

        @Override
        protected void getPanelConfiguration(RecordingConfiguration config) {
            // Stores the rows in the table's current order.
            config.setRecordHosts(new LocationPatternConfiguration(includeTable.getModel().getRows()));
        }

        @Override
        protected void setPanelConfiguration(RecordingConfiguration config) {
            List hosts = ListRowConverter.convert(config.getRecordHosts().getLocationPatterns());
            // The list is sorted before it is shown, so the table opens in comparator order and
            // not in stored order.
            Collections.sort(hosts, new LocationPatternComparator());
            includeTable.getModel().setRows(hosts);
        }
    }

    static class ExcludePanel extends AbstractRecordingSettingsPanel {
        private final LocationsTableHelper excludeTable;
        final RecordingSettingsPanel recordingPanel;

        public ExcludePanel(RecordingSettingsPanel owner) {
            super(owner, CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.name"));

            recordingPanel = owner;
            setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.help"));

            setLayout(FormUtils.createWideLayout());

            excludeTable = new LocationsTableHelper();
            excludeTable.setBorderTitle("Exclude Locations");
            excludeTable.setDescription(ctx.getBundle().getString("settings.recording.exclude.blurb"));
            add(excludeTable.getPanel());
        }

        @Override
        protected void getPanelConfiguration(RecordingConfiguration config) {
            // Same pattern as the Include tab, but for the ignore hosts.
            config.setIgnoreHosts(new LocationPatternConfiguration(excludeTable.getModel().getRows()));
        }

        @Override
        protected void setPanelConfiguration(RecordingConfiguration config) {
            List hosts = ListRowConverter.convert(config.getIgnoreHosts().getLocationPatterns());
            Collections.sort(hosts, new LocationPatternComparator());
            excludeTable.getModel().setRows(hosts);
        }
    }

    static class LimitsPanel extends AbstractRecordingSettingsPanel {
        final JCheckBox cbLimit = new JCheckBox("Limit recording history");
        private final JTextField fLimit = new JTextField(4);
        final JTextField fMaxTransactions = new JTextField(4);
        /**
         * The label is tied to the max-requests field, so the two are enabled together.
         */
        private final JLabel lMaxTransactions = new EnableAwareJLabel("Max requests:", fMaxTransactions);

        final RecordingSettingsPanel recordingPanel;

        public LimitsPanel(RecordingSettingsPanel owner) {
            super(owner, CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));

            recordingPanel = owner;
            setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));

            cbLimit.addItemListener(new LimitsEnableListener(this, owner));
            // A new JCheckBox starts unticked, so the max-requests field starts disabled until a
            // configuration with a positive maximum is loaded.
            fMaxTransactions.setEnabled(cbLimit.isSelected());
            setLayout(FormUtils.createWideLayout());

            JPanel p = new JPanel(new MigLayout("wrap,fill",
                    "[label][fill,grow]"));
            p.setBorder(new TitledBorder("Recording Limits"));

            p.add(cbLimit, "span,align left");
            p.add(lMaxTransactions, "gap indent");
            p.add(fMaxTransactions);
            p.add(new JLabel("Recording size limit (MB):"));
            p.add(fLimit);
            add(p);
        }

        @Override
        public boolean preSave() throws SettingsException {
            // With the limit ticked, an empty or non-positive max-requests value stops the save;
            // "0" fails, while "500" shows the information dialog and the save goes on, on every
            // save with the limit ticked.
            if (cbLimit.isSelected()) {
                if (fMaxTransactions.getText().length() <= 0)
                    throw new SettingsException("Max Requests",
                            "Value must be empty or greater than 0.");

                int max = prefToInt("Max Requests", fMaxTransactions.getText());
                if (max <= 0)
                    throw new SettingsException("Max Requests",
                            "Value must be empty or greater than 0.");

                ExtendedJOptionPane
                        .showMessage(
                                this,
                                "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.",
                                "Recording Limits", JOptionPane.INFORMATION_MESSAGE);
            }

            // The result is discarded; the call is made only for whatever checks prefToInt applies
            // to the size limit text.
            prefToInt("Recording Size Limit", fLimit.getText());

            return true;
        }

        @Override
        protected void getPanelConfiguration(RecordingConfiguration config) {

            config.setLimit(prefToIntSafe(fLimit.getText()));
            // An unticked box or an empty field stores 0, which setPanelConfiguration reads back
            // as the limit being off.
            if (cbLimit.isSelected() && fMaxTransactions.getText().length() > 0) {
                config
                        .setMaxTransactions(prefToIntSafe(fMaxTransactions
                                .getText()));
            } else {
                config.setMaxTransactions(0);
            }
        }

        @Override
        protected void setPanelConfiguration(RecordingConfiguration config) {
            fLimit.setText(String.valueOf(config.getLimit()));
            // The box is ticked only for a positive maximum, and the field is left empty
            // otherwise, so a stored 0 opens as no limit.
            cbLimit.setSelected(config.getMaxTransactions() > 0);
            fMaxTransactions.setText(config.getMaxTransactions() > 0 ? String
                    .valueOf(config.getMaxTransactions()) : "");
        }
    }
}
