package com.xk72.charles.gui.transaction.viewers.protobuf;

/**
 * A row of the protobuf tree.
 */
public interface ProtobufTreeNode {

    /**
     * Shown in the type column. May be null, which is the default in AbstractProtobufNode.
     */
    String getTypeName();

    /**
     * The value column's text.
     */
    String getDefaultLabel();

    boolean isLeafNode();

    /**
     * The full text shown on a double-click.
     */
    String getText();

    /**
     * The index runs from 0 to childCount() - 1.
     */
    ProtobufTreeNode getChild(int index);

    int childCount();
}
