/*
 * Records which local process opened each connection: when a transaction connects and the tool is
 * active for it, the filter looks up the client process and appends "Client Process: <name>" to
 * the event's notes list.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.nativesupport.NativeSupport;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter {

	/**
	 * Native availability is checked once, when the filter is built, and the same lookup route is
	 * then used for every connection.
	 */
	private final boolean nativeSupported = NativeSupport.isAvailable();
	private ClientProcessTool tool;

	public ClientProcessFilter(ClientProcessTool tool) {
		this.tool = tool;
	}

	public final void update(Configuration config) {
	}

	public final void transactionConnect(ProxyEvent event) {
		if (tool.isActiveFor(event)) {
			// With native support the native lookup is used; otherwise the tool's non-native
			// lookup runs.
			String process = nativeSupported ? ClientProcessTool.getClientProcessNative(event) : ClientProcessTool.getClientProcess(event);
			// A null result adds no note, so connections whose process cannot be found stay
			// unannotated.
			if (process != null) {
				// Appending to the list attribute keeps any notes other filters have already
				// added.
				event.addToListAttribute("com.xk72.charles.NOTES", "Client Process: " + process);
			}
		}
	}

	public final int getOrder() {
		return 100;
	}
}
