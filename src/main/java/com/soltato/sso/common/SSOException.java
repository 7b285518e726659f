package com.soltato.sso.common;

/**
 * Checked exception that carries an int error code beside the message. Constructors without a code
 * parameter keep the default 9999.
 */
public class SSOException extends Exception {

	 /**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;
	
    /** 예외처리 코드. */
    protected int code = 9999;

    /**
     * Instantiates a new sSO exception.
     */
    public SSOException() {
        super();
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param s
     *            the s
     */
    public SSOException(String s) {
        super(s);
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param cause
     *            the cause
     */
    public SSOException(Exception cause) {
        super(cause);
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param msg
     *            the msg
     * @param cause
     *            the cause
     */
    public SSOException(String msg, Exception cause) {
        super(msg, cause);
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param code
     *            the code
     * @param s
     *            the s
     */
    public SSOException(int code, String s) {
        super(s);
        this.code = code;
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param code
     *            the code
     * @param cause
     *            the cause
     */
    public SSOException(int code, Exception cause) {
        super(cause);
        this.code = code;
    }

    /**
     * Instantiates a new sSO exception.
     * 
     * @param code
     *            the code
     * @param msg
     *            the msg
     * @param cause
     *            the cause
     */
    public SSOException(int code, String msg, Exception cause) {
        super(msg, cause);
        this.code = code;
    }

    /**
     * Gets the error code.
     * 
     * @return the error code
     */
    public int getErrorCode() {
        // Returns 9999 unless a code-taking constructor set another value. Any int is accepted,
        // including values from ErrCode and SSOBase.
        return code;
    }

}
