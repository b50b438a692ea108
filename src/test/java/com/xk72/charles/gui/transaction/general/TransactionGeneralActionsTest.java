/*
 * Fills in a 404 HTML response with a 2048-byte body and a 250 ms span, hands it to the general
 * model provider, and flattens the provider's tree table into a map from row label to value. Each
 * checked value is compared with what the transaction or the shared value formatter produces, so
 * the test follows their formatting rather than fixed text.
 */
package com.xk72.charles.gui.transaction.general;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TransactionGeneralActionsTest {

    @Test
    void overviewListsUrlStatusMethodTimesAndSizes() throws Exception {
        Transaction t = new Transaction();
        t.setMethod("GET");
        t.setProtocol("http");
        t.setHost("example.test");
        t.setPort(8080);
        t.setPath("/a");
        t.setProtocolVersion("HTTP/1.1");
        t.setResponseHeader(HttpFields.parse("HTTP/1.1 404 Not Found\nContent-Type: text/html; charset=utf-8"));
        t.setResponseBody(new byte[2048]);
        // Start at 1000 ms and end at 1250 ms after the epoch, a duration of 250 ms.
        t.setStartTime(new Date(1000));
        t.setEndTime(new Date(1250));
        GeneralModelProvider provider = new GeneralModelProvider(new TransactionGeneralActions());
        provider.setModelNodes(new ModelNode[] { t });
        TreeTableNodeModel model = provider.getModel();
        Map<String, Object> values = new HashMap<>();
        collect(model, (DefaultTreeTableNode) model.getRoot(), values);
        assertEquals(t.toString(), values.get("URL"));
        assertEquals("404", values.get("Response Code"));
        assertEquals("GET", values.get("Method"));
        // The charset parameter is dropped from the Content-Type that is shown.
        assertEquals("text/html", values.get("Content-Type"));
        assertEquals(Transaction.getStatusName(t.getStatus()), values.get("Status"));
        assertEquals(new com.xk72.charles.gui.lib.ValueFormatter().formatBytesDetailed(2048), values.get("Response Body"));
        assertEquals(com.xk72.charles.gui.lib.ValueFormatter.formatDuration(250), values.get("Duration"));
    }

    /**
     * Walks the tree depth first, keying each row by its string form and storing its column 1
     * value; when a label appears twice, the later value wins.
     */
    private static void collect(TreeTableNodeModel model, DefaultTreeTableNode node, Map<String, Object> values) {
        for (int i = 0; i < model.getChildCount(node); i++) {
            DefaultTreeTableNode child = (DefaultTreeTableNode) model.getChild(node, i);
            values.put(String.valueOf(child), model.getValueAt(child, 1));
            collect(model, child, values);
        }
    }
}
