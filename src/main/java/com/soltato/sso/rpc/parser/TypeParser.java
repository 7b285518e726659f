/*
 * Declares the accessor through which a parser hands back its parsed value.
 */
package com.soltato.sso.rpc.parser;

import com.soltato.sso.rpc.SSORpcException;

public interface TypeParser {

    public Object getResult() throws SSORpcException;
}
