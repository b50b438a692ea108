/*
 * Exposes the protobuf configuration as one option of the import/export dialog, moving a
 * ProtobufConfiguration between the live CharlesConfiguration and a CharlesExport through the get
 * and set overloads. The private static helpers repeat the same getter and setter calls under
 * other names.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.ProtobufConfiguration;

final class ProtobufOption extends ImportExportDialog.AbstractOption {
    ProtobufOption(String name, Class type) {
        super(name, type);
    }

    private static ProtobufConfiguration exportProtobuf(ImportExportDialog.CharlesExport export) {
        return export.getProtobufConfiguration();
    }

    private static void importProtobuf(ImportExportDialog.CharlesExport export, ProtobufConfiguration configuration) {
        export.setProtobufConfiguration(configuration);
    }

    private static ProtobufConfiguration loadProtobuf(CharlesConfiguration configuration) {
        return configuration.getProtobufConfiguration();
    }

    private static void applyProtobuf(CharlesConfiguration configuration, ProtobufConfiguration protobufConfiguration) {
        configuration.setProtobufConfiguration(protobufConfiguration);
    }

    /**
     * updated does nothing here: storing the imported value through set is the whole effect of
     * this option.
     */
    @Override
    public final void updated() {
    }

    @Override
    public final void set(CharlesConfiguration configuration, Configuration value) {
        // Casting to ProtobufConfiguration throws ClassCastException for any other Configuration
        // type, so callers must pass a value of the kind that get on the same option produces.
        ProtobufConfiguration protobufConfiguration = (ProtobufConfiguration) value;
        configuration.setProtobufConfiguration(protobufConfiguration);
    }

    @Override
    public final Configuration get(CharlesConfiguration configuration) {
        return configuration.getProtobufConfiguration();
    }

    @Override
    public final void set(ImportExportDialog.CharlesExport export, Configuration value) {
        ProtobufConfiguration protobufConfiguration = (ProtobufConfiguration) value;
        export.setProtobufConfiguration(protobufConfiguration);
    }

    @Override
    public final Configuration get(ImportExportDialog.CharlesExport export) {
        return export.getProtobufConfiguration();
    }
}
