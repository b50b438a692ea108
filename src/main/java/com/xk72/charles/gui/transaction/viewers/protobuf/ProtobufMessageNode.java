/*
 * Shows one protobuf message as an expandable tree node. createChildren builds its children from
 * the message's field descriptors: repeated-field nodes, nested message nodes, scalar nodes, and
 * an unknown-fields node placed last. While nothing is edited, getText and getMessage return the
 * original message. Once markEdited has run up the parent chain, buildMessage instead assembles a
 * DynamicMessage from the current children. rebuildChildren resets the node to the type's default
 * instance, and collapse marks the node and its ancestors present again; both report tree changes
 * through the shared ProtobufTreeModel.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProtobufMessageNode extends AbstractProtobufNode implements ExpandableNode, DescriptorNode {
    private final ExpandableNode parent;
    private final Descriptors.FieldDescriptor descriptor;
    private final Message message;
    private final Descriptors.Descriptor messageDescriptor;
    /**
     * Set only by markEdited; once true, buildMessage rebuilds the message from the children
     * instead of returning the original message.
     */
    private boolean edited= false;
    /**
     * Whether the parent has this field set; a false value gives the "<default>" label.
     * rebuildChildren clears it and collapse sets it.
     */
    private boolean present;
    private ProtobufTreeModel treeModel;

    public ProtobufMessageNode(ProtobufTreeModel treeModel, ExpandableNode parent, Descriptors.FieldDescriptor descriptor, String name, boolean present, Message message) {
        super(treeModel, parent, name);
        this.treeModel= treeModel;
        this.parent= parent;
        this.descriptor= descriptor;
        this.present= present;
        this.message= message;
        messageDescriptor= message.getDescriptorForType();
    }

    @Override
    public final String getTypeName() {
        return messageDescriptor.getFullName();
    }

    @Override
    public final String getDefaultLabel() {
        if (present) {
            return null;
        } else {
            return "<default>";
        }
    }

    @Override
    public final String getText() {
        return TextFormat.printToString(buildMessage());
    }

    @Override
    public final boolean isLeafNode() {
        return false;
    }

    @Override
    public final int childCount() {
        return getChildren().length;
    }

    @Override
    protected final ProtobufTreeNode[] createChildren() {
        return buildChildren(message);
    }

    /**
     * Walks the fields in descriptor order. When the model hides unvalued fields, it skips
     * repeated fields with no elements and singular fields that are not set. The unknown-fields
     * node, if any, is always appended last, and hasUnknownFields and removeUnknownFields rely on
     * that.
     */
    private ProtobufTreeNode[] buildChildren(Message source) {
        List children= new ArrayList<>();
        for (Descriptors.FieldDescriptor field : messageDescriptor.getFields()) {
            if (field.isRepeated()) {
                // With zero elements an empty list is used instead of reading the field.
                List values= source.getRepeatedFieldCount(field) == 0 ? Collections.emptyList() : (List) source.getField(field);
                if (values.isEmpty() && treeModel.isHideUnvaluedFields()) {
                    continue;
                }
                children.add(new ProtobufRepeatedFieldNode(treeModel, this, field, field.getName(), values));
                continue;
            }

            Object value= source.getField(field);
            // For an unset message field, getField still returns a default message, so hasField is
            // what tells a set field from an unset one.
            boolean hasField= source.hasField(field);
            if (value instanceof Message) {
                if (!hasField && treeModel.isHideUnvaluedFields()) {
                    continue;
                }
                children.add(new ProtobufMessageNode(treeModel, this, field, field.getName(), hasField, (Message) value));
                continue;
            }

            if (!hasField && treeModel.isHideUnvaluedFields()) {
                continue;
            }
            children.add(new ProtobufScalarFieldNode(treeModel, this, field, field.getName(), hasField, value));
        }

        if (!source.getUnknownFields().asMap().isEmpty()) {
            children.add(new ProtobufUnknownFieldsNode(treeModel, this, "Unknown fields", "Unknown Field Set", source.getUnknownFields()));
        }

        return (ProtobufTreeNode[]) children.toArray(new ProtobufTreeNode[children.size()]);
    }

    public final boolean isRepeatedElement() {
        if (parent != null && parent instanceof ProtobufRepeatedFieldNode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the children with those of the type's default instance and marks this node not
     * present. It then marks the chain edited, so getMessage rebuilds from the new children, and
     * fires a structure change for this node.
     */
    public final void rebuildChildren() {
        present= false;
        setChildren(buildChildren(DynamicMessage.getDefaultInstance(messageDescriptor)));
        this.markEdited();
        treeModel.nodeStructureChanged(this, getPath());
    }

    public final boolean hasUnknownFields() {
        // After an edit the original message may no longer reflect the tree, for example after
        // removeUnknownFields, so the trailing child is checked instead.
        if (edited) {
            ProtobufTreeNode[] children = getChildren();
            return children.length > 0 && children[children.length - 1] instanceof ProtobufUnknownFieldsNode;
        } else if (!message.getUnknownFields().asMap().isEmpty()) {
            return true;
        }

        return false;
    }

    public final void removeUnknownFields() {
        ProtobufTreeNode[] children = getChildren();
        // Acts only when the last child is the unknown-fields node; for example, with 4 children
        // it copies the first 3 and reports index 3 as removed.
        if (children.length > 0 && children[children.length - 1] instanceof ProtobufUnknownFieldsNode) {
            ProtobufTreeNode[] remaining= new ProtobufTreeNode[children.length - 1];
            System.arraycopy(children, 0, remaining, 0, children.length - 1);
            setChildren(remaining);
            this.markEdited();
            treeModel.fireTreeNodesRemoved(this, getPath(), new int[]{children.length - 1}, new Object[]{children[children.length - 1]});
        }
    }

    @Override
    public final void collapse() {
        // Acts only when the node is not present. For ancestors that are message nodes, the upward
        // recursion stops at the first one already present.
        if (!present) {
            present= true;
            treeModel.nodeChanged(this, getPath());
            if (this.parent != null) {
                this.parent.collapse();
            }

        }
    }

    @Override
    public final void markEdited() {
        // Marks every ancestor up to the root as edited, so each one rebuilds its message from its
        // children.
        edited= true;
        if (parent != null) {
            parent.markEdited();
        }

    }

    @Override
    public final boolean isPresent() {
        return present;
    }

    @Override
    public final Descriptors.FieldDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Each DescriptorNode child that is present sets its field from that child's own built
     * message, and each absent one clears its field. An unknown-fields child supplies the unknown
     * field set, and any other child is ignored.
     */
    private synchronized Message buildMessage() {
        if (!edited) {
            return message;
        } else {
            Message.Builder builder= DynamicMessage.newBuilder(messageDescriptor);
            ProtobufTreeNode[] children= getChildren();
            int count = children.length;

            for (int index = 0; index < count; ++index) {
                ProtobufTreeNode child = children[index];
                Descriptors.FieldDescriptor field;
                if (child instanceof DescriptorNode) {
                    field= ((DescriptorNode) child).getDescriptor();
                    if (((DescriptorNode) child).isPresent()) {
                        builder.setField(field, ((DescriptorNode) child).getMessage());
                    } else {
                        builder.clearField(field);
                    }
                } else if (child instanceof ProtobufUnknownFieldsNode) {
                    builder.setUnknownFields(((ProtobufUnknownFieldsNode) child).getUnknownFields());
                }
            }

            return builder.build();
        }
    }

    /**
     * Does nothing unless the parent is a repeated-field node, which performs the insertion;
     * removeElement works the same way.
     */
    public final void addElement() {
        if (isRepeatedElement()) {
            ((ProtobufRepeatedFieldNode) parent).addElement(this);
        }
    }

    public final void removeElement() {
        if (isRepeatedElement()) {
            ((ProtobufRepeatedFieldNode) parent).removeElement(this);
        }
    }

    @Override
    public final Object getMessage() {
        return buildMessage();
    }
}
