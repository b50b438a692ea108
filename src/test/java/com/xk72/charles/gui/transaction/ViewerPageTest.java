/*
 * Builds a decoded JSON response, shows it on a response page, and checks the page's body tab
 * pane: four viewers accept the body and the JSON tab is selected. It also checks that the page
 * stores itself as a client property on its own component.
 */
package com.xk72.charles.gui.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class ViewerPageTest {

    @Test
    void responsePageShowsTabsOfAcceptingViewersAndSelectsTheBest() throws Exception {
        // The page's viewers read shared application state, so the test context is set up before
        // anything is built.
        CharlesContext.testInstance();
        Transaction t = new Transaction();
        t.setPath("/x");
        t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: application/json"));
        t.setResponseBody("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        t.setResponseBodyDecoded(true);
        ViewerPage page = new ViewerPage(2, "Response", false);
        page.view(new ModelNode[] { t });
        // The body tabs sit in the bottom half of the split pane that is the page component's
        // first child.
        JTabbedPane body = (JTabbedPane) ((javax.swing.JSplitPane) page.getComponent().getComponent(0)).getBottomComponent();
        assertEquals(4, body.getTabCount());
        assertEquals("JSON", body.getTitleAt(body.getSelectedIndex()));
        assertEquals(page, ((JComponent) page.getComponent()).getClientProperty("myClientProperty"));
    }
}
