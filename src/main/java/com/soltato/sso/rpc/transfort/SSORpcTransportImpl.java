/*
 * Holds the client a transport belongs to so that subclasses can reach it, for example to get the
 * type factory used for serialization.
 */
package com.soltato.sso.rpc.transfort;

import com.soltato.sso.rpc.SSORpcClient;

/**
 * 전달과 관련한 구현체
 *
 */
public abstract class SSORpcTransportImpl implements  SSORpcTransport {

    private final SSORpcClient client;

    protected SSORpcTransportImpl(SSORpcClient pClient) {
        client = pClient;
    }

    public SSORpcClient getClient() {
        return client;
    }
}
