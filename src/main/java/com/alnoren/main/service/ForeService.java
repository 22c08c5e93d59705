/*
 * A foreground service that runs a location client and copies each fix into the shared
 * ServiceHelper.locationData map. On throttles measured in wall-clock time it also triggers
 * waybill sends and vehicle track uploads. onCreate makes the service foreground, registers a
 * receiver for RESTART_LOCATION, and starts location. Each location start rebuilds the client and
 * schedules a one-shot alarm that starts the service again 20 minutes later. The static instance
 * refers to the running service between onCreate and onDestroy.
 */
package com.alnoren.main.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnoren.main.R;
import com.alnoren.main.WebAppSplashActivity;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.helper.ServiceHelper;
import com.alnoren.main.helper.VehicularTrackHelper;
import com.alnoren.main.helper.WayBillSendHelper;
import com.alnoren.main.listener.WayBillResultListener;
import com.orhanobut.logger.Logger;

public class ForeService extends Service {

    /**
     * This notification id is shared by startForeground and the cancel in onDestroy, so both act
     * on the same notification.
     */
    private final int FORE_SERVICE_PID = 8;
    private final int BACKGROUND_SERVICE_PID = 2022;
    private String mNotificationChannelId = "";
    private LocationRefreshReceiver mReceiver = null;
    /**
     * Public and static so holders can reach the running service; it is null before onCreate and
     * after onDestroy.
     */
    public static ForeService instance;
    private Context context;

    public LocationClient mBDLocationClient = null;

    private MyLocationListener mBDListener; //定位监听
    private double mBDLatitude; //纬度
    private double mBDLongitude; //经度
    private String mBDAddress; //地址


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class AssistServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Makes the service foreground with the same notification as setForeground, then
            // unbinds and clears mConnection so that this connection is released only once.
            startForeground(FORE_SERVICE_PID, getNotification());
            unbindService(mConnection);
            mConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    }

    private AssistServiceConnection mConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        instance = this;
        setForeground();
        doRegisterReceiver();
        startBDLocation();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location client, detaches the static instance, unregisters the restart
        // receiver, then removes the notification and leaves the foreground state.
        stopLocation();

        instance = null;

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 获取系统服务
            notificationManager.cancel(FORE_SERVICE_PID);
        }
        stopForeground(true);
    }

    private void setForeground() {
        // Both branches make the same call, so on every SDK level the service enters the
        // foreground before the receiver and location are set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(FORE_SERVICE_PID, getNotification());
        } else {
            startForeground(FORE_SERVICE_PID, getNotification());
        }
    }

    /**
     * 动态注册重启定位广播
     */
    private void doRegisterReceiver() {
        mReceiver = new LocationRefreshReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("RESTART_LOCATION");
        registerReceiver(mReceiver, filter);
    }

    public class LocationRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("RESTART_LOCATION".equals(intent.getAction())) {
                Logger.d("收到重启定位");
                startBDLocation();
                Logger.d("重启定位成功");
            }
        }
    }

    public Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentText(getString(R.string.app_name) + "服务开启中");
        // Channels exist only from Android O on; this one has minimum importance, no lights,
        // badge, sound or vibration, and is hidden on the lock screen, and it is registered again
        // with the same id on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(mNotificationChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(mNotificationChannelId);
        }
        //设置通知的点击行为：这里启动一个 Activity
        Intent intent = new Intent(this, WebAppSplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }


    /**
     * 开启定位
     */
    private void startBDLocation() {
        // Stopping first means that repeated starts, from onCreate and from each RESTART_LOCATION
        // broadcast, replace the client instead of running two. An exception is only printed,
        // which can leave mBDLocationClient null until the next start.
        stopLocation();
        try {
            // 设置同意隐私协议, 必须在使用定位能力前设置，否则不会成功
            LocationClient.setAgreePrivacy(true);
            mBDLocationClient = new LocationClient(getApplicationContext(), getDefaultOption());
            mBDListener = new MyLocationListener();
            mBDLocationClient.registerLocationListener(mBDListener); //通过BDLocationListener监听到定位结果
            mBDLocationClient.setLocOption(getDefaultOption());
            mBDLocationClient.start();
            // The alarm is scheduled only here, so it is renewed on each location start, not each
            // time the alarm fires.
            startAlarm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocation() {
        if (mBDLocationClient != null) {
            mBDLocationClient.stop();
            mBDLocationClient = null;
            mBDListener = null;
        }
    }

    /**
     * 获取默认的定位参数配置
     */
    private LocationClientOption getDefaultOption() {

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度,默认值gcj02
        // locationIntervalTime is read when the option is built, so changing that field only
        // affects clients created by later starts.
        option.setScanSpan(locationIntervalTime); // 设置发起定位请求的间隔时间为5000ms
        option.setOpenGps(true); // 使用gps
        option.setLocationNotify(true); //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setWifiCacheTimeOut(5 * 60 * 1000);// 可选，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果，默认不过滤

        option.setIsNeedAddress(true);
        return option;
    }

    /**
     * 定时上传运单
     */
    private long lastUploadTime;
    /**
     * Both timestamps start at 0, so the first fix after creation triggers a waybill send and,
     * when enabled, a track upload. They live on the service, so they survive client restarts.
     */
    private long lastUploadPositionTime;
    /**
     * The upload throttles are checked only when a fix arrives, so the real spacing rounds up to
     * whole fix intervals. For example, a 15,000 ms upload interval with 5,000 ms fixes sends on
     * every third fix.
     */
    private int locationIntervalTime = 5000;
    /**
     * Starts at 15 s and is replaced from the last shipping note's interval after each send
     * result.
     */
    private int uploadIntervalTime = 15 * 1000;

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {

                // The shared map is cleared and refilled so that readers see only the fields of
                // the latest fix.
                ServiceHelper.locationData.clear();
                ServiceHelper.locationData.put("longitude", location.getLongitude());     //获取经度信息
                ServiceHelper.locationData.put("latitude", location.getLatitude());     //获取纬度信息
                ServiceHelper.locationData.put("country", location.getCountry());     //获取国家信息
                ServiceHelper.locationData.put("countryCode", location.getCountryCode());     //获取国家码
                ServiceHelper.locationData.put("province", location.getProvince());     //获取省份信息
                ServiceHelper.locationData.put("city", location.getCity());     //获取城市信息
                ServiceHelper.locationData.put("cityCode", location.getCityCode());     //获取城市码
                ServiceHelper.locationData.put("town", location.getTown());     //获取乡镇信息
                ServiceHelper.locationData.put("district", location.getDistrict());     //获取区县信息
                ServiceHelper.locationData.put("street", location.getStreet());     //获取街道信息
                ServiceHelper.locationData.put("streetNumber", location.getStreetNumber());     //获取门牌号
                ServiceHelper.locationData.put("adcode", location.getAdCode());     //获取adcode
                ServiceHelper.locationData.put("address", location.getAddrStr());     //获取详细地址信息

                mBDLatitude = location.getLatitude();
                mBDLongitude = location.getLongitude();
                mBDAddress = location.getAddrStr(); //获取详细地址信息

                long currentTime = System.currentTimeMillis();
                //上传运单地址
                if (currentTime - lastUploadTime >= uploadIntervalTime) {
                    // The time is stored before the asynchronous send, so the next send is timed
                    // from when this one starts, not from its result.
                    lastUploadTime = currentTime;
                    Log.e("--运单信息--", JSON.toJSONString(Constants.shippingNoteInfos));
                    WayBillSendHelper.getInstance().wayBillSend(context, new WayBillResultListener() {
                        @Override
                        public void onResult(boolean status, String msg) {
                            Logger.e((status ? "成功：" : "失败：") + msg);
                            //重置上传的时间间隔,小于1000则保持不变,最大3分钟
                            if (Constants.shippingNoteInfos != null && Constants.shippingNoteInfos.size() > 0) {
                                // For example, a last note interval of 600,000 ms is capped at
                                // 180,000 ms, 30,000 stays 30,000, and 500 is below 1000, which
                                // leaves the interval as it was. A null or empty list also leaves
                                // it unchanged.
                                long timeInterval = Constants.shippingNoteInfos.get(Constants.shippingNoteInfos.size() - 1).getInterval();
                                if (timeInterval >= 1000) {
                                    uploadIntervalTime = (int) Math.min(timeInterval, 3 * 60 * 1000);
                                }
                            }
                        }
                    });
                }

                //上传车辆轨迹
                if (Constants.uploadLocationStatus && Constants.appPositionIntervalMillis > 0) {
                    // Reached only when uploadLocationStatus is true and appPositionIntervalMillis
                    // is positive, so zero or a negative value turns track uploads off; the same
                    // timestamp throttle as the waybill send then applies.
                    if (currentTime - lastUploadPositionTime >= Constants.appPositionIntervalMillis) {
                        lastUploadPositionTime = currentTime;
                        VehicularTrackHelper.getInstance().uploadTrackData();
                    }
                }
            }
        }
    }

    public void startAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ForeService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 1,200,000 ms is 20 minutes. With request code 0 and FLAG_UPDATE_CURRENT the same
        // PendingIntent is reused, so a new call replaces the pending alarm instead of adding a
        // second one.
        long triggerAtMillis = System.currentTimeMillis() + 1200000L;
        // Uses the most exact wake-up alarm each SDK level offers. When it fires, startService
        // reaches onStartCommand, which runs onCreate first only if the service had been
        // destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

}
