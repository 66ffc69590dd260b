/*
 * Drives SimpleSDKPay end to end for both pay ways. WeChat payments are answered through
 * WXPayEntryActivity with a real Intent, so the path pay → stored listener → entry activity →
 * wxCallback runs as a whole. Alipay runs the real PayTask, whose failure arrives on the UI
 * thread. The listener only records what it receives, and each test asserts on those fields.
 */
package com.zenlalia.simplesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.cyvono.game.bengda.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlalia.simplesdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SimpleSDKPayTest {

    private static final String APP_ID = "wx0123456789";
    /**
     * Every key WeChatPay.pay requires is present and appid is absent, so the request falls back
     * to WeChatPay's APP_ID.
     */
    private static final String ORDER = "{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
            + "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\","
            + "\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";

    private String success;
    private String[] failure;
    private boolean onMainThread;

    private final PayListener listener = new PayListener() {
        @Override
        public void onSuccess(String transaction_id) {
            success = transaction_id;
        }

        @Override
        public void onFail(String transaction_id, String error_desc) {
            failure = new String[] {transaction_id, error_desc};
            // Recorded to show that Alipay's failure arrives on the main looper and not on the
            // worker thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    @Before
    public void setUp() {
        SimpleSDKPay.init(Robolectric.buildActivity(Activity.class).setup().get(), APP_ID);
    }

    private void answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx201410272009395522657a690389285100";
        TestSupport.answerAsWeChat(WXPayEntryActivity.class, APP_ID, resp);
    }

    @Test
    public void weChatPayAnsweredZeroSucceeds() {
        SimpleSDKPay.pay(SimpleSDKPay.PayWay.WECHAT, "100", ORDER, listener);
        // The answer is delivered synchronously: the entry activity's onCreate calls wxCallback
        // before answer returns, so success is already set.
        answer(BaseResp.ErrCode.ERR_OK);
        assertEquals("wx201410272009395522657a690389285100", success);
    }

    @Test
    public void weChatPayFailures() {
        SimpleSDKPay.pay(SimpleSDKPay.PayWay.WECHAT, "100", ORDER, listener);
        // A cancel gives onFail with the prepay id and the fixed cancel text from wxCallback.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("wx201410272009395522657a690389285100", failure[0]);
        assertEquals("\u53d6\u6d88\u5fae\u4fe1\u652f\u4ed8", failure[1]);

        failure = null;
        // Text that is not JSON fails inside pay itself, before anything is sent, so failure is
        // set with no answer and an empty transaction id.
        SimpleSDKPay.pay(SimpleSDKPay.PayWay.WECHAT, "100", "not json", listener);
        assertEquals("", failure[0]);
        assertNull(success);
    }

    @Test
    public void alipayAnswersUnpaidOnTheUiThread() throws Exception {
        // Alipay refuses calls less than 3 s after the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        SimpleSDKPay.pay(SimpleSDKPay.PayWay.ALIPAY, "100", "app_id=2015052600090779&biz_content=%7B%7D&sign=x", listener);
        // PayTask's answer is posted to the main looper from a worker thread, so the looper is
        // pumped until onFail has run.
        TestSupport.idleUntil(() -> failure != null);

        // The result holds no trade_no, so tradeNo falls back to "".
        assertEquals("", failure[0]);
        // Alipay's answer without a network: resultStatus 4000.
        assertEquals("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", failure[1]);
        assertTrue(onMainThread);
        assertNull(success);
    }
}
