/*
 * Builds the mode row of a tool settings panel: an enable check box and, in mode
 * ENABLED_DISABLED_SELECTED, an indented "only for selected" check box. Changes from either box,
 * and calls to setEnabled, go through fireStateChanged. That method greys out the second box while
 * the first is unticked and then tells every registered listener. tether hooks a table helper or a
 * component to those events so that its enabled state follows the boxes.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The tool settings panel is made up of a number of sections. The first is the mode section
 * which allows the tool to be enabled or disabled, and it can, optionally, be enabled
 * only for selected locations.
 * <p/>
 * <p/>This panel is used to provide this section in the tool settings panels.
 */
public class ToolModePanel implements ChangeListener {

    /**
     * The two layout modes pick the widgets in the constructor; the tether tests compare the
     * stored mode with SELECTED, which has the value 2, like ENABLED_DISABLED_SELECTED.
     */
    public static final int ENABLED_DISABLED = 1;
    public static final int ENABLED_DISABLED_SELECTED = 2;
    public static final int ENABLED = 1;
    public static final int SELECTED = 2;
    public static final int DISABLED = 0;

    protected JPanel panel;
    final int mode;
    private final JCheckBox enableBox;
    private final JCheckBox onlySelectedBox;
    private final EventListenerList listeners = new EventListenerList();

    public ToolModePanel(String toolName, int mode) {
        this(toolName, mode, "locations");
    }

    public ToolModePanel(String toolName, int mode, String whatSelected) {
        this.mode = mode;
        this.enableBox = new JCheckBox("Enable " + toolName);
        // This box is created in every mode but added to the panel only in mode 2; isSelectedHosts
        // reads it either way.
        this.onlySelectedBox = new JCheckBox("Only for selected " + whatSelected);

        panel = new JPanel();
        // Any other mode leaves the panel empty, and no box listens for changes.
        if (mode == ENABLED_DISABLED || mode == ENABLED_DISABLED_SELECTED) {
            if (mode == ENABLED_DISABLED_SELECTED) {
                panel.setLayout(FormUtils.createInsetMigLayout(null, true, false));
                panel.add(enableBox);
                panel.add(onlySelectedBox, "gap indent");

                enableBox.addChangeListener(this);
                onlySelectedBox.addChangeListener(this);
            } else {
                panel.setLayout(FormUtils.createInsetMigLayout(null, true, false));
                panel.add(enableBox);
                enableBox.addChangeListener(this);
            }
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    public boolean isEnabled() {
        return enableBox.isSelected();
    }

    /**
     * Fires explicitly as well, so the second box and tethered targets follow even when the tick
     * does not change.
     */
    public void setEnabled(boolean enabled) {
        enableBox.setSelected(enabled);
        fireStateChanged();
    }

    public boolean isSelectedHosts() {
        return onlySelectedBox.isSelected();
    }

    public void setSelectedHosts(boolean selectedHosts) {
        onlySelectedBox.setSelected(selectedHosts);
    }

    private void fireStateChanged() {
        // The second box can be used only while the tool is enabled; its tick is kept while it is
        // greyed out.
        onlySelectedBox.setEnabled(enableBox.isSelected());

        ChangeEvent event = new ChangeEvent(this);
        final ChangeListener[] changeListeners = listeners.getListeners(ChangeListener.class);
        for (final ChangeListener listener : changeListeners) {
            listener.stateChanged(event);
        }
    }

    public void enableEnabled(boolean enabled) {
        enableBox.setEnabled(enabled);
    }

    public void setBorder(Border border) {
        panel.setBorder(border);
    }

    public synchronized void addChangeListener(ChangeListener changeListener) {
        listeners.add(ChangeListener.class, changeListener);
    }

    public synchronized void removeChangeListener(ChangeListener changeListener) {
        listeners.remove(ChangeListener.class, changeListener);
    }

    public void tether(AddRemoveTableHelper<?> helper) {
        tether(helper, true);
    }

    /**
     * Sets the helper's state now and on each later change. With the tool enabled in mode 2 and
     * "only for selected" unticked, a locationsOnly helper is disabled (true && (false || false ||
     * false)). Ticking that box enables it, and with locationsOnly false the helper follows the
     * enable box alone.
     */
    public void tether(AddRemoveTableHelper<?> helper, boolean locationsOnly) {
        helper.setEnabled((isEnabled() && (!locationsOnly || mode != SELECTED || isSelectedHosts())));
        addChangeListener(new ToolTetherChangeListener(this, helper, locationsOnly));
    }

    public void tether(Component component, boolean locationsOnly) {
        component.setEnabled((isEnabled() && (!locationsOnly || mode != SELECTED || isSelectedHosts())));
        addChangeListener(new ComponentTetherChangeListener(this, component, locationsOnly));
    }
}
