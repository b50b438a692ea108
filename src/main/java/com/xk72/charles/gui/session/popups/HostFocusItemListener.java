/*
 * Turns focus on or off for a set of hosts when a menu check item changes, editing the host
 * patterns in the focus configuration. Selecting re-enables a matching disabled pattern for each
 * host or adds a new one, while deselecting removes each host's exact pattern. The menu's focus
 * manager is then handed the edited host patterns and the configuration is saved.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Host;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;
import com.xk72.net.LocationMatcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class HostFocusItemListener implements ItemListener {

    /**
     * Each host becomes a Location of protocol, host name and actual port, with the last two parts
     * null.
     */
    private Host[] hosts;

    private AbstractModelNodePopupMenu menu;

	HostFocusItemListener(AbstractModelNodePopupMenu menu, Host[] hosts) {
		this.menu = menu;
		this.hosts = hosts;
	}

    public final void itemStateChanged(ItemEvent e) {
        FocusConfiguration fc = CharlesContext.getInstance().getConfiguration().getFocusConfiguration();

        if (e.getStateChange() == ItemEvent.SELECTED) {
            for (Host host : hosts) {
                // re-enable an existing disabled match for this host, otherwise add a new one
                LocationPatternConfiguration group = fc.getHosts();
	            Location location = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);
	            LocationMatch lm;
	            // Re-enabling happens only when the match found is disabled and its location
	            // equals this one; an enabled match, even one covering this host, still leads to a
	            // new exact pattern being added.
	            if ((lm = LocationMatcher.findMatch(location, group.getLocationPatterns(), false)) != null &&!lm.isEnabled() && lm.getLocation() != null && lm.getLocation().equals(location)) {
		            lm.setEnabled(true);
	            } else {
		            group.add(new DefaultLocationMatch(location));
	            }
            }
        } else {
            for (Host host : hosts) {
                // remove host filter from group
                LocationPatternConfiguration group = fc.getHosts();
                Location location = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);
                LocationMatch lm;
                if ((lm = LocationMatcher.findExactMatch(location, group.getLocationPatterns())) != null) {
                    group.remove(lm);
                }
            }
        }
        // Runs once, after every host is processed, with the whole edited group; saving comes
        // last.
        menu.focusManager.setHosts(fc.getHosts());
        CharlesContext.getInstance().saveConfig();
    }

	/**
	 * Same rule as the selected branch, for one location: enable an equal disabled match,
	 * otherwise add a new one.
	 */
	private static void addOrEnableLocation(LocationPatternConfiguration group, Location location) {
		LocationMatch lm;
		if ((lm = LocationMatcher.findMatch(location, group.getLocationPatterns(), false)) != null && !lm.isEnabled() && lm.getLocation() != null && lm.getLocation().equals(location)) {
			lm.setEnabled(true);
			return;
		}
		group.add(new DefaultLocationMatch(location));
	}

	/**
	 * Only an exact match is removed, so broader patterns that also cover the location stay.
	 */
	private static void removeLocation(LocationPatternConfiguration group, Location location) {
		LocationMatch lm;
		if ((lm = LocationMatcher.findExactMatch(location, group.getLocationPatterns())) != null) {
			group.remove(lm);
		}
	}
}
