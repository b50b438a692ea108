/*
 * Mirror saves the responses it sees to a chosen directory, for all locations or only selected
 * ones. The tool keeps a MirrorConfiguration holding the save path and the location selection. Its
 * MirrorFilter decides which transactions to save through matchesSelection. toSafeFileName turns a
 * URL path into a file name that the file system will accept. The settings panel checks the save
 * directory before the tool may be enabled.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.util.StringUtil;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class MirrorTool extends AbstractFilterTool {
    
    /**
     * The logger is named after this class.
     */
    final static Logger log = Logger.getLogger("com.xk72.charles.tools.MirrorTool");

    public MirrorTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Mirror.name"));
    }

    public KeyStroke getAccelerator() {
        // Shortcut is Shift plus the platform menu key plus I.
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
    }

    public SettingsPanel getSettingsPanel() {
        return new MirrorTool.MySettingsPanel(this, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected CharlesToolFilter newFilter() {
        return new MirrorFilter(this);
    }

    protected Configuration newConfiguration() {
        return new MirrorTool.MirrorConfiguration();
    }

    /**
     * When the tool is not limited to selected locations, every location matches; otherwise the
     * location must match one of the configured patterns.
     */
    protected final boolean matchesSelection(Location location) {
        SelectedHostsToolConfiguration config = (SelectedHostsToolConfiguration)getConfiguration();
        if (config.isUseSelectedLocations()) {
            return LocationMatcher.matches(location, config.getLocations().getLocationPatterns());
        }
        return true;
    }

    /**
     * Transforms a path fragment to a filesystem-safe name. ? becomes %3f, \ becomes %5c, : becomes %3a, * becomes %2a;
     * / becomes %2f unless slashes are treated as directory separators.
     */
    public static String toSafeFileName(String pathFragment, boolean treatSlashesAsDirectorySeparators) {
        // Backslash is escaped at step 657, before slashes become File.separator at step 665, so
        // Windows separators added there are not escaped again; for example "a/b?c:d" becomes
        // "a%2fb%3fc%3ad" when slashes are not separators, and "a", a separator, then "b%3fc%3ad"
        // when they are.
        pathFragment = StringUtil.replace(pathFragment, "?", "%3f");
        pathFragment = StringUtil.replace(pathFragment, "\\", "%5c");
        pathFragment = StringUtil.replace(pathFragment, ":", "%3a");
        pathFragment = StringUtil.replace(pathFragment, "*", "%2a");
        pathFragment = StringUtil.replace(pathFragment, "\"", "%22");
        pathFragment = StringUtil.replace(pathFragment, "<", "%3c");
        pathFragment = StringUtil.replace(pathFragment, ">", "%3e");
        pathFragment = StringUtil.replace(pathFragment, "|", "%7c");
        if (treatSlashesAsDirectorySeparators) {
            pathFragment = StringUtil.replace(pathFragment, "/", File.separator);
        } else {
            pathFragment = StringUtil.replace(pathFragment, "/", "%2f");
        }
        return pathFragment;
    }

/**
 * Adds a save-directory field and a browse button below the mode panel, and checks the directory
 * in preSave. The path field moves to and from MirrorConfiguration along with the inherited host
 * selection.
 */
static class MySettingsPanel extends SelectedHostsToolSettingsPanel<MirrorTool.MirrorConfiguration>
{
    /**
     * Created in afterModePanel, so it is null until that runs.
     */
    JTextField tfPath;
    final MirrorTool tool;

    public MySettingsPanel(MirrorTool tool, String name)
    {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.Mirror.blurb"));
        this.tool = tool;
        setHelp(ctx.getBundle().getString("tools.Mirror.help"));
    }

    protected MirrorTool.MirrorConfiguration getConfiguration()
    {
        return (MirrorTool.MirrorConfiguration)tool.getConfiguration();
    }

    protected MirrorTool.MirrorConfiguration newConfiguration()
    {
        return new MirrorTool.MirrorConfiguration();
    }

    public boolean preSave() throws SettingsException
    {
        // The directory is checked only when the tool is being enabled; a disabled tool may keep
        // an empty or missing path.
        if (pMode.isEnabled())
        {
            // The checks run in order: an empty path, then a path that does not exist, then a path
            // that is not a directory; the first one that fails stops the save.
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
        // Only after the directory checks pass do the inherited checks run.
        return super.preSave();
    }

    protected void afterModePanel()
    {
        // The three columns hold the label, a text field that grows, and the button.
        JPanel pPath = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
        pPath.add(new JLabel("Save to:"));
        tfPath = new JTextField();
        pPath.add(tfPath);
        JButton btnBrowse = new JButton("Choose...");
        btnBrowse.addActionListener(new MirrorBrowseListener(this));
        pPath.add(btnBrowse);
        // The path row is tethered to the mode control, with false passed for the second argument.
        pMode.tether(pPath, false);
        add(pPath);
    }

    protected void configurationUpdated()
    {
        tool.update();
    }

    protected void getPanelConfiguration(MirrorTool.MirrorConfiguration config)
    {
        // The inherited host selection is filled in first, then the save path is added.
        super.getPanelConfiguration(config);
        config.setSavePath(tfPath.getText());
    }

    protected void setPanelConfiguration(MirrorTool.MirrorConfiguration config)
    {
        super.setPanelConfiguration(config);
        // The path is loaded after the inherited fields; a null save path goes straight to
        // setText.
        tfPath.setText(config.getSavePath());
    }
}

    /**
     * The Mirror settings: the directory the responses are saved to, and the selected locations.
     */
    public static class MirrorConfiguration extends SelectedHostsToolConfiguration {
        /**
         * The directory mirrored responses are written to; preSave checks it only when the tool is
         * enabled.
         */
        private String savePath;

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }
    }
}
