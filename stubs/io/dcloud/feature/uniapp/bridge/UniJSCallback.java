/*
 * Stand-in for the uni-app runtime's callback to the web front end (a host program, not served here).
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
