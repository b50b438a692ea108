/*
 * Shows help for whichever settings tab is active. It asks SettingsDialog for the active panel,
 * wraps that panel's help HTML in a page styled by the bundle's help.css entry, and shows it in a
 * non-resizable, always-on-top dialog placed over the settings dialog, which Escape closes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

final class HelpAction implements ActionListener {
    final SettingsDialog settingsDialog;

    HelpAction(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SettingsPanel panel = settingsDialog.getActivePanel();
        String help = panel.getHelp();
        // Null or empty help falls back to a fixed message, so the dialog never opens blank.
        if (help == null || help.length() == 0) {
            help = "No help is available.";
        }

        final JDialog dialog = new HelpDialog(this, settingsDialog, panel.getTitle() + " Help");
        dialog.getContentPane().setLayout(new BorderLayout());

        StringBuilder sb = new StringBuilder();
        // The panel's help is inserted as an HTML body fragment, so it may contain markup but not
        // its own head or body tags.
        sb.append("<html><head><style type='text/css'>");
        sb.append(CharlesContext.getInstance().getBundle().getString("help.css"));
        sb.append("</style>");

        sb.append("</head><body>");
        sb.append(help);
        sb.append("</body></html>");
        help = sb.toString();

        JTextPane helpPane = new JTextPane();
        helpPane.setContentType("text/html");
        helpPane.setText(help);

        helpPane.setEditable(false);
        // Fixes the preferred width at 400 pixels; with the horizontal scroll bar disabled, long
        // text has to wrap within that width.
        helpPane.setPreferredSize(new Dimension(400, 10));
        helpPane.setBorder(new EmptyBorder(10, 10, 10, 10));

        JScrollPane scrollPane = new JScrollPane(helpPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Binds Escape, while focus is anywhere in the dialog, to the escape action registered on
        // the next line.
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke("ESCAPE"), "escape");
        dialog.getRootPane().getActionMap().put("escape", new CloseHelpAction(this, dialog));
        dialog.setAlwaysOnTop(true);

        dialog.setResizable(false);
        // pack has to run before setLocationRelativeTo so that placement uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo(settingsDialog);
        dialog.setVisible(true);
    }
}
