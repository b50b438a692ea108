/*
 * Leaf row for one non-message protobuf value, holding the current value and whether it was
 * present in the message. The value column shows the value as text, with <default> appended when
 * the field was absent. setValueText parses edited text by the field's Java type and stores it,
 * marking the field present. It then notifies the parent chain and fires a node-changed event so
 * the row redraws.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.FieldDescriptor;

/**
 * A field that is not a message: a number, string, bool, bytes or enum.
 */
public final class ProtobufScalarFieldNode extends AbstractProtobufNode implements DescriptorNode {
    private final ExpandableNode parent;
    private final FieldDescriptor descriptor;
    /**
     * False when the shown value is the field's default rather than one read from the message;
     * setValueText sets it to true.
     */
    private boolean present;
    private Object value;

    public ProtobufScalarFieldNode(ProtobufTreeModel model, ExpandableNode parent, FieldDescriptor descriptor, String name, boolean present, Object value) {
        super(model, parent, name);
        this.parent = parent;
        this.descriptor = descriptor;
        this.present = present;
        this.value = value;
    }

    @Override
    public String getTypeName() {
        return ProtobufTreeModel.describeFieldType(descriptor);
    }

    @Override
    public String getDefaultLabel() {
        String text = getText();
        return present ? text : text + " <default>";
    }

    @Override
    public String getText() {
        if (value instanceof ByteString) {
            // Bytes are shown decoded as UTF-8 and enums by value name; other values use
            // String.valueOf, so a null value shows as null.
            return ((ByteString) value).toStringUtf8();
        } else if (value instanceof Descriptors.EnumValueDescriptor) {
            return ((Descriptors.EnumValueDescriptor) value).getName();
        }
        return String.valueOf(value);
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public FieldDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isPresent() {
        return present;
    }

    @Override
    public Object getMessage() {
        return value;
    }

    /**
     * Parses the text as a value of the field's type and marks the field present.
     */
    public void setValueText(String text) {
        switch (descriptor.getJavaType()) {
            // Numbers and booleans are trimmed first. A bad number throws NumberFormatException
            // before anything changes. Boolean.valueOf turns any text other than true, in any
            // case, into false.
            case INT: value = Integer.valueOf(text.trim()); break;
            case LONG: value = Long.valueOf(text.trim()); break;
            case FLOAT: value = Float.valueOf(text.trim()); break;
            case DOUBLE: value = Double.valueOf(text.trim()); break;
            case BOOLEAN: value = Boolean.valueOf(text.trim()); break;
            // Bytes keep the untrimmed text as UTF-8, and the default case, reached by strings,
            // keeps it as is.
            case BYTE_STRING: value = ByteString.copyFromUtf8(text); break;
            case ENUM:
                Descriptors.EnumValueDescriptor enumValue = descriptor.getEnumType().findValueByName(text.trim());
                // An unknown enum name throws here, leaving the old value and presence unchanged.
                if (enumValue == null) {
                    throw new IllegalArgumentException("No such value: " + text);
                }
                value = enumValue;
                break;
            default: value = text;
        }
        present = true;
        // Parent notices are skipped for a node with no parent, but the change event below fires
        // either way.
        if (parent != null) {
            parent.markEdited();
            parent.collapse();
        }
        model.nodeChanged(this, getPath());
    }
}
