/*
 * Generic import/export option for one tool's settings. Each value is stored in the shared tool
 * configuration under this option's display name, in either the live configuration or an export
 * container. updated() then asks the matching loaded tool, if any, to update itself. Two options
 * given the same display name would read and write the same entry.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.ToolConfiguration;
import com.xk72.charles.tools.lib.Tool;

public final class ToolOption<T extends Configuration> extends ImportExportDialog.AbstractOption<T> implements ImportExportDialog.Option<T> {
    
    /**
     * The tool class to notify in updated(); it may be null, in which case there is nothing to
     * notify.
     */
    private final Class<? extends Tool> toolClass;

    public ToolOption(final Class<? extends Tool> toolClass, final String displayName, final Class<T> classType) {
        super(displayName, classType);
        this.toolClass = toolClass;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public T get(final ImportExportDialog.CharlesExport export) {
        final ToolConfiguration toolConfiguration = export.getToolConfiguration();
        // An export without a tool section yields null rather than failing, so exports that lack
        // this tool read as empty.
        if (toolConfiguration == null) {
            return null;
        }
        // The display name is the lookup key, and the unchecked cast assumes the entry stored
        // under that name has type T.
        return (T) toolConfiguration.getConfig(getDisplayName());
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final T value) {
        ToolConfiguration toolConfiguration = export.getToolConfiguration();
        if (toolConfiguration == null) {
            // The tool section is created on first write, so setting one tool's value on a fresh
            // export works.
            toolConfiguration = new ToolConfiguration();
            export.setToolConfiguration(toolConfiguration);
        }
        toolConfiguration.setConfig(getDisplayName(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(final CharlesConfiguration configuration) {
        // Unlike the export path, there is no null check: the live configuration is expected to
        // always have a tool section.
        return (T) configuration.getToolConfiguration().getConfig(getDisplayName());
    }

    @Override
    public void set(final CharlesConfiguration configuration, final T value) {
        ToolConfiguration toolConfiguration = configuration.getToolConfiguration();
        toolConfiguration.setConfig(getDisplayName(), value);
    }

    @Override
    public void updated() {
        if (toolClass == null) {
            return;
        }
        // The tool may not be loaded in this context; in that case there is nothing to refresh.
        final Tool tool = CharlesContext.getInstance().getTool(toolClass);
        if (tool == null) {
            return;
        }
        tool.update();
    }

}
