/*
 * Activity that WeChat opens to deliver login and share results. onCreate and onNewIntent pass the
 * intent to the shared IWXAPI from WechatSDK, which calls back onReq or onResp. Each handler turns
 * the result into a CallUnity message and then finishes, so the activity does not stay on top of
 * the game.
 */
package com.Calbenor.DroneDJ.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Calbenor.DroneDJ.WechatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without WechatSDK.init in this process (WeChat answering a process that was started
        // again) there is no api and no Unity object to report to, so the activity just closes.
        if (WechatSDK.GetInstance().getiIWXAPI() == null) {
            finish();
            return;
        }
        WechatSDK.GetInstance().getiIWXAPI().handleIntent(getIntent(), this);
    }

    /**
     * Requests from WeChat are forwarded under WechatPayCallback with the command name as text;
     * other request types are dropped.
     */
    public void onReq(BaseReq req)
    {
        switch (req.getType())
		{
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                WechatSDK.GetInstance().CallUnity("WechatPayCallback", "COMMAND_GETMESSAGE_FROM_WX");
                break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                WechatSDK.GetInstance().CallUnity("WechatPayCallback", "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
			default:
                break;
		}
        finish();
    }

	public void onResp(BaseResp resp)
	{
		switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				if (resp.errCode == BaseResp.ErrCode.ERR_OK)
				{
                    // The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp; their
                    // code field is the authorization code passed to Unity.
                    WechatSDK.GetInstance().CallUnity("AccessCodeSuccess",((SendAuth.Resp) resp).code);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                	WechatSDK.GetInstance().CallUnity("AccessCodeFail","ERR_AUTH_DENIED");
	            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                	WechatSDK.GetInstance().CallUnity("AccessCodeFail","ERR_USER_CANCEL");
	            } else {
	            	// Other error codes send the errCode as text, as the share and pay callbacks do.
                    WechatSDK.GetInstance().CallUnity("AccessCodeFail",String.valueOf(resp.errCode));
                }
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				// The share result is sent as the errCode in text form; for example, ERR_OK
				// arrives as "0".
				WechatSDK.GetInstance().CallUnity("ShareCallBack", String.valueOf(resp.errCode));
				break;
			default:
				break;
		}
        // Runs for every response type, including ones not handled above.
        finish();
 	}

	@Override
    protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent that WeChat delivered.
        setIntent(intent);
        WechatSDK.GetInstance().getiIWXAPI().handleIntent(intent, this);
    }
}
