package com.alnoren.main.helper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alnoren.main.listener.WayBillResultListener;

/**
 * 百度地理编码：地址转坐标、坐标转地址.
 */
public class BDGeoCoderHelper {

    /**
     * 地址转坐标，成功时返回 {"latitude":..,"longitude":..}
     */
    public void getGeoCoderPoint(String pointAddress, String city, WayBillResultListener wayBillResultListener) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                geoCoder.destroy();
                if (result == null || result.getLocation() == null) {
                    wayBillResultListener.onResult(false, "未找到该地址的坐标");
                    return;
                }
                JSONObject point = new JSONObject();
                point.put("latitude", result.getLocation().latitude);
                point.put("longitude", result.getLocation().longitude);
                wayBillResultListener.onResult(true, point.toJSONString());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
        geoCoder.geocode(new GeoCodeOption().city(city).address(pointAddress));
    }

    /**
     * 坐标转地址，成功时返回地址文字
     */
    public void getGeoCoderAddress(String lat, String lng, WayBillResultListener wayBillResultListener) {
        LatLng location;
        try {
            location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException | NullPointerException e) {
            wayBillResultListener.onResult(false, "坐标格式错误");
            return;
        }
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                if (result == null || result.getAddress() == null || result.getAddress().isEmpty()) {
                    wayBillResultListener.onResult(false, "未找到该坐标的地址");
                    return;
                }
                wayBillResultListener.onResult(true, result.getAddress());
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }
}
