package com.xk72.charles.tools;

import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program's tools, each made once: those of the Tools menu and those of the Proxy menu, where a
 * null entry stands for a separator.
 */
public class DefaultToolRegistry extends ToolRegistry {
  /**
   * A fixed-size list from Arrays.asList. The nulls are separators and never reach tools.
   */
  private final List<Tool> userTools = Arrays.<Tool>asList(new NoCachingTool(), new BlockCookiesTool(), new MapTool(), new MapLocalTool(), null,
      new BlacklistTool(), new DNSSpoofingTool(), null, new MirrorTool(), new AutoSaveTool(), new ClientProcessTool(), new RefererEnhancementTool());
  private final List<Tool> proxyTools = Arrays.<Tool>asList(new BreakpointsTool(), new PortForwardingTool());
  private final List<Tool> tools = new ArrayList<Tool>();

  public DefaultToolRegistry() {
    // Skips the separators, so tools holds each real tool once, followed by the proxy tools.
    for (Tool tool : userTools) {
      if (tool != null) {
        tools.add(tool);
      }
    }
    tools.addAll(proxyTools);
  }

  public List<Tool> getTools() {
    return tools;
  }

  public List<Tool> getUserTools() {
    return userTools;
  }

  public List<Tool> getProxyTools() {
    return proxyTools;
  }

  /**
   * Brings each tool in line with its saved settings, as at the start.
   */
  public void update() {
    // Walks the flat list, so separators are never asked to update.
    for (Tool tool : tools) {
      tool.update();
    }
  }
}
