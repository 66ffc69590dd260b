/*
 * Runs SimpleSDK's WeChat login against the server started for each test. login starts
 * WeChatLoginActivity, and WeChat's SendAuth answer is replayed into WXEntryActivity. The code is
 * then exchanged over HTTP at API_URL for a token that ends up in the "simplesdk" preferences.
 * Later tests use those stored values to show a login answered from storage, an expired one
 * refreshed without WeChat, and failures reaching the listener.
 */
package com.zenlalia.simplesdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvono.game.bengda.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenlalia.simplesdk.LoginListener;
import com.zenlalia.simplesdk.SimpleSDK;
import com.zenlalia.simplesdk.TestSupport;
import com.zenlalia.simplesdk.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private static final String APP_ID = "wx0123456789";
    private static final String SECRET = "secret";

    private StandInServer server;
    private Activity game;
    private Map<String, String> success;
    private String failure;

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(Map<String, String> map) {
            success = map;
        }

        @Override
        public void onFail(String errmsg) {
            failure = errmsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(APP_ID, SECRET);
        WeChatLogin.API_URL = server.baseUrl() + "/sns/oauth2/";
        // The singleton is dropped so that it does not keep preferences from the previous test's
        // application.
        TestSupport.setStatic(DataManager.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSDK.init(game, APP_ID, SECRET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** login, up to the point where the login activity has asked WeChat. */
    private ActivityController<WeChatLoginActivity> startLogin(Map<String, Object> extra) {
        SimpleSDK.login(extra, SimpleSDK.LoginType.WECHAT, listener);
        // login must start WeChatLoginActivity from the game activity; Robolectric only records
        // the Intent, so the test builds the activity from it by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WeChatLoginActivity.class, started).setup();
    }

    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        TestSupport.answerAsWeChat(WXEntryActivity.class, APP_ID, resp);
    }

    private void loginThroughWeChat() throws InterruptedException {
        ActivityController<WeChatLoginActivity> login = startLogin(null);
        // newCode gives a code the server will accept for this app id and secret.
        answer(BaseResp.ErrCode.ERR_OK, server.newCode());
        TestSupport.idleUntil(() -> success != null || failure != null);
        assertNull(failure);
        // The login activity finishes once the exchange has completed.
        assertEquals(true, login.get().isFinishing());
    }

    private SharedPreferences store() {
        // The same file DataManager writes, read directly to see what was stored.
        return game.getSharedPreferences("simplesdk", 0);
    }

    @Test
    public void loginGoesThroughWeChatAndStoresTheToken() throws Exception {
        loginThroughWeChat();

        assertEquals(server.openid(), success.get(LoginListener.LoginDataKey.WXOPENID));
        // The token handed to the listener must be the one stored under TOKEN.
        assertEquals(success.get(LoginListener.LoginDataKey.WXTOKEN), store().getString(WeChatLogin.WechatDataKey.TOKEN, ""));
    }

    @Test
    public void storedLoginAnswersWithoutRequestAfterNewInit() throws Exception {
        loginThroughWeChat();
        Map<String, String> first = success;
        // Counted so the test can show that a stored login makes no HTTP request.
        int requests = server.requestCount();
        success = null;

        // After a fresh init, null extras and a null type still log in from storage, and do so
        // synchronously, so success is set before the next line.
        SimpleSDK.init(game, APP_ID, SECRET);
        SimpleSDK.login(null, null, listener);

        assertEquals(first, success);
        assertEquals(requests, server.requestCount());
        // No activity was started, so WeChat was not asked again.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        loginThroughWeChat();
        String oldToken = success.get(LoginListener.LoginDataKey.WXTOKEN);
        success = null;
        // The expiry is stored in seconds, so writing currentTimeMillis()/1000 makes the stored
        // token count as expired from now on.
        store().edit().putLong(WeChatLogin.WechatDataKey.EXSPIRES_TIME, System.currentTimeMillis() / 1000).commit();

        SimpleSDK.init(game, APP_ID, SECRET);
        SimpleSDK.login(null, null, listener);
        // The refresh goes over HTTP, so the test waits for its result.
        TestSupport.idleUntil(() -> success != null || failure != null);

        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(server.openid(), success.get(LoginListener.LoginDataKey.WXOPENID));
        // The refreshed token differs from the old one and replaces it in storage, while the
        // openid stays the same.
        assertNotEquals(oldToken, success.get(LoginListener.LoginDataKey.WXTOKEN));
        assertEquals(success.get(LoginListener.LoginDataKey.WXTOKEN), store().getString(WeChatLogin.WechatDataKey.TOKEN, ""));
    }

    @Test
    public void switchAccountAsksWeChatAgain() throws Exception {
        loginThroughWeChat();
        // startLogin asserts that WeChatLoginActivity starts again, so the switch-account flag
        // bypasses the stored token.
        startLogin(Collections.<String, Object>singletonMap(SimpleSDK.LoginParamKey.SWITCH_ACCOUNT, true));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // WeChat: the user cancelled.
        startLogin(null);
        // A cancel answer is reported at once with no HTTP call, so no wait is needed.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("\u53d6\u6d88\u5fae\u4fe1\u6388\u67437", failure);

        // The server: a code it never issued.
        failure = null;
        startLogin(null);
        // WeChat says OK but passes a code the server never issued; the server's "invalid code"
        // message reaches the listener.
        answer(BaseResp.ErrCode.ERR_OK, "unknown-code");
        TestSupport.idleUntil(() -> failure != null);
        assertEquals("invalid code", failure);

        // Back from WeChat with no answer.
        failure = null;
        ActivityController<WeChatLoginActivity> login = startLogin(null);
        // Pausing and resuming with no answer acts as the user returning from WeChat empty-handed,
        // which fails with a message different from the cancel one.
        login.pause().resume();
        assertEquals("\u53d6\u6d88\u5fae\u4fe1\u6388\u67438", failure);
        assertNull(success);
    }
}
