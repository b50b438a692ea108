/*
 * Checks that DomainListFormat, given a serialized FileDescriptorSet, builds descriptors in which
 * a message type can refer to a type in a file it imports. Here user.proto depends on base.proto,
 * which comes first in the set.
 */
package com.xk72.charles.lib;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.*;

class DomainListFormatTest {

  @Test
  void indexesAFileThatImportsAnEarlierOne() throws Exception {
    FileDescriptorProto base = FileDescriptorProto.newBuilder().setName("base.proto").setPackage("t")
        .addMessageType(DescriptorProto.newBuilder().setName("Id")).build();
    // The leading dot makes .t.Id a fully qualified name, found in package t of base.proto.
    FileDescriptorProto user = FileDescriptorProto.newBuilder().setName("user.proto").setPackage("t").addDependency("base.proto")
        .addMessageType(DescriptorProto.newBuilder().setName("User").addField(FieldDescriptorProto.newBuilder()
            .setName("id").setNumber(1).setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".t.Id"))).build();
    byte[] set = FileDescriptorSet.newBuilder().addFile(base).addFile(user).build().toByteArray();

    DomainListFormat index = new DomainListFormat(new ByteArrayInputStream(set));
    // The id field's message type resolves to t.Id, so User was linked against the imported file's
    // descriptor.
    assertEquals("t.Id", index.getDescriptor("t.User").findFieldByName("id").getMessageType().getFullName());
  }
}
