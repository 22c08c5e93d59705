/*
 * Collects static helpers used across the app. It starts and stops the foreground ForeService only
 * when a scan of running services does not already list it, and queries tasks to test or raise an
 * activity. It builds phone-call intents and wraps XXPermissions checks, requests and settings
 * pages for camera, storage, phone and location. Battery-optimization and background-activity
 * prompts show an AlertDialog only when isIgnoringBatteryOptimizations returns false. Shared state
 * is the static locationData map, read by VehicularTrackHelper.uploadTrackData, and the cached
 * version name. Several methods reach the application through CustomApp.instance, so that field
 * must be set before they run.
 */
package com.alnoren.main.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.alnoren.main.CustomApp;
import com.alnoren.main.listener.PermissionResultListener;
import com.alnoren.main.service.ForeService;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceHelper {

    /**
     * Static map of the latest location fields. VehicularTrackHelper.uploadTrackData copies every
     * entry into its request body, so each key put here becomes an upload parameter. Access to it
     * is not synchronized here.
     */
    public static HashMap<String, Object> locationData = new HashMap<>();
    private static BaseCircleDialog onRequestPermissionsDialog = null;
    /**
     * Filled by getAppVersionName on its first successful lookup; while null or empty, each call
     * looks the version up again.
     */
    private static String appVersionName = null;

    /**
     * 启动定位服务
     */
    public static void startForeService(Context context) {
        Logger.d("ServiceHelper", "开启服务：" + ForeService.class.getName());
        // The running check comes first so that a repeat call while the service is listed starts
        // nothing.
        boolean run = isServiceRunning(context, ForeService.class.getName());
        if (!run) {
            Intent intent = new Intent(context, ForeService.class);
            // From Android O (API 26) a background app must use startForegroundService, and the
            // service then has to call startForeground soon after; earlier versions use plain
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * 关闭定位服务
     */
    public static void stopForeService(Context context) {
        Logger.d("ServiceHelper", "停止服务：" + ForeService.class.getName());
        if (isServiceRunning(context, ForeService.class.getName())) {
            Intent intent = new Intent(context, ForeService.class);
            context.stopService(intent);
        }
    }

    /**
     * 判断服务是否开启
     *
     * @param context
     * @param serviceName
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is capped at 30 entries, so a running service past that cap is reported as not
        // running and startForeService would start it again.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
        // An empty list means nothing is running, so the answer is false without looping.
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the full class name exactly, so callers must pass a name as produced by
            // getName(), such as ForeService.class.getName(), not a short name.
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read (limit 1), and the match is a substring test on the short
        // class name: a top activity ".ui.MainActivity" matches className "MainActivity" and
        // returns true.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            if (taskInfo.topActivity.getShortClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 唤醒函数
     */
    public static void moveToFront(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every task returned and logs each one. Each task whose base activity's short
        // string contains className is moved to front, so more than one task can match.
        // MOVE_TASK_WITH_HOME also brings the home screen in behind it.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < runningTaskInfos.size(); i++) {
            Log.e("front", "NAME: " + runningTaskInfos.get(i).baseActivity.toShortString());
            Log.e("front", "  ID: " + runningTaskInfos.get(i).id);
            if (runningTaskInfos.get(i).baseActivity.toShortString().contains(className)) {
                activityManager.moveTaskToFront(runningTaskInfos.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

    /**
     * 当前网络是否可用
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                CustomApp.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and the method returns false; otherwise the result
        // is the network's isAvailable flag.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 拨打电话
     */
    public static void callPhone(String phone) {
        callPhone(CustomApp.instance.appContext, phone);
    }

    public static void callPhone(Context context, String phone) {
        Intent intent;
        // With CALL_PHONE granted, ACTION_CALL places the call directly. Otherwise ACTION_DIAL
        // opens the dialer with the number filled in for the user to confirm. Either way phone
        // "123" becomes the URI "tel:123".
        if (checkPermissions(context, "android.permission.CALL_PHONE")) {
            intent = new Intent(Intent.ACTION_CALL);
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        // NEW_TASK is needed because the context may be the application context rather than an
        // Activity, for example when the one-argument overload passes CustomApp's appContext.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检查权限状态
     *
     * @param context
     * @param permissions 待验证权限。个数0,1,N
     * @return ture or false
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // XXPermissions.isGranted returns true only when every listed permission is granted, so
        // one missing permission in a group makes the whole check false.
        return XXPermissions.isGranted(context, permissions);
    }

    /**
     * 请求权限
     *
     * @param context          上下文对象
     * @param resultListener   权限申请回调
     * @param permissions      待申请权限。个数0,1,N
     */
    public static void requestPermissions(Context context, boolean showDialog, PermissionResultListener resultListener, String... permissions) {
        // The listener receives code 1 only when all requested permissions were granted; a partial
        // grant and a denial both give 0, told apart by the message. A partial grant also shows a
        // toast. On denial the toast appears only when never is false; when never is true no toast
        // is shown.
        XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (resultListener != null) {
                    if (all) {
                        resultListener.onResult(1, "已授权");
                    } else {
                        resultListener.onResult(0, "未全部授权");
                    }
                }
                if (!all) {
                    Toaster.show("部分权限未授予");
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (resultListener != null) {
                    resultListener.onResult(0, "已拒绝授权");
                }
                if (!never) {
                    Toaster.show("已拒绝授权");
                }
            }
        });
    }

    /**
     * 授予相机权限
     */
    public static void authPermissionsCamera(Context context) {
        List<String> noGrantedList = new ArrayList<>();
        noGrantedList.add("android.permission.CAMERA");
        // Unlike requestPermissions, this opens the settings page for the listed permissions
        // rather than a runtime prompt, so the user grants them by hand.
        XXPermissions.startPermissionActivity(context, noGrantedList);
    }

    /**
     * 授予常规定位权限
     */
    public static void authPermissionsLocation(Context context) {
        List<String> noGrantedList = new ArrayList<>();
        // From Android Q (API 29) background location is a separate permission, so it is added to
        // the list on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /* 新版本Android后台定位需要单独授权 */
            noGrantedList.add("android.permission.ACCESS_COARSE_LOCATION");
            noGrantedList.add("android.permission.ACCESS_FINE_LOCATION");
            noGrantedList.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        } else {
            noGrantedList.add("android.permission.ACCESS_COARSE_LOCATION");
            noGrantedList.add("android.permission.ACCESS_FINE_LOCATION");
        }
        XXPermissions.startPermissionActivity(context, noGrantedList);
    }

    /**
     * 授予本地读写权限
     */
    public static void authPermissionsReadWrite(Context context) {
        List<String> noGrantedList = new ArrayList<>();
        noGrantedList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        noGrantedList.add("android.permission.READ_EXTERNAL_STORAGE");
        XXPermissions.startPermissionActivity(context, noGrantedList);
    }

    /**
     * 授予拨打电话权限
     */
    public static void authPermissionsCallPhone(Context context) {
        List<String> noGrantedList = new ArrayList<>();
        noGrantedList.add("android.permission.CALL_PHONE");
        XXPermissions.startPermissionActivity(context, noGrantedList);
    }

    /**
     * 授予读取设备权限
     */
    public static void authPermissionsReadPhoneState(Context context) {
        List<String> noGrantedList = new ArrayList<>();
        noGrantedList.add("android.permission.READ_PHONE_STATE");
        XXPermissions.startPermissionActivity(context, noGrantedList);
    }

    /**
     * 判断相机权限是否开启
     */
    public static boolean checkPermissionsCamera(Context context) {
        return checkPermissions(context, "android.permission.CAMERA");
    }

    /**
     * 申请相机权限
     */
    public static void requestPermissionsCamera(Context context, boolean showDialog, PermissionResultListener resultListener) {
        requestPermissions(context, showDialog, resultListener, "android.permission.CAMERA");
    }

    /**
     * 判断本地读写权限是否开启
     */
    public static boolean checkPermissionsReadWrite(Context context) {
        return checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 申请本地读写权限
     */
    public static void requestPermissionsReadWrite(Context context, boolean showDialog, PermissionResultListener resultListener) {
        requestPermissions(context, showDialog, resultListener, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 判断拨打电话权限是否开启
     */
    public static boolean checkPermissionsCallPhone(Context context) {
        return checkPermissions(context, "android.permission.CALL_PHONE");
    }

    /**
     * 申请拨打电话权限
     */
    public static void requestPermissionsCallPhone(Context context, boolean showDialog, PermissionResultListener resultListener) {
        requestPermissions(context, showDialog, resultListener, "android.permission.CALL_PHONE");
    }

    /**
     * 判断读取设备权限是否开启
     */
    public static boolean checkPermissionsReadPhoneState(Context context) {
        return checkPermissions(context, "android.permission.READ_PHONE_STATE");
    }

    /**
     * 申请读取设备权限
     */
    public static void requestPermissionsReadPhoneState(Context context, boolean showDialog, PermissionResultListener resultListener) {
        requestPermissions(context, showDialog, resultListener, "android.permission.READ_PHONE_STATE");
    }

    /**
     * 判断本地定位权限是否开启
     */
    public static boolean checkPermissionsLocation(Context context) {
        String[] permissions = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };
        // On Q and later the check also requires background location. A user who granted only
        // foreground location therefore gets false here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_BACKGROUND_LOCATION"
            };
        }
        return checkPermissions(context, permissions);
    }

    /**
     * 申请定位权限
     */
    public static void requestLocationPermissions(Context context, boolean showDialog, PermissionResultListener resultListener) {
        String[] permissions = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };
        // Builds the same per-version list as checkPermissionsLocation, so a successful request
        // here matches what that check tests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_BACKGROUND_LOCATION"
            };
        }
        requestPermissions(context, showDialog, resultListener, permissions);
    }

    /**
     * Disables the keyguard through two KeyguardLock objects and then turns the screen on with a
     * wake lock, using the application context from CustomApp.instance.
     */
    public static void wakeUpAndUnlock() {
        //屏锁管理器
        KeyguardManager km = ((KeyguardManager) CustomApp.instance.appContext.getSystemService(Context.KEYGUARD_SERVICE));
        km.newKeyguardLock("").disableKeyguard();
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = ((PowerManager)
                CustomApp.instance.appContext.getSystemService(Context.POWER_SERVICE));
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. Releasing right after leaves the
        // screen under its normal timeout instead of holding it on.
        wl.acquire();
        wl.release();
    }

    /**
     * 加入电池优化的白名单
     */
    public static void requestIgnoringBattery(final Context mContext) {
        // Also returns here on versions before M, where isIgnoringBatteryOptimizations always
        // reports true.
        if (isIgnoringBatteryOptimizations(mContext)) {
            return;//电池优化白名单已包含，不做处理。
        }
        //创建警告框体
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("为保证应用正常使用，请将应用加入电池优化白名单");
        builder.setPositiveButton("去加入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestIgnoreBatteryOptimizations(mContext);
            }
        });
        // The negative button does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton("再等等", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //显示
        builder.show();
    }

    /**
     * 判断应用是否已加入省电优化白名单
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below Android M (API 23) there is no battery optimization to be exempt from, so true is
        // returned. A null PowerManager also yields true, so callers skip their prompts in that
        // case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }

    /**
     * 申请 请求应用加入省电优化 白名单
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        // startActivity throws ActivityNotFoundException when no settings screen handles this
        // action; the exception is caught and printed so the caller carries on.
        try {
            @SuppressLint("BatteryLife")
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求后台运行
     */
    public static void requestRunningBackground(final Context mContext) {
        // Uses the same gate as requestIgnoringBattery, but the positive button opens the app's
        // details settings page instead of the battery-exemption request.
        if (isIgnoringBatteryOptimizations(mContext)) {
            return;//电池优化白名单已包含，不做处理。
        }
        //创建警告框体
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("为保证应用正常接收通知，请去设置应用允许在后台活动");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + mContext.getPackageName()));
                localIntent.addCategory("android.intent.category.DEFAULT");
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(localIntent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //显示
        builder.show();
    }

    /**
     * Starts another installed app's launcher activity. An unknown package leaves packageinfo
     * null, after the stack trace is printed, and the method returns without starting anything.
     */
    private static void doStartApplicationWithPackageName(Context context, String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Takes the first launcher activity found in the package; any others are ignored.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            // The explicit ComponentName makes the intent target exactly that activity.
            context.startActivity(intent);
        }
    }

    /**
     * 判断是否有正在进行的通话
     */
    @SuppressLint("MissingPermission")
    public static synchronized boolean isTelephonyCalling() {
        TelephonyManager mTelephonyManager = (TelephonyManager) CustomApp.instance.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // True while a call is off-hook or ringing and false when the phone is idle. The method is
        // synchronized on the class, and getCallState is read separately for each comparison.
        return TelephonyManager.CALL_STATE_OFFHOOK == mTelephonyManager.getCallState()
                || TelephonyManager.CALL_STATE_RINGING == mTelephonyManager.getCallState();
    }

    /**
     * 检查后台线程，如果中断启动服务
     */
    public static void runService() {

        // Lists every running service and logs each class name. The flag is set when ForeService
        // is among them, and startForeService is called only when it is not.
        ActivityManager myManager = (ActivityManager) CustomApp.instance.getSystemService(Context.ACTIVITY_SERVICE);

        // Unlike isServiceRunning, this scan has no limit; but startForeService rechecks with the
        // 30-entry limit before it starts anything.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);

        boolean run = false;
        String name = ForeService.class.getName();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {

            Log.e("ZYY", runningServiceInfo.service.getClassName() + "---服务名称");

            if (runningServiceInfo.service.getClassName().equals(name)) {
                run = true;
            }
        }
        if (!run) {
            startForeService(CustomApp.instance);
        }
    }

    /**
     * 获取应用包名
     */
    public static String getAppPackageName() {
        return CustomApp.instance.getPackageName();
    }

    /**
     * 获取应用版本
     */
    public static String getAppVersionName() {
        // Returns the cached name when it is non-empty. If the lookup throws, the cache is left as
        // it was and that value, possibly null, is returned.
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        try {
            PackageInfo packageInfo = CustomApp.instance.getPackageManager().getPackageInfo(getAppPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
}
