package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewer Mappings: the content type to view the request or response of a location as.
 */
public class TransactionViewerContentTypeManager {
    private static final ViewerContentTypeMappingConfiguration configuration = new ViewerContentTypeMappingConfiguration();

    public static String getToolName() {
        return "Viewer Mappings";
    }

    public static ViewerContentTypeMappingConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The mapped config of the transaction's side (index bit 1 is the request), or null.
     */
    public ViewerContentTypeConfig getContentTypeConfig(Transaction transaction, int index) {
        if (!configuration.isToolEnabled()) {
            return null;
        }
        ViewerContentTypeMapping mapping = LocationMatcher.findMatch(transaction.toLocation(), configuration.getMappings());
        if (mapping == null) {
            return null;
        }
        return (index & 1) != 0 ? mapping.getRequestConfig() : mapping.getResponseConfig();
    }

    public static class ViewerContentTypeConfig {
        private ViewerContentType type;
        private String protobufDescriptor;
        private String protobufMessageType;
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

    public static class ViewerContentTypeMappingConfiguration {
        private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
        private final List<ViewerContentTypeMapping> mappings = new ArrayList<>();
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
    }
}
