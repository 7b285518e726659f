/*
 * Writes an integer parameter as its toString text, for example 42 as "42", under the tag "I"
 * through the inherited write helper.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public class IntegerSerializer extends TypeSerializerImpl {
    public final static String INT_TAG = "I";

    public IntegerSerializer() {
    }

    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException {
        write(pHandler, INT_TAG, pObject.toString());
    }
}
