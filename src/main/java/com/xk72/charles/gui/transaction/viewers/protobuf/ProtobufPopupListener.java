package com.xk72.charles.gui.transaction.viewers.protobuf;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Ignores clicks while the popup is showing, so a click that closes it does not open a cell.
 */
final class ProtobufPopupListener implements PopupMenuListener {
    private final ProtobufTreeMouseListener listener;

    ProtobufPopupListener(ProtobufTreeMouseListener listener) {
        this.listener = listener;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        listener.ignoreClicks = true;
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // This is cleared later on the event thread, so the mouse event of the click that closes
        // the popup, which is already queued, is still ignored.
        javax.swing.SwingUtilities.invokeLater(() -> listener.ignoreClicks = false);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        listener.ignoreClicks = false;
    }
}
