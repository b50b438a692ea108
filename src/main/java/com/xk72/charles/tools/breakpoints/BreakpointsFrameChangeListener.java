/*
 * Keeps the breakpoint detail pane in step with the navigator selection: exactly one selected
 * session is shown, and any other non-null selection clears the pane.
 */
package com.xk72.charles.tools.breakpoints;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class BreakpointsFrameChangeListener implements ChangeListener {
    private BreakpointsFrame frame;

    BreakpointsFrameChangeListener(BreakpointsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {

        List selected = frame.sequenceNav.getSelectedItems();
        if (selected != null) {

            if (selected.size() == 1) {
                BreakpointSession session = (BreakpointSession) selected.get(0);
                frame.showBreakpoint(session);
            } else {
                frame.clear();
            }

        } else {
            // Nothing selected: select the first pending breakpoint, if any.
            frame.clear();
            // firstBreakpoint is the oldest session still in the tree, since the controller
            // appends each new one at the end.
            if (!frame.builder.hasNoBreakpoints()) frame.sequenceNav.selectItem(frame.builder.firstBreakpoint());
        }
    }
}
