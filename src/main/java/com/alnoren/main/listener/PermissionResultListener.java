/*
 * Callback that reports an integer status and a message.
 */
package com.alnoren.main.listener;

public interface PermissionResultListener {
    /**
     * 返回回调
     */
    void onResult(int status, String msg);
}
