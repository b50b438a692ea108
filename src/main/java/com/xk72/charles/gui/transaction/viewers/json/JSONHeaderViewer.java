package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the JSON object carried in the X-JSON header.
 */
public final class JSONHeaderViewer extends AbstractJSONTreeViewer {
    private static final String HEADER_NAME = "X-JSON";
    
    
    @Override
    public final boolean accepts(Transaction t, int type) {
        Fields headers = getHeaders(t, type);
        if (headers != null) {
            // Accepts only when the header value, after trimming and removing outer parentheses,
            // parses as a JSON object. Arrays are rejected.
            if (headers.getField(HEADER_NAME) != null) {
                try {
                    String value = headers.getField(HEADER_NAME);
                    new JSONObject(stripParentheses(value));
                    return true;
                } catch (JSONException e) {
                    // not a JSON object
                }
            }
        }
        return false;
    }
    
    /**
     * Not a view of the body, so forcing a body to be viewed as JSON gives it no tab.
     */
    @Override
    public final TransactionViewer.ViewerContentType getViewerContentType() {
        return null;
    }

    @Override
    public final String getTitle() {
        return "JSON Header";
    }
    
    @Override
    public final ScrollPaneContent parse(Transaction t, int type) {
        Fields headers = getHeaders(t, type);
        if (headers != null) {
            return createView(t, stripParentheses(headers.getField(HEADER_NAME)));
        }
        return null;
    }
    
    /**
     * Trims the value, then drops one outer pair of parentheses when both ends carry one: "
     * ({"a":1}) " becomes {"a":1}.
     */
    private static String stripParentheses(String value) {
        // strip leading and trailing whitespace
        String s = value.trim();
        
        // if the header value is wrapped in parens, get rid of them.
        if (s.startsWith("(") && s.endsWith(")")) {
            s = s.substring(1, s.length() - 1);
        }
        
        return s;
    }
}
