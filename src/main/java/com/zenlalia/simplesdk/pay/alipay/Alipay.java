/*
 * Starts an Alipay payment from a signed order string and reports the outcome to a PayListener.
 * The result map decides the outcome: resultStatus picks onSuccess or onFail, memo becomes the
 * failure text, and the result entry's JSON supplies the trade number. The activity passed in is
 * used both to build the PayTask and to get back to the UI thread.
 */
package com.zenlalia.simplesdk.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zenlalia.simplesdk.pay.PayListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝支付: payV2 blocks, so it runs on a worker thread and its answer reaches the listener on the
 * UI thread.
 */
public class Alipay {

    private static final String TAG = Alipay.class.getSimpleName();
    /**
     * Only this resultStatus counts as paid; any other status, a missing one included, goes to
     * onFail with the memo entry as its message.
     */
    private static final String SUCCESS = "9000";

    /**
     * payParams: Alipay's signed order string, made by the game's server.
     */
    public static void pay(final Activity activity, String priceInFen, final String payParams, final PayListener listener) {
        Log.i(TAG, "pay:priceInFen=" + priceInFen);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(payParams, true);
                Log.i(TAG, "pay result=" + result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The trade number is read before the status is checked, so a failure can
                        // carry it too, or "" when the result names none.
                        String tradeNo = tradeNo(result.get("result"));
                        if (SUCCESS.equals(result.get("resultStatus"))) {
                            listener.onSuccess(tradeNo);
                        } else {
                            listener.onFail(tradeNo, result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The trade number in Alipay's result, or "" where it names none.
     */
    private static String tradeNo(String result) {
        try {
            // A result that is not JSON or lacks the alipay_trade_app_pay_response object throws
            // and ends in the catch; optString covers an object without trade_no.
            return new JSONObject(result).getJSONObject("alipay_trade_app_pay_response").optString("trade_no", "");
        } catch (Exception e) {
            return "";
        }
    }
}
