/*
 * Covers the tracking SDK calls made through the helper: authorisation and its stored config, then
 * waybill start, send and stop. It also covers how repeats, restarts and a missing login are
 * answered. Answers reach listener, and last() yields the latest as a success flag and message
 * pair.
 */
package com.alnoren.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.helper.WayBillSendHelper;
import com.alnoren.main.util.SpUtils;

import org.junit.Test;

/** Tracking-SDK authorisation and the waybill start, send and stop. */
public class WayBillTest extends AppTestBase {

    private static final String PACKAGE = "com.alnoren.main";

    /**
     * Builds the waybill JSON with the given ID and fixed vehicle, route and address fields;
     * TrackingTest reuses it.
     */
    static String waybill(String id) {
        return "{\"mWayBillId\":\"" + id + "\",\"driverCarNumber\":\"沪A12345\",\"driverUserName\":\"张三\","
                + "\"sourceAdCode\":\"310101\",\"destinationAdCode\":\"320102\",\"sourceLatitude\":31.23,"
                + "\"sourceLongitude\":121.47,\"sourceAddressDetail\":\"上海\",\"destinationLatitude\":32.06,"
                + "\"destinationLongitude\":118.79,\"destinationAddressDetail\":\"南京\"}";
    }

    @Test
    public void authNeedsEveryFieldAndTheSdkAndSavesTheConfig() {
        SpUtils sp = SpUtils.getInstance(CustomApp.instance);
        // An empty secret fails as not configured, and a package other than the app's own fails
        // too; neither stores anything.
        helper.openApiAuth(activity, PACKAGE, "", "sender", listener);
        assertArrayEquals(new Object[]{false, "未配置运监参数"}, last());
        helper.openApiAuth(activity, "com.other.app", "secret", "sender", listener);
        assertEquals(false, last()[0]);
        assertFalse(sp.getBoolean("SP_Key_HasAuth", false));
        assertEquals("", sp.getString("SP_Key_PackageName", ""));

        helper.openApiAuth(activity, PACKAGE, "secret", "sender", listener);
        assertArrayEquals(new Object[]{true, "运监授权初始化成功"}, last());
        assertTrue(sp.getBoolean("SP_Key_HasAuth", false));
        assertEquals(PACKAGE, sp.getString("SP_Key_PackageName", ""));
        assertEquals("secret", sp.getString("SP_Key_AppSecret", ""));
        assertEquals("sender", sp.getString("SP_Key_ClientId", ""));
        // A successful authorisation broadcasts RESTART_LOCATION, which makes ForeService rebuild
        // its location client.
        assertEquals("RESTART_LOCATION", shadowOf(CustomApp.instance).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void billDataFillsTheNotesWhenTheSdkHasNone() {
        // With no notes from the SDK, the JSON array supplies them, so W9 becomes the first
        // shipping note.
        helper.openApiAuthWithBillData(activity, PACKAGE, "secret", "sender",
                "[{\"shippingNoteNumber\":\"W9\",\"serialNumber\":\"0000\"}]", listener);
        assertEquals(true, last()[0]);
        assertEquals("W9", Constants.shippingNoteInfos.get(0).getShippingNoteNumber());
    }

    @Test
    public void waybillStartsSendsAndStops() {
        // Login comes first, since a send without a token gives no answer at all, as the last test
        // shows.
        helper.syncUserData(TrackingTest.LOGIN);
        helper.openApiAuth(activity, PACKAGE, "secret", "sender", listener);
        helper.wayBillStart(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{true, "启动成功"}, last());
        assertEquals("W1", Constants.shippingNoteInfos.get(0).getShippingNoteNumber());
        // Starting also takes the vehicle number from the waybill's driverCarNumber.
        assertEquals("沪A12345", Constants.vehicleNumber);

        helper.wayBillSend(activity, listener);
        assertArrayEquals(new Object[]{true, "发送成功"}, last());

        helper.wayBillStop(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{true, "已停止"}, last());
        assertTrue(Constants.shippingNoteInfos.isEmpty());
    }

    @Test
    public void repeatOfTheLastIdCountsAsSuccessOtherFailuresDoNot() {
        helper.openApiAuth(activity, PACKAGE, "secret", "sender", listener);
        helper.wayBillStart(activity, waybill("W1"), listener);
        // Starting the ID started last counts as a successful repeat; starting W1 after W2 fails
        // and names W1.
        helper.wayBillStart(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{true, "重复操作，运单已开始"}, last());
        helper.wayBillStart(activity, waybill("W2"), listener);
        helper.wayBillStart(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{false, "运单已开始：W1"}, last());

        helper.wayBillStop(activity, waybill("W2"), listener);
        // Stops follow the same rule: W2 twice succeeds as a repeat, while W3, never started,
        // fails and names W3.
        helper.wayBillStop(activity, waybill("W2"), listener);
        assertArrayEquals(new Object[]{true, "重复操作，运单已结束"}, last());
        helper.wayBillStop(activity, waybill("W3"), listener);
        assertArrayEquals(new Object[]{false, "运单未开始：W3"}, last());
    }

    @Test
    public void stopWithoutAuthReauthorisesFromStoredConfigOnce() {
        helper.openApiAuth(activity, PACKAGE, "secret", "sender", listener);
        helper.wayBillStart(activity, waybill("W1"), listener);

        // The stop authorises again from the stored config and succeeds.
        activity = launch(); // a restart forgets the authorisation, not the stored config
        helper.wayBillStop(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{true, "已停止"}, last());

        // That stop cleared the stored config, so after another launch the stop fails as not
        // configured.
        activity = launch(); // the stop removed the stored config
        helper.wayBillStop(activity, waybill("W1"), listener);
        assertArrayEquals(new Object[]{false, "未配置运监参数"}, last());
    }

    @Test
    public void sendWithoutActivityOrTokenAnswersNothingAndFailureAnswersFalse() throws Exception {
        // With no activity in WayBillSendHelper the send fails and is logged to /driver/app/log.
        WayBillSendHelper.getInstance().setActivity(null);
        helper.wayBillSend(activity, listener);
        assertEquals("运监发送：失败，未初始化SDK",
                JSON.parseObject(request("/driver/app/log").getBody().readUtf8()).getString("remark"));

        WayBillSendHelper.getInstance().setActivity(activity);
        helper.openApiAuthWithBillData(activity, PACKAGE, "secret", "sender", "[{\"shippingNoteNumber\":\"W9\"}]", null);
        helper.wayBillSend(activity, listener);
        // Activity and notes are present but there is no token, so the listener gets no answer.
        assertTrue(results.isEmpty());

        helper.syncUserData(TrackingTest.LOGIN);
        helper.wayBillSend(activity, listener);
        // Once logged in, the send answers false because W9 was only loaded as a note and never
        // started.
        assertArrayEquals(new Object[]{false, "运单未开始：W9"}, last());
    }
}
