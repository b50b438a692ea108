/*
 * Root row used when no descriptor is known. Its single child decodes the whole body as one
 * length-delimited value: nested numbered fields when the bytes parse as an unknown field set, and
 * text otherwise.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;

/**
 * The root when there is no descriptor: the body's fields by number.
 */
public final class ProtobufRawNode extends AbstractProtobufNode {
    private final String rawName;
    private final byte[] rawData;

    public ProtobufRawNode(ProtobufTreeModel model, String name, String rawName, byte[] rawData) {
        super(model, null, name);
        this.rawName = rawName;
        this.rawData = rawData;
    }

    @Override
    public String getTypeName() {
        return rawName;
    }

    @Override
    public boolean isLeafNode() {
        // Always expandable, even before its child has been built.
        return false;
    }

    @Override
    protected ProtobufTreeNode[] createChildren() {
        return new ProtobufTreeNode[] { ProtobufUnknownFieldsNode.lengthDelimited(model, this, rawName, ByteString.copyFrom(rawData)) };
    }
}
