/*
 * Sends a WeChat payment and keeps the caller's listener in a static field until WeChat answers.
 * pay parses the server's JSON into a PayReq, falling back to APP_ID when appid is missing, and
 * sends it through an IWXAPI registered for that id. A parse error fails at once.
 * WXPayEntryActivity later hands the PayResp to wxCallback, which maps the error code to onSuccess
 * or onFail and then clears the listener.
 */
package com.zenlalia.simplesdk.pay.wechat;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalia.simplesdk.pay.PayListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: the order that the game's server made goes to WeChat as a PayReq, and WeChat's answer
 * comes back through WXPayEntryActivity to wxCallback.
 */
public class WeChatPay {

    private static final String TAG = WeChatPay.class.getSimpleName();
    /**
     * WXPayEntryActivity reads this to build its own API, and pay uses it as the appid when the
     * order JSON has none.
     */
    public static String APP_ID = "";
    // Only one payment can be pending; wxCallback clears it after reporting.
    public static PayListener payListener;

    public static void setAppid(String appId) {
        APP_ID = appId;
    }

    /**
     * payParams: JSON with appid (optional), partnerid, prepayid, noncestr, timestamp, package, sign.
     */
    public static void pay(Activity activity, String priceInFen, String payParams, PayListener listener) {
        Log.i(TAG, "pay:priceInFen=" + priceInFen);
        // Stored before parsing; a second pay before the first answer overwrites it, so only the
        // latest caller hears back.
        payListener = listener;

        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(payParams);
            req.appId = json.optString("appid", APP_ID);
            // getString throws for any missing required key, so an order without one fails exactly
            // like text that is not JSON.
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            // Cleared before onFail so that no later WeChat answer can reach a listener whose
            // payment was never sent.
            payListener = null;
            // The transaction id is empty because no prepay id was read.
            listener.onFail("", "\u652f\u4ed8\u53c2\u6570\u9519\u8bef");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), req.appId, true);
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    /**
     * 微信支付的回调
     */
    public static void wxCallback(PayResp resp) {
        Log.i(TAG, "wxCallback:errCode=" + resp.errCode + ",errStr=" + resp.errStr);
        // An answer with no pending listener, such as a repeat for a payment already reported, is
        // only logged.
        if (payListener == null) return;

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Success reports the prepay id carried in WeChat's answer as the transaction id.
            payListener.onSuccess(resp.prepayId);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            payListener.onFail(resp.prepayId, "\u53d6\u6d88\u5fae\u4fe1\u652f\u4ed8");
        } else {
            // Any code other than OK or cancel passes WeChat's errStr through as the message.
            payListener.onFail(resp.prepayId, resp.errStr);
        }
        payListener = null;
    }
}
