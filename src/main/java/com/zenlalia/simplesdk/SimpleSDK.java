/*
 * Static facade a game calls for WeChat login and share, progress dialogs, toasts, clipboard copy
 * and paste, device id and location data. init must run first: it stores the game activity that
 * login and showToast later use, initialises NoHttp and WeChat login and share with the app id and
 * secret, and starts location tracking. Login and share wrap the caller's listener in the matching
 * WeChat listener and forward its results. All state is static, so one game activity and at most
 * one progress dialog are held at a time.
 */
package com.zenlalia.simplesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenlalia.simplesdk.bean.AppShare;
import com.zenlalia.simplesdk.utils.LocationUtil;
import com.zenlalia.simplesdk.utils.SDKNetworkUtils;
import com.zenlalia.simplesdk.utils.Util;
import com.zenlalia.simplesdk.wechat.WeChatLogin;
import com.zenlalia.simplesdk.wechat.WeChatShare;
import com.yolanda.nohttp.NoHttp;

import java.util.HashMap;
import java.util.Map;

public class SimpleSDK {

    /**
     * Set only by init; login and showToast read it, so calling them before init fails with a null
     * reference.
     */
    private static Activity gameActivity;

    /**
     * The single dialog showProgress creates; it is replaced on each call and cleared by
     * closeProgress.
     */
    private static ProgressDialog dialog;

    /**
     * 做一些初始化
     */
    public static void init(Activity activity, String sdkAppId, String sdkAppSecret) {
        gameActivity = activity;

        //nohttp
        NoHttp.initialize(activity.getApplication());

        WeChatLogin.init(activity, sdkAppId, sdkAppSecret);
        WeChatShare.init(activity, sdkAppId);

        SDKNetworkUtils.getIP(null);

        //启动定位
        LocationUtil.init(activity.getApplicationContext());
        // LocationUtil receives the application context before startLocation runs.
        LocationUtil.startLocation();
    }

    /**
     * Normalises null arguments, logs the request and dispatches by login type; WECHAT is the only
     * type, and a null type also resolves to it.
     */
    public static void login(Map<String, Object> extra, LoginType loginType, final LoginListener listener) {
        if (extra == null) {
            extra = new HashMap<String, Object>();
        }
        if (loginType == null) {
            loginType = LoginType.WECHAT;
        }

        // Builds the log suffix, e.g. extra {switch_account=true} gives
        // "login:loginType=WECHAT,switch_account=true", and an empty map gives just
        // "login:loginType=WECHAT".
        StringBuilder extraStr = new StringBuilder("");
        for (Map.Entry<String, Object> entry : extra.entrySet()) {
            extraStr.append(",")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        Log.i("SimpleSDK", "login:loginType=" + loginType.name() + extraStr.toString());

        switch (loginType) {
            case WECHAT:
                wxLogin(extra, listener);
                break;
            default:
        }
    }

    /**
     * Reads the switch-account flag from extra, defaulting to false when absent; a value that is
     * not a Boolean fails the cast with ClassCastException.
     */
    private static void wxLogin(Map<String, Object> extra, final LoginListener listener) {
        Object obj = extra.get(LoginParamKey.SWITCH_ACCOUNT);
        if (obj == null) {
            obj = false;
        }

        // Converts WeChat's token and openid into the map form LoginListener expects, keyed by
        // WXTOKEN and WXOPENID; a failure passes its message through unchanged.
        WeChatLogin.login(gameActivity, (Boolean) obj, new WeChatLogin.WeChatLoginListener() {
            @Override
            public void onSuccess(String token, String openid) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(LoginListener.LoginDataKey.WXTOKEN, token);
                map.put(LoginListener.LoginDataKey.WXOPENID, openid);
                listener.onSuccess(map);
            }
            @Override
            public void onFail(String errmsg) {
                listener.onFail(errmsg);
            }
        });
    }

    /**
     * Dismisses and drops any existing dialog first so only one is shown; the new one closes on
     * back press but not on outside taps, and the cancel listener is attached only when given.
     */
    public static void showProgress(Context ctx, String msg, final DialogInterface.OnCancelListener onCancelListener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        if (onCancelListener != null)
            dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }
    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog stays referenced
     * until showProgress replaces it.
     */
    public static void closeProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * 分享
     */
    public static void share(final Activity activity, AppShare share, final ShareListener listener) {
        // A null listener makes the call return with only a log entry, since there is nowhere to
        // report the failure.
        if (listener == null) {
            Log.d("AppSdk", "share(),listener==null");
            return;
        }

        // A null share is reported to the listener as a failure.
        if (share == null) {
            Log.d("AppSdk", "AppShare不能为null");
            listener.onFail("AppShare不能为null");
            return;
        }
        Log.d("AppSdk", "WXShare: "+share.toString());
        final String url = share.getUrl();
        final String title = share.getTitle();
        final String desc = share.getDesc();
        final String picPath = share.getPicPath();
        final String shareWay = share.getShareWay();
        final String shareType = share.getShareType();

        // Adapts WeChatShare's callbacks to the caller's ShareListener, passing messages through
        // unchanged.
        final WeChatShare.WeChatShareListener mWeChatShareListener = new WeChatShare.WeChatShareListener() {
            @Override
            public void onSuccess(String errmsg) {
                listener.onSuccess(errmsg);
            }

            @Override
            public void onFail(String errmsg) {
                listener.onFail(errmsg);
            }
        };

        // The WeChat share calls run on a new background thread, so this method returns before the
        // share completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // shareWay must not be null, since equals is called on it; way_wechat_large_image
                // shares only the image at picPath, and any other value shares a web page built
                // from url, title, desc and picPath.
                if (shareWay.equals("way_wechat_large_image")) {
                    WeChatShare.shareImg(picPath, shareType, mWeChatShareListener);
                } else {
                    WeChatShare.shareWebpageUrl(url, title, desc, picPath, shareType, mWeChatShareListener);
                }
            }
        }).start();
    }

    /**
     * 获取设备id
     */
    public static String getDeviceID(Context context) {
        return Util.getDeviceID(context);
    }

    public enum LoginType {
        WECHAT,
    }

    public interface LoginParamKey {
        String SWITCH_ACCOUNT = "switch_account";
    }

    /**
     * Posts the toast to the UI thread so callers may use any thread; needs init to have set
     * gameActivity.
     */
    public static void showToast(final String msg) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 复制字符串到粘贴板
     */
    public static void copyToClipboard(final Activity activity, final String content) {
        Log.d("appsdk", "copyToClipboard(),activity="+activity+",content="+content);
        // A null activity, or content that is null or empty, only logs and returns.
        if (activity == null) {
            Log.d("appsdk", "复制到粘贴板失败，参数有误");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("appsdk", "复制到粘贴板失败，参数有误");
            return;
        }

        // Clipboard write and toast run on the UI thread, so the method may return before the copy
        // happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("appsdk", content);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity.getApplicationContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 从粘贴板中粘贴
     */
    public static String pasteFromClipboard(final Activity activity) {
        Log.d("appsdk", "copyToClipboard(),activity="+activity);
        // Returns null when the activity is null, the clipboard is empty or the clip is not plain
        // text; otherwise the text of the clip's first item.
        if (activity == null) {
            Log.d("appsdk", "粘贴失败，参数有误");
            return null;
        }

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(clipboard.hasPrimaryClip())) {
            return null;
        }

        ClipDescription description = clipboard.getPrimaryClipDescription();
        if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            return item.getText().toString();
        }

        return null;
    }

    /**
     * 获取经纬度
     */
    public static String getLongitudeLatitude() {
        return LocationUtil.getLongitudeLatitude();
    }
    public static String getLongitude() {
        return LocationUtil.getLongitude();
    }
    public static String getLatitude() {
        return LocationUtil.getLatitude();
    }

    /**
     * 获取定位信息
     * 纬度,经度,省份,城市,国家,城市代码,区县
     */
    public static String getLocationInfo() {

        // Joins seven fields as latitude, longitude, province, city, country, city code, district;
        // a null field appears as the text null, e.g. "30.1,120.2,null,null,null,null,null".
        String latitude = LocationUtil.getLatitude();
        String longitude = LocationUtil.getLongitude();

        String province = LocationUtil.getLocalProvince();
        String city = LocationUtil.getLocalCity();
        String district = LocationUtil.getDistrict();
        String country = LocationUtil.getCountry();

        String cityCode = LocationUtil.getCityCode();

        return latitude + "," + longitude + "," + province + "," + city + ","
                + country + "," + cityCode + "," + district;
    }

    /**
     * Listener form of the string getter above; LocationUtil decides when the listener is called.
     */
    public static void getLongitudeLatitude(LocationUtil.GetLocationListener listener) {
        LocationUtil.getLongitudeLatitude(listener);
    }

    /**
     * The Double arguments are unboxed, so a null one throws NullPointerException; distanceBetween
     * writes the distance into results[0], which is widened from float to double on return.
     */
    public static double calculateLineDistance(Double latitude1, Double longitude1, Double latitude2,
                                                 Double longitude2) {
        // Metres between the two points.
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    public static boolean isWxAppInstall() {
        return WeChatLogin.isWxAppInstall();
    }

}
