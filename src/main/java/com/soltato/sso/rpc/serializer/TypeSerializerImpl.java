package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;

/**
 * Writes one value as a tagged element: start tag, text, end tag.
 */
public abstract class TypeSerializerImpl implements TypeSerializer {

    protected void write(RpcContentHandler pHandler, String pTag, String pValue) {
        pHandler.startElement(pTag);
        char[] chars = pValue.toCharArray();
        pHandler.characters(chars, 0, chars.length);
        pHandler.endElement(pTag);
    }
}
