/*
 * Receives WeChat payment results, handing each intent to the shared IWXAPI as WXEntryActivity
 * does. Only COMMAND_PAY_BY_WX responses are used: their errCode goes to Unity as text under
 * WechatPayCallback (ERR_OK as "0"), and the activity then finishes. Other responses and all
 * requests are ignored.
 */
package com.Calbenor.DroneDJ.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Calbenor.DroneDJ.WechatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once when WechatSDK.init has not run in this process, as WXEntryActivity does.
        if (WechatSDK.GetInstance().getiIWXAPI() == null) {
            finish();
            return;
        }
        WechatSDK.GetInstance().getiIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        setIntent(intent);
        WechatSDK.GetInstance().getiIWXAPI().handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WechatSDK.GetInstance().CallUnity("WechatPayCallback", String.valueOf(resp.errCode));
			finish();
		}
	}
}
