/*
 * Supplies error code, message and cause for CryptoApiException's adaptor constructor.
 */
package com.soltato.sso.service.crypto;

/**
 * The Interface ExceptionAdaptor.
 */
public interface ExceptionAdaptor {
    public int getErrCode();

    public String getErrMsg();

    public Exception getCause();

}
