/*
 * Serializes a whole request into one content handler. It gives the handler the request, opens the
 * document, writes each parameter in index order using the serializer that the type factory picks,
 * and then closes the document. The caller reads the text the handler has built after write
 * returns.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.SSORpcRequest;
import com.soltato.sso.rpc.common.TypeFactory;

public class SSORpcWriter {

    private final SSORpcConfig config;
    private final TypeFactory typeFactory;
    private final RpcContentHandler handler;

    public SSORpcWriter(SSORpcConfig pConfig, RpcContentHandler pHandler, TypeFactory pTypeFactory) {
        config = pConfig;
        handler = pHandler;
        typeFactory = pTypeFactory;
    }

    public void write(SSORpcRequest pRequest) throws SSORpcException {
        handler.setRequest(pRequest);
        handler.startDocument();
        
        int num = pRequest.getParameterCount();
        // If any parameter fails, the loop is aborted by the exception, and endDocument is not
        // called.
        for (int i = 0;  i < num;  i++){
            writeValue(pRequest.getParameter(i));
        }
        handler.endDocument();
    }
    
    protected void writeValue(Object pObject) throws SSORpcException {
        TypeSerializer serializer = typeFactory.getSerializer(config, pObject);
        // A null result means the factory has no serializer for this class. pObject is known to be
        // non-null here when TypeFactoryImpl is used, because it throws on null first.
        if (serializer == null) {
        	throw new SSORpcException("Unsupported Java type: " + pObject.getClass().getName());
        }
        serializer.write(handler, pObject);
    }
}
