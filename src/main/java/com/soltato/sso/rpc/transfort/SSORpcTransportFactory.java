package com.soltato.sso.rpc.transfort;

/**
 * 프로토콜 팩토리에 해당하는 인터페이스
 *
 */
public interface SSORpcTransportFactory {

    public SSORpcTransport getTransport();
}
