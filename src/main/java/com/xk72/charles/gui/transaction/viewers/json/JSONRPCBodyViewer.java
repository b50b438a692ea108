/*
 * Shows one JSON-RPC exchange as a tree. The request's method and params and the response's result
 * and error are copied into a single RPCMethod inside an RPCMethodList, which
 * JSONRPCTreeTableModel displays. accepts requires the request to parse as a JSON object with a
 * "method" value. parse rebuilds both objects and tolerates a response that is not a JSON object.
 * Both methods read the request and response directly, so the type argument does not choose which
 * side is shown.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.json.LenientJSONObject;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.TableCellDetailListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import org.json.JSONException;

public final class JSONRPCBodyViewer extends AbstractJSONTreeViewer {
    /**
     * A view of JSON-RPC calls alone, so forcing a body to be viewed as JSON gives it no tab.
     */
    @Override
    public final TransactionViewer.ViewerContentType getViewerContentType() {
        return null;
    }

    @Override
    public final String getTitle() {
        return "JSON-RPC";
    }
    
    @Override
    public final boolean accepts(Transaction t, int type) {
        try {
            byte[] reqBody = t.getDecodedRequestBody();
    
            // The base JSON check is always made with type 1, whatever type was passed in. reqBody
            // is only used when that check passes.
            boolean accepted = super.accepts(t, 1);
            if (accepted && reqBody != null) {
                LenientJSONObject reqJson = new LenientJSONObject(ContentHeaders.decodeBody(t.getRequestHeader(), reqBody));
                // The returned value is discarded because the call is only a check. A
                // JSONException from it is caught below and yields false.
                reqJson.getString("method");
                
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }

    }
    
    @Override
    public final ScrollPaneContent parse(Transaction t, int type) {
        try {
            byte[] reqBody = t.getDecodedRequestBody();
            byte[] resBody = t.getDecodedResponseBody();
    
            LenientJSONObject reqJson;
            // Both a request body and a request header are needed; without them there is no method
            // to show, so no view is returned.
            if (reqBody != null && t.getRequestHeader() != null) {
                reqJson = new LenientJSONObject(ContentHeaders.decodeBody(t.getRequestHeader(), reqBody));
            } else {
                return null;
            }
    
            LenientJSONObject resJson = null;
            if (resBody != null && t.getResponseHeader() != null) {
                // A response that fails to parse only leaves resJson null, so the tree still shows
                // the method and params with no result or error. A missing response body or
                // header, by contrast, returns null.
                try {
                    resJson = new LenientJSONObject(ContentHeaders.decodeBody(t.getResponseHeader(), resBody));
                } catch (JSONException e) {
                    // the response isn't a JSON object, show the request only
                }
            } else {
                return null;
            }
    
            // A JSONException here is turned into an error view rather than no view.
            String method = reqJson.getString("method");
            Object reqParams = null;
            if (reqJson.has("params")) {
                reqParams = reqJson.get("params");
            }
    
            Object resResult = null;
            Object resError = null;
            if (resJson != null) {
                if (resJson.has("result")) {
                    resResult = resJson.get("result");
                }
    
                if (resJson.has("error")) {
                    resError = resJson.get("error");
                }
            }
    
            RPCMethod rpcMethod = new RPCMethod();
            rpcMethod.setMethodName(method);
            rpcMethod.setParams(reqParams);
            rpcMethod.setResult(resResult);
            rpcMethod.setError(resError);
    
            RPCMethodList methods = new RPCMethodList();
            methods.add(rpcMethod);
    
            JSONRPCTreeTableModel model = new JSONRPCTreeTableModel(methods);
            JTreeTable table = new JTreeTable(model) {
                @Override
                public void doLayout() {
                    ColumnLayoutUtils.sizeColumns(this, new int[] { 0 }, 5);
                    ColumnLayoutUtils.sizeColumns(this, new int[] { 2 }, 0);
                    
                    super.doLayout();
                }
            };
            
            table.getTree().setRootVisible(false);
            table.getTree().setShowsRootHandles(true);
            table.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            ColumnLayoutUtils.configureTable(table);
    
            // Rows are visited from last to first, and each pass also expands the three rows after
            // the current one. This opens rows that an earlier expansion in the same loop has just
            // added.
            for (int row = table.getTree().getRowCount() - 1; row >= 0; --row) {
                table.getTree().expandRow(row);
                table.getTree().expandRow(row + 3);
                table.getTree().expandRow(row + 2);
                table.getTree().expandRow(row + 1);
            }
            
            // A TableCellDetailListener built with 2 is added, instead of the popup-menu listener
            // the other tree viewers attach.
            table.addMouseListener(new TableCellDetailListener(2));
            return new ScrollPaneContent(table);
        } catch (IOException e) {
            return createErrorResult(t, e);
        } catch (JSONException e) {
            return createErrorResult(t, e);
        }
    }
}
