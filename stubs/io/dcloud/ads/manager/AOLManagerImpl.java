/*
 * Stand-in for the DCloud ad SDK's manager (an ad SDK, not rebuilt here): keeps what it is given
 * and reports a successful start; it shows no ads.
 */
package io.dcloud.ads.manager;

import android.content.Context;

import io.dcloud.ads.manager.listener.init.InitListener;
import io.dcloud.sdk.core.DCloudAOLManager;

public class AOLManagerImpl {

    private static AOLManagerImpl instance;
    private Context context;
    private DCloudAOLManager.InitConfig config;
    private InitListener initListener;

    public static synchronized AOLManagerImpl getInstance() {
        if (instance == null) {
            instance = new AOLManagerImpl();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(DCloudAOLManager.InitConfig config) {
        this.config = config;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void start(Context context) {
        this.context = context;
        if (initListener != null) {
            initListener.onSuccess();
        }
    }
}
