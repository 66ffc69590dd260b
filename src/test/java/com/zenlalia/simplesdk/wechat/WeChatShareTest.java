/*
 * Runs SimpleSDK.share with a signed WeChat installed and captures the activity Intent sent to
 * com.tencent.mm. The test decodes that Intent back into a SendMessageToWX.Req to check what was
 * shared, and replays WeChat's answers into WXEntryActivity. Pictures are real PNG files in the
 * cache dir, so the share code reads and decodes files as it would on a device. The tests cover
 * web pages with a given picture or the app icon as thumbnail, a large image to the timeline, and
 * inputs that must fail before anything is sent.
 */
package com.zenlalia.simplesdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.cyvono.game.bengda.R;
import com.cyvono.game.bengda.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.zenlalia.simplesdk.ShareListener;
import com.zenlalia.simplesdk.SimpleSDK;
import com.zenlalia.simplesdk.TestSupport;
import com.zenlalia.simplesdk.bean.AppShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    private static final String APP_ID = "wx0123456789";

    private Application app;
    private Activity game;
    private String success;
    private String failure;

    private final ShareListener listener = new ShareListener() {
        @Override
        public void onSuccess(String msg) {
            success = msg;
        }

        @Override
        public void onFail(String errmsg) {
            failure = errmsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSDK.init(game, APP_ID, "secret");
        // Signed, so the SDK's signature check passes and the share Intent is actually sent.
        TestSupport.installWeChat(true);
    }

    private String picture(int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), "share.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, since the tests only check that bytes or an image object
        // arrive.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private AppShare share(String url, String picPath, String shareWay, String shareType) {
        AppShare share = new AppShare();
        share.setUrl(url);
        share.setTitle("Title");
        share.setDesc("Desc");
        share.setPicPath(picPath);
        share.setShareWay(shareWay);
        share.setShareType(shareType);
        return share;
    }

    /** Shares, then gives back what reached WeChat. */
    private SendMessageToWX.Req sent(AppShare share) throws InterruptedException {
        SimpleSDK.share(game, share, listener);
        Intent[] started = new Intent[1];
        // The Intent may appear only after background work, so the test polls until one is
        // recorded; the lambda stores it in an array because a captured local must be effectively
        // final.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", started[0].getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle reads back the fields the SDK wrote into the extras, giving the request
        // WeChat would receive.
        req.fromBundle(started[0].getExtras());
        return req;
    }

    private void answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        TestSupport.answerAsWeChat(WXEntryActivity.class, APP_ID, resp);
    }

    @Test
    public void webPageWithPictureReachesWeChat() throws Exception {
        // A null shareType sends the message to the chat scene, WXSceneSession.
        SendMessageToWX.Req req = sent(share("https://example.com/game", picture(200, 100), WeChatShare.WAY_WECHAT_WEBPAGE_URL, null));

        assertEquals("Title", req.message.title);
        // The 200x100 picture becomes the thumbnail bytes.
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        answer(BaseResp.ErrCode.ERR_OK);
        // An OK answer is reported to onSuccess with the text "success".
        assertEquals("success", success);
    }

    @Test
    public void webPageWithoutPictureUsesTheAppIcon() throws Exception {
        // With no picPath the thumbnail comes from the app's icon, so a drawable is registered as
        // that icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));

        SendMessageToWX.Req req = sent(share("https://example.com/game", null, WeChatShare.WAY_WECHAT_WEBPAGE_URL, null));

        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void webPageWithAnAdaptiveAppIcon() throws Exception {
        ShapeDrawable background = new ShapeDrawable();
        background.setIntrinsicWidth(108);
        background.setIntrinsicHeight(108);
        // An adaptive icon has no bitmap of its own; the 108x108 background gives it an intrinsic
        // size, and the thumbnail must still come out non-empty.
        Drawable icon = new AdaptiveIconDrawable(background, new ColorDrawable(Color.BLUE));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);

        SendMessageToWX.Req req = sent(share("https://example.com/game", null, WeChatShare.WAY_WECHAT_WEBPAGE_URL, null));

        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void largeImageToTheTimeline() throws Exception {
        SendMessageToWX.Req req = sent(share(null, picture(400, 200), WeChatShare.WAY_WECHAT_LARGE_IMAGE, WeChatShare.TYPE_WECHAT_TIMELINE));

        // The large-image way sends the picture itself as a WXImageObject, not as a web page.
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancel answer gives onFail with the fixed cancel text.
        assertEquals("\u53d6\u6d88\u5fae\u4fe1\u5206\u4eab", failure);
    }

    @Test
    public void badSharesFail() throws Exception {
        // As on a device, a file that isn't an image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SimpleSDK.share(game, null, listener);
        // A null share fails at once, before any background work, so no wait is needed here.
        assertEquals("AppShare\u4e0d\u80fd\u4e3anull", failure);

        // Each row fails at a different check: an empty url for a web page, a file path that does
        // not exist, a file that does not decode as a large image, and the same file used as a
        // web-page thumbnail. Each failure has its own message.
        String[][] cases = {
                // url, picPath, shareWay, expected failure
                {"", null, WeChatShare.WAY_WECHAT_WEBPAGE_URL, "url\u4e0d\u80fd\u4e3a\u7a7a"},
                {null, "/no/such/file.png", WeChatShare.WAY_WECHAT_LARGE_IMAGE, "\u56fe\u7247\u5730\u5740\u9519\u8bef"},
                {null, notAnImage(), WeChatShare.WAY_WECHAT_LARGE_IMAGE, "\u56fe\u7247\u89e3\u6790\u9519\u8bef"},
                {"https://example.com/game", notAnImage(), WeChatShare.WAY_WECHAT_WEBPAGE_URL, "\u56fe\u7247\u9519\u8bef"},
        };
        for (String[] c : cases) {
            failure = null;
            SimpleSDK.share(game, share(c[0], c[1], c[2], null), listener);
            // These cases fail only after background work, so each one waits for its message.
            TestSupport.idleUntil(() -> failure != null);
            assertEquals(c[3], failure);
        }
        assertNull(success);
        // No case, the null share included, ever started WeChat.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String notAnImage() throws Exception {
        File file = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Plain text bytes, which no image decoder accepts.
            out.write("not an image".getBytes("UTF-8"));
        }
        return file.getPath();
    }
}
