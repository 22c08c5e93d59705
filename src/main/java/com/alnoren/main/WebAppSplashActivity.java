package com.alnoren.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alnoren.main.helper.WayBillHelper;
import com.alnoren.main.util.SpUtils;

/**
 * Launcher: keeps the launch values for the web front end, then starts the SDKs and the location
 * service.
 */
public class WebAppSplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String wayBillId = intent.getStringExtra("wayBillId");
        if (!TextUtils.isEmpty(wayBillId)) {
            SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_WayBillId", wayBillId);
        }
        if (intent.getData() != null) {
            SpUtils.getInstance(CustomApp.instance).saveString("SP_Key_OpenUrl", intent.getData().toString());
        }
        WayBillHelper wayBillHelper = new WayBillHelper();
        wayBillHelper.initAndroidSDK(this);
        wayBillHelper.startLocationService(this);
    }
}
