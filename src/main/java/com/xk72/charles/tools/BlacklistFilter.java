/*
 * Blocks requests to selected locations: once a request header arrives, the filter asks its tool
 * whether the request's location is selected and, if it is, aborts the transaction by throwing.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class BlacklistFilter extends ProxyAdapter implements CharlesToolFilter
{
	private BlacklistTool tool;

	BlacklistFilter(BlacklistTool tool)
	{
		this.tool = tool;
	}

	public final void update(Configuration config)
	{
	}

	/**
	 * Runs at the request-header stage, so a blacklisted request is stopped before any later
	 * handling of that request.
	 */
	public final void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException
	{
		if (tool.isSelectedLocation(event.toLocation()))
		{
			// The abort message carries the event's own text so the blocked transaction can be
			// identified.
			throw new ProxyAbortException("Blacklisted " + event.toString());
		}
	}

	public final int getOrder()
	{
		// Order 60 is below the 70 used by DNS spoofing and the 100 used by cookie blocking and
		// client-process notes.
		return 60;
	}
}
