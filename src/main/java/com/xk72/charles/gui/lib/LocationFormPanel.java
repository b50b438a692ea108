/*
 * Builds a MigLayout form for the parts of a URL location: protocol, host, port, path and query.
 * It converts between those fields and a Location. Constructor flags decide which optional fields
 * exist, and a field that is left out stays null and is skipped by setLocation and getLocation.
 * Subclasses can adjust the panel through configurePanel before any component is added.
 */
package com.xk72.charles.gui.lib;

import com.xk72.net.Location;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LocationFormPanel {
    private final JPanel panel;
    /**
     * Null when showProtocol is false. pathField and queryField are likewise null when showPath is
     * false.
     */
    JComboBox protocolBox;
    final JTextField hostField;
    final JTextField portField;
    JTextField pathField;
    JTextField queryField;


    public LocationFormPanel() {
        this(null);
    }

    public LocationFormPanel(String title) {
        this(title, true);
    }

    /** @param title may be <code>null</code>. */
    public LocationFormPanel(String title, boolean showPath) {
        this(title, showPath, true);
    }

    /**
     * @param title may be <code>null</code>.
     * @param showPath will hide path and query if false.
     * @param showProtocol will hide protocol if false.
     */
    public LocationFormPanel(String title, boolean showPath, boolean showProtocol) {
        // With two columns and wrap, each label and its field form one row, and the field column
        // grows. Without a title the insets are removed, since no titled border is drawn.
        panel = new JPanel(new MigLayout("wrap,fill" + (title == null ? ",ins 0" : ""), "[label][fill,grow]"));
        configurePanel(panel);

        protocolBox = showProtocol ? new JComboBox() : null;
        hostField = new JTextField(20);
        portField = new JTextField(6);
        if (showPath) {
            pathField = new JTextField(20);
            queryField = new JTextField(20);
        }

        if (showProtocol) {
            protocolBox.setEditable(true);
            // The leading null item lets the protocol stay blank. Because the box is editable,
            // values other than http and https can be typed.
            protocolBox.addItem(null);
            protocolBox.addItem("http");
            protocolBox.addItem("https");

            panel.add(new JLabel("Protocol:"), "label");
            panel.add(protocolBox, "grow 0");
        }
        panel.add(new JLabel("Host:"), "label");
        panel.add(hostField);
        panel.add(new JLabel("Port:"), "label");
        // "grow 0" keeps the port field at its six-column width instead of filling the row.
        panel.add(portField, "grow 0");

        if (showPath) {
            panel.add(new JLabel("Path:"), "label");
            panel.add(pathField);
            panel.add(new JLabel("Query:"), "label");
            panel.add(queryField);
        }

        if (title != null)
            panel.setBorder(FormUtils.createTitledBorder(title));

        hostField.addFocusListener(new UrlFieldsFocusListener(this));
    }

    protected void configurePanel(JPanel panel) {
    }

    private static void reset() {
    }

    public final JPanel getPanel() {
        return panel;
    }

    public final void setLocation(Location location) {
        // A null location is treated as an empty Location, so every present field is still set
        // from its getters.
        if (location == null)
            location = new Location();
        if (protocolBox != null)
            protocolBox.setSelectedItem(location.getProtocol());
        hostField.setText(location.getHost());
        portField.setText(location.getPort());
        if (pathField != null)
            pathField.setText(location.getPath());
        if (queryField != null)
            queryField.setText(location.getQuery());
    }

    public final Location getLocation() {
        // Empty text becomes null rather than an empty string, e.g. a blank port gives a Location
        // with a null port. Fields that are left out also give null.
        return new Location(protocolBox != null ? (String) protocolBox.getSelectedItem() : null,
                hostField.getText().length() > 0 ? hostField.getText() : null,
                portField.getText().length() > 0 ? portField.getText() : null,
                pathField != null && pathField.getText().length() > 0 ? pathField.getText() : null,
                queryField != null && queryField.getText().length() > 0 ? queryField.getText() : null);
    }

}
