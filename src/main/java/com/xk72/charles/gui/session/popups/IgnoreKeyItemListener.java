/*
 * Adds the menu's ignore locations to the recording ignore-host patterns when its check item is
 * selected, and strips them from those patterns when it is deselected.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IgnoreKeyItemListener implements ItemListener {

    private AbstractModelNodePopupMenu menu;

	IgnoreKeyItemListener(AbstractModelNodePopupMenu menu) {
		this.menu = menu;
	}

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {

            LocationPatternConfiguration ignoreHosts =
                CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();

            for (Location location : menu.getIgnoreKey()) {
                DefaultLocationMatch lm = new DefaultLocationMatch(location);
                // Before adding, the match is switched to disabled and removed so a disabled entry
                // for the same location is cleared, then switched back to enabled and added.
                if (!ignoreHosts.contains(lm)) {
                    lm.setEnabled(false);
                    ignoreHosts.remove(lm);
                    lm.setEnabled(true);
                    ignoreHosts.add(lm);
                }
            }
        } else {
            // Removal only happens when the menu reports the node as currently ignored.
            if (menu.isIgnored()) {
                LocationPatternConfiguration ignoreHosts =
                    CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();

                for (Location location : menu.getIgnoreKey()) {
                    DefaultLocationMatch lm = new DefaultLocationMatch(location);
                    // Each loop repeats until remove returns false, so duplicates are all removed:
                    // the first pass clears enabled copies, the second, after disabling lm, the
                    // disabled ones. These loops edit the pattern list directly instead of calling
                    // the group's remove.
                    while (ignoreHosts.getLocationPatterns().remove(lm)) {
                        // remove all instances of this item from the collection
                    }
                    lm.setEnabled(false);
                    while (ignoreHosts.getLocationPatterns().remove(lm)) {
                        // remove enabled and disabled versions from the collection
                    }
                }
            }
        }
    }
}
