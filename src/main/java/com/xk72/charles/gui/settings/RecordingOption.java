/*
 * Exposes the recording configuration as one option of the import/export dialog. The get overloads
 * read a RecordingConfiguration from the live CharlesConfiguration or from a CharlesExport, and
 * the set overloads store one into either. The private static helpers repeat those same calls.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.RecordingConfiguration;

final class RecordingOption extends ImportExportDialog.AbstractOption {
    RecordingOption(String name, Class type) {
        super(name, type);
    }

    private static RecordingConfiguration exportRecording(ImportExportDialog.CharlesExport export) {
        return export.getRecordingConfiguration();
    }

    private static void importRecording(ImportExportDialog.CharlesExport export, RecordingConfiguration configuration) {
        export.setRecordingConfiguration(configuration);
    }

    private static RecordingConfiguration loadRecording(CharlesConfiguration configuration) {
        return configuration.getRecordingConfiguration();
    }

    private static void applyRecording(CharlesConfiguration configuration, RecordingConfiguration recordingConfiguration) {
        configuration.setRecordingConfiguration(recordingConfiguration);
    }

    /**
     * updated is empty: after an import, the stored value is the option's only effect.
     */
    @Override
    public final void updated() {
    }

    @Override
    public final void set(CharlesConfiguration configuration, Configuration value) {
        // The value must be a RecordingConfiguration; any other Configuration makes the cast throw
        // ClassCastException before the live configuration is touched.
        RecordingConfiguration recordingConfiguration = (RecordingConfiguration) value;
        configuration.setRecordingConfiguration(recordingConfiguration);
    }

    @Override
    public final Configuration get(CharlesConfiguration configuration) {
        return configuration.getRecordingConfiguration();
    }

    @Override
    public final void set(ImportExportDialog.CharlesExport export, Configuration value) {
        // The export side uses the same cast rule: the CharlesExport is left unchanged when the
        // cast fails.
        RecordingConfiguration recordingConfiguration = (RecordingConfiguration) value;
        export.setRecordingConfiguration(recordingConfiguration);
    }

    @Override
    public final Configuration get(ImportExportDialog.CharlesExport export) {
        return export.getRecordingConfiguration();
    }
}
