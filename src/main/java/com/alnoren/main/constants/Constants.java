package com.alnoren.main.constants;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public class Constants {
    /** 登录令牌，未登录为 null */
    public static String accessToken;
    /** 运监SDK当前的运单 */
    public static List<ShippingNoteInfo> shippingNoteInfos;
    public static String vehicleNumber;
    public static String driverName;
    /** 是否上传车辆轨迹 */
    public static boolean uploadLocationStatus;
    /** 轨迹上传间隔（毫秒），0 为不上传 */
    public static int appPositionIntervalMillis;
}
