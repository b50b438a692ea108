/*
 * Mutable holder for one remote call: the method name, its parameters, and the result or error of
 * the answer. All fields are set through setters after construction. toString returns the method
 * name, so a call whose name was never set shows as null.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

/**
 * One remote call: its method name, parameters, and the result or error of its answer.
 */
public class RPCMethod {
    private String methodName;
    private Object params;
    private Object result;
    private Object error;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return methodName;
    }
}
