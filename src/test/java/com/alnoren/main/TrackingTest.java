/*
 * Drives the location pipeline end to end. The app's started ForeService is created with location
 * permission, and fixes are injected through the shadow LocationManager. The LocationClient hands
 * them to the service, which fills ServiceHelper.locationData and, when logged in with uploads on,
 * posts to /driver/position. Login answers the interval config request, and later() advances the
 * main looper's clock to cross or stay inside the send and upload intervals.
 */
package com.alnoren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.helper.ServiceHelper;
import com.alnoren.main.service.ForeService;
import com.alnoren.main.util.SpUtils;
import com.baidu.location.LocationClient;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The location service, location data, user sync, logs and track upload. The
 * service package is instrumented so that ForeService reads Robolectric's clock.
 */
@Config(shadows = PrimedGeocoder.class, instrumentedPackages = "com.alnoren.main.service")
public class TrackingTest extends AppTestBase {

    /**
     * This request returns the upload interval in seconds; loginWithInterval answers it before
     * each login.
     */
    static final String CONFIG = "/driver-api/support/config/queryByKey?configKey=app_position_interval_seconds";
    /**
     * Its token becomes Constants.accessToken and the x-access-token header on track posts, as the
     * tests assert.
     */
    static final String LOGIN = "{\"token\":\"tok-1\",\"telephone\":\"13800000000\"}";

    @Before
    public void start() {
        PrimedGeocoder.addresses = new ArrayList<>();
        later(3600); // Robolectric's clock starts near 0, a device's far past any upload interval
    }

    private ForeService service() {
        // Permission is granted before the service starts its client, because LocationClient.start
        // swallows the SecurityException and would never deliver a fix.
        shadowOf(CustomApp.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = shadowOf(CustomApp.instance).getNextStartedService();
        return Robolectric.buildService(ForeService.class, intent).create().get();
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) CustomApp.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // LocationClient requested updates on the main looper, so idling it is what delivers the
        // fix to the service before the caller's asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static MockResponse config(String value) {
        // Success body with code 1 and the raw value as a string; a non-1 code is tested
        // separately.
        return new MockResponse().setBody("{\"code\":1,\"data\":{\"configValue\":\"" + value + "\"}}");
    }

    private void loginWithInterval(String seconds) {
        answers.put(CONFIG, config(seconds));
        helper.syncUserData(LOGIN);
        // Login fetches the config asynchronously, so the test waits until the interval lands;
        // "30" becomes 30 * 1000 = 30000 ms.
        await(() -> Constants.appPositionIntervalMillis == Integer.parseInt(seconds) * 1000);
    }

    @Test
    public void fixFillsLocationDataAndRestartAlarmIsSet() {
        // LocationClient asks Geocoder for one result when its options want an address, so this
        // address's admin area and sub-locality surface as province and district.
        Address address = PrimedGeocoder.address(31.23, 121.47, "上海市黄浦区人民大道200号");
        address.setAdminArea("上海市");
        address.setSubLocality("黄浦区");
        PrimedGeocoder.addresses.add(address);
        service();
        fix(31.23, 121.47);

        assertEquals(31.23, (Double) ServiceHelper.locationData.get("latitude"), 1e-9);
        assertEquals(121.47, (Double) ServiceHelper.locationData.get("longitude"), 1e-9);
        assertEquals("上海市", ServiceHelper.locationData.get("province"));
        assertEquals("黄浦区", ServiceHelper.locationData.get("district"));
        assertEquals("上海市黄浦区人民大道200号", ServiceHelper.locationData.get("address"));

        AlarmManager alarms = (AlarmManager) CustomApp.instance.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The restart alarm must sit 1200000 ms, that is 20 minutes, ahead of now, with one second
        // of slack for time spent creating the service.
        assertEquals(1200000L, alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis(), 1000);
        assertEquals(ForeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restartBroadcastRestartsLocation() {
        ForeService service = service();
        LocationClient first = service.mBDLocationClient;
        // The same action a successful openApiAuth broadcasts; the service answers it by replacing
        // its location client.
        CustomApp.instance.sendBroadcast(new Intent("RESTART_LOCATION"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(service.mBDLocationClient);
        // A new instance proves a rebuild rather than a reuse, and the fix below shows the new
        // client delivers.
        assertNotSame(first, service.mBDLocationClient);
        fix(30.5, 114.3);
        assertEquals(30.5, (Double) ServiceHelper.locationData.get("latitude"), 1e-9);
    }

    @Test
    public void loggedInFixSendsWaybillAndPostsTrack() throws Exception {
        // Order matters: login sets the token and interval, authorisation and waybill start fill
        // the shipping notes, and the upload switch is on before the service sees its first fix.
        loginWithInterval("30");
        helper.openApiAuth(activity, "com.alnoren.main", "secret", "sender", null);
        helper.wayBillStart(activity, WayBillTest.waybill("W1"), null);
        helper.syncUploadLocationStatus(true);
        service();
        fix(31.23, 121.47);

        // The shipping note holds 60000 ms, distinct from the 30000 ms upload interval set by
        // login.
        assertEquals(60000L, Constants.shippingNoteInfos.get(0).getInterval());
        RecordedRequest post = request("/driver/position");
        assertEquals("tok-1", post.getHeader("x-access-token"));
        JSONObject body = JSON.parseObject(post.getBody().readUtf8());
        assertEquals(31.23, body.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.47, body.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void sendIntervalFromTheSdkIsKeptWithinBounds() {
        loginWithInterval("30");
        helper.openApiAuth(activity, "com.alnoren.main", "secret", "sender", null);
        helper.wayBillStart(activity, WayBillTest.waybill("W1"), null);
        service();
        // An answer under a second keeps the 15 s default (fixes come at least 5 s apart).
        Constants.shippingNoteInfos.get(0).setInterval(500);
        List<ShippingNoteInfo> before = Constants.shippingNoteInfos;
        fix(31.23, 121.47);
        // The inline reassignment compares the old list with the current one, then remembers the
        // current one; the test treats a replaced list as a send.
        assertNotSame(before, before = Constants.shippingNoteInfos);
        // 10 s after the first send is inside the 15 s default, so this fix sends nothing.
        later(10);
        fix(31.24, 121.47);
        assertSame(before, Constants.shippingNoteInfos);
        // An answer over three minutes is cut to three minutes.
        Constants.shippingNoteInfos.get(0).setInterval(10 * 60 * 1000);
        // Now 15 s after the first send, so this fix sends, and the 3-minute cap counts from it.
        later(5);
        fix(31.25, 121.47);
        assertNotSame(before, before = Constants.shippingNoteInfos);
        // 175 s is under the 180 s cap, so no send; five more seconds reach 180 s and the next fix
        // sends.
        later(175);
        fix(31.26, 121.47);
        assertSame(before, Constants.shippingNoteInfos);
        later(5);
        fix(31.27, 121.47);
        assertNotSame(before, Constants.shippingNoteInfos);
    }

    @Test
    public void uploadSwitchDecidesWhetherTheTrackIsPosted() throws Exception {
        loginWithInterval("30");
        service();
        // False and null both count as off, so neither of the next two fixes posts; later(5) keeps
        // fixes at least 5 s apart.
        helper.syncUploadLocationStatus(false);
        fix(31.23, 121.47);
        later(5);
        helper.syncUploadLocationStatus(null);
        fix(31.24, 121.47);
        assertNull(request("/driver/position"));

        later(5);
        helper.syncUploadLocationStatus(true);
        fix(31.25, 121.47);
        assertNotNull(request("/driver/position"));
        // 25 s after the post is inside the 30 s login interval, so nothing posts; 5 s more
        // reaches 30 s and posts again.
        later(25);
        fix(31.26, 121.47);
        assertNull("not again within the interval", request("/driver/position"));
        later(5);
        fix(31.27, 121.47);
        assertNotNull(request("/driver/position"));
    }

    @Test
    public void locationDataIsEmptyWithToastBeforeAnyFixThenJson() throws Exception {
        // Before any fix the data is an empty string, a toast asks for location to be switched on,
        // and the same text goes to /driver/app/log with a prefix.
        assertEquals("", helper.getLocationData());
        assertEquals("未获取到位置，请开启定位服务后重试~", ShadowToast.getTextOfLatestToast());
        assertEquals("获取位置：未获取到位置，请开启定位服务后重试~",
                JSON.parseObject(request("/driver/app/log").getBody().readUtf8()).getString("remark"));

        service();
        fix(31.23, 121.47);
        assertEquals(31.23, JSON.parseObject(helper.getLocationData()).getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void loginReadsTheIntervalAndLogoutClearsTokenSdkConfigAndNotes() {
        loginWithInterval("30");
        assertEquals("tok-1", Constants.accessToken);
        SpUtils sp = SpUtils.getInstance(CustomApp.instance);
        // Three logout payloads are tried: empty, unparsable and a blank token. After a fresh
        // login and SDK authorisation, each must clear the token, the three stored SDK keys and
        // the shipping notes.
        for (String logout : new String[]{"", "not json", "{\"token\":\"\"}"}) {
            helper.syncUserData(LOGIN);
            helper.openApiAuthWithBillData(activity, "com.alnoren.main", "secret", "sender",
                    "[{\"shippingNoteNumber\":\"W9\"}]", null);
            helper.syncUserData(logout);

            assertNull(logout, Constants.accessToken);
            assertEquals("", sp.getString("SP_Key_PackageName", ""));
            assertEquals("", sp.getString("SP_Key_AppSecret", ""));
            assertEquals("", sp.getString("SP_Key_ClientId", ""));
            assertTrue(Constants.shippingNoteInfos.isEmpty());
        }
    }

    @Test
    public void intervalConfigEmptyNonNumericOrOverflowingIsZeroAndFailureKeepsIt() {
        // Each value must end as 0. 3000000 s gives 3000000 * 1000 = 3000000000 ms, above
        // Integer.MAX_VALUE (2147483647), and the 5000 preset shows the field really changed.
        for (String value : new String[]{"", "abc", "3000000"}) {
            Constants.appPositionIntervalMillis = 5000;
            answers.put(CONFIG, config(value));
            helper.syncUserData(LOGIN);
            await(() -> Constants.appPositionIntervalMillis == 0);
        }
        Constants.appPositionIntervalMillis = 5000;
        // A code other than 1 leaves the interval at its preset 5000 and only toasts the message
        // with the code appended.
        answers.put(CONFIG, new MockResponse().setBody("{\"code\":500,\"msg\":\"服务异常\"}"));
        helper.syncUserData(LOGIN);
        await(() -> "服务异常(500)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, Constants.appPositionIntervalMillis);
    }

    @Test
    public void appLogIsPostedAndToastShown() throws Exception {
        helper.toAppLog(activity, "打开运单详情");
        JSONObject log = JSON.parseObject(request("/driver/app/log").getBody().readUtf8());
        assertEquals("打开运单详情", log.getString("remark"));
        assertEquals("1.0", log.getString("appVersion"));

        helper.toAppToast(activity, "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
