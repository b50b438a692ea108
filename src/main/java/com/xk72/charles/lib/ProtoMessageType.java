/*
 * Wraps one protobuf message Descriptor, set at construction and never replaced, so a message type
 * travels as one value.
 */
package com.xk72.charles.lib;

import com.google.protobuf.Descriptors;

/**
 * A message type of the loaded descriptors.
 */
public class ProtoMessageType {
  private final Descriptors.Descriptor descriptor;

  public ProtoMessageType(Descriptors.Descriptor descriptor) {
    this.descriptor = descriptor;
  }

  public Descriptors.Descriptor getDescriptor() {
    return descriptor;
  }
}
