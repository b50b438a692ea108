/*
 * Loads a protobuf message type from a serialized descriptor set and reads bodies as one message
 * or as a run of length-delimited messages. The results are shown in a tree model, with field
 * names when there is a descriptor and field numbers when there is none. descriptorSet and person
 * supply the type and sample messages for every test. The last test drives the tree body editor on
 * a request whose Content-Type parameters point at a descriptor file, then checks that the body is
 * written back unchanged.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.plaf.basic.BasicTreeUI;

import org.junit.jupiter.api.Test;

class ProtobufTreeModelTest {

    /**
     * Builds a one-file set in code with a Person message: a string name as field 1 and a repeated
     * int32 ids as field 2. The package is test, so the full type name is test.Person.
     */
    private static byte[] descriptorSet() {
        DescriptorProto person = DescriptorProto.newBuilder().setName("Person")
                .addField(FieldDescriptorProto.newBuilder().setName("name").setNumber(1).setType(FieldDescriptorProto.Type.TYPE_STRING))
                .addField(FieldDescriptorProto.newBuilder().setName("ids").setNumber(2).setType(FieldDescriptorProto.Type.TYPE_INT32)
                        .setLabel(FieldDescriptorProto.Label.LABEL_REPEATED))
                .build();
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("person.proto").setPackage("test").addMessageType(person).build();
        return FileDescriptorSet.newBuilder().addFile(file).build().toByteArray();
    }

    /**
     * The ids are added in the order 7, then 9, and the tests rely on that order by index.
     */
    private static DynamicMessage person(Descriptors.Descriptor type, String name) {
        return DynamicMessage.newBuilder(type).setField(type.findFieldByName("name"), name)
                .addRepeatedField(type.findFieldByName("ids"), 7).addRepeatedField(type.findFieldByName("ids"), 9).build();
    }

    @Test
    void bodyShownAsTreeWithDescriptor() throws Exception {
        // Here the type is looked up by its full name; later tests find it by the simple name
        // Person.
        Descriptors.Descriptor type = ProtobufContent.loadDescriptor(new ByteArrayInputStream(descriptorSet()), "test.Person");
        ProtobufContent content = ProtobufContent.read(type, false, person(type, "Ann").toByteArray());
        ProtobufTreeModel model = new ProtobufTreeModel(content, false);
        Object root = model.getRoot();
        // The root's column 1 shows the message's full type name. Below it, name is child 0 and
        // ids is child 1.
        assertEquals("test.Person", model.getValueAt(root, 1));
        assertEquals(2, model.getChildCount(root));
        Object name = model.getChild(root, 0);
        assertEquals("name", name.toString());
        assertEquals("string", model.getValueAt(name, 1));
        assertEquals("Ann", model.getValueAt(name, 2));
        Object ids = model.getChild(root, 1);
        assertEquals(2, model.getChildCount(ids));
        // A repeated field has one child per element; index 1 is the second value added, 9.
        assertEquals("9", model.getValueAt(model.getChild(ids, 1), 2));
    }

    @Test
    void delimitedMessagesAndUnknownType() throws Exception {
        Descriptors.Descriptor type = ProtobufContent.loadDescriptor(new ByteArrayInputStream(descriptorSet()), "Person");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // writeDelimitedTo puts the varint length before each message, so the two messages sit
        // back to back. Reading with delimited set to true returns them as a List.
        person(type, "A").writeDelimitedTo(body);
        person(type, "B").writeDelimitedTo(body);
        List<?> messages = (List<?>) ProtobufContent.read(type, true, body.toByteArray()).getMessage();
        assertEquals(2, messages.size());
        // A type name that is not in the set makes loadDescriptor throw IOException.
        assertThrows(IOException.class, () -> ProtobufContent.loadDescriptor(new ByteArrayInputStream(descriptorSet()), "Nobody"));
    }

    @Test
    void bodyWithoutDescriptorShownByFieldNumber() {
        Descriptors.Descriptor type;
        // This test method declares no checked exceptions, so the IOException from loadDescriptor
        // is rethrown as an AssertionError.
        try {
            type = ProtobufContent.loadDescriptor(new ByteArrayInputStream(descriptorSet()), "Person");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // raw gets no descriptor, so nodes are named by field number. Field 1, which holds the
        // name, shows as 1 and its bytes are shown as the string Zed.
        ProtobufTreeModel model = new ProtobufTreeModel(ProtobufContent.raw("Raw", person(type, "Zed").toByteArray()), false);
        Object message = model.getChild(model.getRoot(), 0);
        Object first = model.getChild(message, 0);
        assertEquals("1", first.toString());
        assertEquals("Zed", model.getValueAt(first, 2));
    }

    @Test
    void treeEditorWritesDelimitedMessagesBackAndKeepsABodyWithoutDescriptor() throws Exception {
        CharlesContext.testInstance();
        // The descriptor goes to a temp file because the desc parameter of the Content-Type names
        // a file path.
        File desc = File.createTempFile("person", ".desc");
        desc.deleteOnExit();
        Files.write(desc.toPath(), descriptorSet());
        Descriptors.Descriptor type = ProtobufContent.loadDescriptor(new ByteArrayInputStream(descriptorSet()), "Person");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        person(type, "A").writeDelimitedTo(body);
        person(type, "B").writeDelimitedTo(body);
        // The first set of parameters gives the descriptor file, the type and delimited mode; the
        // empty set gives no descriptor at all.
        for (String parameters : new String[] { "; desc=" + desc + "; messageType=Person; delimited=true", "" }) {
            Transaction t = new Transaction();
            t.setRequestHeader(HttpFields.parse("POST /p HTTP/1.1\nContent-Type: application/x-protobuf" + parameters));
            t.setRequestBody(body.toByteArray());
            ProtocolBuffersTreeBodyEditor editor = new ProtocolBuffersTreeBodyEditor();
            JTreeTable table = (JTreeTable) editor.parse(t, 1).getView();
            Object root = table.getTreeTableModel().getRoot();
            // With a descriptor the root has one child per delimited message, so 2; without one
            // the whole body is a single child.
            assertEquals(parameters.isEmpty() ? 1 : 2, table.getTreeTableModel().getChildCount(root));
            // a click on a node's handle opens it, though the editor's model keeps the tree column from editing
            Rectangle row = table.getTree().getRowBounds(1);
            // The x coordinate is one pixel inside the expand handle, which lies one right-child
            // indent to the left of the row's bounds. The y coordinate is the row's vertical
            // middle.
            table.editCellAt(1, 0, new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, row.x - ((BasicTreeUI) table.getTree().getUI()).getRightChildIndent() + 1, row.y + row.height / 2, 1, false, MouseEvent.BUTTON1));
            // Row 1 is expected to open only when a descriptor was given.
            assertTrue(parameters.isEmpty() || table.getTree().isExpanded(1));
            assertTrue(editor.canDeselect());
            // After parsing and clicking, the decoded request body must still match the original
            // bytes exactly, in both cases.
            assertArrayEquals(body.toByteArray(), t.getDecodedRequestBody());
        }
    }
}
