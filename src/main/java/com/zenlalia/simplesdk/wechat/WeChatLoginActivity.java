/*
 * Invisible, full-screen activity that hosts one WeChat authorization attempt. onCreate registers
 * itself as WeChatLogin.loginActivity so endActivity can close it, shows progress, raises the
 * authing flag and sends the request. Its first onResume is skipped; a later one while the flag is
 * still raised means the user came back without an answer, reported through noAuth.
 */
package com.zenlalia.simplesdk.wechat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zenlalia.simplesdk.SimpleSDK;

public class WeChatLoginActivity extends Activity {

    private static String TAG = WeChatLoginActivity.class.getSimpleName();

    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去除标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) setVisible(false);

        WeChatLogin.loginActivity = this;
        SimpleSDK.showProgress(this, "\u5fae\u4fe1\u6388\u6743\u4e2d...", null);
        WeChatLogin.setAuthing(true);
        WeChatLogin.wxAuth();
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!firstResume) {
            if (WeChatLogin.isAuthing()) {
                Log.d(TAG, "\u53d6\u6d88\u5fae\u4fe1\u6388\u67439");
                WeChatLogin.noAuth();
            }
        }
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        SimpleSDK.closeProgress();
        super.onDestroy();
    }
}
