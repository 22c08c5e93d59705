/*
 * Sends the stored shipping notes through LocationOpenApi, using an Activity set earlier through
 * setActivity on the singleton. When no Activity is set, wayBillSend logs a failure through
 * VehicularTrackHelper.uploadAppLog and returns. It returns quietly when the token is empty or
 * there are no notes. It fills an unset vehicle number and driver name from the first note, and
 * reports the outcome through WayBillResultListener. A success replaces
 * Constants.shippingNoteInfos with the list the callback returns; a failure is also logged.
 */
package com.alnoren.main.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.alnoren.main.constants.Constants;
import com.alnoren.main.listener.WayBillResultListener;

import java.util.List;

public class WayBillSendHelper {

    /**
     * Holds whichever Activity was last passed to setActivity, and it stays referenced until
     * replaced. wayBillSend needs it set first.
     */
    private Activity activity;

    private static WayBillSendHelper mInstance = null;

    public static WayBillSendHelper getInstance() {
        if (mInstance == null) {
            synchronized (WayBillSendHelper.class) {
                if (mInstance == null) {
                    mInstance = new WayBillSendHelper();
                }
            }
        }
        return mInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 运监发送
     *
     * @param wayBillResultListener {@link WayBillResultListener}
     */
    public void wayBillSend(Context context, WayBillResultListener wayBillResultListener) {
        if (activity == null) {
            VehicularTrackHelper.getInstance().uploadAppLog("", "运监发送：失败，未初始化SDK", "");
            return;
        }
        if (TextUtils.isEmpty(Constants.accessToken)) {
            return;
        }
        if (Constants.shippingNoteInfos != null && Constants.shippingNoteInfos.size() != 0) {

            // Copies the shared list into an array of the same size for the SDK call.
            ShippingNoteInfo[] trackInfos = Constants.shippingNoteInfos.toArray(new ShippingNoteInfo[Constants.shippingNoteInfos.size()]);

            if (TextUtils.isEmpty(Constants.vehicleNumber)) {
                // Only empty values are filled, so an existing vehicle number or driver name takes
                // priority over the first note's.
                Constants.vehicleNumber = Constants.shippingNoteInfos.get(0).getVehicleNumber();
            }
            if (TextUtils.isEmpty(Constants.driverName)) {
                Constants.driverName = Constants.shippingNoteInfos.get(0).getDriverName();
            }

            LocationOpenApi.send(activity, Constants.vehicleNumber, Constants.driverName, "",
                    trackInfos, new OnSendResultListener() {
                        @Override
                        public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                            // The shared list is replaced by the one the SDK returns, so the next
                            // send works from that list.
                            Constants.shippingNoteInfos = shippingNoteInfos;
                            if (wayBillResultListener != null) {
                                wayBillResultListener.onResult(true, "发送成功");
                            }
                        }

                        @Override
                        public void onFailure(String errCode, String errMsg, List<ShippingNoteInfo> shippingNoteInfos) {
                            if (wayBillResultListener != null) {
                                wayBillResultListener.onResult(false, errMsg);
                            }
                            // The error code is sent as params and "code:message" as result, so
                            // the log holds both parts.
                            VehicularTrackHelper.getInstance().uploadAppLog(errCode, "运监发送：失败", errCode + ":" + errMsg);
                        }
                    });
        }
    }
}
