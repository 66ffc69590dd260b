/*
 * Looks up the device's public IP address through a JSON web service, using the NoHttp library,
 * and reports it to a GetIPListener. getIP sets global NoHttp timeouts and queues a GET request.
 * On success it reads data.ip into a static cache before calling the listener; on every failure
 * path it reports an empty string instead.
 */
package com.zenlalia.simplesdk.utils;

import android.util.Log;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNetworkUtils {

    //获取IP服务地址
    public static String GET_IP_URL = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";

    /**
     * Written only by a successful lookup; failures leave the previous address in place.
     */
    private static String ip;
    private static final String TAG = "SDKNetworkUtils";

    //连接超时时间
    private static final int CONNECT_TIMEOUT = 3000;
    //读取超时时间
    private static final int READ_TIMEOUT = 2000;


    /**
     * 获取IP地址
     */
    public static String getIP(GetIPListener listener) {
        //全局设置默认连接超时时间
        NoHttp.setDefaultConnectTimeout(CONNECT_TIMEOUT);

        //全局设置默认服务器响应超时时间
        NoHttp.setDefaultReadTimeout(READ_TIMEOUT);

        // The 3000 ms connect and 2000 ms read limits set above are process-wide defaults, so they
        // also apply to other NoHttp requests.
        final Request<JSONObject> request = NoHttp.createJsonObjectRequest(GET_IP_URL, RequestMethod.GET);

        // what区分多个请求，用来区分哪个请求成功了，自定义个值然后在回调中判断
        NoHttp.newRequestQueue().add(0, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject ipInfo = response.get();
                Log.d(TAG, "get ip response = " + ipInfo.toString());

                try {

                    // getJSONObject throws JSONException when "data" is missing or not an object;
                    // the catch below then reports an empty string.
                    JSONObject data = ipInfo.getJSONObject("data");
                    if (data != null && data.has("ip")) {
                        ip = data.getString("ip");
                        if (listener != null) {
                            listener.onResult(ip);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult("");
                        }
                    }

                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResult("");
                    }
                }

            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                Log.d(TAG, "get ip falied:" + url);
                if (listener != null) {
                    listener.onResult("");
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
        // The request finishes later on the queue, so this returns the address cached by an
        // earlier completed lookup, or null if none has succeeded yet.
        return ip;
    }

    private static String intToIp(int i) {
        // The lowest byte becomes the first octet, e.g. 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public interface GetIPListener {
        void onResult(String result);
    }
}
