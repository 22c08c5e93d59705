/*
 * Gathers native Android operations behind one helper: waybill tracking through LocationOpenApi,
 * current location, user session, geocoding, app updates, permissions and phone calls. Waybill
 * calls need an order: openApiAuth or openApiAuthWithBillData must succeed before wayBillStart,
 * and wayBillStop re-runs auth from saved credentials when no successful auth has been recorded.
 * State is shared through static fields in Constants (token, vehicle number, driver name, shipping
 * notes, upload switch) and SpUtils preference keys, which these methods both write and clear.
 * Most SDK work is posted to the activity's UI thread and reports back through
 * WayBillResultListener as a success flag plus message.
 */
package com.alnoren.main.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hjq.toast.Toaster;
import com.mylhyl.circledialog.CircleDialog;
import com.alnoren.main.CustomApp;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.listener.PermissionResultListener;
import com.alnoren.main.listener.WayBillResultListener;
import com.alnoren.main.update.UpdatePresenter;
import com.alnoren.main.util.AppInitUtil;
import com.alnoren.main.util.SpUtils;
import com.orhanobut.logger.Logger;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class WayBillHelper {
    /**
     * Stores the activity in the WayBillSendHelper singleton so later wayBillSend calls have it,
     * then runs AppInitUtil.init with the application instance on the UI thread, so callers on
     * other threads can use this.
     */
    public void initAndroidSDK(Activity activity) {
        WayBillSendHelper.getInstance().setActivity(activity);
        activity.runOnUiThread(() -> {
            AppInitUtil.init(CustomApp.instance);
        });
    }

    public void startLocationService(Activity activity) {
        // 启动定位服务
        WayBillSendHelper.getInstance().setActivity(activity);
        // Sets the activity first for the same reason as initAndroidSDK; ServiceHelper then starts
        // the foreground location service that fills ServiceHelper.locationData, which
        // getLocationData reads.
        ServiceHelper.startForeService(activity);
    }

    /**
     * Returns the last known location map from ServiceHelper as a JSON string, or "" when the map
     * is empty. A map lacking an "address" value is still returned as JSON; only a toast and a log
     * upload warn about it.
     */
    public String getLocationData() {
        // An empty map means the service has produced nothing yet, so the caller gets "" rather
        // than "{}".
        if (ServiceHelper.locationData.isEmpty()) {
            Toaster.show("未获取到位置，请开启定位服务后重试~");
            VehicularTrackHelper.getInstance().uploadAppLog("", "获取位置：未获取到位置，请开启定位服务后重试~", "");
            return "";
        }

        String locationJson = JSON.toJSONString(ServiceHelper.locationData);
        // Both a missing key and a null value count as no address; unlike the empty-map case this
        // does not return early.
        if (!ServiceHelper.locationData.containsKey("address") || ServiceHelper.locationData.get("address") == null) {
            Toaster.show("未获取到位置，请开启定位服务后重试~");
            VehicularTrackHelper.getInstance().uploadAppLog("", "获取位置：获取位置失败，请开启定位服务后重试~", "");
        }
        return locationJson;
    }

    /**
     * Replaces the session from a JSON object string of string pairs and derives
     * Constants.accessToken from its "token" entry. Empty input or a parse error leaves data null,
     * which is treated as logout. Example: {"token":"abc"} sets accessToken to "abc" and queries
     * the track upload config; "" or {"token":""} sets it to null and clears saved credentials.
     */
    public void syncUserData(String userData) {
        HashMap<String, String> data = null;
        try {
            if (!TextUtils.isEmpty(userData)) {
                Type type = new TypeReference<HashMap<String, String>>() {
                }.getType();
                data = JSON.parseObject(userData, type);
            }
        } catch (Exception e) {
            // A parse failure is swallowed on purpose; data stays null and the method continues as
            // a logout.
            e.printStackTrace();
        }

        CustomApp.instance.userData = data;
        // Null map, empty map and empty token all collapse to a null token, so the emptiness check
        // below covers every logged-out case.
        Constants.accessToken = (CustomApp.instance.userData == null || CustomApp.instance.userData.isEmpty()
                || TextUtils.isEmpty(CustomApp.instance.userData.get("token"))) ? null : CustomApp.instance.userData.get("token");
        // 退出时，关闭上传
        if (TextUtils.isEmpty(Constants.accessToken)) {
            // Removing the saved credentials means a later wayBillStop cannot re-authorise for the
            // logged-out user.
            SpUtils.getInstance(CustomApp.instance).remove("SP_Key_PackageName");
            SpUtils.getInstance(CustomApp.instance).remove("SP_Key_AppSecret");
            SpUtils.getInstance(CustomApp.instance).remove("SP_Key_ClientId");
            if (Constants.shippingNoteInfos != null) {
                Constants.shippingNoteInfos.clear();
            }
        } else {
            // Only a logged-in session fetches the upload config, since the request needs
            // accessToken.
            VehicularTrackHelper.getInstance().queryUploadTrackConfig();
        }
    }

    public void toAppLog(Activity activity, String msg) {
        VehicularTrackHelper.getInstance().uploadAppLog("", msg, "");
    }

    public void toAppToast(Activity activity, String msg) {
        Toaster.show(msg);
    }

    public void getGeoCoderPoint(String pointAddress, String city, WayBillResultListener wayBillResultListener) {
        // 百度 - 地址转坐标
        new BDGeoCoderHelper().getGeoCoderPoint(pointAddress, city, wayBillResultListener);
    }

    public void getGeoCoderAddress(String lat, String lng, WayBillResultListener wayBillResultListener) {
        // 百度 - 坐标转地址
        new BDGeoCoderHelper().getGeoCoderAddress(lat, lng, wayBillResultListener);
    }

    public void openApiAuth(Activity activity,
                            String packageName,
                            String appSecret,
                            String clientId,
                            WayBillResultListener wayBillResultListener) {
        // Same as openApiAuthWithBillData with no fallback bill data, so success leaves
        // shippingNoteInfos as the SDK returned it.
        openApiAuthWithBillData(activity, packageName, appSecret, clientId, "", wayBillResultListener);
    }

    public void openApiAuthWithBillData(Activity activity,
                                        String packageName,
                                        String appSecret,
                                        String clientId,
                                        String billData,
                                        WayBillResultListener wayBillResultListener) {
        // Runs auth on the UI thread; the listener is called from inside this task, never before
        // the method returns.
        activity.runOnUiThread(() -> {
            // Any missing credential fails fast with a fixed message, before the SDK is called.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(clientId)) {
                if (wayBillResultListener != null) {
                    wayBillResultListener.onResult(false, "未配置运监参数");
                }
                VehicularTrackHelper.getInstance().uploadAppLog("", "运监授权：失败，未配置运监参数", "");
                return;
            }

            LocationOpenApi.auth(activity, packageName, appSecret, clientId, "release", new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> result) {
                    // SP_Key_HasAuth is what wayBillStop checks to decide whether to re-authorise;
                    // once set here it is never cleared in this class.
                    SpUtils.getInstance(CustomApp.instance).saveBoolean("SP_Key_HasAuth", true);
                    // The credentials were already checked as non-empty above, so they are always
                    // saved here; wayBillStop reads them back for re-auth.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(clientId)) {
                        SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_PackageName", packageName);
                        SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_AppSecret", appSecret);
                        SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_ClientId", clientId);
                    }

                    Constants.shippingNoteInfos = result;
                    // When the SDK returns no notes, billData, a JSON array of ShippingNoteInfo,
                    // restores the active waybills. A parse error keeps the empty or null SDK
                    // result.
                    if ((Constants.shippingNoteInfos == null || Constants.shippingNoteInfos.size() == 0) && !TextUtils.isEmpty(billData)) {
                        try {
                            Type type = new TypeReference<List<ShippingNoteInfo>>() {
                            }.getType();
                            Constants.shippingNoteInfos = JSON.parseObject(billData, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 重启定位
                    Intent intent = new Intent("RESTART_LOCATION");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    activity.sendBroadcast(intent);

                    if (wayBillResultListener != null) {
                        wayBillResultListener.onResult(true, "运监授权初始化成功");
                    }
                }

                @Override
                public void onFailure(String errCode, String msg) {
                    if (wayBillResultListener != null) {
                        wayBillResultListener.onResult(false, msg);
                    }
                    VehicularTrackHelper.getInstance().uploadAppLog("", "运监授权：失败", errCode + ":" + msg);
                }
            });
        });
    }

    /**
     * Starts tracking one waybill. data must be a JSON object string holding the waybill id,
     * driver, car number, both ad codes, coordinates and addresses. The same fields go into both
     * the global Constants and a single ShippingNoteInfo with serial "0000".
     */
    public void wayBillStart(Activity activity, String data, WayBillResultListener wayBillResultListener) {
        activity.runOnUiThread(() -> {
            JSONObject jsonObject = JSON.parseObject(data);
            // Driver and vehicle go into Constants before the SDK call because that call takes
            // them from there, and other code reading Constants sees the current waybill.
            Constants.vehicleNumber = jsonObject.getString("driverCarNumber");
            Constants.driverName = jsonObject.getString("driverUserName");
            ShippingNoteInfo info = new ShippingNoteInfo();
            info.setShippingNoteNumber(jsonObject.getString("mWayBillId"));
            info.setSerialNumber("0000");
            info.setStartCountrySubdivisionCode(jsonObject.getString("sourceAdCode"));
            info.setEndCountrySubdivisionCode(jsonObject.getString("destinationAdCode"));
            info.setStartLatitude(jsonObject.getDouble("sourceLatitude"));
            info.setStartLongitude(jsonObject.getDouble("sourceLongitude"));
            info.setStartLocationText(jsonObject.getString("sourceAddressDetail"));
            info.setEndLatitude(jsonObject.getDouble("destinationLatitude"));
            info.setEndLongitude(jsonObject.getDouble("destinationLongitude"));
            info.setEndLocationText(jsonObject.getString("destinationAddressDetail"));
            info.setVehicleNumber(jsonObject.getString("driverCarNumber"));
            info.setDriverName(jsonObject.getString("driverUserName"));
            // The SDK takes an array; one waybill per call is sent here.
            ShippingNoteInfo[] shippingNotes = {info};
            Logger.d("start:" + new Gson().toJson(shippingNotes));
            LocationOpenApi.start(activity, Constants.vehicleNumber, Constants.driverName, "", shippingNotes, new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> result) {
                    // 重启定位
                    Intent intent = new Intent("RESTART_LOCATION");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    activity.sendBroadcast(intent);

                    // The SDK result replaces the global note list, and the started id is saved so
                    // a repeated start can be recognised.
                    Constants.shippingNoteInfos = result;
                    SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_LastStartWayBillId", jsonObject.getString("mWayBillId"));

                    if (wayBillResultListener != null) {
                        wayBillResultListener.onResult(true, "启动成功");
                    }
                }

                @Override
                public void onFailure(String errCode, String msg) {
                    if (wayBillResultListener != null) {
                        String lastStartWayBillId = SpUtils.getInstance(CustomApp.instance).getString("SP_Key_LastStartWayBillId", "");
                        if (lastStartWayBillId.equals(jsonObject.getString("mWayBillId"))) {
                            wayBillResultListener.onResult(true, "重复操作，运单已开始");
                            VehicularTrackHelper.getInstance().uploadAppLog(data, "运监开始：重复操作。App已处理成功", errCode + ":" + msg);
                            return;
                        } else {
                            wayBillResultListener.onResult(false, msg);
                        }
                    }
                    VehicularTrackHelper.getInstance().uploadAppLog(data, "运监开始", errCode + ":" + msg);
                }
            });
        });
    }

    /**
     * Delegates to the WayBillSendHelper singleton on the UI thread; that helper relies on the
     * activity set by initAndroidSDK or startLocationService.
     */
    public void wayBillSend(Activity activity, WayBillResultListener wayBillResultListener) {
        activity.runOnUiThread(() -> {
            WayBillSendHelper.getInstance().wayBillSend(activity, wayBillResultListener);
        });
    }

    /**
     * Stops tracking for one waybill, built from data the same way as wayBillStart. When no auth
     * has been recorded, it re-authorises with saved credentials and then calls itself once auth
     * succeeds. Because success sets SP_Key_HasAuth, the second call goes straight to stop.
     */
    public void wayBillStop(Activity activity, String data, WayBillResultListener wayBillResultListener) {
        // 未授权过，重新授权
        boolean hasAuth = SpUtils.getInstance(CustomApp.instance).getBoolean("SP_Key_HasAuth", false);
        if (!hasAuth) {
            VehicularTrackHelper.getInstance().uploadAppLog(data, "运监停止：未授权，去授权", "");
            String packageName = SpUtils.getInstance(CustomApp.instance).getString("SP_Key_PackageName", "");
            String appSecret = SpUtils.getInstance(CustomApp.instance).getString("SP_Key_AppSecret", "");
            String clientId = SpUtils.getInstance(CustomApp.instance).getString("SP_Key_ClientId", "");
            // When nothing was saved, the three values are "", so openApiAuth fails with its
            // missing-config message and the caller gets false.
            openApiAuth(activity, packageName, appSecret, clientId, new WayBillResultListener() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        wayBillStop(activity, data, wayBillResultListener);
                    } else {
                        if (wayBillResultListener != null) {
                            wayBillResultListener.onResult(success, message);
                        }
                        VehicularTrackHelper.getInstance().uploadAppLog("", "运监停止：重新授权失败", "");
                    }
                }
            });
            // The stop itself runs only in the nested call after auth, so this path must not also
            // fall through.
            return;
        }

        activity.runOnUiThread(() -> {
            JSONObject jsonObject = JSON.parseObject(data);
            Constants.vehicleNumber = jsonObject.getString("driverCarNumber");
            Constants.driverName = jsonObject.getString("driverUserName");
            ShippingNoteInfo info = new ShippingNoteInfo();
            info.setShippingNoteNumber(jsonObject.getString("mWayBillId"));
            info.setSerialNumber("0000");
            info.setStartCountrySubdivisionCode(jsonObject.getString("sourceAdCode"));
            info.setEndCountrySubdivisionCode(jsonObject.getString("destinationAdCode"));
            info.setStartLatitude(jsonObject.getDouble("sourceLatitude"));
            info.setStartLongitude(jsonObject.getDouble("sourceLongitude"));
            info.setStartLocationText(jsonObject.getString("sourceAddressDetail"));
            info.setEndLatitude(jsonObject.getDouble("destinationLatitude"));
            info.setEndLongitude(jsonObject.getDouble("destinationLongitude"));
            info.setEndLocationText(jsonObject.getString("destinationAddressDetail"));
            info.setVehicleNumber(jsonObject.getString("driverCarNumber"));
            info.setDriverName(jsonObject.getString("driverUserName"));
            ShippingNoteInfo[] shippingNotes = {info};
            Logger.d("stop:" + new Gson().toJson(shippingNotes));
            LocationOpenApi.stop(activity, Constants.vehicleNumber, Constants.driverName, "", shippingNotes, new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> result) {
                    // After a successful stop, the saved credentials are removed and the stopped
                    // id is recorded for repeat detection below.
                    Constants.shippingNoteInfos = result;
                    SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_LastStopWayBillId", jsonObject.getString("mWayBillId"));
                    SpUtils.getInstance(CustomApp.instance).remove("SP_Key_PackageName");
                    SpUtils.getInstance(CustomApp.instance).remove("SP_Key_AppSecret");
                    SpUtils.getInstance(CustomApp.instance).remove("SP_Key_ClientId");

                    if (wayBillResultListener != null) {
                        wayBillResultListener.onResult(true, "已停止");
                    }
                }

                @Override
                public void onFailure(String errCode, String msg) {
                    // Mirrors wayBillStart: a failure for the last successfully stopped id is
                    // reported as success. Any other failure goes to the listener as false, and
                    // both paths except the repeat case upload a log entry.
                    if (wayBillResultListener != null) {
                        String lastStopWayBillId = SpUtils.getInstance(CustomApp.instance).getString("SP_Key_LastStopWayBillId", "");
                        if (lastStopWayBillId.equals(jsonObject.getString("mWayBillId"))) {
                            wayBillResultListener.onResult(true, "重复操作，运单已结束");
                            VehicularTrackHelper.getInstance().uploadAppLog(data, "运监停止：重复操作。App已处理成功", errCode + ":" + msg);
                            return;
                        } else {
                            wayBillResultListener.onResult(false, msg);
                        }
                    }
                    VehicularTrackHelper.getInstance().uploadAppLog(data, "运监停止：重新授权失败", errCode + ":" + msg);
                }
            });
        });
    }

    /**
     * A null status counts as off, so the unboxing cannot throw.
     */
    public void syncUploadLocationStatus(Boolean uploadStatus) {
        // 同步上传位置数据开关
        Constants.uploadLocationStatus = uploadStatus != null && uploadStatus.booleanValue();
    }

    /**
     * Passes all update parameters to UpdatePresenter and starts the update. versionCode and md5
     * go along unchanged, so any checking against them happens there.
     */
    public void updateApp(final Activity activity,
                          boolean forceUpdate,
                          String updateUrl,
                          String appName,
                          final int versionCode,
                          String md5) {
        UpdatePresenter.getInstance(activity, forceUpdate, updateUrl, appName, versionCode, md5).updateApp();
    }

    public void checkUpdateToInstall() {
        UpdatePresenter.checkToInstall();
    }

    public void resetAppUpdate() {
        UpdatePresenter.reset();
    }

    /**
     * Schedules the app's launch intent with AlarmManager 200 ms ahead, then ends the process. The
     * alarm is held by the system, so it still fires after System.exit and starts a fresh process.
     */
    public void restartApp(Context context) {
        String packageName = context.getPackageName();
        // 跳转的activity
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Request code 0 with the launch intent identifies the pending intent;
        // getApplicationContext keeps it independent of the context that is about to die.
        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time, matching System.currentTimeMillis; it does not wake a sleeping
        // device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent); // 200毫秒之后重启
        // 关闭当前
        System.exit(0);
    }

    /**
     * 检测并申请相机权限
     *
     * @param context 上下文
     */
    public static void authPermissionsCamera(Context context) {
        // The static authPermissions methods only delegate to ServiceHelper and can be called
        // without an instance.
        ServiceHelper.authPermissionsCamera(context);
    }

    /**
     * 检测并申请地址权限
     *
     * @param context 上下文
     */
    public static void authPermissionsLocation(Context context) {
        ServiceHelper.authPermissionsLocation(context);
    }

    /**
     * 检测并申请读写权限
     *
     * @param context 上下文
     */
    public static void authPermissionsReadWrite(Context context) {
        ServiceHelper.authPermissionsReadWrite(context);
    }

    /**
     * 检测并申请电话权限
     *
     * @param context 上下文
     */
    public static void authPermissionsCallPhone(Context context) {
        ServiceHelper.authPermissionsCallPhone(context);
    }

    /**
     * 检测并获取电话状态权限
     *
     * @param context 上下文
     */
    public static void authPermissionsReadPhoneState(Context context) {
        ServiceHelper.authPermissionsReadPhoneState(context);
    }

    /**
     * 当前应用权限是否全部授权
     *
     * @param context 上下文
     */
    public boolean checkPermissions(Context context) {
        // The empty string is passed as ServiceHelper's extra argument. The boolean result comes
        // straight from ServiceHelper.
        return ServiceHelper.checkPermissions(context, "");
    }


    /**
     * 申请权限
     *
     * @param context  上下文
     * @param listener 权限回调
     */
    public void requestPermissions(Context context, PermissionResultListener listener) {
        // Passes true and "" as ServiceHelper's extra arguments; the outcome arrives through
        // listener, not a return value.
        ServiceHelper.requestPermissions(context, true, listener, "");
    }

    /**
     * 获取地理位置权限是否授权
     *
     * @param context 上下文
     */
    public boolean checkLocationPermissions(Context context) {
        return ServiceHelper.checkPermissionsLocation(context);
    }

    /**
     * 申请地理位置权限
     *
     * @param listener             权限回调
     * @param alertExplainFunction 是否显示权限说明
     */
    public void requestLocationPermissions(Activity context, boolean alertExplainFunction, PermissionResultListener listener) {
        // Each requestXxx method posts to the activity's UI thread before asking ServiceHelper, so
        // the listener is triggered from that thread's work rather than synchronously.
        context.runOnUiThread(() -> {
            ServiceHelper.requestLocationPermissions(context, alertExplainFunction, listener);
        });
    }

    /**
     * 获取相机权限是否授权
     *
     * @param context 上下文
     */
    public boolean checkPermissionsCamera(Context context) {
        return ServiceHelper.checkPermissionsCamera(context);
    }

    /**
     * 申请相机权限
     *
     * @param listener             权限回调
     * @param alertExplainFunction 是否显示权限说明
     */
    public void requestPermissionsCamera(Activity context, boolean alertExplainFunction, PermissionResultListener listener) {
        context.runOnUiThread(() -> {
            ServiceHelper.requestPermissionsCamera(context, alertExplainFunction, listener);
        });
    }

    /**
     * 获取读写权限是否授权
     *
     * @param context 上下文
     */
    public boolean checkPermissionsReadWrite(Context context) {
        return ServiceHelper.checkPermissionsReadWrite(context);
    }

    /**
     * 申请读写权限
     *
     * @param listener             权限回调
     * @param alertExplainFunction 是否显示权限说明
     */
    public void requestPermissionsReadWrite(Activity context, boolean alertExplainFunction, PermissionResultListener listener) {
        context.runOnUiThread(() -> {
            ServiceHelper.requestPermissionsReadWrite(context, alertExplainFunction, listener);
        });
    }

    /**
     * 获取电话权限是否授权
     *
     * @param context 上下文
     */
    public boolean checkPermissionsCallPhone(Context context) {
        return ServiceHelper.checkPermissionsCallPhone(context);
    }

    /**
     * 申请电话权限
     *
     * @param listener             权限回调
     * @param alertExplainFunction 是否显示权限说明
     */
    public void requestPermissionsCallPhone(Activity context, boolean alertExplainFunction, PermissionResultListener listener) {
        context.runOnUiThread(() -> {
            ServiceHelper.requestPermissionsCallPhone(context, alertExplainFunction, listener);
        });
    }

    /**
     * 获取电话状态权限是否授权
     *
     * @param context 上下文
     */
    public boolean checkPermissionsReadPhoneState(Context context) {
        return ServiceHelper.checkPermissionsReadPhoneState(context);
    }

    /**
     * 申请电话状态权限
     *
     * @param listener             权限回调
     * @param alertExplainFunction 是否显示权限说明
     */
    public void requestPermissionsReadPhoneState(Activity context, boolean alertExplainFunction, PermissionResultListener listener) {
        context.runOnUiThread(() -> {
            ServiceHelper.requestPermissionsReadPhoneState(context, alertExplainFunction, listener);
        });
    }

    /**
     * Test hook for the JS bridge, marked to run on the UI thread; it always answers
     * {"code":"success"} when a callback is given and ignores options.
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber 手机号
     * @param context     上下文
     */
    public void makePhoneCall(Context context, String phoneNumber) {
        // An empty number shows a toast and no dialog.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toaster.show("手机号为空");
            return;
        }

        // Asks the user to confirm first. context must be a FragmentActivity, since the dialog is
        // shown through its fragment manager; any other Context throws ClassCastException at the
        // show call.
        new CircleDialog.Builder()
                .setTitle("温馨提示")
                .setText("确定拨打电话 " + phoneNumber)
                .setPositive("确认", view -> {
                    Intent intent;
                    // With call permission the number is dialled directly; without it ACTION_DIAL
                    // only opens the dialer with the number filled in, so no permission is needed.
                    if (checkPermissionsCallPhone(context)) {
                        intent = new Intent(Intent.ACTION_CALL);
                    } else {
                        intent = new Intent(Intent.ACTION_DIAL);
                    }
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CustomApp.instance.getApplicationContext().startActivity(intent);
                })
                .setNegative("取消", null)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create()
                .show(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * 获取App版本号
     *
     * @param context 上下文
     */
    public static String getAppVersionName(Context context) {
        // Returns the installed versionName, or "" when it is null, empty or the lookup throws;
        // callers never get null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Reads the saved started-waybill id; "" means none, because removeStartWayBillId stores ""
     * instead of deleting the key.
     */
    public String getStartWayBillId() {
        return SpUtils.getInstance(CustomApp.instance).getString("SP_Key_WayBillId", "");
    }

    public void removeStartWayBillId() {
        SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_WayBillId", "");
    }

    /**
     * Same pattern for the saved open URL: "" means none, and removeOpenUrl clears it by writing
     * "".
     */
    public String getOpenUrl() {
        return SpUtils.getInstance(CustomApp.instance).getString("SP_Key_OpenUrl", "");
    }

    public void removeOpenUrl() {
        SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_OpenUrl", "");
    }

}
