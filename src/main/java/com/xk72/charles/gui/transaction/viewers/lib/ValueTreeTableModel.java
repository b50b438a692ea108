/*
 * Shows a tree of values in three columns: the tree itself, a type label and a value. Subclasses
 * only supply how children are found. A node may be wrapped in one or more DecoratedValue layers.
 * Cell lookup takes the first non-null type name or display value from the outer layers, and child
 * lookup strips every layer before calling the subclass.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.AbstractTreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class ValueTreeTableModel extends AbstractTreeTableModel {

    public ValueTreeTableModel(Object root) {
        super(root);
    }

    @Override
    final public int getColumnCount() {
        return 3;
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                // Marks column 0 as the tree column of the tree table.
                return TreeTableModel.class;
            default:
                return String.class;
        }
    }

    @Override
    public final String getColumnName(int column) {
        return column == 0 ? "Name" : column == 1 ? "Type" : "Value";
    }

    @Override
    public final Object getValueAt(Object node, int column) {
        if (column == 0) {
            return node;
        }
        Object value = node;
        while (value != null && value instanceof DecoratedValue) {
            final DecoratedValue decorated = (DecoratedValue) value;
            // Outer layers win. A decoration with type name "Id" around an Integer 42 gives "Id"
            // in column 1. Column 2 has no display value, so it unwraps to 42 and prints "42".
            if (column == 1 && decorated.getTypeName() != null) {
                return decorated.getTypeName();
            }
            if (column == 2 && decorated.getDisplayValue() != null) {
                return decorated.getDisplayValue();
            }

            value = decorated.getValue();
        }

        if (value != null) {
            if (column == 1) {
                return describeType(value);
            } else {
                return formatValue(value);
            }
        } else {
            if (column == 1) {
                // A null at the bottom of the chain shows as type "Null" with empty value text.
                return "Null";
            } else {
                return "";
            }
        }
    }

    protected String describeType(Object value) {
        if (value instanceof Boolean) {
            return "Boolean";
        } else if (value instanceof String) {
            return "String";
        } else if (value instanceof Integer) {
            return "Integer";
        } else if (value instanceof Number) {
            return "Number";
        } else if (value instanceof Date) {
            return "Date";
        } else {
            return value.getClass().getName();
        }
    }

    protected Object formatValue(Object value) {
        if (value instanceof Number) {
            if (value instanceof Double && ((Double) value).isNaN()) {
                return "NaN";
            }
            // Grouping is off and fractions have no limit, so 1234.5 prints without a grouping
            // separator and 3.0 prints as "3".
            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(0);
            df.setMaximumFractionDigits(Integer.MAX_VALUE);
            df.setMinimumIntegerDigits(1);
            df.setMaximumIntegerDigits(Integer.MAX_VALUE);
            df.setGroupingUsed(false);
            return df.format(value);
        } else if (!(value instanceof Collection)) {
            return value.toString();
        } else {
            // A Collection gives null, so its value cell has no text.
            return null;
        }
    }

    @Override
    public final Object getChild(Object value, int childIndex) {
        // Subclasses never see DecoratedValue wrappers; childAt and childCountOf get the bare
        // value.
        while (value instanceof DecoratedValue) {
            value = ((DecoratedValue) value).getValue();
        }
        return childAt(value, childIndex);
    }

    protected abstract Object childAt(Object value, int childIndex);

    @Override
    public final int getChildCount(Object value) {
        while (value instanceof DecoratedValue) {
            value = ((DecoratedValue) value).getValue();
        }
        return childCountOf(value);
    }

    protected abstract int childCountOf(Object value);
}
