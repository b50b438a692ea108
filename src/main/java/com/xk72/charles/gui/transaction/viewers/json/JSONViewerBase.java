package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JSONViewerBase extends AbstractScrollPaneTransactionViewer {
    private static String JSON_MIME_TYPE = "text/json";
    
    /**
     * Sniffing decodes at most 20 * 1024 = 20480 bytes, enough to find the first token.
     */
    private static final int MAX_SNIFF_BYTES = 1024 * 20;
    
    @Override
    public TransactionViewer.ViewerContentType getViewerContentType() {
        return TransactionViewer.ViewerContentType.JSON;
    }

    
    private static String stripComments(String json) {
        // strip comments
        Pattern lineComment = Pattern.compile("^//.*$", Pattern.MULTILINE);
        Matcher lineCommentMatcher = lineComment.matcher(json);
        String withoutLineComments = lineCommentMatcher.replaceAll("");

        Pattern blockComment = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
        Matcher blockCommentMatcher = blockComment.matcher(withoutLineComments);
        String withoutComments = blockCommentMatcher.replaceAll("");
        
        return withoutComments;
    }
    
    /**
     * If a string is JSONP, attempt to un-JSONP it and return the string
     * that is passed as a callback argument.
     * 
     * @param json json
     * 
     * @return json without padding, if found, or just json if it isn't JSONP
     */
    protected static String unwrapJsonp(String json) {
        // strip comments
        String s = stripComments(json);

        // check for JSONP
        Pattern pattern = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL);
        // The callback name may hold letters, digits, _ and dots, e.g. a.b_c({"x":1}); gives
        // {"x":1}. The greedy group runs to the last ")" in the text.
        Matcher matcher = pattern.matcher(s);
        
        if (matcher.matches()) {
            s = matcher.group(1);
        } else {
            // When the text is not JSONP, the original text is returned with its comments still in
            // it.
            s = json;
        }
        
        return s;
    }
    
    /**
     * If a string starts with a JSONP callback call, return what follows the
     * opening parenthesis. The result may not parse as valid JSON.
     * 
     * @param json json
     * 
     * @return json unwrapped
     */
    private static String unwrapJsonpCall(String json) {
        // strip comments
        String s = stripComments(json);

        // check for JSONP
        Pattern pattern = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
        // No closing ")" is required, so a body cut off at the sniff limit still unwraps.
        Matcher matcher = pattern.matcher(s);
        
        if (matcher.matches()) {
            s = matcher.group(1);
        } else {
            s = json;
        }
        
        return s;
    }
    
    /**
     * Returns true for a JSON content type on headers alone. For ambiguous types, or when an
     * X-JSON header is present, the body is sniffed, and a null body gives false. Null fields, a
     * missing type or any other type give false.
     */
    public static boolean isJSONContent(Fields headers, byte[] body, String path) {
        if (headers != null) {
            String contentType = ContentHeaders.getContentType(headers, path);
            if (contentType != null) {
                if (contentType.equals("text/json") || contentType.equals("application/json") || contentType.equals("application/x-json")) {
                    return true;
                } else if (contentType.equals("application/javascript") || contentType.equals("text/plain") || contentType.equals("text/javascript") || contentType.equals("text/html") || contentType.equals("application/octet-stream") || headers.getField("X-JSON") != null) {
                    // the content type isn't conclusive, so sniff out some JSON-ness...
                    if (body != null) {
                        return looksLikeJSON(headers, body);
                    } else {
                        return false;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * The header-only check runs first, so the body is fetched only when the content type does not
     * decide.
     */
    @Override
    public boolean accepts(Transaction t, int type) {
        Fields headers = getHeaders(t, type);
        if (isJSONContent(headers, null, t.getPath())) {
            return true;
        }
        if (isJSONContent(headers, getBody(t, type), t.getPath())) {
            return true;
        }
        return false;
    }
    
    /**
     * Does content look like JSON?
     * 
     * @param headers fields
     * @param body bytes
     * @return true if it looks like JSON
     */
    private static boolean looksLikeJSON(Fields headers, byte[] body) {
        // Checks in two stages: a cheap first-token test on the decoded prefix, then a full parse
        // of the whole body. Any JSONException gives false.
        try {
            // decode only the start of the body to check the first token
            String text = ContentHeaders.decodeText(headers, body, 0, Math.min(body.length, MAX_SNIFF_BYTES));
            
            // strip comments and any JSONP callback prefix
            String unwrapped = unwrapJsonpCall(text);
            
            JSONTokener tokener = new JSONTokener(unwrapped);
            // nextClean skips whitespace. Anything other than "{" or "[" first rules the body out.
            char c = tokener.nextClean();
            if (c != '{' && c != '[') {
                return false;
            } else {
                try {
                    // The full parse decodes the entire body, not just the sniffed prefix.
                    text = ContentHeaders.decodeBody(headers, body);
                    text = unwrapJsonp(text);
                    try {
                        new JSONObject(text);
                    } catch (JSONException e) {
                        new JSONArray(text);
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
    
}
