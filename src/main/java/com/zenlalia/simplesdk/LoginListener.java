/*
 * Callback for login results; success delivers a map keyed by the LoginDataKey names.
 */
package com.zenlalia.simplesdk;

import java.util.Map;

public interface LoginListener {

    void onSuccess(Map<String, String> map);
    void onFail(String errmsg);

    interface LoginDataKey {
        String WXTOKEN = "wxtoken";
        String WXOPENID = "wxopenid";
    }
}
