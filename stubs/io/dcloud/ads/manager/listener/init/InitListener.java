/*
 * Stand-in for the DCloud ad SDK's start callback (an ad SDK, not rebuilt here).
 */
package io.dcloud.ads.manager.listener.init;

public interface InitListener {
    void onSuccess();
}
