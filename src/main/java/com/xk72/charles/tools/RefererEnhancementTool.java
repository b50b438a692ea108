/*
 * A simple on/off tool whose work is done by SwfRefererFilter; the tool supplies only its name and
 * the bundle's blurb and help text.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.util.logging.Logger;

public class RefererEnhancementTool extends AbstractSimpleFilterTool {

	final static Logger log = Logger.getLogger("com.xk72.charles.tools.RefererEnhancementTool");

	public RefererEnhancementTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.RefererEnhancement.name"));
	}

	protected CharlesToolFilter newFilter() {
		// Each call builds a new filter bound to this tool.
		return new SwfRefererFilter(this);
	}

	protected String getBlurb() {
		return ctx.getBundle().getString("tools.RefererEnhancement.blurb");
	}

	@Override
	protected String getHelp() {
		return ctx.getBundle().getString("tools.RefererEnhancement.help");
	}
}
