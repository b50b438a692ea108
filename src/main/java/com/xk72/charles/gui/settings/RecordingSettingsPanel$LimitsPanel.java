package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Recording tab for limits: an optional maximum number of requests, and a size limit in MB.
 */
class RecordingSettingsPanel$LimitsPanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    final JCheckBox cbLimit = new JCheckBox("Limit recording history");
    private final JTextField fLimit = new JTextField(4);
    final JTextField fMaxTransactions = new JTextField(4);
    private final JLabel lMaxTransactions = new EnableAwareJLabel("Max requests:", fMaxTransactions);

    final RecordingSettingsPanel recordingPanel;

    public RecordingSettingsPanel$LimitsPanel(RecordingSettingsPanel rsp) {
        super(rsp, CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));

        recordingPanel = rsp;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));

        cbLimit.addItemListener(new LimitsEnableListener(this, rsp));
        // Matches the starting checkbox state; afterwards the item listener keeps the field in
        // step.
        fMaxTransactions.setEnabled(cbLimit.isSelected());
        setLayout(FormUtils.createWideLayout());

        JPanel p = new JPanel(new MigLayout("wrap,fill",
                "[label][fill,grow]"));
        p.setBorder(new TitledBorder("Recording Limits"));

        p.add(cbLimit, "span,align left");
        p.add(lMaxTransactions, "gap indent");
        p.add(fMaxTransactions);
        p.add(new JLabel("Recording size limit (MB):"));
        p.add(fLimit);
        add(p);
    }

    @Override
    public boolean preSave() throws SettingsException {
        if (cbLimit.isSelected()) {
            if (fMaxTransactions.getText().length() <= 0)
                throw new SettingsException("Max Requests",
                        "Value must be empty or greater than 0.");

            int max = prefToInt("Max Requests", fMaxTransactions.getText());
            if (max <= 0)
                throw new SettingsException("Max Requests",
                        "Value must be empty or greater than 0.");

            // This warning is shown on every save while the limit is on, not just when it is first
            // turned on.
            ExtendedJOptionPane
                    .showMessage(
                            this,
                            "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.",
                            "Recording Limits", 1);
        }

        // The result is thrown away; this call only checks that the size limit parses.
        prefToInt("Recording Size Limit", fLimit.getText());

        return true;
    }

    @Override
    protected void getPanelConfiguration(RecordingConfiguration config) {

        config.setLimit(prefToIntSafe(fLimit.getText()));
        if (cbLimit.isSelected() && fMaxTransactions.getText().length() > 0) {
            config
                    .setMaxTransactions(prefToIntSafe(fMaxTransactions
                            .getText()));
        } else {
            // A value of 0 means no request limit, and setPanelConfiguration reads it back as an
            // unticked box.
            config.setMaxTransactions(0);
        }
    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
        fLimit.setText(String.valueOf(config.getLimit()));
        // The box is ticked exactly when a positive maximum is stored, so load and save
        // round-trip.
        cbLimit.setSelected(config.getMaxTransactions() > 0);
        fMaxTransactions.setText(config.getMaxTransactions() > 0 ? String
                .valueOf(config.getMaxTransactions()) : "");
    }
}
