package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;

import org.json.JSONObject;

/**
 * The calls as a JSON tree: one entry per method name holding its params, result and error.
 */
public final class JSONRPCTreeTableModel extends JSONTreeTableModel {

    public JSONRPCTreeTableModel(RPCMethodList methods) {
        super(toJSON(methods));
    }

    private static JSONObject toJSON(RPCMethodList methods) {
        JSONObject root = new JSONObject();
        for (RPCMethod method : methods) {
            JSONObject call = new JSONObject();
            // org.json drops a key put with a null value, so a call without a result or an error
            // gets no entry for it.
            call.put("params", method.getParams());
            call.put("result", method.getResult());
            call.put("error", method.getError());
            // Keyed by method name, so a later call of the same name replaces the earlier one.
            root.put(method.getMethodName(), call);
        }
        return root;
    }
}
