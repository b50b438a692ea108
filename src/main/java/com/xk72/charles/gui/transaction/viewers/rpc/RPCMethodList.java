package com.xk72.charles.gui.transaction.viewers.rpc;

import java.util.ArrayList;

/**
 * The calls of one transaction.
 */
public class RPCMethodList extends ArrayList<RPCMethod> {

    /**
     * The label of the list's own row, not a summary of its calls.
     */
    @Override
    public String toString() {
        return "Methods";
    }
}
