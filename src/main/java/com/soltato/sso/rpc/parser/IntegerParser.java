/*
 * Parses the text of a response value as an Integer after trimming surrounding whitespace, so " 42
 * " gives 42, and reports text that cannot be parsed as an RPC error.
 */
package com.soltato.sso.rpc.parser;

import com.soltato.sso.rpc.SSORpcException;

public class IntegerParser extends AtomicParser {
    public IntegerParser() {
    }

    protected void setResult(String pResult) throws SSORpcException {
        try {
            super.setResult(new Integer(pResult.trim()));
        } catch (NumberFormatException e) {
            throw new SSORpcException("Failed to parse integer value");
        }
    }
}
