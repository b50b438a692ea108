/*
 * Strips cookies in both directions for transactions the tool is active for: the Cookie field is
 * removed from request headers and the Set-Cookie field from response headers.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class BlockCookiesFilter extends ProxyAdapter implements CharlesToolFilter {
	private BlockCookiesTool tool;

	public BlockCookiesFilter(BlockCookiesTool tool) {
		this.tool = tool;
	}

	/**
	 * Nothing is cached from the configuration; each event asks the tool directly through
	 * isActiveFor.
	 */
	public final void update(Configuration config) {

	}

	public final void receivedRequestHeader(ProxyEvent event) {
		// The tool decides per event, so requests outside its scope keep their cookies.
		if (tool.isActiveFor(event)) {
			event.getRequestHeader().removeField("Cookie");
		}
	}

	public final void receivedResponseHeader(ProxyEvent event) {
		if (tool.isActiveFor(event)) {
			// Removing Set-Cookie means the client is never told to store the cookies the server
			// sends back.
			event.getResponseHeader().removeField("Set-Cookie");
		}
	}

	public final int getOrder() {
		return 100;
	}
}
