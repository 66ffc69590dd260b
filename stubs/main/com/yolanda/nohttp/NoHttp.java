/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry here serves: the calls this project
 * makes, doing real HTTP through HttpURLConnection.
 */
package com.yolanda.nohttp;

import android.app.Application;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {

    private static int connectTimeout = 10000;
    private static int readTimeout = 10000;

    /**
     * HttpURLConnection needs no application state, so there is nothing to set up.
     */
    public static void initialize(Application application) {
    }

    public static void setDefaultConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public static void setDefaultReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return createJsonObjectRequest(url, RequestMethod.GET);
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method, connectTimeout, readTimeout) {
            @Override
            protected JSONObject parse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
