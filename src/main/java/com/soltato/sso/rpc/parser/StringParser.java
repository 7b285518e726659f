/*
 * Stores the response text as the parsed result exactly as received, without trimming.
 */
package com.soltato.sso.rpc.parser;

import com.soltato.sso.rpc.SSORpcException;

public class StringParser extends AtomicParser {
    public StringParser() {
    }

    protected void setResult(String pResult) throws SSORpcException {
        super.setResult((Object) pResult);
    }
}
