/*
 * Builds the Viewers settings page: the constructor loads the user interface and protobuf
 * configurations into checkboxes, radio pairs, unit combo boxes and a TTL field, then adds four
 * titled MigLayout groups. preSave rejects a negative heuristic cache TTL, and save copies every
 * control back into the same two configuration objects. The TTL is shown in seconds but stored in
 * milliseconds. The Clear Cached Resources button clears the protobuf ResourceCache at once, apart
 * from any save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ViewersSettingsPanel extends SettingsPanel {
    private final JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
    private final JCheckBox bLineWrap = new JCheckBox("Line wrap");
    /**
     * Stands for structure layout 0 and is labelled Tall; its partner on the next line stands for
     * 1 and is labelled Wide.
     */
    private final JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
    private final JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
    private final JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
    private final JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine header and body viewers");
    private final JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response");
    /**
     * Index 0 is seconds and 1 is milliseconds, set by the order of the addItem calls in the
     * constructor.
     */
    private final JComboBox cTime;
    private final JComboBox cSpeed;
    private final JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");
    private final JCheckBox bHideProtobufUnvaluedFields = new JCheckBox("Hide unspecified fields");
    private final JCheckBox bCacheProtobufDescriptors = new JCheckBox("Cache protobuf descriptors");
    private final JTextField fCacheTTL = new JTextField(7);

    public ViewersSettingsPanel() {
        super("Viewers");
        UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

        bShowLineNumbers.setSelected(userInterfaceConfiguration.isShowLineNumbers());

        bLineWrap.setSelected(userInterfaceConfiguration.isLineWrap());

        ButtonGroup structureGroup = new ButtonGroup();
        structureGroup.add(rSessionNavStructureHorizontal);
        structureGroup.add(rSessionNavStructureVertical);
        // Only stored values 0 and 1 select a button. Any other value leaves both buttons cleared,
        // and save then writes 1 because the horizontal button is not selected.
        rSessionNavStructureHorizontal.setSelected(userInterfaceConfiguration.getSessionNavStructureLayout() == 0);
        rSessionNavStructureVertical.setSelected(userInterfaceConfiguration.getSessionNavStructureLayout() == 1);

        ButtonGroup sequenceGroup = new ButtonGroup();
        sequenceGroup.add(rSessionNavSequenceHorizontal);
        sequenceGroup.add(rSessionNavSequenceVertical);
        // The sequence view uses the same 0 and 1 mapping, with the same outcome for other values.
        rSessionNavSequenceHorizontal.setSelected(userInterfaceConfiguration.getSessionNavSequenceLayout() == 0);
        rSessionNavSequenceVertical.setSelected(userInterfaceConfiguration.getSessionNavSequenceLayout() == 1);

        bCombineHeadersAndBodyViewers.setSelected(userInterfaceConfiguration.isCombineHeadersAndBody());
        bCombineRequestAndResponse.setSelected(userInterfaceConfiguration.isCombineRequestAndResponse());

        cSpeed = new JComboBox();
        cSpeed.addItem("bytes / second");
        cSpeed.addItem("bits / second");
        // The stored speed unit is used as the index into the two items above: -1 clears the
        // selection, and any value outside -1 to 1 makes setSelectedIndex throw
        // IllegalArgumentException.
        cSpeed.setSelectedIndex(userInterfaceConfiguration.getUnitsSpeed());

        cTime = new JComboBox();
        cTime.addItem("seconds");
        cTime.addItem("milliseconds");
        // The time unit follows the same index rule: 0 is seconds and 1 is milliseconds.
        cTime.setSelectedIndex(userInterfaceConfiguration.getUnitsTime());

        ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();
        bHideProtobufUnvaluedFields.setSelected(protobufConfiguration.isHideUnvaluedFields());
        bCacheProtobufDescriptors.setSelected(protobufConfiguration.isCacheDescriptors());
        // Milliseconds become whole seconds by long division: a stored 90500 shows as 90, and save
        // writes back 90000, dropping the 500.
        fCacheTTL.setText(String.valueOf(protobufConfiguration.getHeuristicTTL() / 1000L));

        this.setLayout(FormUtils.createMigLayout(null, false, false));

        {    // Layout panel

            // Three columns hold a label and then two radio buttons. The checkboxes span a whole
            // row, and wrap starts a new row after every third cell.
            final JPanel panel = new JPanel(new MigLayout("wrap,fillx", "[][fill][fill,grow]", "[]u[]"));
            panel.setBorder(FormUtils.createTitledBorder("Layout"));

            panel.add(bCombineHeadersAndBodyViewers, "span");
            panel.add(bCombineRequestAndResponse, "span");

            panel.add(new JLabel("Structure view:"), "label");
            panel.add(rSessionNavStructureHorizontal);
            panel.add(rSessionNavStructureVertical);

            panel.add(new JLabel("Sequence view:"), "label");
            panel.add(rSessionNavSequenceHorizontal);
            panel.add(rSessionNavSequenceVertical);

            this.add(panel);
        }

        {    // Text panel
            final JPanel panel = new JPanel(FormUtils.createMigLayout(null, false, false));
            panel.setBorder(FormUtils.createTitledBorder("Text"));

            panel.add(bShowLineNumbers);
            panel.add(bLineWrap);

            this.add(panel);
        }

        {    // Display units panel
            // The two columns pair each unit label with its combo box, wrapping after every pair.
            final JPanel panel = new JPanel(new MigLayout("wrap,fillx", "[label][fill,grow]"));
            panel.setBorder(FormUtils.createTitledBorder("Display Units"));

            panel.add(new JLabel("Speed:"));
            panel.add(cSpeed);

            panel.add(new JLabel("Time:"));
            panel.add(cTime);

            this.add(panel);
        }

        {    // Protobuf panel
            final JPanel panel = new JPanel(new MigLayout("wrap", "[][]"));
            panel.setBorder(FormUtils.createTitledBorder("Protocol Buffers"));

            panel.add(bHideProtobufUnvaluedFields, "span");

            // The gaptop u puts an unrelated-size gap above the descriptor option, and gapleft i
            // on the next cell indents the TTL label under it.
            panel.add(bCacheProtobufDescriptors, "span, gaptop u");
            panel.add(new EnableAwareJLabel("Heuristic cache TTL (seconds):", fCacheTTL), "gapleft i");
            panel.add(fCacheTTL);
            // Called after the checkbox was loaded from the configuration, so the TTL field's
            // starting enabled state matches the stored setting.
            bindEnabledState(bCacheProtobufDescriptors, fCacheTTL);

            JButton clearCache = new JButton("Clear Cached Resources");
            clearCache.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Clears the cache as soon as the button is clicked, whether or not this page
                    // is later saved.
                    com.xk72.protobuf.ResourceCache.getInstance().clear();
                }
            });
            panel.add(clearCache, "span, gaptop u");
            this.add(panel);
        }
    }

    // Enables the component only while the panel is enabled and the checkbox is selected
    private void bindEnabledState(final JCheckBox cToggle, final Component toEnable) {
        // The starting state is set directly here, since a change listener reacts only to later
        // changes. A cleared checkbox or a disabled panel starts the TTL field disabled.
        toEnable.setEnabled(isEnabled() && cToggle.isSelected());
        cToggle.addChangeListener(new ComponentEnabler(this, toEnable, cToggle));
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Zero is accepted; only a negative TTL stops the save, with a SettingsException naming
        // the field.
        int ttl = prefToInt("Heuristic Cache TTL", fCacheTTL.getText());
        if (ttl < 0) {
            throw new SettingsException("Heuristic Cache TTL", "Please enter a non-negative number.");
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        final UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
        userInterfaceConfiguration.setShowLineNumbers(bShowLineNumbers.isSelected());
        userInterfaceConfiguration.setLineWrap(bLineWrap.isSelected());
        // Each radio pair maps back to 0 when its Tall button is selected and to 1 otherwise.
        userInterfaceConfiguration.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
        userInterfaceConfiguration.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
        userInterfaceConfiguration.setCombineHeadersAndBody(bCombineHeadersAndBodyViewers.isSelected());
        userInterfaceConfiguration.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        // Combo indexes are stored as the unit codes, the inverse of the constructor's
        // setSelectedIndex calls.
        userInterfaceConfiguration.setUnitsSpeed(cSpeed.getSelectedIndex());
        userInterfaceConfiguration.setUnitsTime(cTime.getSelectedIndex());

        final ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();
        protobufConfiguration.setHideUnvaluedFields(bHideProtobufUnvaluedFields.isSelected());
        // Seconds turn back into milliseconds, so 30 becomes 30000; multiplying by the long 1000L
        // does the arithmetic in long.
        protobufConfiguration.setHeuristicTTL(prefToIntSafe(fCacheTTL.getText()) * 1000L);
        protobufConfiguration.setCacheDescriptors(bCacheProtobufDescriptors.isSelected());
        // save always reports success; the only input check lives in preSave.
        return true;
    }

    public static void main(String[] args) {
        new ViewersSettingsPanel().test();
    }
}
