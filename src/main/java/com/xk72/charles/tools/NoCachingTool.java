/*
 * No Caching is a simple on/off tool: it supplies its name, a Shift plus menu-key plus N shortcut,
 * and blurb and help text from the bundle, and builds the NoCachingFilter that does the work of
 * the tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NoCachingTool extends AbstractSimpleFilterTool {

    public NoCachingTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.NoCaching.name"));
    }

    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
    }

    protected CharlesToolFilter newFilter() {
        // The filter is given this tool so it can ask the tool for its state.
        return new NoCachingFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.NoCaching.blurb");
    }

    @Override
    protected String getHelp() {
        return ctx.getBundle().getString("tools.NoCaching.help");
    }
}
