/*
 * Stand-in for the Baidu map SDK's initializer (a device-bound SDK, not served here): keeps the
 * context that the search stand-ins geocode with, once privacy consent is given.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {

    private static boolean agreePrivacy;
    private static Context context;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context appContext) throws BaiduMapSDKException {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("not agree privacyMode, please call setAgreePrivacy(context, true) first");
        }
        context = appContext;
    }

    /** The initialized context, or null before initialize. */
    public static Context getContext() {
        return context;
    }
}
