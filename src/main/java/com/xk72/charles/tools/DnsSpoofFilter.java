/*
 * Overrides name resolution for chosen locations: update rebuilds the list of usable spoofs from
 * the DNS spoofing configuration, and whenever a request's address or URL is received, a matching
 * spoof's address is resolved and set as the event's remote address. The spoof list is the only
 * state, and it must be rebuilt by update before matching can use the current configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

final class DnsSpoofFilter extends ProxyAdapter implements CharlesToolFilter {

	/**
	 * Holds only enabled spoofs with a non-empty name and address, and is replaced wholesale on
	 * each update.
	 */
	private List<DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof> spoofs;

	public DnsSpoofFilter(DNSSpoofingTool tool) {
	}

	public final void update(Configuration config) {
		// A fresh list each time means that spoofs which have been disabled or deleted drop out,
		// rather than piling up.
		spoofs = new ArrayList<DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof>();
		// The configuration must be a DNSSpoofingConfiguration; any other type fails this cast
		// with a ClassCastException.
		DNSSpoofingTool.DNSSpoofingConfiguration spoofingConfig = (DNSSpoofingTool.DNSSpoofingConfiguration) config;
		for (DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof spoof : spoofingConfig.getSpoofs()) {
			// For example, an enabled spoof with name "" or address null is skipped, so it can
			// never match.
			if (spoof.isEnabled() &&
					spoof.getName() != null && spoof.getName().length() > 0 &&
					spoof.getAddress() != null && spoof.getAddress().length() > 0) {
				spoofs.add(spoof);
			}
		}
	}

	public final void receivedRequestAddress(ProxyEvent event) throws ProxyException {
		Location location = event.toLocation();
		DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof spoof = LocationMatcher.findMatch(location, spoofs);
		if (spoof != null) {
			try {
				// getByName accepts an address literal or a host name; a lookup failure is wrapped
				// as a ProxyException and surfaces through the proxy.
				event.setRemoteAddress(InetAddress.getByName(spoof.getAddress()));
			} catch (Exception error) {
				throw new ProxyException(error);
			}
		}
	}

	public final void receivedRequestURL(ProxyEvent event) throws ProxyException {
		// The URL stage repeats the same override, so a request whose target is set only by its
		// URL is also redirected.
		receivedRequestAddress(event);
	}

	public final int getOrder() {
		return 70;
	}
}
