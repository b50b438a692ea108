package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;

/**
 * A node for one field of a message: its value is written back with the field's descriptor.
 */
public interface DescriptorNode {

    /**
     * Null for the root of delimited content, which belongs to no field.
     */
    Descriptors.FieldDescriptor getDescriptor();

    boolean isPresent();

    Object getMessage();
}
