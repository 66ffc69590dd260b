/*
 * Shares a web link or a local image to a WeChat chat or the timeline through the open SDK. init
 * must run first: it creates and registers the api that both share methods send through. Each
 * share call stores its listener in a static field, reports bad input to it at once, builds a
 * thumbnail from the picture and sends a SendMessageToWX request. The SDK's response is passed to
 * wxCallback, which reports it and clears the listener, so only the latest share is tracked.
 */
package com.zenlalia.simplesdk.wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalia.simplesdk.utils.Util;

import java.io.File;

/**
 * 微信分享
 */
public class WeChatShare {

    private static final String TAG = WeChatShare.class.getSimpleName();
    public static final String TYPE_WECHAT_SESSION = "type_wechat_session";
    public static final String TYPE_WECHAT_TIMELINE = "type_wechat_timeline";
    public static final String WAY_WECHAT_WEBPAGE_URL = "way_wechat_webpage_url";
    public static final String WAY_WECHAT_LARGE_IMAGE = "way_wechat_large_image";

    private static Context appContext;
    private static IWXAPI api;
    public static WeChatShareListener shareListener;


    /**
     * 注册到微信
     */
    public static void init(Context context, String appId) {
        appContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(appContext, appId, true);
        api.registerApp(appId);
    }

    /**
     * 构建一个唯一标识
     */
    private static String buildTransaction(final String type) {
        // Unique per call only by time: a null type gives the millisecond count alone, otherwise
        // the type is prefixed, such as webpage followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信分享网络链接
     */
    public static void shareWebpageUrl(final String url,
                                       final String title, final String desc,
                                       final String imgPath,
                                       final String scene,
                                       WeChatShareListener _listener) {
        Log.i(TAG, "shareWebpageUrl");

        // The listener must be non-null: the early failures below call it directly.
        shareListener = _listener;

        if (TextUtils.isEmpty(url)) {
            shareListener.onFail("url\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        Bitmap bitmap = null;
        boolean needRecycle = false;    // 只回收从文件解析出的图片, 应用图标不回收
        // An empty path or a missing file falls back to the app icon, failing only if no icon can
        // be had; an existing file is decoded instead.
        if (TextUtils.isEmpty(imgPath)) {                    // 图片imgPath为空
            bitmap = getApplicationIcon(appContext);
            if (bitmap == null) {
                shareListener.onFail("\u65e0\u56fe\u7247\u4f7f\u7528");
                return;
            }

        } else {
            File file = new File(imgPath);
            if (file.exists()) {            // 图片存在
                // decodeFile yields null for an unreadable image, which the check below reports.
                bitmap = BitmapFactory.decodeFile(imgPath);
                needRecycle = true;
            } else {                        // 图片不存在
                bitmap = getApplicationIcon(appContext);
                if (bitmap == null) {
                    shareListener.onFail("\u65e0\u56fe\u7247\u4f7f\u7528");
                    return;
                }
            }
        }

        // A recycled bitmap is refused too, since it has no pixels to scale.
        if (bitmap == null || bitmap.isRecycled()) {        // bitmap无法解析
            shareListener.onFail("\u56fe\u7247\u9519\u8bef");
            return;
        }

        // zoomImg stretches to exactly 100 x 100 without keeping the aspect ratio: a 200 x 50
        // picture is scaled by 0.5 and 2.
        Bitmap thumb = zoomImg(bitmap, 100, 100); // 缩放
        // Recycled only when zoomImg made a new bitmap; for a source already 100 x 100 the
        // thumbnail is the same object and must stay alive.
        if (needRecycle && thumb != bitmap) {
            bitmap.recycle();
        }

        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Any scene other than TYPE_WECHAT_TIMELINE, null included, goes to a chat.
        if (TYPE_WECHAT_TIMELINE.equals(scene)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The outcome arrives later through wxCallback, which reports to the listener stored
        // above.
        api.sendReq(req);
    }

    /**
     * 微信分享的回调
     *
     * @param resp
     */
    public static void wxCallback(SendMessageToWX.Resp resp) {
        Log.i(TAG, "wxCallback:errStr=" + resp.errStr);
        Log.i(TAG, "wxCallback:errCode=" + resp.errCode);

        // Without a listener the response is only logged; clearing it afterwards means each share
        // reports at most once.
        if (shareListener == null) return;

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            shareListener.onSuccess("success");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            shareListener.onFail("\u53d6\u6d88\u5fae\u4fe1\u5206\u4eab");
        } else {
            shareListener.onFail(resp.errStr);
        }
        shareListener = null;
    }


    /**
     * 微信分享图片
     *
     * @param imagePath
     * @param shareScene : TYPE_WECHAT_TIMELINE 朋友圈, 其他值为聊天界面
     */
    public static void shareImg(String imagePath, String shareScene, WeChatShareListener _listener) {
        Log.i(TAG, "shareImg");

        shareListener = _listener;

        // As in shareWebpageUrl, the listener must be non-null for these early failures.
        if (TextUtils.isEmpty(imagePath)) {
            shareListener.onFail("\u56fe\u7247\u5730\u5740\u4e3a\u7a7a");
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            shareListener.onFail("\u56fe\u7247\u5730\u5740\u9519\u8bef");
            return;
        }

        int thumbSize = 100;
        //得到原图的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels; an unreadable file leaves
        // width or height not positive and is refused below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        //得到缩略图的大小
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            shareListener.onFail("\u56fe\u7247\u89e3\u6790\u9519\u8bef");
            return;
        }
        // The thumbnail keeps the aspect ratio with its longer side at 100 px: 800 x 600 gives
        // rate 1.333, width 100 and height 75; 600 x 800 gives height 100 and width 75; a square
        // takes the else branch and becomes 100 x 100.
        float rate = (float) bitmapWidth / bitmapHeight;
        int dstHeight, dstWidth;
        if (bitmapWidth > bitmapHeight) {
            dstWidth = thumbSize;
            dstHeight = (int) (dstWidth / rate);
        } else {
            dstHeight = thumbSize;
            dstWidth = (int) (dstHeight * rate);
        }
        Log.i("WechatShare", "bitmapWidth=" + bitmapWidth + ",bitmapHeight=" + bitmapHeight + ",rate" + rate + ",dstHeight=" + dstHeight + ",dstWidth=" + dstWidth);


        //解析原图
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (bmp == null) {
            shareListener.onFail("\u56fe\u7247\u9519\u8bef");
            return;
        }

        // The full image object is made from bmp before the thumbnail step below, which may
        // recycle bmp.
        WXImageObject wxImageObject = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;


        //构造一个Req
        Bitmap temp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
        // bmp is released only if scaling produced a different bitmap.
        if (temp != bmp) bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(temp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Here the transaction is the millisecond count alone, with no type prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (WeChatShare.TYPE_WECHAT_TIMELINE.equals(shareScene)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        //调用api接口发送数据到微信
        api.sendReq(req);
    }


    /**
     * 缩放图片
     */
    private static Bitmap zoomImg(final Bitmap bm, final int newWidth, final int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Each axis gets its own factor: a 48 x 48 icon gives about 2.083 for both, a 400 x 200
        // image gives 0.25 and 0.5.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The source is left untouched, and when no scaling is needed the result is the source
        // itself, which the caller must not recycle then.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }


    /**
     * Returns null when the package info or the icon is missing. A BitmapDrawable hands back its
     * own bitmap, which is why shareWebpageUrl never recycles the icon; every other drawable takes
     * the drawing path below.
     */
    private static Bitmap getApplicationIcon(final Context context) {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到应用信息
            return null;
        }
        Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        // An adaptive or vector icon is drawn into a bitmap of its own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * onSuccess receives the fixed success text from wxCallback; onFail receives either an
     * input-check message or the SDK's errStr.
     */
    public interface WeChatShareListener {
        void onSuccess(String msg);

        void onFail(String codeMsg);
    }
}
