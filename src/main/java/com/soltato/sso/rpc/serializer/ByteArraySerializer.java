/*
 * Encodes a byte array for the request by turning it into Base64 text and passing that text, with
 * its tag, to the inherited write helper.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.crypto.util.Base64;
import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public class ByteArraySerializer extends TypeSerializerImpl {
    public final static String BYTE_TAG = "B";

    public ByteArraySerializer() {
    }

    /**
     * Writes the bytes as Base64 text under the "B" tag.
     */
    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException {
        // The cast assumes the caller passed a byte[], and any other type throws
        // ClassCastException.
        write(pHandler, BYTE_TAG, new String(Base64.encode((byte[]) pObject)));
    }
}
