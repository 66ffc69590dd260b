/*
 * Static entry point that routes a payment request to the WeChat or Alipay handler with the
 * activity stored by init. init must run first, since pay and showToast use that activity, and it
 * also passes the app id to WeChatPay.
 */
package com.zenlalia.simplesdk.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zenlalia.simplesdk.pay.alipay.Alipay;
import com.zenlalia.simplesdk.pay.wechat.WeChatPay;

public class SimpleSDKPay {
    private static final String TAG = SimpleSDKPay.class.getSimpleName();

	private static Activity gameActivity;

	public static void init(Activity activity, String sdkAppId) {
        gameActivity = activity;
        WeChatPay.setAppid(sdkAppId);
	}

	/**
	 * priceInFen 价格，单位分
	 * payWay 支付方式
	 * payParams 支付参数
	 */
	public static void pay(PayWay payWay, String priceInFen, String payParams, final PayListener listener) {
        Log.i(TAG, "pay way=" + payWay.name() + ", pay params=" + payParams);
		// payWay must not be null, as name() above would throw; only WECHAT and ALIPAY have
		// branches, so any other way returns without calling the listener.
		switch (payWay) {
            case WECHAT:
                WeChatPay.pay(gameActivity, priceInFen, payParams, listener);
                break;
            case ALIPAY:
                Alipay.pay(gameActivity, priceInFen, payParams, listener);
				break;
		}
	}

    public static void showToast(final String msg) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

	public enum PayWay {
        ALIPAY,
        WECHAT,
        XQTPAY,
        HEEPAY,
        WFTPAY,
        NOWPAY_WECHAT,
        NOWPAY_ALIPAY
	}

}
