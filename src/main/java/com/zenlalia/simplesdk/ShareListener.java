/*
 * Callback for a share attempt, reporting success or failure with a message.
 */
package com.zenlalia.simplesdk;

public interface ShareListener {
    void onSuccess(String msg);
    void onFail(String errmsg);
}
