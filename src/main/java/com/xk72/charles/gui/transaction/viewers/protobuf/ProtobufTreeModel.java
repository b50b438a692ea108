/*
 * Tree-table model for decoded protobuf content. The root node depends on the content: a raw node,
 * a repeated-field node for delimited messages, or a message node. Structural questions (leaf,
 * child count, child at index, type name, value label) go straight to the ProtobufTreeNode
 * methods, and package-level helpers let nodes fire change events against this model.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.xk72.charles.gui.transaction.viewers.lib.ValueTreeTableModel;

import java.util.List;

public class ProtobufTreeModel extends ValueTreeTableModel {
    public static final ProtobufTreeNode[] EMPTY_NODES= new ProtobufTreeNode[0];
    private final boolean hideUnvaluedFields;

    /**
     * Gives enums as "Enum " plus the full type name and messages as their full type name. Other
     * types use the lower-cased enum constant, so INT32 becomes "int32".
     */
    static String describeFieldType(FieldDescriptor field) {
        Type type= field.getType();
        if (type == Type.ENUM) {
            return "Enum " + field.getEnumType().getFullName();
        } else if (type == Type.MESSAGE) {
            return field.getMessageType().getFullName();
        } else {
            return field.getType().name().toLowerCase();
        }
    }

    public ProtobufTreeModel(ProtobufContent content, boolean hideUnvaluedFields) {
        super(null);
        // Set before the root is created, so any node that reads isHideUnvaluedFields during
        // construction already sees the setting.
        this.hideUnvaluedFields= hideUnvaluedFields;
        root= this.createRootNode(content);
    }

    private ProtobufTreeNode createRootNode(ProtobufContent content) {
        ProtobufTreeNode node;
        // Raw content gets a raw node, delimited content a list of its messages. Otherwise the
        // root is a message node with no parent or field descriptor that is always present.
        if (content.isRaw()) {
            node = new ProtobufRawNode(this, "", content.getRawName(), content.getRawData());
        } else if (content.isDelimited()) {
            node = new ProtobufRepeatedFieldNode(this, content.getDescriptor(), (List<?>) content.getMessage());
        } else {
            node = new ProtobufMessageNode(this, null, null, "", true, (com.google.protobuf.Message) content.getMessage());
        }

        return node;
    }

    protected final boolean isHideUnvaluedFields() {
        return hideUnvaluedFields;
    }

    private void reloadRoot() {
        this.fireTreeStructureChanged(this, new Object[]{root}, null, null);
    }

    private void reloadNodes(Object[] path) {
        this.fireTreeStructureChanged(this, path, null, null);
    }

    // Lets the node classes of this package fire model events.
    final void nodeStructureChanged(Object node, Object[] path) {
        fireTreeStructureChanged(node, path, null, null);
    }

    final void nodeChanged(Object node, Object[] path) {
        fireTreeNodesChanged(node, path, null, null);
    }

    /**
     * Falls back to the superclass description when the node reports no type name.
     */
    @Override
    protected final String describeType(Object node) {
        String typeName= ((ProtobufTreeNode) node).getTypeName();
        return typeName == null ? super.describeType(node) : typeName;
    }

    @Override
    protected final Object formatValue(Object node) {
        return ((ProtobufTreeNode) node).getDefaultLabel();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((ProtobufTreeNode) node).isLeafNode();
    }

    @Override
    protected final Object childAt(Object node, int index) {
        return ((ProtobufTreeNode) node).getChild(index);
    }

    @Override
    protected final int childCountOf(Object node) {
        return ((ProtobufTreeNode) node).childCount();
    }
}
