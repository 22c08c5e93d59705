/*
 * Stand-in for the DCloud ad SDK's manager (an ad SDK, not rebuilt here): only the state that
 * DCloudAOLInitializer reads and writes.
 */
package io.dcloud.sdk.core;

import io.dcloud.ads.manager.AOLManagerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class DCloudAOLManager {

    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    public static AOLManagerImpl aolManager;

    /** The ad SDK's start options; the stand-in needs none. */
    public static class InitConfig {
    }
}
