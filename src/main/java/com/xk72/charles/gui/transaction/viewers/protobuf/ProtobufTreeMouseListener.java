/*
 * Mouse handling for the protobuf tree table. A popup trigger on either press or release shows the
 * context menu, because platforms differ in which event is the trigger. A double click opens a
 * detail popup with the text of the node under the pointer. The ignoreClicks flag, shared with the
 * ProtobufPopupListener registered here, suppresses click handling while it is set.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.TableCellDetailListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.popups.AbstractModelNodePopupMenu;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ProtobufTreeMouseListener extends MouseAdapter {
    private final AbstractModelNodePopupMenu popupMenu;
    volatile boolean ignoreClicks= false;

    public ProtobufTreeMouseListener(AbstractModelNodePopupMenu popupMenu) {
        this.popupMenu= popupMenu;
        this.popupMenu.addPopupMenuListener(new ProtobufPopupListener(this));
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) {
            popupMenu.show(event);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            popupMenu.show(event);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // Assumes this listener is attached only to a JTreeTable; any other source fails this
        // cast.
        JTreeTable source= (JTreeTable) event.getSource();
        if (ignoreClicks) {
            return;
        }

        if (event.getClickCount() == 2) {
            Point location= event.getPoint();

            // Column 0 holds the tree node itself for the clicked row.
            Object node= source.getValueAt(source.rowAtPoint(location), 0);
            if (node != null && node instanceof ProtobufTreeNode) {
                String text= ((ProtobufTreeNode) node).getText();
                // A node with no text is shown as an empty string.
                TableCellDetailListener.showCellValuePopup(text == null ? "" : text, location, source);
            }
        }
    }
}
