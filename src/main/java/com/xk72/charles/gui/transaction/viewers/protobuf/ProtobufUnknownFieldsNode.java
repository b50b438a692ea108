/*
 * Tree node for an UnknownFieldSet: fields decoded without a descriptor and keyed by field number.
 * createChildren turns each value of each number into a row. Varints and fixed values become Leaf
 * rows, and groups become nested nodes. Length-delimited values go through lengthDelimited, which
 * tries to parse the bytes as a nested field set and falls back to text. ProtobufRawNode uses the
 * same helper for a whole undecoded body.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields that the descriptor does not name, by number: varints, fixed values, and length-delimited
 * values that are shown as nested fields when they parse as a message, else as text.
 */
public final class ProtobufUnknownFieldsNode extends AbstractProtobufNode {
    private final String typeName;
    private final UnknownFieldSet unknownFields;

    public ProtobufUnknownFieldsNode(ProtobufTreeModel model, Object parent, String name, String typeName, UnknownFieldSet unknownFields) {
        super(model, parent, name);
        this.typeName = typeName;
        this.unknownFields = unknownFields;
    }

    public UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public String getText() {
        return unknownFields.toString();
    }

    @Override
    protected ProtobufTreeNode[] createChildren() {
        List<ProtobufTreeNode> children = new ArrayList<>();
        // Within one field number, rows go varint, fixed32, fixed64, length-delimited, then group;
        // a number that occurs three times gives three rows with the same name.
        for (Map.Entry<Integer, UnknownFieldSet.Field> entry : unknownFields.asMap().entrySet()) {
            String name = String.valueOf(entry.getKey());
            UnknownFieldSet.Field field = entry.getValue();
            for (Long v : field.getVarintList()) {
                children.add(new Leaf(model, this, name, "varint", String.valueOf(v)));
            }
            for (Integer v : field.getFixed32List()) {
                // Fixed values print as Java's signed decimals, so fixed32 bits 0xFFFFFFFF show as
                // -1.
                children.add(new Leaf(model, this, name, "fixed32", String.valueOf(v)));
            }
            for (Long v : field.getFixed64List()) {
                children.add(new Leaf(model, this, name, "fixed64", String.valueOf(v)));
            }
            for (ByteString v : field.getLengthDelimitedList()) {
                children.add(lengthDelimited(model, this, name, v));
            }
            for (UnknownFieldSet group : field.getGroupList()) {
                children.add(new ProtobufUnknownFieldsNode(model, this, name, "group", group));
            }
        }
        return children.toArray(new ProtobufTreeNode[0]);
    }

    static ProtobufTreeNode lengthDelimited(ProtobufTreeModel model, Object parent, String name, ByteString bytes) {
        try {
            // Only a parse that yields at least one field counts as a message; empty bytes parse
            // to an empty set and so fall through to a bytes leaf.
            UnknownFieldSet nested = UnknownFieldSet.parseFrom(bytes);
            if (!nested.asMap().isEmpty()) {
                return new ProtobufUnknownFieldsNode(model, parent, name, "message", nested);
            }
        } catch (Exception e) {
            // not a message
        }
        // Bytes that fail to parse, or parse to no fields, are shown as UTF-8 text.
        return new Leaf(model, parent, name, "bytes", bytes.toStringUtf8());
    }

    /**
     * Fixed row with a type label, preformatted text and no children.
     */
    static final class Leaf extends AbstractProtobufNode {
        private final String typeName;
        private final String value;

        Leaf(ProtobufTreeModel model, Object parent, String name, String typeName, String value) {
            super(model, parent, name);
            this.typeName = typeName;
            this.value = value;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public String getDefaultLabel() {
            return value;
        }

        @Override
        public boolean isLeafNode() {
            return true;
        }
    }
}
