/*
 * Common base for protobuf tree rows: each node keeps its model, parent and name, and builds its
 * children lazily. getChildren calls the subclass hook createChildren once and caches the array.
 * setChildren replaces that array after edits. Both are synchronized on the node, so the first
 * build happens only once. getPath follows parent links to give the root-first path that
 * tree-model events need.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * A node whose children are made on first use.
 */
public abstract class AbstractProtobufNode implements ProtobufTreeNode {
    protected final ProtobufTreeModel model;
    /**
     * Typed as Object, so a root can have a null parent; a parent that is not an
     * AbstractProtobufNode is still added to the path but ends the walk in getPath.
     */
    private final Object parent;
    private final String name;
    private ProtobufTreeNode[] children;

    protected AbstractProtobufNode(ProtobufTreeModel model, Object parent, String name) {
        this.model = model;
        this.parent = parent;
        this.name = name;
    }

    protected ProtobufTreeNode[] createChildren() {
        // Default for rows without children; subclasses override it to build theirs.
        return ProtobufTreeModel.EMPTY_NODES;
    }

    public final synchronized ProtobufTreeNode[] getChildren() {
        if (children == null) {
            children = createChildren();
        }
        return children;
    }

    public final synchronized void setChildren(ProtobufTreeNode[] children) {
        this.children = children;
    }

    /**
     * The nodes from the root to this one.
     */
    public final Object[] getPath() {
        List<Object> path = new ArrayList<>();
        for (Object node = this; node != null; node = node instanceof AbstractProtobufNode ? ((AbstractProtobufNode) node).parent : null) {
            // Prepending keeps the root first; e.g. a field under a message under the root yields
            // [root, message, field].
            path.add(0, node);
        }
        return path.toArray();
    }

    @Override
    public ProtobufTreeNode getChild(int index) {
        return getChildren()[index];
    }

    @Override
    public int childCount() {
        return getChildren().length;
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public String getDefaultLabel() {
        return null;
    }

    @Override
    public boolean isLeafNode() {
        // Asking whether this is a leaf builds and caches the children if that has not happened
        // yet.
        return childCount() == 0;
    }

    @Override
    public String getText() {
        return getDefaultLabel();
    }

    @Override
    public String toString() {
        return name;
    }
}
