/*
 * Returns a new socket transport bound to this client on every call, so each caller gets its own
 * per-request socket field.
 */
package com.soltato.sso.rpc.transfort;

import com.soltato.sso.rpc.SSORpcClient;

public class SSORpcTransportFactoryImpl implements SSORpcTransportFactory {

    private final SSORpcClient client;

    public SSORpcTransportFactoryImpl(SSORpcClient pClient) {
        client = pClient;
    }

    public SSORpcClient getClient() {
        return client;
    }

    public SSORpcTransport getTransport() {
        return new SSORpcSocketTransport(client);
    }
}
