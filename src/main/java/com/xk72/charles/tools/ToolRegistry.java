/*
 * Supplies the list of available tools to whatever enumerates them.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.Tool;

import java.util.List;

public abstract class ToolRegistry {
	public abstract List<Tool> getTools();
}
