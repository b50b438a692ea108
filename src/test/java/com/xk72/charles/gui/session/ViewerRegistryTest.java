/*
 * Checks which body viewers the registry offers for a response of each content type, and in what
 * order.
 */
package com.xk72.charles.gui.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewerRegistryTest {

    private static List<String> accepting(String contentType, byte[] body) throws Exception {
        Transaction t = new Transaction();
        t.setPath("/x");
        t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: " + contentType));
        t.setResponseBody(body);
        t.setResponseBodyDecoded(true);
        List<String> titles = new ArrayList<>();
        // Collects the titles of the viewers that accept the transaction with argument 2, in the
        // registry's order, so the assertions also check that order.
        for (TransactionViewer viewer : ViewerRegistry.getBodyViewers()) {
            if (viewer.accepts(t, 2)) {
                titles.add(viewer.getTitle());
            }
        }
        return titles;
    }

    @Test
    void viewersChosenByContentType() throws Exception {
        assertEquals(List.of("Text", "Body", "JSON Text", "JSON"), accepting("application/json", "{\"a\":1}".getBytes(StandardCharsets.UTF_8)));
        // HTML gets only the generic Text and Body viewers, while JSON adds JSON Text and JSON
        // after them.
        assertEquals(List.of("Text", "Body"), accepting("text/html", "<p>".getBytes(StandardCharsets.UTF_8)));
        // A binary protobuf body is not offered the Text viewer.
        assertEquals(List.of("Body", "Protobuf", "Protobuf Text"), accepting("application/x-protobuf", new byte[] { 8, 1 }));
        assertEquals(List.of("Body", "Multipart"), accepting("multipart/form-data; boundary=X", "--X--".getBytes(StandardCharsets.UTF_8)));
    }
}
