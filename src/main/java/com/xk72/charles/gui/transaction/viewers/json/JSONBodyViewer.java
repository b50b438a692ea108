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
        Fields f = getHeaders(t, type);
        byte[] b = getBody(t, type);
        // Returns null when either headers or body are missing.
        if (f == null || b == null) {
            return null;
        }
        
        return createView(t, ContentHeaders.decodeBody(f, b));
    }


    @Override
    public final boolean accepts(Transaction t, int type) {
        // A body must exist before the content-type and sniff checks run. This viewer therefore
        // never accepts on headers alone.
        byte[] b = getBody(t, type);
        if (b != null) {
            return super.accepts(t, type);
        }
        return false;
    }
    
}
