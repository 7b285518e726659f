/*
 * Declares the lookup that picks the serializer for one request parameter, given the RPC
 * configuration.
 */
package com.soltato.sso.rpc.common;

import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.serializer.TypeSerializer;

public interface TypeFactory {

    public TypeSerializer getSerializer(SSORpcConfig pConfig, Object pObject) throws SSORpcException;

}
