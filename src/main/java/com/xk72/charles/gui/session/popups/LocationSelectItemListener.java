/*
 * Forwards a check item's state to the SSL proxying tool, selecting the fixed location when the
 * item is checked and deselecting it when it is unchecked.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.SslProxyingTool;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LocationSelectItemListener implements ItemListener {

    private SslProxyingTool locationSelector;

    private Location location;

	LocationSelectItemListener(AbstractModelNodePopupMenu menu, SslProxyingTool locationSelector, Location location) {
		this.locationSelector = locationSelector;
		this.location = location;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            locationSelector.selectLocation(location);
        } else {
            locationSelector.deselectLocation(location);
        }
    }
}
