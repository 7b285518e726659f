package com.soltato.sso.rpc.transfort;

import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.SSORpcRequest;

/**
 * RPC 프로토콜과 관련한 인터페이스
 *
 */
public interface SSORpcTransport {

    /**
     * 요청 내용을 소켓에 기록하고 취득한 응답을 반환한다.
     * @param pRequest 서버에 기록할 내용(명령어)
     * @return 응답한 결과값
     */
    public Object sendRequest(SSORpcRequest pRequest) throws SSORpcException;
}
