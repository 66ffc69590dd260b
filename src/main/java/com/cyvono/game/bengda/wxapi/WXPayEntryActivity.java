/*
 * Decodes the Intent WeChat sends back after a payment through the WeChat SDK and finishes
 * straight away. A fresh start (onCreate) and a reuse of a running instance (onNewIntent) both go
 * through handleIntent with this activity as handler, so every delivery ends in onResp. There,
 * only pay answers reach WeChatPay.wxCallback.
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
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalia.simplesdk.pay.wechat.WeChatPay;

/**
 * Relays WeChat's payment answer to WeChatPay, then closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The id is read from WeChatPay's static field, so it must be set there before WeChat answers.
    api = WXAPIFactory.createWXAPI(getApplicationContext(), WeChatPay.APP_ID, true);
    api.registerApp(WeChatPay.APP_ID);

    api.handleIntent(getIntent(), this);
    this.setVisible(false);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the latest delivery rather than the one that first
    // created the activity.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    Log.d("WXPayEntryActivity", "type=" + baseResp.getType() + ",errCode=" + baseResp.errCode);

    if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      WeChatPay.wxCallback((PayResp) baseResp);
    }
    // Finishes for every response type, so a non-pay answer also closes the activity without being
    // reported anywhere.
    this.finish();
  }
}
