package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.ScrollPaneContent;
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
        Fields f = getHeaders(t, type);
        if (f != null) {
            // Accepts only when the header value, after trimming and removing outer parentheses,
            // parses as a JSON object. Arrays are rejected.
            if (f.getField(HEADER_NAME) != null) {
                try {
                    String h = f.getField(HEADER_NAME);
                    new JSONObject(stripComments(h));
                    return true;
                } catch (JSONException e) {
                    // not a JSON object
                }
            }
        }
        return false;
    }
    
    @Override
    public final String getTitle() {
        return "JSON Header";
    }
    
    @Override
    public final ScrollPaneContent parse(Transaction t, int type) {
        Fields f = getHeaders(t, type);
        if (f != null) {
            return createView(t, stripComments(f.getField(HEADER_NAME)));
        }
        return null;
    }
    
    /**
     * Trims the value, then drops one outer pair of parentheses when both ends carry one: "
     * ({"a":1}) " becomes {"a":1}.
     */
    private static String stripComments(String str) {
        // strip leading and trailing whitespace
        String s = str.trim();
        
        // if the header value is wrapped in parens, get rid of them.
        if (s.startsWith("(") && s.endsWith(")")) {
            s = s.substring(1, s.length() - 1);
        }
        
        return s;
    }
}
