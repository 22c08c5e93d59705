/*
 * Callback with a success flag and message, used for waybill sends.
 */
package com.alnoren.main.listener;

public interface WayBillResultListener {
    /**
     * 返回回调
     */
    void onResult(boolean status, String msg);
}
