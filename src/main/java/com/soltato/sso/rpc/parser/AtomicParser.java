/*
 * Subclasses parse text in setResult(String) and store the value through setResult(Object);
 * getResult returns it, or null before any call.
 */
package com.soltato.sso.rpc.parser;

import com.soltato.sso.rpc.SSORpcException;

/**
 * Parser of a single value given as text.
 */
public abstract class AtomicParser implements TypeParser {
    private Object result = null;

    protected abstract void setResult(String pResult) throws SSORpcException;

    protected void setResult(Object pResult) {
        result = pResult;
    }

    public Object getResult() throws SSORpcException {
        return result;
    }
}
