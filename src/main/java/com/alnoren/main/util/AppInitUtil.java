/*
 * Runs one-time app startup: it sets up MMKV storage, the toast library, the location component, a
 * Logger adapter and the Baidu map SDK, then deletes the stored "SP_Key_HasAuth" flag.
 * DataSaveUtil.init comes first because DataSaveUtil.getInstance calls MMKV.defaultMMKV, which
 * needs MMKV initialized.
 */
package com.alnoren.main.util;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.hdgq.locationlib.LocationOpenApi;
import com.hjq.toast.Toaster;
import com.alnoren.main.CustomApp;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class AppInitUtil {

    public static void init(CustomApp app) {
        DataSaveUtil.init(app.appContext);
        Toaster.init(app);
        // 初始化定位组件
        LocationOpenApi.init(app);
        // 初始化日志打印框架（日志输出已关闭）
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false for every priority and tag means Logger calls print nothing.
                return false;
            }
        });

        try {
            // Privacy consent is set before initialize, as the SDK requires; a
            // BaiduMapSDKException from either call is caught and startup carries on.
            SDKInitializer.setAgreePrivacy(app.appContext, true);
            // 使用 SDK 各功能组件前初始化 context 信息，传入 ApplicationContext
            SDKInitializer.initialize(app.appContext);
        } catch (BaiduMapSDKException e) {}

        // Runs on every launch, so reads of this key fall back to their default until it is saved
        // again.
        SpUtils.getInstance(app).remove("SP_Key_HasAuth");// 清除授权标记
    }
}
