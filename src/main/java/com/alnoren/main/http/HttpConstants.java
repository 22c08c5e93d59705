package com.alnoren.main.http;

/**
 * 请求结果常量定义.
 *
 */

public class HttpConstants {
    /**
     * 请求成功.
     */
    public static final int REQUEST_SUCCESS = 1;

    /**
     * token失败.
     */
    public static final int TOKEN_FAILURE = 1001;
    /**
     * token失败 CRM
     */
    public static final int TOKEN_FAILURE_CRM = 30007;
}
