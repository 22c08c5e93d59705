/*
 * Stand-in for the freight-monitoring SDK (a government server, not reachable here): keeps the
 * authorisation and the started waybill notes in memory. auth succeeds only for the app's own
 * package name with a secret and a sender code, for one SDK session (init starts a new one);
 * start, stop and send need it. The started notes are the server's and outlive the session.
 * Starting a note that is already started, or stopping or sending one that is not, fails as the
 * server would.
 */
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationOpenApi {

    /** The wait before the next send that the server gives a note that has none of its own. */
    private static final long SEND_INTERVAL_MS = 60 * 1000L;
    private static final Map<String, ShippingNoteInfo> started = new LinkedHashMap<>();
    private static boolean authorised;

    /** Starts a new SDK session, which is not authorised yet. */
    public static synchronized void init(Context context) {
        authorised = false;
    }

    public static synchronized void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                                         String environment, OnResultListener listener) {
        if (!context.getPackageName().equals(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            authorised = false;
            listener.onFailure("888884", "鉴权失败：参数错误");
            return;
        }
        authorised = true;
        listener.onSuccess(new ArrayList<>(started.values()));
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!authorised) {
            listener.onFailure("888885", "未鉴权");
            return;
        }
        for (ShippingNoteInfo note : notes) {
            if (started.containsKey(keyOf(note))) {
                listener.onFailure("100042", "运单已开始：" + note.getShippingNoteNumber());
                return;
            }
        }
        for (ShippingNoteInfo note : notes) {
            started.put(keyOf(note), note);
        }
        listener.onSuccess(new ArrayList<>(started.values()));
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!authorised) {
            listener.onFailure("888885", "未鉴权");
            return;
        }
        String missing = firstNotStarted(notes);
        if (missing != null) {
            listener.onFailure("100043", "运单未开始：" + missing);
            return;
        }
        for (ShippingNoteInfo note : notes) {
            started.remove(keyOf(note));
        }
        listener.onSuccess(new ArrayList<>(started.values()));
    }

    /** Answers the notes sent, each with the wait before its next send. */
    public static synchronized void send(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnSendResultListener listener) {
        List<ShippingNoteInfo> sent = new ArrayList<>(Arrays.asList(notes));
        if (!authorised) {
            listener.onFailure("888885", "未鉴权", sent);
            return;
        }
        String missing = firstNotStarted(notes);
        if (missing != null) {
            listener.onFailure("100043", "运单未开始：" + missing, sent);
            return;
        }
        for (ShippingNoteInfo note : sent) {
            if (note.getInterval() <= 0) {
                note.setInterval(SEND_INTERVAL_MS);
            }
        }
        listener.onSuccess(sent);
    }

    private static String firstNotStarted(ShippingNoteInfo[] notes) {
        for (ShippingNoteInfo note : notes) {
            if (!started.containsKey(keyOf(note))) {
                return note.getShippingNoteNumber();
            }
        }
        return null;
    }

    private static String keyOf(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "/" + note.getSerialNumber();
    }
}
