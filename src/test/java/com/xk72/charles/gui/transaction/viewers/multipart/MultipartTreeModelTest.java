/*
 * Checks that a multipart body parsed with the boundary XX shows as a tree with one child per
 * part. Each child is named by its form field name, and column 1 holds the text of a plain part or
 * a summary of a file part.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.lib.multipart.MultipartSource;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MultipartTreeModelTest {

    @Test
    void bodyShownAsItsParts() throws Exception {
        // Parts are split by CRLF and --XX, and the body ends with --XX--. ISO-8859-1 turns each
        // character into exactly one byte.
        String body = "--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nHello\r\n"
                + "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nabc\r\n--XX--\r\n";
        MultipartTreeModel model = new MultipartTreeModel(new MultipartSource(new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1)), "XX"));
        Object root = model.getRoot();
        assertEquals(2, model.getChildCount(root));
        Object title = model.getChild(root, 0);
        assertEquals("title", title.toString());
        assertEquals("Hello", model.getValueAt(title, 1));
        // The summary of a file part gives its filename, its own Content-Type and its length: abc
        // is 3 bytes.
        assertEquals("a.txt (text/plain, 3 bytes)", model.getValueAt(model.getChild(root, 1), 1));
    }
}
