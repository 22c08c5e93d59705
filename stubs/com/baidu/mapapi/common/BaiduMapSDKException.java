/*
 * Stand-in for the Baidu map SDK's exception (a device-bound SDK, not served here).
 */
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
