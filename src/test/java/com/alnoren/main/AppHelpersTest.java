package com.alnoren.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.alnoren.main.helper.ServiceHelper;
import com.alnoren.main.helper.WayBillHelper;
import com.alnoren.main.service.ForeService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Permissions, phone call, bridge helpers, launch values and device helpers. */
public class AppHelpersTest extends AppTestBase {

    /** Answers the system's permission dialog, granting the first `granted` permissions asked. */
    private String[] answerPermissions(int granted) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = i < granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (i < granted) {
                shadowOf(CustomApp.instance).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        shadowOf(Looper.getMainLooper()).idle();
        return asked.requestedPermissions;
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(CustomApp.instance).getNextStartedActivity();
    }

    @Test
    public void grantedPermissionChecksTrueAndRequestAnswersOne() {
        shadowOf(CustomApp.instance).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(helper.checkPermissionsCamera(activity));
        helper.requestPermissionsCamera(activity, true, (code, msg) -> results.add(new Object[]{code, msg}));
        assertArrayEquals(new Object[]{1, "已授权"}, results.get(0));

        WayBillHelper.authPermissionsCamera(activity);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.alnoren.main"), settings.getData());
    }

    @Test
    public void deniedPartialAndBackgroundLocationRequests() {
        helper.requestPermissionsCallPhone(activity, true, (code, msg) -> results.add(new Object[]{code, msg}));
        answerPermissions(0);
        assertArrayEquals(new Object[]{0, "已拒绝授权"}, results.get(0));
        assertFalse(helper.checkPermissionsCallPhone(activity));

        activity = launch(); // the system takes one request at a time per activity
        helper.requestPermissionsReadWrite(activity, true, (code, msg) -> results.add(new Object[]{code, msg}));
        answerPermissions(1);
        assertArrayEquals(new Object[]{0, "未全部授权"}, results.get(1));

        activity = launch();
        helper.requestLocationPermissions(activity, true, (code, msg) -> results.add(new Object[]{code, msg}));
        String[] asked = answerPermissions(3);
        assertTrue(List.of(asked).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertArrayEquals(new Object[]{1, "已授权"}, results.get(results.size() - 1));
        assertTrue(helper.checkLocationPermissions(activity));
    }

    @Test
    public void phoneCallConfirmsThenDialsOrCalls() {
        helper.makePhoneCall(activity, "");
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        for (String action : new String[]{Intent.ACTION_DIAL, Intent.ACTION_CALL}) {
            helper.makePhoneCall(activity, "13800000000");
            clickPositive();
            Intent call = nextStarted();
            assertEquals(action, call.getAction());
            assertEquals(Uri.parse("tel:13800000000"), call.getData());
            shadowOf(CustomApp.instance).grantPermissions(Manifest.permission.CALL_PHONE);
        }
    }

    @Test
    public void bridgeTestCallAndVersionName() {
        Object[] answer = new Object[1];
        helper.testAsyncFunc(new JSONObject(), data -> answer[0] = data);
        assertEquals("success", ((JSONObject) answer[0]).getString("code"));
        assertEquals("1.0", WayBillHelper.getAppVersionName(activity));
        assertEquals("1.0", ServiceHelper.getAppVersionName());
    }

    @Test
    public void launchValuesAreKeptUntilRemoved() {
        Intent intent = new Intent(CustomApp.instance, WebAppSplashActivity.class)
                .putExtra("wayBillId", "W7").setData(Uri.parse("https://h5.example/bill?id=W7"));
        launch(intent);
        assertEquals("W7", helper.getStartWayBillId());
        assertEquals("https://h5.example/bill?id=W7", helper.getOpenUrl());
        helper.removeStartWayBillId();
        helper.removeOpenUrl();
        assertEquals("", helper.getStartWayBillId());
        assertEquals("", helper.getOpenUrl());
    }

    @Test
    public void deviceStateHelpers() {
        Context app = CustomApp.instance;
        assertTrue(ServiceHelper.isNetworkConnected());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ServiceHelper.isNetworkConnected());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertFalse(ServiceHelper.isTelephonyCalling());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(ServiceHelper.isTelephonyCalling());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, WebAppSplashActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(ServiceHelper.isForeground(app, "WebAppSplash"));
        assertFalse(ServiceHelper.isForeground(app, "MainActivity"));
        ServiceHelper.moveToFront(app, "WebAppSplash");

        ServiceHelper.wakeUpAndUnlock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ServiceHelper.callPhone("10086");
        assertEquals(Uri.parse("tel:10086"), nextStarted().getData());
    }

    @Test
    public void batteryAndBackgroundDialogsOpenTheirSettings() {
        PowerManager power = (PowerManager) CustomApp.instance.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations("com.alnoren.main", true);
        ServiceHelper.requestIgnoringBattery(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(power).setIgnoringBatteryOptimizations("com.alnoren.main", false);
        assertFalse(ServiceHelper.isIgnoringBatteryOptimizations(activity));
        ServiceHelper.requestIgnoringBattery(activity);
        clickPositive();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());

        ServiceHelper.requestRunningBackground(activity);
        clickPositive();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void runServiceStartsItAndStopForeServiceStopsIt() {
        shadowOf(CustomApp.instance).clearStartedServices();
        ServiceHelper.runService();
        Intent started = shadowOf(CustomApp.instance).getNextStartedService();
        assertEquals(ForeService.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) CustomApp.instance.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ServiceHelper.stopForeService(CustomApp.instance);
        assertEquals(started.getComponent(), shadowOf(CustomApp.instance).getNextStoppedService().getComponent());
    }
}
