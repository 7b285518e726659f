/*
 * Holds the API's integer error codes as public static final constants, numbered in blocks from
 * 500 to 576 with gaps between blocks. Nothing here is computed. Callers compare these ints or
 * pass them on, for example as the code given to the int-taking SSOException constructors, which
 * getErrorCode later returns.
 */
package com.soltato.sso.common;

/**
 * API 오류 코드 정의.
 */
public class ErrCode {

    /**
     * These are compile-time constants, so Java inlines them into the classes that use them.
     * Changing a value here takes effect only once those callers are recompiled.
     */
    public static final int ERR_API_FILE_NOT_FOUND = 500;

    public static final int ERR_API_PRIKEY_FILE_NOT_FOUND = 501;

    /**
     * The socket block runs from 510 to 517, and 518 and 519 are left unassigned.
     */
    public static final int ERR_API_SOCKET_CREATE = 510;

    public static final int ERR_API_SOCKET_INVALID = 511;

    public static final int ERR_API_SOCKET_RECEIVE = 512;

    public static final int ERR_API_SOCKET_CONNECT = 513;

    public static final int ERR_API_RECVDATA_OVERFLOW = 514;

    public static final int ERR_API_RECVDATA_MIN = 515;

    public static final int ERR_API_VERIFY_RECV_DATA = 516;

    public static final int ERR_API_SOCKET_TIMEOVER = 517;

    public static final int ERR_API_FILE_APPEND = 520;

    public static final int ERR_API_FILE_READ = 521;

    /**
     * The library and initialization block ends at 537, and 538 to 549 are not assigned.
     */
    public static final int ERR_API_PMILIB_LOAD = 530;

    public static final int ERR_API_PKILIB_LOAD = 531;

    public static final int ERR_API_INFO_NONE = 532;

    public static final int ERR_API_PKI_LOAD = 533;

    public static final int ERR_API_PKI_UNLOAD = 534;

    public static final int ERR_API_NOT_INITIALIZE = 535;

    public static final int ERR_API_ALREADY_INITIALIZED = 536;

    public static final int ERR_API_MEMORY_ALLOCATE = 537;

    /**
     * From 550 onward the values run without gaps through 576.
     */
    public static final int ERR_API_NONE_COMP_CODE = 550;

    public static final int ERR_API_NONE_ID = 551;

    public static final int ERR_API_NONE_APP_CODE = 552;

    public static final int ERR_API_NONE_BASE64_ENC_KEY = 553;

    public static final int ERR_API_NONE_BASE64_ENC_TXT = 554;

    public static final int ERR_API_NONE_BASE64_DEC_TXT = 555;

    public static final int ERR_API_NONE_HASH_DEC_DATA = 556;

    public static final int ERR_API_NONE_ENC_DATA = 557;

    public static final int ERR_API_NONE_ITEM = 558;

    public static final int ERR_API_NONE_CONFIGURE_FILE_PATH = 559;

    public static final int ERR_API_NONE_TIME_STAMP = 560;

    public static final int ERR_API_RECEIVE_DATA_ZERO_LEN = 561;

    public static final int ERR_API_NONE_SESSION_KEY = 562;

    public static final int ERR_API_NO_MATCH_SESSION_ID = 563;

    public static final int ERR_API_NO_MATCH_TIME_STAMP = 564;

    public static final int ERR_API_KEY_EXCHANGE = 565;

    public static final int ERR_API_LOADCERT = 566;

    public static final int ERR_API_HASH_IN_EMPTY_DATA = 567;

    public static final int ERR_API_HASH_DATA_MIN_LEN = 568;

    public static final int ERR_API_HASH_VALUE_COMPARE = 569;

    public static final int ERR_API_HASH_FUNCTION = 570;

    public static final int ERR_API_TIMESTAMP_DATA_MIN_LEN = 571;

    public static final int ERR_API_NONE_PROFILE_KEY_NAME = 572;

    public static final int ERR_API_NONE_PROFILE_APP_NAME = 573;

    public static final int ERR_API_NONE_SIGNED_DATA = 574;

    public static final int ERR_API_NONE_CONFIG_PATH = 575;

    /**
     * 576 is the highest code here. None of these values overlap the 9999, 70006 to 70011 or 99999
     * codes declared in SSOBase.
     */
    public static final int ERR_API_NONE_SSN = 576;

}
