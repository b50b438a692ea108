/*
 * Draws a table cell as an icon only: the node's own tree icon, a generic tree icon when the node
 * has none, or no icon for any other value.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.NodeIcons;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionIconTableCellRenderer extends DefaultTableCellRenderer.UIResource {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // The superclass call applies selection and focus colours and borders; the text it sets is
	    // cleared below so only the icon shows.
	    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof ModelNode) {
            // show the node's icon, falling back to the generic one
            String iconKey;
            if ((iconKey = NodeIcons.getIconName((ModelNode)value)) != null) {
                setIcon(IconUtils.getIcon(iconKey, "tree"));
            } else {
                setIcon(IconUtils.getIcon("generic", "tree"));
            }
        } else {
            setIcon(null);
        }
	    setText(null);
	    return this;
    }
}
