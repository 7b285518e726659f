/*
 * Checked exception for the crypto layer that carries an integer error code with the message; the
 * code stays 8888 unless a constructor sets it, and an ExceptionAdaptor can supply code, message
 * and cause in one step.
 */
package com.soltato.sso.service.crypto;

/**
 * The Class CryptoApiException.
 */
public class CryptoApiException extends Exception {

    protected int code = 8888;
    /**
     * Set only by the constructors taking both a code and a message string; while null,
     * getErrorMsg falls back to toString.
     */
    public String msg;

    public CryptoApiException() {
        super();
    }

    public CryptoApiException(String message) {
        super(message);
    }

    public CryptoApiException(Exception cause) {
        super(cause);
    }

    public CryptoApiException(String message, Exception cause) {
        super(message, cause);
    }

    /**
     * Construct.
     */
    public CryptoApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public CryptoApiException(int code, Exception cause) {
        super(cause);
        this.code = code;
    }

    public CryptoApiException(int code, String msg, Exception cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    /**
     * build exception with external error adaptor
     *
     * @param adaptor error adaptor to crypto library module (GPKI, NPKI, etc.)
     */
    public CryptoApiException(ExceptionAdaptor adaptor) {
        // Leaves msg null, so getErrorMsg returns toString here.
        super(adaptor.getErrMsg(), adaptor.getCause());
        this.code = adaptor.getErrCode();
    }

    public int getErrorCode() {
        return this.code;
    }

    public String getErrorMsg() {
        return (this.msg == null) ? super.toString() : this.msg;
    }


}
