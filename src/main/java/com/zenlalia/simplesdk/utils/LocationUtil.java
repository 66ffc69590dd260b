/*
 * Holds the device's last Baidu location fix in static fields and refreshes it on a repeating
 * cycle. After init supplies a Context, startLocation builds a single-shot client. Its listener
 * copies the fix into the fields, tells the registered GetLocationListener of success or failure,
 * stops that client and arms a ten-minute timer that calls startLocation again. stopLocation nulls
 * the shared client reference, which the timer reads to end the cycle. Most getters turn a null
 * field into an empty string, so they can be called before any fix arrives.
 */
package com.zenlalia.simplesdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {
    /**
     * Set by init and used by every startLocation to build its client, so init has to run before
     * the first start.
     */
    private static Context context;
    /**
     * Newest client, which each start overwrites; it is null before the first start and after
     * stopLocation, and the restart timer reads null as the signal to stop cycling.
     */
    private static LocationClient locationClient;
    /**
     * Only one listener is kept; it is set through getLongitudeLatitude(GetLocationListener) and
     * is told about every later fix.
     */
    private static GetLocationListener getLocationListener;

    /**
     * These cached values stay null until the first fix; the getters map that null to an empty
     * string.
     */
    private static String province;
    private static String city;
    private static String district;
    private static String country;
    private static String latitude;
    private static String longitude;
    private static String cityCode;
    private static String addrStr;


    public static void init(Context context) {
        LocationUtil.context = context;

    }

    public static void startLocation() {
        LocationClientOption mOption = new LocationClientOption();
        //高精度定位模式：同时使用网络定位和GPS定位，优先返回最高精度的定位结果
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
        mOption.setCoorType("bd09ll");
        //设置发起定位请求的间隔，0代表单次定位，即仅定位一次
        mOption.setScanSpan(0);
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息
        mOption.setIsNeedLocationDescribe(true);//可选，设置是否需要<位置描述>信息
        mOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向
        mOption.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);//可选，定位SDK内部是一个Service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，即setIgnoreKillProcess(true)为不杀死
        mOption.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息
        mOption.setIsNeedLocationPoiList(true);//可选，是否需要Poi信息
        mOption.SetIgnoreCacheException(false);//可选，设置是否收集CRASH信息，false为收集
        final LocationClient client = new LocationClient(context);
        locationClient = client;
        locationClient.setLocOption(mOption);
        //注册监听函数
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Log.i("LocationUtil", "onReceiveLocation");
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                country = location.getCountry();
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
                cityCode = location.getCityCode() + "";
                Log.i("LocationUtil", "loc="+latitude + "," + longitude);
                addrStr = location.getAddrStr() + "";

                // A null province marks failure even when coordinates were read. Only the four
                // fields shown in the log are blanked; district, country, cityCode and addrStr
                // keep what was just read.
                if (province != null) {
                    Log.i("LocationUtil", "定位成功：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    Log.i("LocationUtil", "loc="+location.getAddrStr());
                    if(getLocationListener != null) {
                        // The success text puts longitude first, then latitude, e.g. "116.4,39.9".
                        getLocationListener.onSuccess(longitude + "," + latitude);
                    }

                } else {
                    province = "";
                    city = "";
                    latitude = "";
                    longitude = "";
                    Log.i("LocationUtil", "定位失败：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    if(getLocationListener != null) {
                        getLocationListener.onFail("定位失败");
                    }
                }
                // Either way this client, and not a newer one, is unregistered and stopped.
                client.unRegisterLocationListener(this);
                //销毁定位
                client.stop();

                // 10分钟后重新定位，stopLocation后不再继续
                CountDownTimer timer = new CountDownTimer(10 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticking every 1000 ms lets a stopLocation during the 600000 ms wait
                        // cancel the timer within about a second, rather than only at the end.
                        if (locationClient == null) {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked again because stopLocation may run after the last tick.
                        if (locationClient == null) {
                            return;
                        }
                        startLocation();

                    }
                };
                timer.start();
            }
        });
        //启动定位
        locationClient.start();
        Log.i("LocationUtil", "定位开始...");
    }

    /**
     * Stops the running client. The restart timer checks whether this reference is null to decide
     * whether to keep going.
     */
    public static void stopLocation() {
        // A call before any start, or a repeated call, finds null and does nothing.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }


    /**
     * 获取省份
     */
    public static String getLocalProvince() {
        if (province != null) {
            return province;
        }
        return "";
    }

    /**
     * 获取城市
     */
    public static String getLocalCity() {
        if (city != null) {
            return city;
        }
        return "";
    }

    public static String getDistrict() {
        if (district != null) {
            return district;
        }
        return "";
    }

    public static String getCountry() {
        if (country != null) {
            return country;
        }
        return "";
    }

    public static String getCityCode() {
        if (cityCode != null) {
            return cityCode;
        }
        return "";
    }

    /**
     * 获取地址
     */
    public static String getLocation() {
        // Joined with no separator, with empty strings for missing parts, so before any fix the
        // result is empty.
        return getLocalProvince() + getLocalCity();
    }

    /**
     * 获取纬度
     */
    public static String getLatitude() {
        if (latitude != null) {
            return latitude;
        }
        return "";
    }

    /**
     * 获取经度
     */
    public static String getLongitude() {
        if (longitude != null) {
            return longitude;
        }
        return "";
    }

    /**
     * 获取经纬度
     */
    public static String getLongitudeLatitude() {

        // Before any fix this yields just ",".
        return getLongitude() + "," + getLatitude();
    }

    /**
     * 获取详细地址
     */
    public static String getAddrStr() {
        // Unlike the other getters, this returns null until a fix has arrived.
        return addrStr;
    }

    /**
     * 获取经纬度
     */
    public static void getLongitudeLatitude(GetLocationListener listener) {
        // This replaces any earlier listener. When a fix is already cached, the listener is called
        // at once, so it must be non-null then; it is also called on each later fix.
        getLocationListener = listener;
        if (!TextUtils.isEmpty(latitude)) {

            getLocationListener.onSuccess(longitude + "," + latitude);
        }
    }


    public interface GetLocationListener{
        void onSuccess(String location);
        void onFail (String error);
    }

}
