/*
 * Checks that the JSON text viewer chooses responses by content type and by body, and shows a JSON
 * body as formatted text. The response helper builds a transaction with a given Content-Type and a
 * UTF-8 body flagged as already decoded. Both tests pass that transaction to accepts and parse
 * with the argument 2.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;

import javax.swing.text.JTextComponent;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JSONTextViewerTest {

    private static Transaction response(String contentType, String body) throws Exception {
        Transaction transaction = new Transaction();
        transaction.setPath("/api");
        transaction.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: " + contentType));
        transaction.setResponseBody(body.getBytes(StandardCharsets.UTF_8));
        transaction.setResponseBodyDecoded(true);
        return transaction;
    }

    @Test
    void jsonBodyShownAsFormattedText() throws Exception {
        Transaction transaction = response("application/json", "{\"a\":[1,2],\"b\":\"x\"}");
        JSONTextViewer viewer = new JSONTextViewer();
        assertTrue(viewer.accepts(transaction, 2));
        assertEquals("JSON Text", viewer.getTitle());
        String text = ((JTextComponent) viewer.parse(transaction, 2).getView()).getText();
        // The input body has no newline, so a newline in the shown text proves the viewer
        // reformatted it.
        assertTrue(text.contains("\n"), text);
        // Comparing the JSONObject.toString forms ignores indentation and checks only that the
        // keys and values came through formatting unchanged.
        assertEquals(new JSONObject("{\"a\":[1,2],\"b\":\"x\"}").toString(), new JSONObject(text).toString());
    }

    @Test
    void plainTextIsSniffedAndHtmlIsNot() throws Exception {
        JSONTextViewer viewer = new JSONTextViewer();
        // A text/plain body wrapped in a callback is still taken as JSON. The text/html and
        // image/png responses are refused, even though the PNG body is valid JSON.
        assertTrue(viewer.accepts(response("text/plain", "callback({\"a\":1});"), 2));
        assertFalse(viewer.accepts(response("text/html", "<html></html>"), 2));
        assertFalse(viewer.accepts(response("image/png", "{}"), 2));
    }
}
