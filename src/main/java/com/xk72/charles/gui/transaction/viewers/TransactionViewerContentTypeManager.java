/*
 * Stores and applies per-location viewer mappings, which say what content type to view a
 * transaction's request or response as. The mappings live in the shared tool configuration under
 * the tool name. getConfiguration creates that entry on first use. useLocation shows a dialog with
 * one MappingPanel per side, and on OK addMapping stores the result, replacing any exact match and
 * turning the tool on. getContentTypeConfig is the read path: when the tool is enabled, it finds a
 * mapping matching the transaction's location and returns the config for the side chosen by the
 * index.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.ToolConfiguration;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.LocationUsingTool;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Viewer Mappings: the content type to view the request or response of a location as.
 */
public class TransactionViewerContentTypeManager implements LocationUsingTool {

    public static String getToolName() {
        return "Viewer Mappings";
    }

    /**
     * The mappings, kept with the tools' settings under the tool's name.
     */
    public static ViewerContentTypeMappingConfiguration getConfiguration() {
        // Anything stored under the tool name that is not this class, including nothing at all, is
        // replaced with an empty configuration. Callers therefore always get a non-null instance,
        // though a stored value of another type is discarded.
        ToolConfiguration tools = CharlesContext.getInstance().getConfiguration().getToolConfiguration();
        if (!(tools.getConfig(getToolName()) instanceof ViewerContentTypeMappingConfiguration)) {
            tools.setConfig(getToolName(), new ViewerContentTypeMappingConfiguration());
        }
        return (ViewerContentTypeMappingConfiguration) tools.getConfig(getToolName());
    }

    @Override
    public String getName() {
        return getToolName();
    }

    @Override
    public boolean isUsingLocation(Location location) {
        // Checks the stored mappings whether or not the tool is enabled.
        return LocationMatcher.matches(location, getConfiguration().getMappings());
    }

    /**
     * Asks the types to view the location's request and response as, each with its protobuf details.
     */
    @Override
    public void useLocation(Location location) {
        // An exact match pre-fills both panels. Without one, each panel gets null and starts at
        // "None".
        ViewerContentTypeMapping existing = LocationMatcher.findExactMatch(location, getConfiguration().getMappings());
        MappingPanel request = new MappingPanel("Request", existing != null ? existing.getRequestConfig() : null);
        MappingPanel response = new MappingPanel("Response", existing != null ? existing.getResponseConfig() : null);
        // One column with as many rows as are added, and an 8-pixel gap between rows.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 8));
        panel.add(new JLabel(location.toString()));
        panel.add(request);
        panel.add(response);
        // Only OK saves. Cancel or closing the dialog leaves the mappings untouched.
        if (JOptionPane.showConfirmDialog(null, panel, getToolName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // A side left at "None" is stored as null. A mapping is still stored when both sides
            // are None.
            addMapping(location, request.getConfig(), response.getConfig());
        }
    }

    /**
     * Maps the location, in place of a mapping of the same location, and turns the tool on.
     */
    void addMapping(Location location, ViewerContentTypeConfig requestConfig, ViewerContentTypeConfig responseConfig) {
        ViewerContentTypeMappingConfiguration configuration = getConfiguration();
        List<ViewerContentTypeMapping> mappings = configuration.getMappings();
        // Dropping the exact match first keeps one mapping per location when it is added this way.
        // The new mapping always goes to the end of the list.
        mappings.remove(LocationMatcher.findExactMatch(location, mappings));
        mappings.add(new ViewerContentTypeMapping(location, requestConfig, responseConfig));
        // PropertyChangeSupport fires only if the tool was off, since it skips events whose old
        // and new values are equal.
        configuration.setToolEnabled(true);
    }

    /**
     * One side of a mapping: its type, none to leave it alone, and the protobuf details.
     */
    private static class MappingPanel extends JPanel {
        /**
         * Holds the string "None" followed by each ViewerContentType, so its element type is
         * Object.
         */
        private final JComboBox<Object> type = new JComboBox<>();
        private final ViewerContentTypeDetailsPanel details = new ViewerContentTypeDetailsPanel();

        MappingPanel(String title, ViewerContentTypeConfig config) {
            super(new GridLayout(0, 1));
            // Added first, so it is the selection a new combo box starts with.
            type.addItem("None");
            for (ViewerContentType t : ViewerContentType.values()) {
                type.addItem(t);
            }
            if (config != null) {
                // The detail fields are filled from the config whatever its type, so protobuf
                // details saved with a JSON mapping still appear.
                type.setSelectedItem(config.getType());
                details.setDescriptor(config.getProtobufDescriptor());
                details.setMessageType(config.getProtobufMessageType());
                details.setDelimited(config.isProtobufDelimited());
            }
            add(new JLabel(title + " as:"));
            add(type);
            add(details);
        }

        ViewerContentTypeConfig getConfig() {
            // The "None" string, or no selection at all, fails this check and the side yields
            // null.
            if (!(type.getSelectedItem() instanceof ViewerContentType)) {
                return null;
            }
            // The details are read for every type. Blank text fields become null.
            return new ViewerContentTypeConfig((ViewerContentType) type.getSelectedItem(), details.getDescriptor(), details.getMessageType(), details.getDelimited());
        }
    }

    /**
     * The protobuf details of a type to view as: the descriptor file, the message type and whether
     * the body holds length-delimited messages.
     */
    public static class ViewerContentTypeDetailsPanel extends JPanel {
        private final JTextField descriptor = new JTextField(30);
        private final JTextField messageType = new JTextField(30);
        private final JCheckBox delimited = new JCheckBox("Delimited messages");

        public ViewerContentTypeDetailsPanel() {
            // Two columns, each label beside its field. The checkbox takes the left cell of the
            // third row.
            super(new GridLayout(0, 2, 8, 4));
            add(new JLabel("Descriptor file:"));
            add(descriptor);
            add(new JLabel("Message type:"));
            add(messageType);
            add(delimited);
        }

        public String getDescriptor() {
            // Trims the text and turns blank text into null: "  " gives null, and " a " gives "a".
            return descriptor.getText().trim().length() > 0 ? descriptor.getText().trim() : null;
        }

        public void setDescriptor(String text) {
            descriptor.setText(text);
        }

        public String getMessageType() {
            return messageType.getText().trim().length() > 0 ? messageType.getText().trim() : null;
        }

        public void setMessageType(String text) {
            messageType.setText(text);
        }

        public Boolean getDelimited() {
            // Autoboxed from the checkbox, so this is never null.
            return delimited.isSelected();
        }

        public void setDelimited(Boolean selected) {
            // Null counts as unchecked.
            delimited.setSelected(Boolean.TRUE.equals(selected));
        }
    }

    /**
     * The mapped config of the transaction's side (index bit 1 is the request), or null.
     */
    public ViewerContentTypeConfig getContentTypeConfig(Transaction transaction, int index) {
        // Returns null in three cases: the tool is disabled, no mapping matches, or the matched
        // side was saved as None.
        ViewerContentTypeMappingConfiguration configuration = getConfiguration();
        if (!configuration.isToolEnabled()) {
            return null;
        }
        ViewerContentTypeMapping mapping = LocationMatcher.findMatch(transaction.toLocation(), configuration.getMappings());
        if (mapping == null) {
            return null;
        }
        // Odd indexes pick the request and even ones the response. For example, index 1 gives the
        // request config and index 2 gives the response config.
        return (index & 1) != 0 ? mapping.getRequestConfig() : mapping.getResponseConfig();
    }

    public static class ViewerContentTypeConfig implements Serializable {
        private ViewerContentType type;
        private String protobufDescriptor;
        private String protobufMessageType;
        /**
         * Boxed, so it can be null; the details panel then shows it unchecked.
         */
        private Boolean protobufDelimited;

        public ViewerContentTypeConfig() {
        }

        public ViewerContentTypeConfig(ViewerContentType type, String protobufDescriptor, String protobufMessageType, Boolean protobufDelimited) {
            this.type = type;
            this.protobufDescriptor = protobufDescriptor;
            this.protobufMessageType = protobufMessageType;
            this.protobufDelimited = protobufDelimited;
        }

        public ViewerContentType getType() {
            return type;
        }

        public void setType(ViewerContentType type) {
            this.type = type;
        }

        public String getProtobufDescriptor() {
            return protobufDescriptor;
        }

        public void setProtobufDescriptor(String protobufDescriptor) {
            this.protobufDescriptor = protobufDescriptor;
        }

        public String getProtobufMessageType() {
            return protobufMessageType;
        }

        public void setProtobufMessageType(String protobufMessageType) {
            this.protobufMessageType = protobufMessageType;
        }

        public Boolean isProtobufDelimited() {
            return protobufDelimited;
        }

        public void setProtobufDelimited(Boolean protobufDelimited) {
            this.protobufDelimited = protobufDelimited;
        }
    }

    /**
     * A location with the configs of its request and response; either may be null.
     */
    public static class ViewerContentTypeMapping extends DefaultLocationMatch {
        /**
         * Null means this side of the location has no mapping.
         */
        private final ViewerContentTypeConfig requestConfig;
        private final ViewerContentTypeConfig responseConfig;

        public ViewerContentTypeMapping(Location location, ViewerContentTypeConfig requestConfig, ViewerContentTypeConfig responseConfig) {
            super(location);
            this.requestConfig = requestConfig;
            this.responseConfig = responseConfig;
        }

        public ViewerContentTypeConfig getRequestConfig() {
            return requestConfig;
        }

        public ViewerContentTypeConfig getResponseConfig() {
            return responseConfig;
        }
    }

    public static class ViewerContentTypeMappingConfiguration implements Configuration {
        /**
         * Transient, so it is not serialized and listeners are not carried across serialization.
         */
        private transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
        /**
         * getMappings hands out this live list, and addMapping edits it in place. Changes to the
         * list fire no property events.
         */
        private final List<ViewerContentTypeMapping> mappings = new ArrayList<>();
        /**
         * False by default, so mappings take effect only after the first one is saved or the tool
         * is turned on.
         */
        private boolean toolEnabled;

        public boolean isToolEnabled() {
            return toolEnabled;
        }

        public void setToolEnabled(boolean toolEnabled) {
            boolean old = this.toolEnabled;
            this.toolEnabled = toolEnabled;
            changes.firePropertyChange("toolEnabled", old, toolEnabled);
        }

        public List<ViewerContentTypeMapping> getMappings() {
            return mappings;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            changes.addPropertyChangeListener(listener);
        }
        /**
         * Java deserialization leaves transient fields null, so this recreates the change support
         * before the object is used.
         */
        private Object readResolve() {
            changes = new PropertyChangeSupport(this);
            return this;
        }
    }
}
