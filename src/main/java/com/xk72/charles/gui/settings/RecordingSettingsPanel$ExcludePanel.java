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
 * Recording tab listing host patterns that are kept out of recordings, stored as the ignore hosts.
 */
class RecordingSettingsPanel$ExcludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    private final LocationsTableHelper excludeTable;
    final RecordingSettingsPanel recordingPanel;

    public RecordingSettingsPanel$ExcludePanel(RecordingSettingsPanel rsp) {
        super(rsp, CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.name"));

        recordingPanel = rsp;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.help"));

        setLayout(FormUtils.createWideLayout());

        excludeTable = new LocationsTableHelper();
        excludeTable.setBorderTitle("Exclude Locations");
        excludeTable.setDescription(ctx.getBundle().getString("settings.recording.exclude.blurb"));
        add(excludeTable.getPanel());
    }

    @Override
    protected void getPanelConfiguration(RecordingConfiguration config) {
        // Rows are saved in table order; sorting is applied only when they are loaded.
        config.setIgnoreHosts(new LocationPatternConfiguration(excludeTable.getModel().getRows()));
    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
        // The rows are copied into a list and sorted with LocationPatternComparator, so the table
        // order does not depend on how they were stored.
        List hosts = ListRowConverter.convert(config.getIgnoreHosts().getLocationPatterns());
        Collections.sort(hosts, new LocationPatternComparator());
        excludeTable.getModel().setRows(hosts);
    }
}
