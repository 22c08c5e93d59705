/*
 * Sends track and log data to the app's server through RxHttpConfig, from a lazily created
 * singleton. queryUploadTrackConfig fetches an upload interval in seconds and stores it in
 * milliseconds in Constants.appPositionIntervalMillis. uploadTrackData posts a copy of
 * ServiceHelper.locationData, and uploadAppLog posts the app version, driver and device fields
 * with the caller's text. The first two return without a request when Constants.accessToken is
 * empty, while uploadAppLog has no token check. Both upload callbacks ignore the result.
 */
package com.alnoren.main.helper;

import android.os.Build;
import android.text.TextUtils;

import com.hjq.toast.Toaster;
import com.alnoren.main.CustomApp;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.entity.response.AppConfigEntity;
import com.alnoren.main.http.RxHttpConfig;
import com.alnoren.main.http.RxHttpListener;
import com.alnoren.main.http.Urls;

import java.util.HashMap;

public class VehicularTrackHelper {

    private static VehicularTrackHelper mInstance = null;

    public static VehicularTrackHelper getInstance() {

        // Double-checked lazy creation: the lock is taken only while the field is still null, and
        // the inner check stops two threads from each creating an instance.
        if (mInstance == null) {
            synchronized (VehicularTrackHelper.class) {
                if (mInstance == null) {
                    mInstance = new VehicularTrackHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 查询运输监控配置
     * {@link Constants#appPositionIntervalMillis}
     */
    public void queryUploadTrackConfig() {
        if (TextUtils.isEmpty(Constants.accessToken)) {
            return;
        }
        RxHttpConfig.get(Urls.URL_QUERY_CONFIG, new RxHttpListener<AppConfigEntity>() {
            @Override
            public void success(AppConfigEntity appConfigEntity) {
                try {
                    if (appConfigEntity != null && !TextUtils.isEmpty(appConfigEntity.getConfigValue())) {
                        // The config value is in seconds: "30" becomes 30000 ms. A non-numeric
                        // value throws NumberFormatException and an overflowing product throws
                        // ArithmeticException from multiplyExact; both land in the catch and set
                        // 0, as does a missing value.
                        Constants.appPositionIntervalMillis = Math.multiplyExact(Integer.parseInt(appConfigEntity.getConfigValue()), 1000);
                    } else {
                        Constants.appPositionIntervalMillis = 0;
                    }
                } catch (Exception e) {
                    Constants.appPositionIntervalMillis = 0;
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String msg) {
                // A failed query only shows a toast, so the previously stored interval stays in
                // effect.
                Toaster.show(msg + "(" + code + ")");
            }
        });
    }

    /**
     * 上传位置数据
     */

    public void uploadTrackData() {
        if (TextUtils.isEmpty(Constants.accessToken)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();

        // Copies the entries into a new map so the request body is a snapshot, unaffected by later
        // changes to locationData.
        map.putAll(ServiceHelper.locationData);

        RxHttpConfig.post(map, Urls.URL_DRIVER_POSITION, new RxHttpListener<Object>() {
            @Override
            public void success(Object o) {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * 上传APP日志
     */
    public void uploadAppLog(String params, String remark, String result) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("appVersion", ServiceHelper.getAppVersionName());
        // 司机ID取登录用户的手机号
        map.put("driverId", CustomApp.instance.userData != null ? CustomApp.instance.userData.get("telephone") : "");
        map.put("driverName", !TextUtils.isEmpty(Constants.driverName) ? Constants.driverName : "");
        // Brand and model are joined with no separator.
        map.put("mobileBrand", Build.BRAND + Build.MODEL);
        map.put("mobileSystemVersion", Build.VERSION.RELEASE);
        map.put("params", params);
        map.put("platformType", 1);
        map.put("remark", remark);
        map.put("result", result);

        RxHttpConfig.post(map, Urls.URL_DRIVER_APP_LOG, new RxHttpListener<Object>() {
            @Override
            public void success(Object data) {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

}
