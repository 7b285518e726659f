/*
 * Writes a string parameter under the tag "s0" through the inherited write helper. TypeFactoryImpl
 * returns one shared instance for every String value.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public class StringSerializer extends TypeSerializerImpl {
    public final static String STRING_TAG = "s0";

    public StringSerializer() {
    }

    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException {
        write(pHandler, STRING_TAG, pObject.toString());
    }
}
