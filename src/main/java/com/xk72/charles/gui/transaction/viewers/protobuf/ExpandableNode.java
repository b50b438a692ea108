package com.xk72.charles.gui.transaction.viewers.protobuf;

/**
 * A node with children that an edit below it must reach.
 */
public interface ExpandableNode {

    /**
     * Marks this node and its parents present, after a child was given a value.
     */
    void collapse();

    /**
     * Implementations pass this up through their parents, and it stops at a node with no parent.
     */
    void markEdited();
}
