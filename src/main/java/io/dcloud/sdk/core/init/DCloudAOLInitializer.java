/*
 * Starts the ad manager at most once per process state, configuring the shared AOLManagerImpl
 * instance with the caller's context, config and listener, storing it in the inherited aolManager
 * field and then calling start.
 */
package io.dcloud.sdk.core.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.dcloud.ads.manager.AOLManagerImpl;
import io.dcloud.ads.manager.listener.init.InitListener;
import io.dcloud.sdk.core.DCloudAOLManager;

public class DCloudAOLInitializer extends DCloudAOLManager {
    public static void initialize(Context context,InitConfig config,InitListener initCloudListener) {
        // Missing arguments throw before any shared state changes.
        if (context == null|| config == null) {
            throw new NullPointerException("context or config is null");
        }

        // Only an Activity or Application context may start initialization, and only once
        if (!(context instanceof Activity) && !(context instanceof Application)) {
            return;
        }
        if(initStarted.get()) {
            return;
        }
        // Set before the manager is built, so any later call returns at the check above.
        initStarted.set(true);

        if (aolManager==null) {
            AOLManagerImpl manager = AOLManagerImpl.getInstance();
            // Setters run before start so it sees this context, config and listener.
            manager.setContext(context);
            manager.setConfig(config);
            manager.setInitListener(initCloudListener);
            aolManager=manager;
            aolManager.start(context);
        }
    }
}
