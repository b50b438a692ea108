/*
 * Lets the user switch the viewer mappings on or off and remove mappings, working on a list model
 * until save is called. The constructor fills that model from the configuration's mappings and
 * renders each entry as its location plus how its request and response are viewed. Remove changes
 * only the model. save clears the configuration's mapping list, refills it with the model's
 * entries in order and stores the enabled flag, so nothing reaches the configuration before save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeMapping;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration;
import com.xk72.charles.tools.gui.ToolModePanel;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The viewer mappings: whether they apply, and the mapped locations, which are added from a
 * location's popup menu and may be removed here.
 */
public class ViewerMappingsSettingsPanel extends SettingsPanel {
    private final ToolModePanel pMode;
    /**
     * Working list of mappings: removals happen here and reach the configuration only in save.
     */
    private final DefaultListModel<ViewerContentTypeMapping> mappings = new DefaultListModel<>();

    public ViewerMappingsSettingsPanel() {
        super(TransactionViewerContentTypeManager.getToolName());
        ViewerContentTypeMappingConfiguration configuration = TransactionViewerContentTypeManager.getConfiguration();
        pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED);
        pMode.setEnabled(configuration.isToolEnabled());
        // The model holds the same mapping objects, not copies; only which mappings are in the
        // list is edited here.
        for (ViewerContentTypeMapping mapping : configuration.getMappings()) {
            mappings.addElement(mapping);
        }

        final JList<ViewerContentTypeMapping> list = new JList<>(mappings);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                // The cast holds because the list's only model is mappings; a mapping at location
                // L with no request config renders as "L: request unchanged, response as "
                // followed by its response type.
                ViewerContentTypeMapping mapping = (ViewerContentTypeMapping) value;
                return super.getListCellRendererComponent(l, mapping.getLocation() + ": request " + describe(mapping.getRequestConfig())
                        + ", response " + describe(mapping.getResponseConfig()), index, selected, focus);
            }
        });
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            // getSelectedValuesList returns its own list, so removing from the model inside the
            // loop does not disturb the values being walked.
            for (ViewerContentTypeMapping mapping : list.getSelectedValuesList()) {
                mappings.removeElement(mapping);
            }
        });

        setLayout(FormUtils.createWideLayout());
        add(pMode.getComponent());
        add(new JScrollPane(list), "grow");
        add(remove, "growx 0, right");
    }

    /**
     * A null config means that side is left as it is; otherwise the config's type is named.
     */
    private static String describe(ViewerContentTypeConfig config) {
        return config != null ? "as " + config.getType() : "unchanged";
    }

    @Override
    public boolean save() {
        // The configuration's list is cleared and refilled in the model's order rather than
        // replaced, so that same list object holds the result; save reports true as there is
        // nothing here to validate.
        ViewerContentTypeMappingConfiguration configuration = TransactionViewerContentTypeManager.getConfiguration();
        List<ViewerContentTypeMapping> list = configuration.getMappings();
        list.clear();
        for (int i = 0; i < mappings.size(); i++) {
            list.add(mappings.get(i));
        }
        configuration.setToolEnabled(pMode.isEnabled());
        return true;
    }
}
