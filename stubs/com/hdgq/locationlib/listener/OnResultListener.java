/*
 * Stand-in for the freight-monitoring SDK's result callback (a government server's SDK, not served here).
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> shippingNoteInfos);

    void onFailure(String errCode, String errMsg);
}
