package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.net.LocationPatternComparator;
import com.xk72.util.ListRowConverter;

import java.util.Collections;
import java.util.List;

/**
 * Recording tab listing host patterns to record, stored as the record hosts.
 */
class RecordingSettingsPanel$IncludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    private final LocationsTableHelper includeTable;
    final RecordingSettingsPanel recordingPanel;

    public RecordingSettingsPanel$IncludePanel(RecordingSettingsPanel rsp) {
        super(rsp, CharlesContext.getInstance().getBundle().getString("settings.recording.include.name"));

        recordingPanel = rsp;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.include.help"));

        setLayout(FormUtils.createWideLayout());

        includeTable = new LocationsTableHelper();
        includeTable.setBorderTitle("Include Locations");
        includeTable.setDescription(ctx.getBundle().getString("settings.recording.include.blurb"));
        add(includeTable.getPanel());
    }

    @Override
    protected void getPanelConfiguration(RecordingConfiguration config) {
        // Rows are saved in table order; sorting is applied only when they are loaded.
        config.setRecordHosts(new LocationPatternConfiguration(includeTable.getModel().getRows()));
    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
        // The rows are copied into a list and sorted with LocationPatternComparator, so the table
        // order does not depend on how they were stored.
        List hosts = ListRowConverter.convert(config.getRecordHosts().getLocationPatterns());
        Collections.sort(hosts, new LocationPatternComparator());
        includeTable.getModel().setRows(hosts);
    }
}
