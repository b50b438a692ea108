package com.xk72.charles.gui.lib.treetable;

/**
 * A tree table over DefaultTreeTableNodes with the given column names; column 0 is the tree.
 */
public class TreeTableNodeModel extends AbstractTreeTableModel {
    private final String[] columnNames;

    public TreeTableNodeModel(DefaultTreeTableNode root, String... columnNames) {
        super(root);
        this.columnNames = columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : String.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {
        return column == 0 ? node : ((DefaultTreeTableNode) node).getValueAt(column);
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((DefaultTreeTableNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((DefaultTreeTableNode) parent).getChildCount();
    }
}
