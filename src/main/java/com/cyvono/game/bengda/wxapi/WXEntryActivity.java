/*
 * Invisible activity that receives WeChat SDK callbacks, passes login results to WeChatLogin and
 * share results to WeChatShare, then closes itself. onCreate builds and registers its own API
 * object and hands it the launching intent, while a later intent goes through WeChatLogin's shared
 * API instead. Whichever response arrives, the activity finishes after routing it.
 */
package com.cyvono.game.bengda.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalia.simplesdk.wechat.WeChatLogin;
import com.zenlalia.simplesdk.wechat.WeChatShare;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    api = WXAPIFactory.createWXAPI(getApplicationContext(), WeChatLogin.APP_ID, true);
    api.registerApp(WeChatLogin.APP_ID);

    // Lets the SDK parse the launching intent and call back onReq or onResp on this activity.
    api.handleIntent(getIntent(), this);

    Log.i("WXEntryActivity", "api.toString()="+ WeChatLogin.api.toString());
    this.setVisible(false);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so getIntent returns it rather than the one that first started the
    // activity.
    setIntent(intent);

    WeChatLogin.api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    Log.d("WXEntryActivity", "type="+ baseResp.getType() + ",msg="+ baseResp.errStr);

    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
     //登录回调
      WeChatLogin.setAuthing(false);
      WeChatLogin.wxCallback((SendAuth.Resp) baseResp);
    } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
      //分享回调
      WeChatShare.wxCallback((SendMessageToWX.Resp) baseResp);
    }

    // Runs for every response type, including ones neither branch handles.
    this.finish();
  }
}
