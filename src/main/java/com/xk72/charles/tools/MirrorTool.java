package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.util.StringUtil;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

/**
 * Tool that saves responses to disk under a chosen directory.
 */
public class MirrorTool extends AbstractFilterTool {
    
    final static Logger log = Logger.getLogger("com.xk72.charles.tools.MirrorTool");

    private static int queueLimit = 200;

    public MirrorTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Mirror.name"));
    }

    public KeyStroke getAccelerator() {
        // Shortcut is the platform menu key plus Shift plus I.
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
    }

    public SettingsPanel getSettingsPanel() {
        return new MirrorTool$MySettingsPanel(this, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected CharlesToolFilter newFilter() {
        return new MirrorFilter(this);
    }

    protected Configuration newConfiguration() {
        return new MirrorTool$MirrorConfiguration();
    }

    /**
     * With no selected-location restriction every location counts as selected.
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
        pathFragment = StringUtil.replace(pathFragment, "?", "%3f");
        pathFragment = StringUtil.replace(pathFragment, "\\", "%5c");
        pathFragment = StringUtil.replace(pathFragment, ":", "%3a");
        pathFragment = StringUtil.replace(pathFragment, "*", "%2a");
        pathFragment = StringUtil.replace(pathFragment, "\"", "%22");
        pathFragment = StringUtil.replace(pathFragment, "<", "%3c");
        pathFragment = StringUtil.replace(pathFragment, ">", "%3e");
        pathFragment = StringUtil.replace(pathFragment, "|", "%7c");
        if (treatSlashesAsDirectorySeparators) {
            // Slashes become the platform separator, so the fragment makes nested directories.
            pathFragment = StringUtil.replace(pathFragment, "/", File.separator);
        } else {
            pathFragment = StringUtil.replace(pathFragment, "/", "%2f");
        }
        return pathFragment;
    }
}
