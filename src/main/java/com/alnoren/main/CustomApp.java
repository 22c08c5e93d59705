package com.alnoren.main;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

/**
 * The application: keeps the instance, its context and the logged-in user's data. The SDKs are
 * initialised by WayBillHelper.initAndroidSDK, not here.
 */
public class CustomApp extends Application {

    public static CustomApp instance;
    public Context appContext;
    public HashMap<String, String> userData;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
