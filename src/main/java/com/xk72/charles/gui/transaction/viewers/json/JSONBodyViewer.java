/*
 * Shows a transaction's request or response body as a JSON tree. parse decodes the body using the
 * message headers and passes the text to createView, returning null when headers or body are
 * absent.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

public class JSONBodyViewer extends AbstractJSONTreeViewer {
    @Override
    public final String getTitle() {
        return "JSON";
    }
    
    @Override
    public ScrollPaneContent parse(Transaction t, int type) {
        // get the contents
        Fields headers = getHeaders(t, type);
        byte[] body = getBody(t, type);
        if (headers == null || body == null) {
            return null;
        }
        
        return createView(t, ContentHeaders.decodeBody(headers, body));
    }


    @Override
    public final boolean accepts(Transaction t, int type) {
        // With no body there is nothing to show, so the base content-type and sniffing checks are
        // skipped.
        byte[] body = getBody(t, type);
        if (body != null) {
            return super.accepts(t, type);
        }
        return false;
    }
    
}
