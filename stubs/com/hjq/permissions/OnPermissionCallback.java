/*
 * Stand-in for the XXPermissions library's callback (com.hjq.permissions), not served by the
 * registries reached here.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the permissions were granted; all is true when none is missing. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never is true when the system will not ask again. */
    void onDenied(List<String> permissions, boolean never);
}
