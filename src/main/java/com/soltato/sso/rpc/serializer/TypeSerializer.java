/*
 * Declares how one parameter value is written into the request's content handler.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public interface TypeSerializer {
    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException;
}
