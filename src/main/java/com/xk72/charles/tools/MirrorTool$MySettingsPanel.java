package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Settings page for the mirror tool adding a save-directory field.
 */
class MirrorTool$MySettingsPanel extends SelectedHostsToolSettingsPanel<MirrorTool$MirrorConfiguration>
{
    JTextField tfPath;
    final MirrorTool tool;

    public MirrorTool$MySettingsPanel(MirrorTool tool, String name)
    {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.Mirror.blurb"));
        this.tool = tool;
        setHelp(ctx.getBundle().getString("tools.Mirror.help"));
        init();
    }

    protected MirrorTool$MirrorConfiguration getConfiguration()
    {
        return (MirrorTool$MirrorConfiguration)tool.getConfiguration();
    }

    protected MirrorTool$MirrorConfiguration newConfiguration()
    {
        return new MirrorTool$MirrorConfiguration();
    }

    /**
     * Save path checks run only while the tool is enabled, so a disabled tool may keep an empty or
     * stale path.
     */
    public boolean preSave() throws SettingsException
    {
        if (pMode.isEnabled())
        {
            // The order matters: empty text is rejected first, then a missing path, then a path
            // that is not a directory.
            if (tfPath.getText() == null || tfPath.getText().length() == 0)
            {
                throw new SettingsException(null, "Please choose a directory to save to before enabling the Mirror tool.");
            }
            File f = new File(tfPath.getText());
            if (!f.exists())
            {
                throw new SettingsException(null, "The chosen save directory does not exist.");
            }
            if (!f.isDirectory())
            {
                throw new SettingsException(null, "The chosen save directory exists but is not a directory.");
            }
        }
        return super.preSave();
    }

    protected void afterModePanel()
    {
        JPanel pPath = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
        pPath.add(new JLabel("Save to:"));
        tfPath = new JTextField();
        pPath.add(tfPath);
        JButton btnBrowse = new JButton("Choose...");
        btnBrowse.addActionListener(new MirrorBrowseListener(this));
        pPath.add(btnBrowse);
        // Tethering keeps the path row enabled only along with the tool mode.
        pMode.tether(pPath, false);
        add(pPath);
    }

    protected void configurationUpdated()
    {
        tool.update();
    }

    /**
     * The base class fills its own fields first, then the save path is added.
     */
    protected void getPanelConfiguration(MirrorTool$MirrorConfiguration config)
    {
        super.getPanelConfiguration(config);
        config.setSavePath(tfPath.getText());
    }

    protected void setPanelConfiguration(MirrorTool$MirrorConfiguration config)
    {
        super.setPanelConfiguration(config);
        tfPath.setText(config.getSavePath());
    }
}
