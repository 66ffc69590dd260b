/*
 * Runs WeChat OAuth login and keeps its credentials between launches, all in static state shared
 * by every caller. init must come first: it stores the app id, secret and context, loads the saved
 * credentials into a LoginCache and registers the SDK api. login then reports the cached token at
 * once, refreshes it over HTTP, or starts WeChatLoginActivity, which sends the authorization
 * request. The SDK response comes to wxCallback, which closes that activity and trades the code
 * for tokens in getToken. Each successful token reply is saved through setLoginCache before the
 * single stored listener, replaced by each login call, hears onSuccess.
 */
package com.zenlalia.simplesdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalia.simplesdk.SimpleSDK;
import com.zenlalia.simplesdk.bean.WXAuthBean;
import com.zenlalia.simplesdk.utils.DataManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 微信授权登录
 */
public class WeChatLogin {

    /**
     * Context given to init; used for progress dialogs and the install check, and cast to Activity
     * when a refresh error forces new authorization, so in that case it must be an Activity.
     */
    private static Context gameContext;
    private static String TAG = WeChatLogin.class.getSimpleName();
    public static String APP_ID = "";                           // appID
    public static String APP_SECRET = "";                       // 密钥
    /**
     * Base of the OAuth endpoints; getToken appends access_token and refreshToken appends
     * refresh_token, each followed by its query string.
     */
    public static String API_URL = "https://api.weixin.qq.com/sns/oauth2/"; // 微信授权接口地址
    /**
     * Created by regToWx during init; wxAuth sends through it, so it is null until init has run.
     */
    public static IWXAPI api = null;                            // IWXAPI是第三方app和微信通信的openapi接口
    /**
     * Set by WeChatLoginActivity.onCreate; endActivity finishes whatever activity it points to.
     */
    public static WeChatLoginActivity loginActivity = null;
    /**
     * Null until init; loadLoginCache fills it and setLoginCache overwrites it after each
     * successful token reply.
     */
    private static LoginCache loginCache;                            // 登陆信息缓存
    /**
     * Only one listener is kept; a second login call before the first completes sends every
     * pending callback to the new listener.
     */
    private static WeChatLoginListener listener;
    private static DataManager dataManager = null;
    /**
     * Set to true by WeChatLoginActivity when it sends the request; its onResume reads it to
     * detect a return without an answer.
     */
    private static boolean isAuthing = false;                   // 是否正在微信授权

    /**
     * Preference keys; setLoginCache writes each LoginCache field under one of these and
     * loadLoginCache reads it back under the same key.
     */
    public interface WechatDataKey {
        String TOKEN = "wx_token";
        String OPENID = "wx_openid";
        String EXSPIRES_TIME = "wx_expires_time";
        String REFRESH_TOKEN = "wx_refresh_token";
        String RT_EXSPIRES_TIME = "wx_rt_expires_time";
    }


    /**
     * 初始化缓存的数据
     */
    public static void init(Context context, String appID, String secret) {
        APP_ID = appID;
        APP_SECRET = secret;
        gameContext = context;
        // dataManager must be assigned before loadLoginCache, which reads from it, and APP_ID
        // before regToWx, which registers it.
        dataManager = DataManager.getInstance(context);

        loadLoginCache();                // 初始化登录凭证信息
        regToWx(context);                // 注册到微信
    }


    /**
     * 初始化缓存token
     */
    private static void loadLoginCache() {
        // Absent keys yield empty strings and zero times, so on first run the refresh token is
        // empty and login goes straight to reAuth.
        loginCache = new LoginCache();
        loginCache.token = dataManager.getString(WechatDataKey.TOKEN, "");
        loginCache.openid = dataManager.getString(WechatDataKey.OPENID, "");
        loginCache.expiresTime = dataManager.getLong(WechatDataKey.EXSPIRES_TIME, 0);
        loginCache.refreshToken = dataManager.getString(WechatDataKey.REFRESH_TOKEN, "");
        loginCache.rtExpiresTime = dataManager.getLong(WechatDataKey.RT_EXSPIRES_TIME, 0);

        Log.i(TAG, "loginCache:" + loginCache.toString());
    }


    /**
     * 存储用户凭证信息
     *
     * @param bean
     */
    private static void setLoginCache(WXAuthBean bean) {
        // 1. 更新存储用户的登录凭证
        loginCache.token = bean.access_token;                 // 接口调用凭证
        loginCache.openid = bean.openid;
        // The refresh token is replaced as well, so later refreshes use the one from the newest
        // reply.
        loginCache.refreshToken = bean.refresh_token;             // 刷新token凭证

        // 2.1 计算用户的登录凭证的过期时间
        loginCache.expiresTime = System.currentTimeMillis() / 1000 + bean.expires_in;

        // 2.2 计算用户的刷新登陆凭证的过期时间(秒)
        int aMonth = 60 * 60 * 24 * 29;
        // Both times are epoch seconds: with now at 1,000,000 s and expires_in 7200, the token
        // expires at 1,007,200. The refresh token gets a fixed 29 days, 2,505,600 s, counted from
        // this save and not taken from the reply.
        loginCache.rtExpiresTime = System.currentTimeMillis() / 1000 + aMonth;

        // 3. 存储用户登录凭证
        dataManager.saveString(WechatDataKey.TOKEN, loginCache.token);
        dataManager.saveString(WechatDataKey.OPENID, loginCache.openid);
        dataManager.saveString(WechatDataKey.REFRESH_TOKEN, loginCache.refreshToken);

        // 4. 存储过期时间
        dataManager.saveLong(WechatDataKey.EXSPIRES_TIME, loginCache.expiresTime);
        dataManager.saveLong(WechatDataKey.RT_EXSPIRES_TIME, loginCache.rtExpiresTime);

        // The in-memory copy was updated first, so the new values are usable at once; the five
        // saves are followed by one asyncCommit.
        dataManager.asyncCommit();
    }

    /**
     * 登录凭证是否失效
     */
    private static boolean tokenIsValid() {
        Log.d(TAG, "tokenIsValid:expTime=" + loginCache.expiresTime + ", SystemTime=" + System.currentTimeMillis() / 1000);
        // A token counts as valid only with more than 300 s left: expiresTime 1,007,200 at now
        // 1,006,950 leaves 250, so login refreshes instead of handing out a token about to lapse.
        // The zero default fails this test.
        return loginCache.expiresTime - System.currentTimeMillis() / 1000 > 300;
    }

    /**
     * 刷新登录凭证是否失效
     *
     * @return
     */
    private static boolean refreshTokenIsValid() {
        Log.d(TAG, "tokenIsValid:rtexpTime=" + loginCache.rtExpiresTime + ", SystemTime=" + System.currentTimeMillis() / 1000);
        // Any positive remainder is enough here, with no margin; the zero default fails, sending
        // login to reAuth.
        return loginCache.rtExpiresTime - System.currentTimeMillis() / 1000 > 0;
    }

    /**
     * 注册
     */
    private static void regToWx(Context context) {
        // Registers with the application context; the true argument asks the SDK to check
        // signatures.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }


    /**
     * 微信登陆
     */
    public static void login(Activity activity, boolean forceReAuth, WeChatLoginListener _listener) {
        // Stored before branching because refresh and authorization report later, asynchronously,
        // through this field.
        listener = _listener;
        if (forceReAuth) {
            // Forced re-authorization ignores the cache; otherwise the checks below go from
            // refresh token presence, to its expiry, to the access token's expiry.
            reAuth(activity);
        } else {

            // 1. 凭证存在?
            if (!TextUtils.isEmpty(loginCache.refreshToken)) {

                // 2. 刷新登陆凭证有效?
                if (refreshTokenIsValid()) {

                    // 3. 登录凭证有效?
                    if (tokenIsValid()) {
                        // Cached token still usable: success is reported synchronously, with no
                        // network request.
                        listener.onSuccess(loginCache.token, loginCache.openid); // 通知游戏:登陆成功
                    } else {
                        // Refresh token valid but access token near expiry: the result reaches the
                        // listener later from refreshToken's HTTP callbacks.
                        refreshToken(); // 刷新登录凭证
                    }
                } else {

                    // 刷新登录失效, 重新授权
                    reAuth(activity);
                }
            } else {

                // 登录凭证不存在, 重新授权
                reAuth(activity);
            }
        }
    }


    /**
     * 重新授权登录微信
     */
    private static void reAuth(Activity activity) {
        // The caller's onActivityResult receives request code 3 with the RESULT_OK that
        // endActivity sets, whatever the outcome.
        Intent intent = new Intent(activity, WeChatLoginActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 微信授权
     */
    public static void wxAuth() {
        // Called by WeChatLoginActivity.onCreate; sends the snsapi_userinfo scope and the current
        // milliseconds as state, and the SDK response is handled by wxCallback.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "" + new Date().getTime();
        api.sendReq(req);
    }


    /**
     * 微信授权的回调
     *
     * @param resp
     */
    public static void wxCallback(SendAuth.Resp resp) {
        Log.i(TAG, "wxCallback:" + resp.errStr);

        /**
         * 重新授权登陆的回调----------------------------------------
         */
        endActivity();

        // The activity was already finished above in every case. Only ERR_OK carries a one-time
        // code, which getToken trades for tokens; the listener hears that result later.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // 授权成功
            getToken(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户取消授权
            // The null checks cover responses arriving before any login set a listener; cancel
            // gets a fixed message, other errors pass the SDK's errStr.
            if (listener != null) listener.onFail("\u53d6\u6d88\u5fae\u4fe1\u6388\u67437");
        } else {                        // 其他错误
            if (listener != null) listener.onFail(resp.errStr);
        }
    }

    /**
     * 获取授权登录的access_token
     *
     * @param code WxCallback微信的返回码
     */
    private static void getToken(String code) {
        // Authorization-code exchange: the app secret and the one-time code go into the query
        // string of the request URL.
        String url = API_URL + "access_token?appid=" + APP_ID
                + "&secret=" + APP_SECRET
                + "&code=" + code
                + "&grant_type=authorization_code";
        Log.i(TAG, "getToken:appid=" + APP_ID);

        final Request request = NoHttp.createJsonObjectRequest(url);
        // A new queue is made per call; the what value 16 is handed to every callback but never
        // inspected.
        RequestQueue mRequestQueue = NoHttp.newRequestQueue();
        mRequestQueue.add(16, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                // The progress dialog opened here is closed in onFinish, after success or failure.
                SimpleSDK.showProgress(gameContext, "\u83b7\u53d6\u6388\u6743\u4fe1\u606f...", null);
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {

                WXAuthBean bean = new WXAuthBean();
                JSONObject jsonObject = response.get();

                try {
                    // An errcode field marks an error reply; errmsg goes to onFail and the cache
                    // is left unchanged.
                    if (jsonObject.has("errcode")) {
                        bean.errcode = jsonObject.getInt("errcode");
                        bean.errmsg = jsonObject.getString("errmsg");
                        if (listener != null) listener.onFail(bean.errmsg);
                    } else {

                        // 获取授权信息并存储
                        bean.access_token = jsonObject.getString("access_token");
                        bean.expires_in = jsonObject.getLong("expires_in");
                        bean.refresh_token = jsonObject.getString("refresh_token");
                        bean.openid = jsonObject.getString("openid");
                        bean.scope = jsonObject.getString("scope");

                        // Saved before onSuccess so a later login call finds this token in the
                        // cache.
                        setLoginCache(bean);
                        if (listener != null) listener.onSuccess(bean.access_token, bean.openid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                Log.d(TAG, "getToken,\u7f51\u7edc\u9519\u8bef:" + exception.toString());
                // Network failures report a fixed message and call endActivity again.
                if (listener != null) listener.onFail("\u7f51\u7edc\u9519\u8bef");
                endActivity();
            }

            @Override
            public void onFinish(int what) {
                SimpleSDK.closeProgress();
            }
        });
    }

    /**
     * 刷新获取登录的token
     */
    private static void refreshToken() {
        // Refresh uses the stored refresh token and, unlike getToken, no app secret.
        String url = API_URL + "refresh_token?appid=" + APP_ID
                + "&grant_type=refresh_token"
                + "&refresh_token=" + loginCache.refreshToken;
        Request request = NoHttp.createJsonObjectRequest(url);
        RequestQueue mRequestQueue = NoHttp.newRequestQueue();
        mRequestQueue.add(16, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                SimpleSDK.showProgress(gameContext, "\u83b7\u53d6\u6388\u6743\u4fe1\u606f...", null);
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                WXAuthBean authBean = new WXAuthBean();
                JSONObject jsonObject = response.get();
                try {
                    if (jsonObject.has("errcode")) {
                        authBean.errcode = jsonObject.getInt("errcode");
                        authBean.errmsg = jsonObject.getString("errmsg");

                        // 40001 / 40030: 重新授权
                        if (authBean.errcode == 40001 || authBean.errcode == 40030) {
                            // Only these two codes restart authorization, through gameContext as
                            // an Activity, with no listener call now; the listener hears from the
                            // new authorization instead. Any other errcode is reported as failure.
                            reAuth((Activity) gameContext);
                        } else {
                            if (listener != null) {
                                listener.onFail(authBean.errmsg);
                            }
                        }
                    } else {
                        authBean.access_token = jsonObject.getString("access_token");
                        authBean.expires_in = jsonObject.getLong("expires_in");
                        authBean.refresh_token = jsonObject.getString("refresh_token");
                        authBean.openid = jsonObject.getString("openid");
                        authBean.scope = jsonObject.getString("scope");

                        // 获取授权信息并存储
                        setLoginCache(authBean);

                        if (listener != null) {
                            listener.onSuccess(authBean.access_token, authBean.openid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

                Log.d(TAG, "refreshToken,\u7f51\u7edc\u9519\u8bef:" + exception.toString());
                if (listener != null) listener.onFail("\u7f51\u7edc\u9519\u8bef");
                endActivity();
            }

            @Override
            public void onFinish(int what) {
                SimpleSDK.closeProgress();
            }
        });
    }


    /**
     * 是否正在微信授权
     *
     * @return
     */
    public static boolean isAuthing() {
        // Read by WeChatLoginActivity.onResume to tell whether the request it sent is still
        // waiting.
        return isAuthing;
    }

    public static void setAuthing(boolean authing) {
        isAuthing = authing;
    }

    /**
     * Called when the login activity resumes while isAuthing is still true; reports cancellation
     * to the listener and closes the activity.
     */
    public static void noAuth() {
        if (listener != null) listener.onFail("\u53d6\u6d88\u5fae\u4fe1\u6388\u67438");
        endActivity();
    }


    /**
     * onSuccess gets the access token and openid, from the cache or a fresh reply; onFail gets an
     * error text.
     */
    public interface WeChatLoginListener {
        void onSuccess(String token, String openId);

        void onFail(String msg);
    }



    /**
     * 判断微信是否安装
     */
    public static boolean isWxAppInstall() {

        // gameContext comes from init, so init must run before this check.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(gameContext, APP_ID);
        // First the SDK is asked whether WeChat is installed with an API level of at least the
        // open SDK's Build.SDK_INT; if not, the installed package names are scanned for
        // com.tencent.mm, so an installed app with an older API still counts.
        boolean installed = mWxApi.isWXAppInstalled() && mWxApi.getWXAppSupportAPI() >= Build.SDK_INT;
        if (!installed) {
            List<PackageInfo> packageInfos = gameContext.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        installed = true;
                        break;
                    }
                }
            }
        }
        return installed;
    }

    /**
     * 结束微信授权的activity
     */
    public static void endActivity() {
        // Does nothing if no login activity was created; otherwise it returns RESULT_OK with a
        // fromActivity extra whether login succeeded or not.
        if (loginActivity != null) {

            Intent intent = new Intent();
            intent.putExtra("fromActivity", "SplashAdShowActivity");
            loginActivity.setResult(Activity.RESULT_OK, intent);
            loginActivity.finish();
        }
    }
}
