/*
 * Holds the server host, the two agreement page addresses and the relative endpoint paths used
 * with RxHttpConfig.
 */
package com.alnoren.main.http;

import rxhttp.wrapper.annotation.DefaultDomain;

public class Urls {

    @DefaultDomain
    public static final String BaseUrl = "https://www.api.example/driver-api";
    public static final String APP_PRIVACY_CLAUSE = "http://www.api.example/nft-agreement/privacy-agreement.html";
    public static final String APP_USER_AGREEMENT = "http://www.api.example/nft-agreement/user-agreement.html";
    //版本升级
    public static final String URL_QUERY_UPDATE_VERSION = "/version/record/query";
    public static final String URL_UPLOAD_TRACK = "/version/record/query";

    //获取司机信息
    public static final String URL_DRIVER_INFO = "/driver/info";
    //上传司机定位
    public static final String URL_DRIVER_POSITION = "/driver/position";

    //获取运营配置
    public static final String URL_QUERY_CONFIG = "/support/config/queryByKey?configKey=app_position_interval_seconds";
    //上传app行为日志
    public static final String URL_DRIVER_APP_LOG = "/driver/app/log";


}
