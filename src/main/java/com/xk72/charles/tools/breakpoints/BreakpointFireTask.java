/*
 * Hands one paused breakpoint session to the breakpoints window, creating that window and
 * attaching it to the main frame when none is open. The window is kept in the tool's
 * breakpointsFrame field, so later tasks reuse it until it is closed; when there is no main frame,
 * the session is cancelled instead.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;

final class BreakpointFireTask implements Runnable {
    private BreakpointSession breakpoint;
    private BreakpointsTool tool;

    BreakpointFireTask(BreakpointsTool tool, BreakpointSession breakpoint) {
        this.tool = tool;
        this.breakpoint = breakpoint;
    }

    @Override
    public final void run() {
        if (tool.breakpointsFrame != null) {
            // The closed check and the add both run under the window's monitor; a closed window
            // falls through to building a fresh one below, which then replaces it in the shared
            // field.
            synchronized(tool.breakpointsFrame) {
                if (!tool.breakpointsFrame.isClosed()) {
                    tool.breakpointsFrame.addBreakpoint(breakpoint);

                    return;
                }
            }
        }

        try {
            CharlesFrame frame = CharlesFrame.getFrame();
            tool.breakpointsFrame = new BreakpointsFrame();
            frame.addFrame(tool.breakpointsFrame);
            tool.breakpointsFrame.addBreakpoint(breakpoint);
            frame.bringToFront();
        } catch (NoCharlesFrameException e) {
            // With no main window nobody can complete the session: it is reported and sent on
            // unchanged, so the proxy thread is released.
            CharlesContext.getInstance().error("Breakpoint cannot fire in headless mode: " + breakpoint);
            breakpoint.cancel();
        }
    }
}
