/*
 * Tree node for a list of protobuf values: either a repeated field inside a message or, at the
 * root, the messages of delimited content. Children are built lazily, one per element and named by
 * index. Messages become ProtobufMessageNode rows and other values ProtobufScalarFieldNode rows.
 * getMessage rebuilds the list from the current children, so elements added or removed here are
 * reflected in it. markEdited and collapse pass up the parent chain and stop at the root, whose
 * parent is null.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A repeated field: one child per element, named by its position. Delimited content is one at the
 * root, with no field.
 */
public final class ProtobufRepeatedFieldNode extends AbstractProtobufNode implements DescriptorNode, ExpandableNode {
    private final ExpandableNode parent;
    private final FieldDescriptor descriptor;
    /**
     * The values as read; after addElement or removeElement, the children array rather than this
     * list holds the current elements.
     */
    private final List<?> values;
    /**
     * Null for a repeated scalar field; set for repeated message fields and for the delimited
     * root.
     */
    private final Descriptors.Descriptor messageType;

    public ProtobufRepeatedFieldNode(ProtobufTreeModel model, ExpandableNode parent, FieldDescriptor descriptor, String name, List<?> values) {
        super(model, parent, name);
        this.parent = parent;
        this.descriptor = descriptor;
        this.values = values;
        this.messageType = descriptor.getType() == FieldDescriptor.Type.MESSAGE ? descriptor.getMessageType() : null;
    }

    /**
     * The root of delimited content: its messages of the given type.
     */
    ProtobufRepeatedFieldNode(ProtobufTreeModel model, Descriptors.Descriptor messageType, List<?> messages) {
        // The delimited root has no parent and no field: its type name comes from messageType, and
        // edit notices go no further.
        super(model, null, "");
        this.parent = null;
        this.descriptor = null;
        this.values = messages;
        this.messageType = messageType;
    }

    private ProtobufTreeNode element(int i, Object value) {
        if (value instanceof Message) {
            // Messages get a message node and any other value a scalar node; both receive this
            // node's field descriptor, which is null at the delimited root.
            return new ProtobufMessageNode(model, this, descriptor, "[" + i + "]", true, (Message) value);
        }
        return new ProtobufScalarFieldNode(model, this, descriptor, "[" + i + "]", true, value);
    }

    @Override
    protected ProtobufTreeNode[] createChildren() {
        ProtobufTreeNode[] children = new ProtobufTreeNode[values.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = element(i, values.get(i));
        }
        return children;
    }

    @Override
    public String getTypeName() {
        // The delimited root of pkg.Msg, for example, shows pkg.Msg[].
        return (descriptor != null ? ProtobufTreeModel.describeFieldType(descriptor) : messageType.getFullName()) + "[]";
    }

    @Override
    public String getDefaultLabel() {
        return childCount() + " items";
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public FieldDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isPresent() {
        return childCount() > 0;
    }

    @Override
    public Object getMessage() {
        List<Object> list = new ArrayList<>();
        for (ProtobufTreeNode child : getChildren()) {
            // Collects each child's current value in display order, so added and removed elements
            // are reflected.
            list.add(((DescriptorNode) child).getMessage());
        }
        return list;
    }

    /**
     * Adds an empty message after the given element.
     */
    public void addElement(ProtobufMessageNode after) {
        List<ProtobufTreeNode> children = new ArrayList<>(Arrays.asList(getChildren()));
        // indexOf gives -1 when after is not a child, so the new element then goes first at index
        // 0.
        int index = children.indexOf(after) + 1;
        // The new element is the default instance of messageType, an empty message.
        children.add(index, new ProtobufMessageNode(model, this, descriptor, "[" + index + "]", true, DynamicMessage.getDefaultInstance(messageType)));
        setChildren(children.toArray(new ProtobufTreeNode[0]));
        markEdited();
        // Fired after setChildren so the tree reloads this node's rows from the new array.
        model.nodeStructureChanged(this, getPath());
    }

    public void removeElement(ProtobufMessageNode element) {
        List<ProtobufTreeNode> children = new ArrayList<>(Arrays.asList(getChildren()));
        // Nodes do not override equals, so this removes that exact node object.
        children.remove(element);
        setChildren(children.toArray(new ProtobufTreeNode[0]));
        markEdited();
        model.nodeStructureChanged(this, getPath());
    }

    @Override
    public void collapse() {
        // At the root the parent is null, so propagation stops there.
        if (parent != null) {
            parent.collapse();
        }
    }

    @Override
    public void markEdited() {
        if (parent != null) {
            parent.markEdited();
        }
    }
}
