/*
 * Edits display font, font size and several window and tray flags of the user interface
 * configuration. The constructor reads the stored configuration into the controls and adds the
 * platform-dependent checkboxes only where the platform supports them. save writes every control
 * back and, only when the font or size differs from the stored value, applies the new font and
 * refreshes the whole component tree under the window root so the change shows at once.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TextAreaStyler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class UISettingsPanel extends SettingsPanel {
    private final JComboBox cFont;
    private final JComboBox cFontSize;
    /**
     * The label depends on whether the macOS proxy manager is supported; only the text differs.
     */
    final JCheckBox bShowTrayIcon = new JCheckBox(com.xk72.charles.macosx.MacOSXProxyManager.isSupported()
            ? "Show Charles in menu bar" : "Show system tray icon");
    final JCheckBox bMinimiseToTray = new JCheckBox("Minimise to system tray");
    private final JCheckBox bShowMemoryUsage = new JCheckBox("Show memory usage");
    private final JCheckBox bEnableHotkeys = new JCheckBox("Enable global hotkeys");
    private final JCheckBox bAlwaysOnTop = new JCheckBox("Window always on top");
    private final JCheckBox bHighlightTreeChanges = new JCheckBox("Highlight changes in the structure tree");

    public UISettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.ui.name"));
        setHelp(ctx.getBundle().getString("settings.ui.help"));

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        final String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        cFont = new JComboBox<>(fontNames);
        // "Default" sits at index 0 ahead of the installed families and is preselected; a stored
        // font that is no longer installed is not in the non-editable combo's list, so
        // setSelectedItem leaves "Default" selected.
        cFont.insertItemAt("Default", 0);
        cFont.setSelectedIndex(0);

        if (config.getDisplayFont() != null) {
            cFont.setSelectedItem(config.getDisplayFont());
        }

        cFontSize = new JComboBox<>();
        cFontSize.addItem("Default");
        // Sixteen sizes, 9 through 24, boxed as Integer so save can tell a real size from the
        // "Default" string.
        for (int i = 9; i <= 24; i++) {
            cFontSize.addItem(Integer.valueOf(i));
        }

        if (config.getDisplayFontSize() != null) {
            cFontSize.setSelectedItem(config.getDisplayFontSize());
        }

        bShowTrayIcon.setSelected(config.isShowTrayIcon());
        bMinimiseToTray.setSelected(config.isMinimiseToTray());
        // The initial enabled state is set by hand because the listener added next only reacts to
        // later changes.
        bMinimiseToTray.setEnabled(bShowTrayIcon.isSelected());
        bShowTrayIcon.addChangeListener(new MinimiseToTrayListener(this));
        bShowMemoryUsage.setSelected(config.isShowMemoryUsage());
        bEnableHotkeys.setSelected(config.isEnableHotkeys());
        bAlwaysOnTop.setSelected(config.isAlwaysOnTop());
        bHighlightTreeChanges.setSelected(config.isHighlightTreeChanges());

        setLayout(FormUtils.createMigLayout(null, false, false));

        JPanel displayPanel = new JPanel(new MigLayout("wrap, fill", "[label][fill]", "[]u[]"));
        displayPanel.setBorder(new TitledBorder("Display"));
        displayPanel.add(new JLabel("Display font:"));
        displayPanel.add(cFont);
        displayPanel.add(new JLabel("Display font size:"));
        displayPanel.add(cFontSize);
        add(displayPanel);

        JPanel otherPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
        otherPanel.setBorder(new TitledBorder("Other"));

        // Every checkbox is created and loaded regardless, but only added when supported; save
        // still writes all flags, so a hidden one keeps the value it was loaded with.
        if (SystemTray.isSupported()) {
            otherPanel.add(bShowTrayIcon);
        }

        if (com.xk72.charles.win32.WindowsProxyManager.isAvailable()) {
            otherPanel.add(bMinimiseToTray);
            otherPanel.add(bEnableHotkeys);
        }

        if (CharlesContext.getJavaVersion() >= 15) {
            otherPanel.add(bAlwaysOnTop);
        }

        otherPanel.add(bHighlightTreeChanges);
        otherPanel.add(bShowMemoryUsage);

        add(otherPanel);
    }

    public static void main(String[] args) {
        new UISettingsPanel().test();
    }

    @Override
    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        // The "Default" font entry is stored as the string "Default", while the "Default" size
        // entry, not being an Integer, is stored as null.
        final String newFont = cFont.getSelectedItem().toString();
        final Integer newFontSize = cFontSize.getSelectedItem() instanceof Integer
                ? (Integer) cFontSize.getSelectedItem()
                : null;

        // Compared against the stored values before they are overwritten; a first save with a
        // stored null font and "Default" selected counts as a change, since null and "Default"
        // differ.
        boolean fontChanged = !valuesEqual(config.getDisplayFont(), newFont)
                || !valuesEqual(config.getDisplayFontSize(), newFontSize);

        config.setDisplayFont(newFont);
        config.setDisplayFontSize(newFontSize);

        if (fontChanged) {
            TextAreaStyler.applyDisplayFont(cFont.getSelectedItem().toString(), config.getDisplayFontSize());
            refreshComponentTree(findRootComponent());
        }

        config.setShowTrayIcon(bShowTrayIcon.isSelected());
        config.setMinimiseToTray(bMinimiseToTray.isSelected());
        config.setShowMemoryUsage(bShowMemoryUsage.isSelected());
        config.setEnableHotkeys(bEnableHotkeys.isSelected());
        config.setAlwaysOnTop(bAlwaysOnTop.isSelected());
        config.setHighlightTreeChanges(bHighlightTreeChanges.isSelected());
        return true;
    }

    private static boolean valuesEqual(Object o1, Object o2) {
        // Equal when both are the same reference, including both null, or when equals holds; one
        // null side is unequal, so (null, null) is true and (12, null) is false.
        return o1 == o2 || !(o1 == null || o2 == null || !o1.equals(o2));
    }

    private Component findRootComponent() {
        Component component;
        // Walks the parent chain up to the topmost ancestor so the refresh reaches the whole
        // window, not just this panel.
        for (component = this; component.getParent() != null; component = component.getParent()) {
            /* Nothing */ }

        return component;
    }

    public static void refreshComponentTree(Component component) {
        // Every component re-reads its UI first, then layout is recomputed and the root repainted.
        updateComponentTree(component);
        component.invalidate();
        component.validate();
        component.repaint();
    }

    private static void updateComponentTree(Component component) {
        Component[] components = null;
        // JMenu is tested before Container because a menu's items are reached through
        // getMenuComponents, not getComponents.
        if (component instanceof JMenu) {
            components = ((JMenu) component).getMenuComponents();
        } else if (component instanceof Container) {
            components = ((Container) component).getComponents();
        }

        if (components != null) {
            // Children are updated before their parent.
            for (Component child : components) {
                updateComponentTree(child);
            }
        }

        if (component instanceof JComponent) {
            ((JComponent) component).updateUI();
        }
    }
}
