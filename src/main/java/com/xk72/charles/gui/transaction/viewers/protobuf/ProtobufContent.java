/*
 * Holds the result of reading a protobuf body in one of three shapes: raw bytes with a label, one
 * DynamicMessage, or a list of messages read in turn from length-prefixed frames. A null
 * descriptor marks raw content. Callers should therefore test isRaw before using getMessage, and
 * test isDelimited to learn whether getMessage returns a Message or a List. loadDescriptor turns a
 * serialized FileDescriptorSet into the message Descriptor that read needs.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A protobuf body as read: the message (a list of them when delimited) of a known type, or the raw
 * bytes when no descriptor is known.
 */
public final class ProtobufContent {
    private final Descriptors.Descriptor descriptor;
    private final boolean delimited;
    private final Object message;
    private final String rawName;
    private final byte[] rawData;

    /**
     * Private, so instances come only from raw and read, which fill the fields for exactly one
     * shape.
     */
    private ProtobufContent(Descriptors.Descriptor descriptor, boolean delimited, Object message, String rawName, byte[] rawData) {
        this.descriptor = descriptor;
        this.delimited = delimited;
        this.message = message;
        this.rawName = rawName;
        this.rawData = rawData;
    }

    public static ProtobufContent raw(String name, byte[] data) {
        return new ProtobufContent(null, false, null, name, data);
    }

    /**
     * Reads one message, or, when delimited, length-prefixed messages to the end.
     */
    public static ProtobufContent read(Descriptors.Descriptor descriptor, boolean delimited, byte[] body) throws IOException {
        if (!delimited) {
            // The whole body is parsed as one message; bytes that do not parse throw an
            // IOException from the protobuf library.
            return new ProtobufContent(descriptor, false, DynamicMessage.parseFrom(descriptor, body), null, null);
        }
        List<Message> messages = new ArrayList<>();
        InputStream in = new ByteArrayInputStream(body);
        DynamicMessage.Builder builder;
        // A fresh builder is made for each frame, and mergeDelimitedFrom returns false at the end
        // of the stream, ending the loop; an empty body yields an empty list.
        while ((builder = DynamicMessage.newBuilder(descriptor)).mergeDelimitedFrom(in)) {
            messages.add(builder.build());
        }
        return new ProtobufContent(descriptor, true, messages, null, null);
    }

    /**
     * Finds the message type, by full or simple name, in a descriptor set (as protoc
     * --descriptor_set_out writes it, with its imports included).
     */
    public static Descriptors.Descriptor loadDescriptor(InputStream descriptorSet, String messageType) throws IOException {
        DescriptorProtos.FileDescriptorSet set = DescriptorProtos.FileDescriptorSet.parseFrom(descriptorSet);
        Map<String, Descriptors.FileDescriptor> built = new HashMap<>();
        try {
            for (DescriptorProtos.FileDescriptorProto proto : set.getFileList()) {
                // Dependencies are looked up by file name among the files built earlier in this
                // loop, so they resolve only if the set lists each import before the file that
                // uses it.
                Descriptors.FileDescriptor[] dependencies = new Descriptors.FileDescriptor[proto.getDependencyCount()];
                for (int i = 0; i < dependencies.length; i++) {
                    dependencies[i] = built.get(proto.getDependency(i));
                }
                Descriptors.FileDescriptor file = Descriptors.FileDescriptor.buildFrom(proto, dependencies);
                built.put(proto.getName(), file);
                for (Descriptors.Descriptor type : file.getMessageTypes()) {
                    // Only top-level types are searched, file by file, and the first match wins;
                    // e.g. Msg finds pkg.Msg by its simple name, while a type nested inside
                    // another message is not searched.
                    if (type.getFullName().equals(messageType) || type.getName().equals(messageType)) {
                        return type;
                    }
                }
            }
        } catch (Descriptors.DescriptorValidationException | NullPointerException e) {
            // Validation failures are rethrown as IOException, so callers handle a single
            // exception type.
            throw new IOException("Invalid descriptor: " + e.getMessage(), e);
        }
        // Reached when no file in the set declares the type at top level, and also for an empty
        // set.
        throw new IOException("Message type not found in descriptor: " + messageType);
    }

    public boolean isRaw() {
        return descriptor == null;
    }

    public String getRawName() {
        return rawName;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * A Message, or a List of them when delimited.
     */
    public Object getMessage() {
        return message;
    }

    public boolean isDelimited() {
        return delimited;
    }

    public Descriptors.Descriptor getDescriptor() {
        return descriptor;
    }
}
